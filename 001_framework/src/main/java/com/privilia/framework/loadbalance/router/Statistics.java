/*
 * Per-data-source record of an id, a probe fail count, a status and per-method timing. use() keeps
 * a UseInfomation for each Method, storing the slowest call's time and arguments and adding every
 * call to its totals.
 */
package com.privilia.framework.loadbalance.router;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * 这个类不是线程安全的，所以尽量保证多线程只在写或读
 */
public class Statistics {
	/**
	 * The counter is shared by all instances, so the first Statistics gets id 1001 and the next
	 * gets 1002.
	 */
	private static int AUTO_INCREMENT = 1000;

	public Statistics(DataSource ds) {
		this.source = ds;
		this.id = ++AUTO_INCREMENT;
	}

	/** 方法耗时统计 */
	private Map<Method, UseInfomation> useInfo = new HashMap<Method, UseInfomation>();

	private int id;

	/** 数据库实例 */
	private DataSource source;

	/** 失败次数 */
	private long failCount = 0;
	/** 使用状态 */
	private Status status = Status.NORMAL;

	public long getFailCount() {
		return failCount;
	}

	public void appendFail() {
		this.failCount++;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public DataSource getSource() {
		return source;
	}

	public Map<Method, UseInfomation> getUseInfo() {
		return useInfo;
	}

	public int getId() {
		return id;
	}

	public void setUseInfo(Map<Method, UseInfomation> useInfo) {
		this.useInfo = useInfo;
	}

	/**
	 * 记录代理对象调用的方法的耗时，其中，最大耗时参数为args
	 * 
	 * @param method
	 * @param args
	 * @param start
	 * @param end
	 */
	public void use(Method method, Object[] args, long start, long end) {
		// Example: calls taking 5, 9 and 3 leave maxTime 9 with that call's args, count 3 and
		// total 17.
		long time = end - start;
		if (time < 0) {
			throw new IllegalArgumentException("end time less than start time ..");
		}
		UseInfomation info = useInfo.get(method);
		if (info == null) {
			info = new UseInfomation();
			info.setMaxArgs(args);
			info.setMaxTime(time);
			useInfo.put(method, info);
		} else {
			if (time > info.getMaxTime()) {
				info.setMaxArgs(args);
				info.setMaxTime(time);
			}
		}
		info.addTotalTime(time);
	}
}
