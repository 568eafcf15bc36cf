/*
 * Checks read/write splitting end to end against one slave and a master on a local MySQL server. A
 * RouterQueue is set up with that slave, and the same router feeds both a ReadWriteDataSource and
 * a DataSourceInterceptor. A Spring ProxyFactory wraps a small service with the interceptor. Each
 * service method runs SELECT DATABASE() to show which database the connection reached. The
 * router's usage record for the slave is then checked.
 */
package com.privilia.framework.readwritesplitting;

import static org.junit.Assert.assertEquals;

import com.privilia.framework.loadbalance.BalanceConfig;
import com.privilia.framework.loadbalance.router.RouterQueue;
import com.privilia.framework.loadbalance.router.UseInfomation;

import java.util.Collections;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.annotation.Transactional;

public class ReadWriteSplittingTest {

	public interface DatabaseService {
		String read();

		String readMarked();

		String write();
	}

	public static class DatabaseServiceImpl implements DatabaseService {
		JdbcTemplate jdbc;

		/**
		 * Read-only transactional methods are expected to be routed to the slave.
		 */
		@Transactional(readOnly = true)
		public String read() {
			return jdbc.queryForObject("SELECT DATABASE()", String.class);
		}

		@Read
		public String readMarked() {
			// This call goes to read() on this object and not through the proxy, so only the @Read
			// mark on readMarked decides the route.
			return read();
		}

		@Transactional
		public String write() {
			// The inner read() skips the proxy, so the route chosen for write, which is the
			// master, stays in effect.
			return read();
		}
	}

	static class StoppableRouter extends RouterQueue {
		@SuppressWarnings("deprecation")
		void stop() {
			engine.stop();
		}
	}

	/**
	 * JUnit creates a new test instance for each test, so each test gets its own router.
	 */
	private StoppableRouter router = new StoppableRouter();

	@After
	public void stop() {
		router.stop();
	}

	@Test
	public void readsGoToSlaveAndWritesToMaster() throws Exception {
		DataSource slave = new DriverManagerDataSource("jdbc:mysql://localhost:3306/loadbalance_2", "root", "root");
		BalanceConfig config = new BalanceConfig();
		config.setTable("balance");
		config.setColumn("version");
		config.setDelay(20);
		config.setScan(50);
		config.setMaster(new DriverManagerDataSource("jdbc:mysql://localhost:3306/loadbalance_master", "root", "root"));
		config.setDatasources(Collections.singletonList(slave));
		router.setBalanceConfig(config);
		router.setup();

		ReadWriteDataSource dataSource = new ReadWriteDataSource();
		dataSource.setRouter(router);
		DatabaseServiceImpl target = new DatabaseServiceImpl();
		target.jdbc = new JdbcTemplate(dataSource);
		DataSourceInterceptor interceptor = new DataSourceInterceptor();
		interceptor.setRouter(router);
		ProxyFactory factory = new ProxyFactory(target);
		factory.addAdvice(interceptor);
		DatabaseService service = (DatabaseService) factory.getProxy();

		assertEquals("loadbalance_2", service.read());
		assertEquals("loadbalance_2", service.readMarked());
		assertEquals("loadbalance_master", service.write());
		// The key is the implementation class's read method. The calls to read() made from inside
		// readMarked and write do not pass the proxy, which is why exactly one use is expected.
		UseInfomation info = router.getDataSourceStatus().getStatus().get(slave).getUseInfo()
				.get(DatabaseServiceImpl.class.getMethod("read"));
		assertEquals(Long.valueOf(1), info.getCount());
	}
}
