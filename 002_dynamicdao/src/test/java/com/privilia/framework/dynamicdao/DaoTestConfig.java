/*
 * Wires the Spring context shared by the DAO tests. A MySQL DataSource feeds a
 * LocalSessionFactoryBean that maps only User and rebuilds its schema at startup. The resulting
 * SessionFactory backs both the transaction manager and the HibernateTemplate, and that template
 * is handed to the @InjectDao post processor. Tests reach the DAOs and their transactions only
 * through the Tx bean.
 */
package com.privilia.framework.dynamicdao;

import com.privilia.framework.dynamicdao.DynamicDaoTest.UserDao;
import com.privilia.framework.dynamicdao.QueryMethodProcessorTest.UserQueryDao;

import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.annotation.Transactional;

/**
 * 测试用的Spring配置：一个实体的SessionFactory、事务管理器、@InjectDao处理器和一个事务bean
 */
@Configuration
@EnableTransactionManagement
public class DaoTestConfig {

	/**
	 * Tests autowire this interface because the transactional proxy of TxBean implements Tx, not
	 * TxBean.
	 */
	public interface Tx {
		void run(Runnable job);

		UserDao dao();

		UserQueryDao queries();
	}

	public static class TxBean implements Tx {
		@InjectDao
		UserDao dao;

		@InjectDao
		UserQueryDao queries;

		@Transactional
		public void run(Runnable job) {
			job.run();
		}

		public UserDao dao() {
			return dao;
		}

		public UserQueryDao queries() {
			return queries;
		}
	}

	@Bean
	public DataSource dataSource() {
		return new DriverManagerDataSource("jdbc:mysql://localhost:3306/privilia_test", "root", "root");
	}

	@Bean
	public LocalSessionFactoryBean sessionFactory() {
		LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
		// Inside a @Configuration class this call returns the container's single dataSource bean
		// rather than a new one.
		factory.setDataSource(dataSource());
		factory.setAnnotatedClasses(User.class);
		Properties properties = new Properties();
		properties.put("hibernate.dialect", "org.hibernate.dialect.MySQL57Dialect");
		// create rebuilds the tables from the User mapping at startup, so dao_user exists before
		// the tests fill it.
		properties.put("hibernate.hbm2ddl.auto", "create");
		factory.setHibernateProperties(properties);
		return factory;
	}

	@Bean
	public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
		return new HibernateTransactionManager(sessionFactory);
	}

	@Bean
	public HibernateTemplate hibernateTemplate(SessionFactory sessionFactory) {
		return new HibernateTemplate(sessionFactory);
	}

	/**
	 * Declared static so the post processor can be created before this configuration class itself
	 * is instantiated.
	 */
	@Bean
	public static InjectDaoBeanPostProcessor injectDaoBeanPostProcessor(HibernateTemplate hibernateTemplate) {
		InjectDaoBeanPostProcessor processor = new InjectDaoBeanPostProcessor();
		processor.setHibernateTemplate(hibernateTemplate);
		return processor;
	}

	@Bean
	public Tx tx() {
		return new TxBean();
	}
}
