/*
 * Provides JDBC helpers for reports. Each query method gets the shared pool for a definition from
 * DataSourceFactory, borrows a connection, runs a metadata lookup or a statement, and closes what
 * it opened in a finally block, so resources are released even when the query throws. Result
 * collections are created lazily, so a query with no rows yields null rather than an empty list or
 * map. buildPagination rewrites a query into a single-page query and picks the SQL dialect from
 * the driver class name.
 */
package com.privilia.framework.report;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * 数据库工具类
 */
public class DatabaseUtils {

	private static Connection getConnection(DataSource ds) throws SQLException {
		return ds.getConnection();
	}

	/**
	 * 释放连接
	 * 
	 * @param conn
	 *            连接
	 * @param pst
	 *            语句
	 * @param rs
	 *            结果
	 * @throws SQLException
	 *             sql异常
	 */
	private static void release(Connection conn, Statement pst, ResultSet rs) throws SQLException {
		// Each resource is null-checked because callers pass null for a statement they never
		// opened, or when a failure came before it was created.
		if (conn != null) {
			conn.close();
		}
		if (pst != null) {
			pst.close();
		}
		if (rs != null) {
			rs.close();
		}
	}

	/**
	 * 获得给定数据源的所有数据库表
	 * 
	 * @param aware
	 *            数据库定义
	 * @return 数据库表
	 * @throws SQLException
	 *             sql异常
	 */
	public static List<String> getTables(DataSourceAware aware) throws SQLException {
		DataSource ds = DataSourceFactory.getDataSource(aware);
		if (ds == null) {
			return null;
		}
		List<String> list = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = getConnection(ds);
			DatabaseMetaData dmd = conn.getMetaData();
			// Null catalog, schema and name pattern match every schema, and the type filter keeps
			// only plain tables, leaving out views.
			rs = dmd.getTables(null, null, null, new String[] { "TABLE" });
			while (rs.next()) {
				// The list is created on the first row only, so a database with no tables returns
				// null.
				if (list == null) {
					list = new ArrayList<String>();
				}
				list.add(rs.getString("TABLE_NAME"));
			}
		} finally {
			release(conn, null, rs);
		}
		return list;
	}

	/**
	 * 执行枚举获得过程
	 * 
	 * @param aware
	 *            数据源定义
	 * @param enumerationAware
	 *            枚举获得的定义
	 * @return 某个数据源执行枚举获得的结果
	 * @throws SQLException
	 *             sql异常
	 */
	public static LinkedHashMap<String, String> getEnumeration(DataSourceAware aware, EnumerationAware enumerationAware)
			throws SQLException {

		DataSource ds = DataSourceFactory.getDataSource(aware);
		if (ds == null) {
			return null;
		}
		LinkedHashMap<String, String> map = null;
		Connection conn = null;
		ResultSet rs = null;
		Statement st = null;
		try {
			conn = getConnection(ds);
			st = conn.createStatement();
			rs = st.executeQuery(enumerationAware.getSql());
			String key, value;
			while (rs.next()) {
				// The query must return at least two columns: the first becomes the key and the
				// second its label. LinkedHashMap keeps query order, and a repeated key keeps its
				// first position but takes the later value.
				key = rs.getString(1);
				value = rs.getString(2);
				if (map == null) {
					map = new LinkedHashMap<String, String>();
				}
				map.put(key, value);
			}
		} finally {
			release(conn, st, rs);
		}
		return map;
	}

	/**
	 * 执行SQL，返回第一行的第一例int类的
	 * 
	 * @param aware
	 *            数据源定义
	 * @param sql
	 *            SQL语句
	 * @param parameters
	 *            SQL语句参数
	 * @return SQL语句查询结果第一行的第一例int值
	 * @throws SQLException
	 *             sql异常
	 */
	protected static int queryForInt(DataSourceAware aware, String sql, Object[] parameters) throws SQLException {
		DataSource ds = DataSourceFactory.getDataSource(aware);
		if (ds == null) {
			return 0;
		}
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pst = null;
		try {
			conn = getConnection(ds);
			pst = conn.prepareStatement(sql);
			if (parameters != null) {
				for (int i = 0; i < parameters.length; i++) {
					// Bind values go to 1-based JDBC indexes in array order, so parameters[0]
					// fills the first ? in the SQL.
					pst.setObject(i + 1, parameters[i]);
				}
			}
			rs = pst.executeQuery();
			// An empty result gives 0, the same as a count of zero.
			if (!rs.next()) {
				return 0;
			}
			return rs.getInt(1);
		} finally {
			release(conn, pst, rs);
		}
	}

	/**
	 * 执行SQL，返回结果列表
	 * 
	 * @param aware
	 *            数据源定义
	 * @param sql
	 *            SQL语句
	 * @param parameters
	 *            SQL语句参数
	 * @return SQL语句执行的结果列表
	 * @throws SQLException
	 *             sql异常
	 */
	protected static List<Map<String, Object>> queryForList(DataSourceAware aware, String sql, Object[] parameters)
			throws SQLException {
		DataSource ds = DataSourceFactory.getDataSource(aware);
		if (ds == null) {
			return null;
		}
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pst = null;
		List<Map<String, Object>> list = null;
		try {
			conn = getConnection(ds);
			pst = conn.prepareStatement(sql);
			if (parameters != null) {
				for (int i = 0; i < parameters.length; i++) {
					pst.setObject(i + 1, parameters[i]);
				}
			}
			rs = pst.executeQuery();

			while (rs.next()) {
				// Each row becomes a fresh HashMap keyed by column label, so an aliased expression
				// such as 'sum(x) total' is stored under 'total'. Row order is kept by the list.
				ResultSetMetaData metaData = rs.getMetaData();
				int columnCount = metaData.getColumnCount();
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 1; i <= columnCount; i++) {
					map.put(metaData.getColumnLabel(i), rs.getObject(i));
				}
				if (list == null) {
					list = new ArrayList<Map<String, Object>>();
				}
				list.add(map);
			}
		} finally {
			release(conn, pst, rs);
		}
		return list;
	}

	/**
	 * 数据库类型与驱动的映射
	 */
	private static Map<String, String> mapping = new HashMap<String, String>();

	static {
		// Keys are fully qualified driver class names as returned by DataSourceAware.getClassName;
		// any driver not listed here makes buildPagination throw.
		mapping.put("org.gjt.mm.mysql.Driver", "mysql");
		mapping.put("com.mysql.jdbc.Driver", "mysql");
		mapping.put("oracle.jdbc.driver.OracleDriver", "oralce");
		mapping.put("oracle.jdbc.OracleDriver", "oralce");
	}

	/**
	 * 构建分页sql(逻辑分页)
	 * 
	 * @param driver
	 *            数据库驱动全限定名
	 * @param sql
	 *            需要分页的sql
	 * @param first
	 *            从哪一条数据开始(逻辑分页的起点,必须大于等于0)
	 * @param max
	 *            每页显示条数(必须大于0)
	 * @return 分页sql
	 */
	public static String buildPagination(String driver, String sql, int first, int max) {

		// 获取数据库类型
		String type = mapping.get(driver);

		// MySQL takes an offset and then a row count: first 40 and max 20 give 'limit 40,20',
		// which returns rows 41 to 60.
		if ("mysql".equals(type)) {
			return String.format("%s limit %s,%s", sql, first, max);
		} else if ("oralce".equals(type)) {
			// 先在子查询中排序，再按排序后的行号分页
			sql = "select ROWNUM r,t.* from (" + sql + ") t";
			// ROWNUM is 1-based and numbers the already-ordered inner query, so the window is r >=
			// first+1 and r < first+max+1. For first 40 and max 20 that keeps r 41 through 60.
			sql = String.format("SELECT * FROM (%s) a WHERE a.r >= %s AND a.r < %s", sql, first + 1, first + max + 1);
			return sql;
		}

		// 未发现该类型数据库驱动
		throw new IllegalArgumentException("cannot build SQL,cause not find driver mapping");
	}
}
