/*
 * Runs GridCreator and DatabaseUtils against a real table that fill() rebuilds before the tests,
 * so every expected count, row and sum below is worked out from its five fixed rows. Each grid is
 * an anonymous implementation whose columns and conditions come from column() and condition().
 * Each test then compares the returned table, the pagination totals or the query results with
 * hand-derived values.
 */
package com.privilia.framework.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privilia.framework.pagination.Pagination;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class GridCreatorTest {

	/**
	 * Connection settings shared by fill() and every test; GridCreator and DatabaseUtils are given
	 * this object, not a connection.
	 */
	static final DataSourceAware DB = new DataSourceAware() {
		public String getName() { return "report"; }
		public String getClassName() { return "com.mysql.jdbc.Driver"; }
		public String getUrl() { return "jdbc:mysql://localhost:3306/privilia_test"; }
		public String getUserName() { return "root"; }
		public String getPassword() { return "root"; }
	};

	@BeforeClass
	public static void fill() throws Exception {
		Connection conn = DriverManager.getConnection(DB.getUrl(), "root", "root");
		Statement st = conn.createStatement();
		// Recreating the table makes every run start from the same rows: shop 'a' has ids 1, 2, 4,
		// 5 with amounts 10, 30, 20, 40, and shop 'b' has id 3 with amount 5.
		st.execute("DROP TABLE IF EXISTS report_sale");
		st.execute("CREATE TABLE report_sale (id INT PRIMARY KEY, shop VARCHAR(10), amount INT)");
		st.execute("INSERT INTO report_sale VALUES (1,'a',10),(2,'a',30),(3,'b',5),(4,'a',20),(5,'a',40)");
		conn.close();
	}

	/**
	 * The ascending and descending SQL are plain order-by clauses on the clean value; value is the
	 * display template.
	 */
	static Column column(final String name, final String value, final String clean, final boolean aggregated) {
		return new Column() {
			public String getValue() { return value; }
			public String getCleanValue() { return clean; }
			public String getAscSql() { return "order by " + clean + " asc"; }
			public String getDescSql() { return "order by " + clean + " desc"; }
			public String getName() { return name; }
			public boolean isAggregated() { return aggregated; }
		};
	}

	/**
	 * The condition's display name and its request parameter name are the same string.
	 */
	static Condition condition(final String parameterName, final short type) {
		return new Condition() {
			public String getName() { return parameterName; }
			public String getParameterName() { return parameterName; }
			public short getType() { return type; }
		};
	}

	@Test
	public void createPagedGridWithConditionsAndFooter() throws Exception {
		final Column amount = column("金额", "${amount}元", "amount", true);
		Grid grid = new Grid() {
			public DataSourceAware getDataSourceAware() { return DB; }
			// Only shop is supplied below, so the test expects the min block to drop out and the
			// query to filter shop 'a' alone.
			public String getMainSql() { return "select id, amount from report_sale where 1=1 {and shop = :shop} {and amount >= :min}"; }
			public String getOrderSql() { return "order by id"; }
			public String getAggregateSql() { return "select sum(amount) amount from report_sale where 1=1 {and shop = :shop} {and amount >= :min}"; }
			public Collection<Column> getColumnList() { return Arrays.asList(column("序号", "@{number}", "n", false), amount); }
			public Collection<Condition> getConditonList() {
				return Arrays.asList(condition("shop", Condition.TYPE_STRING), condition("min", Condition.TYPE_INT));
			}
		};
		Map<String, String[]> parameters = new HashMap<String, String[]>();
		parameters.put("shop", new String[] { "a" });
		Pagination<Object> pagination = new Pagination<Object>();
		pagination.setPageSize(3);
		pagination.setCurrentPage(2);

		// Sorting by amount with the flag false is expected to give 40, 30, 20, 10, so page 2 of
		// size 3 holds only the row with 10.
		Table table = GridCreator.create(grid, parameters, amount, false, pagination);

		// Four shop 'a' rows at page size 3 make two pages.
		assertEquals(4, pagination.getCount());
		assertEquals(2, pagination.getPageCount());
		assertArrayEquals(new String[] { "序号", "金额" }, table.getHeader());
		assertEquals(1, table.getBody().length);
		// The row number restarts at 1 on page 2, and the amount passes through its template.
		assertArrayEquals(new String[] { "1", "10元" }, table.getBody()[0]);
		// The footer sums the same filtered rows, 10 + 30 + 20 + 40 = 100, leaves the
		// non-aggregated column empty and skips the value template.
		assertArrayEquals(new String[] { "", "100" }, table.getFooter());
	}

	@Test
	public void pagingKeepsLiteralsAndOrder() throws Exception {
		// 统计总数的语句保留字符串常量的大小写
		Pagination<Object> pagination = new Pagination<Object>();
		pagination.setPageSize(2);
		pagination.setCurrentPage(1);
		GridCreator.create(new Grid() {
			public DataSourceAware getDataSourceAware() { return DB; }
			// BINARY makes the comparison case-sensitive, so all five lowercase shops differ from
			// 'A'; a count query that lowered the literal to 'a' would match only row 3 and count
			// 1.
			public String getMainSql() { return "select id from report_sale where BINARY shop <> 'A'"; }
			public String getOrderSql() { return null; }
			public String getAggregateSql() { return null; }
			public Collection<Column> getColumnList() { return Arrays.asList(column("id", "${id}", "id", false)); }
			public Collection<Condition> getConditonList() { return null; }
		}, null, null, true, pagination);
		assertEquals(5, pagination.getCount());

		// Oracle分页按排序后的行取，以MariaDB的Oracle模式执行
		Connection conn = DriverManager.getConnection(DB.getUrl(), "root", "root");
		Statement st = conn.createStatement();
		st.execute("SET SESSION sql_mode=ORACLE");
		// Shop 'a' by amount descending is 40, 30, 20, 10, so the first two rows after ordering
		// are ids 5 and 2.
		ResultSet rs = st.executeQuery(DatabaseUtils.buildPagination("oracle.jdbc.OracleDriver",
				"SELECT id FROM report_sale WHERE shop = 'a' ORDER BY amount DESC", 0, 2));
		List<Integer> ids = new ArrayList<Integer>();
		while (rs.next()) {
			ids.add(rs.getInt("id"));
		}
		conn.close();
		assertEquals(Arrays.asList(5, 2), ids);
	}

	@Test
	public void tablesAndEnumeration() throws Exception {
		List<String> tables = DatabaseUtils.getTables(DB);
		assertTrue(tables.contains("report_sale"));
		assertFalse(tables.contains("sys_config"));
		LinkedHashMap<String, String> map = DatabaseUtils.getEnumeration(DB, new EnumerationAware() {
			public String getSql() { return "select id, shop from report_sale where amount > 15 order by id"; }
		});
		// Amounts above 15 belong to ids 2, 4 and 5; the first column becomes the key and the
		// second the value, in query order.
		assertEquals(Arrays.asList("2", "4", "5"), Arrays.asList(map.keySet().toArray()));
		assertEquals("a", map.get("4"));
	}
}
