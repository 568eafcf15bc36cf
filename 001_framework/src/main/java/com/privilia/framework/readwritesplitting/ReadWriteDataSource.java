/*
 * Spring DataSource that sends each connection request either to the master or to the source
 * chosen by the router. The choice depends on whether ReadWriteContext reports a write, and the
 * chosen source is recorded back into that context.
 */
package com.privilia.framework.readwritesplitting;

import com.privilia.framework.loadbalance.Router;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.AbstractDataSource;

/**
 * 读写分离数据源：写操作使用主库，读操作使用负载均衡选出的从库
 */
public class ReadWriteDataSource extends AbstractDataSource {

	private Router router;

	@Override
	public Connection getConnection() throws SQLException {
		// A new selection is made on each call, so two connections taken in one thread may come
		// from different sources.
		return select().getConnection();
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		return select().getConnection(username, password);
	}

	/**
	 * 选择数据源并记录到当前线程
	 * 
	 * @return 主库或从库
	 */
	private DataSource select() {
		// When a write has been flagged, the master from the router's BalanceConfig is used;
		// otherwise the call takes whatever router.next() returns.
		DataSource ds = ReadWriteContext.isWritten() ? router.getBalanceConfig().getMaster() : router.next();
		// The source is stored before the connection is opened, so other code can see which
		// database this thread is using.
		ReadWriteContext.setDatasource(ds);
		return ds;
	}

	public void setRouter(Router router) {
		this.router = router;
	}
}
