/*
 * Checks how DataSourcePlaceholderConfigurer merges database values into a properties file when
 * resolving placeholders. fill() sets up two property groups under the key 'app'. resolve() runs
 * the configurer over a single String bean built from three placeholders and returns the resolved
 * string. One test uses the master group; the other uses the group picked by address.
 */
package com.privilia.framework.spring.beans.factory.config;

import static org.junit.Assert.assertEquals;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

public class DataSourcePlaceholderConfigurerTest {

	static final DataSource DATA_SOURCE = new DriverManagerDataSource("jdbc:mysql://localhost:3306/privilia_test", "root",
			"root");

	@BeforeClass
	public static void fill() {
		new ResourceDatabasePopulator(new ClassPathResource("property_config.sql")).execute(DATA_SOURCE);
		JdbcTemplate jdbc = new JdbcTemplate(DATA_SOURCE);
		jdbc.update("DELETE FROM property_config");
		jdbc.update("DELETE FROM property_group");
		// The second group lists the machine's own address with its last number replaced by a
		// wildcard, so only the address selector run is expected to pick it.
		String local = SystemMessageUtil.getLocalIp().replaceFirst("\\d+$", "*");
		jdbc.update("INSERT INTO property_group (id, `key`, `master`, address, sort) VALUES (1, 'app', 1, '0.0.0.*', 1), (2, 'app', 0, ?, 2)",
				"0.0.0.1, " + local);
		// Group 1 gives app.name only a default, and group 2 overrides app.url alone.
		jdbc.update("INSERT INTO property_config (`group`, name, value, defvalue) VALUES "
				+ "(1, 'app.url', 'master-url', NULL), (1, 'app.name', NULL, 'master-name'), (2, 'app.url', 'local-url', NULL)");
	}

	static String resolve(boolean addressSelector) {
		DataSourcePlaceholderConfigurer configurer = new DataSourcePlaceholderConfigurer();
		configurer.setLocation(new ClassPathResource("placeholder.properties"));
		configurer.setDatabaseKeys(new String[] { "app" });
		configurer.setDataSource(DATA_SOURCE);
		configurer.setAddressSelector(addressSelector);
		GenericApplicationContext context = new GenericApplicationContext();
		context.addBeanFactoryPostProcessor(configurer);
		RootBeanDefinition bean = new RootBeanDefinition(String.class);
		bean.getConstructorArgumentValues().addGenericArgumentValue("${app.url}|${app.name}|${app.mode}");
		context.registerBeanDefinition("value", bean);
		// refresh runs the configurer as a bean factory post-processor, which resolves the
		// placeholders before the String bean is created.
		context.refresh();
		return context.getBean("value", String.class);
	}

	@Test
	public void masterGroupOverridesTheFile() {
		// The master group's url and default name override the file; app.mode, which no group
		// sets, is expected to come from the file.
		assertEquals("master-url|master-name|file-mode", resolve(false));
	}

	@Test
	public void addressSelectorTakesTheMatchingGroup() {
		// Group 2 sets only app.url, so the expected name and mode come from the file, not from
		// the master group.
		assertEquals("local-url|file-name|file-mode", resolve(true));
	}
}
