/*
 * Round-robin router: next() rotates a queue of healthy slaves and falls back to the master when
 * the queue is empty. setup() validates the config, builds one Statistics per source and starts a
 * daemon probe thread. After each probe, that thread rebuilds the queue under LOCK from the slaves
 * that kept up and records the status of those that did not.
 */
package com.privilia.framework.loadbalance.router;

import com.privilia.framework.loadbalance.AbstractLoadRouter;
import com.privilia.framework.loadbalance.BalanceConfig;
import com.privilia.framework.loadbalance.exception.LoadbalanceException;
import com.privilia.framework.loadbalance.utils.ThreadUtils;

import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.sql.DataSource;

public class RouterQueue extends AbstractLoadRouter {
	/** 队列 */
	protected Queue<DataSource> queue = new ConcurrentLinkedQueue<DataSource>();
	/** 数据库使用状态 */
	protected DataSourceStatus dataSourceStatus;
	/** 探测线程 */
	protected Thread engine;

	/*
	 * 
	 * 从队列返回数据源
	 */
	@Override
	public DataSource next() {
		DataSource ds = null;
		// Polling and re-adding under LOCK keeps the rotation whole while the probe thread clears
		// and refills the queue; with slaves A, B and C, successive calls return A, B, C, A.
		synchronized (LOCK) {
			ds = queue.poll();
			if (ds == null) {
				// use master datasource
				ds = balanceConfig.getMaster();
			} else {
				queue.add(ds);
			}
		}
		return ds;
	}

	/**
	 * 初始化
	 * 
	 * @throws SQLTimeoutException
	 * @throws SQLException
	 * @throws LoadbalanceException
	 */
	@SuppressWarnings("static-access")
	private void init() throws SQLTimeoutException, SQLException,
			LoadbalanceException {
		dataSourceStatus = new DataSourceStatus();
		DataSource master = balanceConfig.getMaster();
		dataSourceStatus.getStatus().put(master, new Statistics(master));
		queue.clear();
		for (DataSource ds : balanceConfig.getDatasources()) {
			queue.add(ds);
			dataSourceStatus.getStatus().put(ds, new Statistics(ds));
		}
		// 创建探测线程
		engine = new Thread(new Runnable() {
			@Override
			public void run() {
				BalanceConfig config = balanceConfig;
				Map<DataSource, Statistics> statusMap = dataSourceStatus
						.getStatus();
				List<DataSource> currentFail = null;
				while (true) {
					try {
						currentFail = probe();
					} catch (Exception e) {
						// 清空队列并暂停，等待主数据库恢复
						synchronized (LOCK) {
							queue.clear();
						}
						LOG.error(String.format("Master Database ERROR : %s",
								e.getMessage()), e);
						// 暂停扫描
						ThreadUtils.millis(config.getSuspend(), this);
						continue;
					}
					synchronized (LOCK) {
						queue.clear();
						// Rebuilds in config order each round. A slave marked SUSPEND is left out
						// of the queue with its status untouched, and a lagging slave gains a fail
						// count and DELAY.
						for (DataSource ds : config.getDatasources()) {
							Statistics statistics = statusMap.get(ds);
							if (!statistics.getStatus().equals(
									Status.SUSPEND)) {
								// not in failure list: back to normal
								if (!currentFail.contains(ds)) {
									queue.add(ds);
									statistics.setStatus(Status.NORMAL);
								} else {
									statistics.appendFail();
									statistics.setStatus(Status.DELAY);
								}
							}
						}
					}
					// 休息
					ThreadUtils.millis(config.getScan(), this);
				}
			}
		});
		engine.setPriority(balanceConfig.getPriority());
		// 不因探测线程而阻止JVM退出
		engine.setDaemon(true);
	}

	/*
	 * 
	 * 启动探测线程
	 * 
	 * @see com.privilia.framework.loadbalance.Router#setup()
	 */
	@Override
	public void setup() throws SQLException, LoadbalanceException {
		// Order matters: check() validates and formats the SQL, init() reads the checked config,
		// and the thread exists only after init().
		check();
		init();
		engine.start();
	}

	@Override
	public DataSourceStatus getDataSourceStatus() {
		return dataSourceStatus;
	}

}
