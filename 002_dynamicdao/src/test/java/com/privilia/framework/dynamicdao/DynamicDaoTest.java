/*
 * Checks that each annotated method of UserDao has its Hibernate effect. Every DAO call runs
 * inside tx.run, so it gets a transaction. The result is then read straight from dao_user through
 * a JdbcTemplate on the same DataSource, mostly after the transaction has ended.
 */
package com.privilia.framework.dynamicdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.privilia.framework.dynamicdao.annotation.Evict;
import com.privilia.framework.dynamicdao.annotation.FlushSession;
import com.privilia.framework.dynamicdao.annotation.Lock;
import com.privilia.framework.dynamicdao.annotation.Merge;
import com.privilia.framework.dynamicdao.annotation.Save;
import com.privilia.framework.dynamicdao.annotation.SaveOrUpdate;
import com.privilia.framework.dynamicdao.annotation.Update;
import com.privilia.framework.dynamicdao.DaoTestConfig.Tx;

import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = DaoTestConfig.class)
public class DynamicDaoTest {

	public interface UserDao {
		@Save
		Integer save(User user);

		@Update
		void update(User user);

		@SaveOrUpdate
		void saveOrUpdate(User user);

		@Merge
		void merge(User user);

		@Evict
		void evict(User user);

		@FlushSession
		void flush();

		@Lock
		void lock(User user);
	}

	@Autowired
	Tx tx;

	@Autowired
	HibernateTemplate template;

	JdbcTemplate jdbc;

	@Autowired
	void setDataSource(DataSource dataSource) {
		jdbc = new JdbcTemplate(dataSource);
	}

	/**
	 * Reads one column of one row as a String. The column name is concatenated into the SQL, and
	 * the tests pass only constant names.
	 */
	String column(String column, Integer id) {
		return jdbc.queryForObject("SELECT " + column + " FROM dao_user WHERE id = ?", String.class, id);
	}

	@Test
	public void daoMethodsTakeEffect() {
		final UserDao dao = tx.dao();
		final User user = new User("alice", 20);
		// Expects save to return the generated id and also to set it on the entity.
		tx.run(() -> assertEquals(dao.save(user), user.id));
		assertEquals("alice", column("name", user.id));

		user.name = "bob";
		tx.run(() -> dao.update(user));
		assertEquals("bob", column("name", user.id));

		User other = new User("carol", 25);
		// other has no id yet, so saveOrUpdate is expected to insert it and assign one.
		tx.run(() -> dao.saveOrUpdate(other));
		assertNotNull(other.id);
		assertEquals("carol", column("name", other.id));

		user.age = 30;
		tx.run(() -> dao.merge(user));
		// The age field is stored in column user_age.
		assertEquals("30", column("user_age", user.id));

		// The change is made to a managed copy that is then evicted, so the commit is expected to
		// leave the name as bob.
		tx.run(() -> {
			User loaded = template.get(User.class, user.id);
			loaded.name = "evicted";
			dao.evict(loaded);
		});
		assertEquals("bob", column("name", user.id));

		// The assertion runs inside the transaction and expects the JDBC read to see the row
		// already flushed.
		tx.run(() -> {
			template.get(User.class, user.id).name = "flushed";
			dao.flush();
			assertEquals("flushed", column("name", user.id));
		});

		// user is detached from earlier transactions. The test expects a change made after lock,
		// in the same transaction, to be written on commit.
		tx.run(() -> {
			dao.lock(user);
			user.name = "locked";
		});
		assertEquals("locked", column("name", user.id));
	}
}
