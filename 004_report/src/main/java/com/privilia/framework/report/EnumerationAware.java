package com.privilia.framework.report;

/**
 * 枚举获得的定义
 */
public interface EnumerationAware {

	/**
	 * 枚举获得的SQL语句
	 * 
	 * @return 枚举获得的SQL语句
	 */
	public String getSql();
}
