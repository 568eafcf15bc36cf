/*
 * Manual MySQL run of RouterQueue. It builds a master and four slave data sources with c3p0,
 * configures the table, column, a 500 ms delay and a 1000 ms scan, and starts the router. It then
 * launches 20 threads that each loop forever, fetching a data source, printing its statistics id
 * and pausing 50 ms.
 */
package com.privilia.framework.loadbalance;

import com.mchange.v2.c3p0.DataSources;
import com.privilia.framework.loadbalance.router.RouterQueue;
import com.privilia.framework.loadbalance.router.Statistics;
import com.privilia.framework.loadbalance.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class TestMySql {
	public static void main(String[] args) throws Exception {
		// 测试MySQL
		final RouterQueue router = new RouterQueue();
		BalanceConfig config = new BalanceConfig();
		// The config is registered before its fields are filled; the router keeps the reference,
		// so the later setters still reach it.
		router.setBalanceConfig(config);
		config.setTable("balance");
		config.setColumn("version");
		config.setDelay(500);
		config.setScan(1000);
		DataSource mds;
		List<DataSource> dss;
		{
			String uesrname = "root";
			String pass = "root";
			String url = "jdbc:mysql://localhost:3306/dbname";
			// 主库
			mds = DataSources.unpooledDataSource(url.replace("dbname",
					"loadbalance_master"), uesrname, pass);
			// 从库
			dss = new ArrayList<DataSource>(4);
			for (int i = 1; i <= 4; i++) {
				dss.add(DataSources.unpooledDataSource(
						url.replace("dbname", "loadbalance_" + i), uesrname,
						pass));
			}
		}
		config.setMaster(mds);
		config.setDatasources(dss);
		router.setup();
		for (int i = 0; i < 20; i++) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						// Every source next() can return, master included, got an entry in the
						// status map from init(), so get(ds) below finds one.
						DataSource ds = router.next();
						StringBuilder sb = new StringBuilder();
						sb.append(Thread.currentThread().getId()).append(
								"id:"
										+ router.getDataSourceStatus()
												.getStatus().get(ds).getId())
						.append("当前拿到数据源：").append(ds);
						System.out.println(sb.toString());
						ThreadUtils.millis(50, this);
					}
				}
			}).start();
		}
	}
}
