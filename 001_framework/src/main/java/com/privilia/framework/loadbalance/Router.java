/*
 * Contract for a router that hands out data sources: the config is set once, setup() validates it
 * and starts probing, and next() then returns a data source for each use, with per-source
 * statistics from getDataSourceStatus().
 */
package com.privilia.framework.loadbalance;

import com.privilia.framework.loadbalance.exception.LoadbalanceException;
import com.privilia.framework.loadbalance.router.DataSourceStatus;

import java.sql.SQLException;

import javax.sql.DataSource;

public interface Router {
	/**
	 * 
	 * 设置配置文件
	 */
	void setBalanceConfig(BalanceConfig config);

	/**
	 * 获取配置
	 * 
	 * @return
	 */
	BalanceConfig getBalanceConfig();

	/**
	 * 从队列返回数据源
	 * 
	 */
	DataSource next();

	/**
	 * 初始化队列以及探测线程
	 */
	void setup() throws SQLException, LoadbalanceException;

	/**
	 * 获取数据库使用信息
	 * 
	 * @return
	 */
	DataSourceStatus getDataSourceStatus();
}
