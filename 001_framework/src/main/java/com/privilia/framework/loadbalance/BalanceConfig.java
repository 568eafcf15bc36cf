/*
 * Mutable settings bean for load balancing: a master data source, a list of other data sources,
 * and a probe table and column whose counter wraps at a limit. Defaults are set in the field
 * initialisers: limit 10000, timeout 3 seconds, suspend 5000 ms and normal thread priority, while
 * scan and delay start at 0 until set. The setters store what they are given, so the datasources
 * list is held by reference and changes made to it later by the caller are visible here.
 */
package com.privilia.framework.loadbalance;

import java.util.List;

import javax.sql.DataSource;

/**
 * 负载均衡配置
 */
public class BalanceConfig {
	/** 主库 */
	private DataSource master;
	/** 从库 */
	private List<DataSource> datasources;
	/** 探测表 */
	private String table;
	/** 版本号列 */
	private String column;
	/** 版本号上限，超过后归零 */
	private int limit = 10000;
	/** 查询超时时间（秒），更新超时为其两倍 */
	private int timeout = 3;
	/** 探测间隔（毫秒） */
	private int scan;
	/** 更新主库后读取从库前的延时（毫秒） */
	private int delay;
	/** 主库故障后的暂停时间（毫秒） */
	private int suspend = 5000;
	/** 探测线程优先级 */
	private int priority = Thread.NORM_PRIORITY;

	/**
	 * Returns whatever was last set, or null if setMaster was never called.
	 */
	public DataSource getMaster() {
		return master;
	}

	public void setMaster(DataSource master) {
		this.master = master;
	}

	public List<DataSource> getDatasources() {
		return datasources;
	}

	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public void setDatasources(List<DataSource> datasources) {
		this.datasources = datasources;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getScan() {
		return scan;
	}

	public void setScan(int scan) {
		this.scan = scan;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getSuspend() {
		return suspend;
	}

	public void setSuspend(int suspend) {
		this.suspend = suspend;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
