/*
 * Keeps one commons-dbcp connection pool per data source name, shared by the whole process through
 * two static maps that getDataSource keeps in step. One map holds the definition last seen for a
 * name and the other holds the pool built from it. A call with a known name and the same driver
 * class, URL, user name and password reuses the existing pool. Any difference closes the old pool
 * and builds a new one, and synchronization keeps two callers from doing this at once.
 */
package com.privilia.framework.report;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * 一个数据源工厂。
 * 根据DataSourceAware创建相应的数据源。
 * 如果相同的名字的数据源定义已经被创建过，则忽略，返回已有的数据源。
 * 如果名字一样但类型，URL，用户名密码不一样，则销毁已有的数据源，并重新创建。
 * 
 */
public class DataSourceFactory {

	/**
	 * 存放数据源的定义。如果多个对象公用同一个数据库连接池定义的数据源对象，
	 * 只有名字相同的数据源才会复用已经创建好的数据库连接池
	 */
	private static final Map<String, DataSourceAware> DATASOURCE_AWARE_MAP = new ConcurrentHashMap<String, DataSourceAware>();

	/**
	 * 数据源
	 */
	private static final Map<String, DataSource> DATASOURCE_MAP = new ConcurrentHashMap<String, DataSource>();

	/**
	 * 获取数据源
	 * 
	 * @param aware
	 *            数据源定义
	 * @return 数据源
	 * @throws SQLException
	 *             sql异常
	 */
	protected static synchronized DataSource getDataSource(DataSourceAware aware) throws SQLException {
		String name = aware.getName();
		/*
		 * 如果不存在名字为 name，则创建相应的数据库连接池 如果存在该名字的数据源定义，但类型，URL，用户名密码不一样
		 * 则关闭原有的数据库连接池，创建一个新的数据库连接池
		 */
		DataSourceAware oldAware = DATASOURCE_AWARE_MAP.get(name);
		// The first time a name is seen, its definition is recorded and a pool is built for it.
		if (oldAware == null) {
			DATASOURCE_AWARE_MAP.put(name, aware);
			BasicDataSource ds = create(aware);
			DATASOURCE_MAP.put(name, ds);
			return ds;
		} else if (oldAware.getClassName().equals(aware.getClassName()) && oldAware.getUrl().equals(aware.getUrl())
				&& oldAware.getUserName().equals(aware.getUserName()) && oldAware.getPassword().equals(aware.getPassword())) {
			// equals is called on the stored definition's four values, so those must be non-null;
			// null values in the incoming definition just count as a change.
			return DATASOURCE_MAP.get(name);
		} else {
			DATASOURCE_AWARE_MAP.put(name, aware);
			BasicDataSource ds = (BasicDataSource) DATASOURCE_MAP.get(name);
			// The old pool is closed before its map entry is replaced, so its connections are not
			// left open when the new pool takes the name.
			ds.close();
			ds = create(aware);
			DATASOURCE_MAP.put(name, ds);
			return ds;
		}
	}

	/**
	 * 创建一个数据库连接池
	 * 
	 * @param aware
	 *            数据源定义
	 * @return 数据库连接池
	 */
	private static BasicDataSource create(DataSourceAware aware) {
		try {
			// Loading the driver class by name lets a JDBC driver register itself; a missing class
			// is rethrown as an unchecked RuntimeException.
			Class.forName(aware.getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		BasicDataSource ds = new BasicDataSource();
		ds.setUrl(aware.getUrl());
		ds.setUsername(aware.getUserName());
		ds.setPassword(aware.getPassword());
		return ds;
	}
}
