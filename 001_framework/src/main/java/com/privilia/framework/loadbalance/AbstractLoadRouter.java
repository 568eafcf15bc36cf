/*
 * Detects replication lag across slave data sources by writing an incrementing version number to
 * the master and reading it back from each slave. check() validates the config and fills the table
 * and column into the two SQL templates, so it must run before any query. probe() then advances
 * the counter with nextVersion(), writes it through updateVersion(), waits the configured delay
 * and reads each slave with queryVersion(). Slaves whose value differs, or whose query fails, are
 * returned as failing, while a master failure is thrown to the caller instead. Subclasses guard
 * their own state with LOCK.
 */
package com.privilia.framework.loadbalance;

import com.privilia.framework.loadbalance.exception.LoadbalanceException;
import com.privilia.framework.loadbalance.router.RouterQueue;
import com.privilia.framework.loadbalance.utils.ThreadUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractLoadRouter implements Router {
	/** 日志 */
	protected static final Log LOG = LogFactory.getLog(RouterQueue.class);
	/**
	 * Template with two %s slots that check() fills in place; updateVersion() then appends the
	 * number, giving UPDATE table SET column = 7 for version 7.
	 */
	private String UPDATE_VERSION_SQL = "UPDATE %s SET %s = ";
	private String QUERY_VERSION_SQL = "SELECT %s FROM %s";
	/** 锁 */
	protected final Object LOCK = new Object();
	/** 配置 */
	protected BalanceConfig balanceConfig;
	/** 当前版本号 */
	protected int version = 0;

	/**
	 * 自增版本号，超过上限后归零
	 * 
	 * @return
	 */
	protected int nextVersion() {
		// Counts up to the configured limit and then wraps: with limit 100, version 99 yields 100,
		// and the next call yields 0.
		if (version < balanceConfig.getLimit()) {
			return ++version;
		}
		version = 0;
		return 0;
	}

	/**
	 * 查询数据库当前版本号
	 * 
	 * @param ds
	 * @return
	 * @throws SQLTimeoutException
	 * @throws SQLException
	 * @throws LoadbalanceException
	 */
	protected int queryVersion(DataSource ds) throws SQLTimeoutException,
			SQLException, LoadbalanceException {
		Connection con = null;
		Statement st = null;
		try {
			// 获取连接对象
			con = ds.getConnection();
			// 设置只读
			con.setReadOnly(true);
			// 新建查询对象
			st = con.createStatement();
			// 单条记录即可
			st.setMaxRows(1);
			// 超时时间
			st.setQueryTimeout(balanceConfig.getTimeout());
			// The JDBC query timeout is given in seconds, and the update below allows twice this
			// value.
			ResultSet rs = st.executeQuery(QUERY_VERSION_SQL);
			// An empty table reads as version 0, so such a slave only matches while the counter is
			// at 0.
			if (!rs.next()) {
				return 0;
			}
			int ve = rs.getInt(1);
			rs.close();
			// 手动提交
			if (!con.getAutoCommit()) {
				con.commit();
			}
			return ve;
		} finally {
			// 关闭Statement
			closeStatement(st);
			// 还回连接
			closeConnection(con);
		}
	}

	private void closeStatement(Statement st) {
		if (null != st) {
			try {
				st.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private void closeConnection(Connection con) {
		if (null != con) {
			try {
				con.close();
			} catch (SQLException e) {
				// ignore
			}
		}
	}

	/**
	 * 更新当前数据库到版本号
	 * 
	 * @param ds
	 * @param v
	 * @throws SQLTimeoutException
	 * @throws SQLException
	 * @throws LoadbalanceException
	 */
	protected void updateVersion(DataSource ds, int v)
			throws SQLTimeoutException, SQLException, LoadbalanceException {
		Connection con = null;
		Statement st = null;
		try {
			// 获取连接对象
			con = ds.getConnection();
			// 新建查询对象
			st = con.createStatement();
			// 更新超时是查询超时的两倍
			st.setQueryTimeout(balanceConfig.getTimeout() * 2);
			// The statement has no WHERE clause, so it sets every row. The table must already hold
			// a row; otherwise count is 0 and the exception below is thrown, after the commit.
			int count = st.executeUpdate(UPDATE_VERSION_SQL + v);
			// 手动提交
			if (!con.getAutoCommit()) {
				con.commit();
			}
			// 是否更新成功
			if (count == 0) {
				throw new LoadbalanceException(
						"update fauilt , affected rows : 0");
			}
		} finally {
			// 关闭Statement
			closeStatement(st);
			// 还回连接
			closeConnection(con);
		}
	}

	/**
	 * 
	 * 设置配置文件
	 */
	@Override
	public void setBalanceConfig(BalanceConfig config) {
		// The config can be set only once; a second call throws even with the same object.
		if (balanceConfig != null) {
			throw new IllegalArgumentException("config was already init .");
		}
		balanceConfig = config;
	}

	/**
	 * 获取配置
	 */
	@Override
	public BalanceConfig getBalanceConfig() {
		return balanceConfig;
	}

	/**
	 * 检测必要的参数是否合法
	 * 
	 * @throws LoadbalanceException
	 */
	protected void check() throws LoadbalanceException {
		if (balanceConfig == null) {
			throw new LoadbalanceException("config can't be null");
		}
		if (balanceConfig.getMaster() == null) {
			throw new LoadbalanceException("master datasource can't be null");
		}
		if (balanceConfig.getDatasources() == null
				|| balanceConfig.getDatasources().isEmpty()) {
			throw new LoadbalanceException("datasources is empty or null");
		}
		if (null == balanceConfig.getTable()
				|| "".equals(balanceConfig.getTable())) {
			throw new LoadbalanceException("table can't be null ");
		}
		if (null == balanceConfig.getColumn()
				|| "".equals(balanceConfig.getColumn())) {
			throw new LoadbalanceException("column can't be null ");
		}
		if (balanceConfig.getLimit() < 100) {
			throw new LoadbalanceException("limit can't less than 100");
		}
		if (balanceConfig.getScan() < 1) {
			throw new LoadbalanceException("scan can't less than 1 millisecond");
		}
		if (balanceConfig.getDelay() < 1) {
			throw new LoadbalanceException("delay can't less than 1 millisecond");
		}
		// The query puts the column before the table and the update puts the table before the
		// column, matching the order of their %s slots.
		UPDATE_VERSION_SQL = String.format(UPDATE_VERSION_SQL,
				balanceConfig.getTable(), balanceConfig.getColumn());
		QUERY_VERSION_SQL = String.format(QUERY_VERSION_SQL,
				balanceConfig.getColumn(), balanceConfig.getTable());
	}

	/**
	 * 执行探测
	 * 
	 * 
	 * @return
	 * @throws SQLTimeoutException
	 * @throws SQLException
	 * @throws LoadbalanceException
	 */
	protected List<DataSource> probe() throws SQLTimeoutException,
			SQLException, LoadbalanceException {
		// 获取下个版本
		int v = nextVersion();

		// 更新主库
		updateVersion(balanceConfig.getMaster(), v);

		// 延时
		ThreadUtils.millis(balanceConfig.getDelay(), this);

		// 记录探测失败的数据库
		List<DataSource> fail = new ArrayList<DataSource>(balanceConfig
				.getDatasources().size() / 10);

		// 遍历探测数据库
		for (DataSource ds : balanceConfig.getDatasources()) {
			try {
				// 查询slave当前版本号
				int vs = queryVersion(ds);
				// 版本号不一致即同步延迟
				if (vs != version) {
					fail.add(ds);
				}
			} catch (Exception e) {
				// 连接超时或者库发生故障
				fail.add(ds);
				LOG.warn(String.format("datasource:[%s] \t errorMSG:%s",
						ds.toString(), e.getMessage()));
			}
		}
		return fail;
	}
}
