package com.privilia.framework.loadbalance.router;

/**
 * RouterQueue sets NORMAL and DELAY itself. SUSPEND sources are kept out of its queue.
 */
public enum Status {
	/** 暂停使用 */
	SUSPEND,
	/** 正常 */
	NORMAL,
	/** 延时探测 */
	DELAY,
	/** sql异常 */
	SQL_EXCEPTION
}
