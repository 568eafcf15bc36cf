/*
 * Runs UserQueryDao methods against five fixed rows to check the statements QueryMethodProcessor
 * builds. The rows are ann 20, anna 30, bob 40, carl 50 and annie 60, and vip is 1 only for carl
 * and annie. Each interface method shows one feature: positional conditions, property conditions,
 * like, the result window, paging, placeholders from a parameter map, native queries, caller
 * sorting and wrapping of an existing where clause.
 */
package com.privilia.framework.dynamicdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.privilia.framework.dynamicdao.DaoTestConfig.Tx;
import com.privilia.framework.dynamicdao.annotation.query.Condition;
import com.privilia.framework.dynamicdao.annotation.query.Conditions;
import com.privilia.framework.dynamicdao.annotation.query.FirstResult;
import com.privilia.framework.dynamicdao.annotation.query.Like;
import com.privilia.framework.dynamicdao.annotation.query.MaxResults;
import com.privilia.framework.dynamicdao.annotation.query.Operator;
import com.privilia.framework.dynamicdao.annotation.query.Order;
import com.privilia.framework.dynamicdao.annotation.query.OrderBy;
import com.privilia.framework.dynamicdao.annotation.query.Page;
import com.privilia.framework.dynamicdao.annotation.query.Parameter;
import com.privilia.framework.dynamicdao.annotation.query.ParameterMap;
import com.privilia.framework.dynamicdao.annotation.query.Query;
import com.privilia.framework.dynamicdao.type.MatchMode;
import com.privilia.framework.pagination.Pagination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = DaoTestConfig.class)
public class QueryMethodProcessorTest {

	public interface UserQueryDao {
		/**
		 * olderThan(35) gives bob, carl and annie in age order.
		 */
		@Query
		@Condition("age > ?")
		@OrderBy("age")
		List<User> olderThan(int age);

		@Query
		List<User> find(@Parameter("name") String name, @Parameter("age") Integer age);

		/**
		 * named("ann", 1, 2) matches annie, anna and ann in descending age, skips one and keeps
		 * two, which gives anna and ann.
		 */
		@Query
		@OrderBy("age desc")
		List<User> named(@Like(matchMode = MatchMode.START) @Parameter("name") String prefix, @FirstResult Integer first,
				@MaxResults Integer max);

		/**
		 * Ages 20 to 50 match 4 rows. Page 2 of size 3 starts at offset 3, which leaves only carl.
		 */
		@Query
		@OrderBy("age")
		Pagination<User> page(@Parameter("age") List<Integer> ages, @Page Pagination<User> page);

		@Query
		@Condition("name = #user.name#")
		User byMap(@ParameterMap Map<String, Object> values);

		/**
		 * The ? is bound from index 1 as a native parameter, and entityClass gives the query its
		 * entity type. For 50 this returns carl and annie.
		 */
		@Query(sql = "select id, name, user_age, vip from dao_user", entityClass = User.class)
		@Condition("user_age >= ?")
		@OrderBy("user_age")
		List<User> nativeEntities(int age);

		/**
		 * With no entity class, the test expects each row as a map keyed by column name.
		 */
		@Query(sql = "select name, user_age from dao_user")
		@OrderBy("user_age")
		List<Map<String, Object>> nativeMaps();

		/**
		 * Long is not a mapped entity, so no property condition is added, and :prefix already
		 * appears in the statement. "ann%" counts ann, anna and annie, which is 3.
		 */
		@Query(hql = "select count(*) from User where name like :prefix")
		Long countNamed(@Parameter("prefix") String prefix);

		@Query(hql = "from User where name = 'ann' or name = 'bob'")
		List<User> annOrBob(@Parameter("age") Integer age);

		/**
		 * The added conditions become ((name = ?) or (name = ?)) and are joined with and after the
		 * wrapped u.age >= 40. With carl and ann this leaves only carl.
		 */
		@Query(hql = "from User u where u.age >= 40")
		@Conditions({ @Condition("name = ?"), @Condition(value = "name = ?", operator = Operator.OR) })
		@OrderBy("age")
		List<User> olderByEitherName(String first, String second);

		@Query
		List<User> sorted(@Order String order);
	}

	@Autowired
	Tx tx;

	UserQueryDao dao;

	@Autowired
	void fill(DataSource dataSource) {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("DELETE FROM dao_user");
		jdbc.update("INSERT INTO dao_user (name, user_age) VALUES ('ann',20),('anna',30),('bob',40),('carl',50),('annie',60)");
		// In MySQL the comparison yields 1 or 0, so vip is 1 only for carl and annie.
		jdbc.update("UPDATE dao_user SET vip = user_age > 40");
	}

	@Before
	public void dao() {
		dao = tx.queries();
	}

	static List<String> names(List<User> users) {
		List<String> names = new ArrayList<String>();
		for (User user : users) {
			names.add(user.name);
		}
		return names;
	}

	@Test
	public void conditionWithPositionalArgument() {
		assertEquals(Arrays.asList("bob", "carl", "annie"), names(dao.olderThan(35)));
	}

	@Test
	public void propertyConditionsLeaveNullOut() {
		assertEquals(Arrays.asList("bob"), names(dao.find("bob", null)));
	}

	@Test
	public void likeOrderAndResultWindow() {
		assertEquals(Arrays.asList("anna", "ann"), names(dao.named("ann", 1, 2)));
		// With a null window, all three matching rows come back.
		assertEquals(Arrays.asList("annie", "anna", "ann"), names(dao.named("ann", null, null)));
	}

	@Test
	public void pageCountsAndFetchesRows() {
		Pagination<User> page = new Pagination<User>();
		page.setPageSize(3);
		page.setCurrentPage(2);
		assertEquals(page, dao.page(Arrays.asList(20, 30, 40, 50), page));
		assertEquals(4, page.getCount());
		assertEquals(Arrays.asList("carl"), names(page.getList()));
	}

	@Test
	public void placeholderFromParameterMap() {
		// The map key user.name is renamed to the parameter user_name by the placeholder code.
		assertEquals(Integer.valueOf(50), dao.byMap(Collections.<String, Object> singletonMap("user.name", "carl")).age);
		assertNull(dao.byMap(Collections.<String, Object> singletonMap("user.name", "nobody")));
	}

	@Test
	public void nativeQueryOntoEntityAndMaps() {
		List<User> users = dao.nativeEntities(50);
		assertEquals(Arrays.asList("carl", "annie"), names(users));
		assertEquals(Integer.valueOf(60), users.get(1).age);
		// tinyint(1)列的值为Boolean，赋给Integer属性
		assertEquals(Integer.valueOf(1), users.get(1).vip);
		Map<String, Object> first = dao.nativeMaps().get(0);
		assertEquals("ann", first.get("name"));
		// user_age comes back as an Integer, so the test compares it with an int.
		assertEquals(20, first.get("user_age"));
	}

	@Test
	public void callerOrderTakesPropertiesOnly() {
		assertEquals(Arrays.asList("annie", "carl", "bob", "anna", "ann"), names(dao.sorted("age desc")));
		try {
			dao.sorted("length(name)");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("不能作为排序: length(name)", e.getMessage());
		}
	}

	@Test
	public void hqlReturningNoEntity() {
		assertEquals(Long.valueOf(3), dao.countNamed("ann%"));
	}

	@Test
	public void hqlWhereStaysWholeBeforeAddedConditions() {
		assertEquals(Arrays.asList("bob"), names(dao.annOrBob(40)));
		assertEquals(Arrays.asList("carl"), names(dao.olderByEitherName("carl", "ann")));
	}
}
