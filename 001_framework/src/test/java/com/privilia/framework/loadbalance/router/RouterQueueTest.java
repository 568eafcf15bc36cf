/*
 * Tests RouterQueue against three local MySQL databases: a master, a slave expected to keep up
 * with it, and a slave whose version row is fixed at -1. Each test builds its router through
 * router(), which points the config at table balance and column version and then calls setup().
 * awaitStatus polls until the router reports a wanted status for a slave. @After stops the
 * router's engine so it does not keep running into the next test.
 */
package com.privilia.framework.loadbalance.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privilia.framework.loadbalance.BalanceConfig;
import com.privilia.framework.loadbalance.exception.LoadbalanceException;

import java.util.Arrays;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class RouterQueueTest {

	static final DataSource MASTER = dataSource("loadbalance_master");
	static final DataSource IN_STEP = dataSource("loadbalance_1");
	/** 版本号从不更新的从库 */
	static final DataSource LAGGING = dataSource("privilia_test");

	static DataSource dataSource(String db) {
		return new DriverManagerDataSource("jdbc:mysql://localhost:3306/" + db, "root", "root");
	}

	@BeforeClass
	public static void lagging() {
		JdbcTemplate jdbc = new JdbcTemplate(LAGGING);
		// Uses the same table and column names that router() configures, and leaves exactly one
		// row holding -1.
		jdbc.execute("CREATE TABLE IF NOT EXISTS balance (version INT NOT NULL)");
		jdbc.execute("DELETE FROM balance");
		jdbc.execute("INSERT INTO balance VALUES (-1)");
	}

	private RouterQueue router;

	/** 停止探测线程，以免与其它测试同时改写主库版本号 */
	@After
	@SuppressWarnings("deprecation")
	public void stop() {
		// Both checks let stop() run after a test that never built a router, or whose setup did
		// not get as far as setting engine.
		if (router != null && router.engine != null) {
			router.engine.stop();
		}
	}

	/**
	 * With no arguments the datasource list is empty, which is the case setupRefusesBadConfig
	 * relies on.
	 */
	RouterQueue router(DataSource... slaves) throws Exception {
		router = new RouterQueue();
		BalanceConfig config = new BalanceConfig();
		config.setTable("balance");
		config.setColumn("version");
		config.setDelay(20);
		config.setScan(50);
		config.setMaster(MASTER);
		config.setDatasources(Arrays.asList(slaves));
		router.setBalanceConfig(config);
		router.setup();
		return router;
	}

	static void awaitStatus(RouterQueue router, DataSource ds, Status status) throws InterruptedException {
		// Polls at most 200 times with 25 ms sleeps, so it waits about 5 seconds at most.
		for (int i = 0; i < 200 && router.getDataSourceStatus().getStatus().get(ds).getStatus() != status; i++) {
			Thread.sleep(25);
		}
		// Repeats the check after the loop so that a timeout fails with the actual status in the
		// message.
		assertEquals(status, router.getDataSourceStatus().getStatus().get(ds).getStatus());
	}

	@Test
	public void nextGivesOnlySlavesInStep() throws Exception {
		RouterQueue router = router(IN_STEP, LAGGING);
		// Waits for the DELAY mark first; otherwise next() could be called before the lagging
		// slave has been judged.
		awaitStatus(router, LAGGING, Status.DELAY);
		for (int i = 0; i < 4; i++) {
			assertSame(IN_STEP, router.next());
		}
		assertEquals(Status.NORMAL, router.getDataSourceStatus().getStatus().get(IN_STEP).getStatus());
		// Expects the lagging slave's failure count to have grown at least once while it was being
		// marked.
		assertTrue(router.getDataSourceStatus().getStatus().get(LAGGING).getFailCount() >= 1);
	}

	@Test
	public void nextGivesMasterWhenNoSlaveInStep() throws Exception {
		RouterQueue router = router(LAGGING);
		awaitStatus(router, LAGGING, Status.DELAY);
		assertSame(MASTER, router.next());
	}

	@Test
	public void setupRefusesBadConfig() throws Exception {
		try {
			// No slaves are passed, so setup() is expected to throw before fail() is reached.
			router();
			fail();
		} catch (LoadbalanceException e) {
			assertEquals("datasources is empty or null", e.getMessage());
		}
	}
}
