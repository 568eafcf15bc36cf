/*
 * Running totals for one method: the call count, the summed time in a BigInteger, and the longest
 * time with its arguments.
 */
package com.privilia.framework.loadbalance.router;

import java.math.BigInteger;

/**
 * 
 * 用于统计执行信息 <br />
 * 
 * 非线程安全，统计可能存在误差。 <br />
 * 
 */
public class UseInfomation {
	/** 方法体中的执行的最大时间 */
	private Long maxTime = 0l;
	/** 最大执行时间的方法入参 */
	private Object[] maxArgs;
	/** 调用计数 */
	private Long count = 0l;
	/** 总调用时间 */
	private BigInteger totalTime = BigInteger.ZERO;

	public Long getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(Long maxTime) {
		this.maxTime = maxTime;
	}

	public Long getCount() {
		return count;
	}

	/**
	 * Integer division: a total of 17 over 3 calls gives 5, and with no calls it returns zero
	 * instead of dividing.
	 */
	public BigInteger getAvgTime() {
		// 获取平均时间
		if (count == 0l) {
			return BigInteger.ZERO;
		}
		return this.totalTime.divide(new BigInteger(count.toString()));
	}

	public BigInteger getTotalTime() {
		return totalTime;
	}

	public void addTotalTime(Long time) {
		// 计数
		count++;
		// 累计总时间
		totalTime = totalTime.add(new BigInteger(time.toString()));
	}

	public Object[] getMaxArgs() {
		return maxArgs;
	}

	public void setMaxArgs(Object[] maxArgs) {
		this.maxArgs = maxArgs;
	}
}
