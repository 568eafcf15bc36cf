/*
 * Extends Spring's placeholder configurer so that name/value pairs from the property_group and
 * property_config tables are added to the file-based properties before placeholders in bean
 * definitions are resolved. postProcessBeanFactory gathers the file properties and then runs one
 * query per configured database key. It keeps rows either by matching their group address against
 * this host or by the group's master flag, and writes the kept values over file entries with the
 * same name. The data source must be injected whenever database keys are set; without keys the
 * database is never queried.
 */
package com.privilia.framework.spring.beans.factory.config;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * 数据库配置PropertyPlaceholderConfigurer
 */
public class DataSourcePlaceholderConfigurer extends PropertyPlaceholderConfigurer
		implements BeanNameAware, BeanFactoryAware {

	protected final Log logger = LogFactory.getLog(this.getClass());

	private String beanName;
	private BeanFactory beanFactory;
	/**
	 * When null, systemNetAddress falls back to the local IP reported by SystemMessageUtil.
	 */
	private String address;

	/**
	 * 数据库配置中的key<br/>
	 * property_group.key
	 */
	private String[] databaseKeys;

	/**
	 * 是否使用地址选择器
	 */
	private boolean addressSelector;

	private DataSource dataSource;

	/**
	 * Joins each config row to its group and keeps only groups whose key equals the parameter.
	 * Rows come back ordered by the group's sort column, so when two kept rows share a name, the
	 * one later in that order is written last and wins.
	 */
	private static final String SELECT_CONFIG_SQL = "SELECT pg.address,pg.`master`,pc.id,pc.group,pc.name,pc.value,pc.defvalue FROM property_group pg,property_config pc WHERE pg.id = pc.`group` AND pg.`key` = ? ORDER BY pg.sort";

	@Override
	public void setBeanName(String name) {
		this.beanName = name;
	}

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

	public void setDatabaseKeys(String[] databaseKeys) {
		this.databaseKeys = databaseKeys;
	}

	public void setAddressSelector(boolean addressSelector) {
		this.addressSelector = addressSelector;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		try {
			// Database values are merged right after the file properties so that convertProperties
			// and placeholder resolution also see them.
			Properties mergedProps = mergeProperties();
			//合并数据库配置
			mergeDataSourceProperties(mergedProps);

			// Convert the merged properties, if necessary.
			convertProperties(mergedProps);

			// Let the subclass process the properties.
			processProperties(beanFactory, mergedProps);
		} catch (IOException ex) {
			throw new BeanInitializationException("Could not load properties", ex);
		}
	}

	@Override
	protected void processProperties(ConfigurableListableBeanFactory beanFactoryToProcess, Properties props)
			throws BeansException {

		super.processProperties(beanFactoryToProcess, props);
	}

	/**
	 * 合并数据库中的配置
	 * 
	 * @param localtionProps
	 */
	private void mergeDataSourceProperties(Properties localtionProps) {
		// With no database keys the database is not touched and the file properties stay as they
		// are; putAll lets database values replace file values of the same name.
		Properties result = new Properties();
		if (databaseKeys != null) {
			loadDataSourceProperties(result);
			localtionProps.putAll(result);
		}
	}

	/**
	 * 设置数据配置到
	 * 
	 * @param props
	 *            配置文件配置
	 */
	private void loadDataSourceProperties(Properties props) {
		// Reached only when database keys are set, so a missing data source is an error only in
		// that case.
		if (dataSource == null) {
			throw new IllegalArgumentException(String.format("DataSource is null!"));
		}

		String address = systemNetAddress();
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);

		List<DataSourceValueResolver> allProperties = new ArrayList<DataSourceValueResolver>();
		// Kept rows from every key go into one list in key order, so a name that appears under
		// several keys ends up with the value from the last key in the array.
		for (String dataKey : databaseKeys) {
			logger.info(String.format(">>>>> init datasource key: %s", dataKey));
			List<DataSourceValueResolver> sourceValueResolvers = jdbcTemplate.query(SELECT_CONFIG_SQL,
					new Object[] { dataKey }, new DataSourceValueResolverRowMaper());
			for (DataSourceValueResolver resolver : sourceValueResolvers) {
				logger.debug(String.format(">>>>> addressSelector : %s", addressSelector));
				// With the selector on, the master flag is ignored and a row is kept only when its
				// group address matches this host. With it off, only rows of master groups are
				// kept, whatever their address.
				if (addressSelector) {
					// 使用地址匹配规则
					boolean match = AddressMatch.isMatch(address, resolver.getAddress());
					logger.debug(String.format(">>>>> %s match %s result: %s", address, resolver.getAddress(), match));
					if (match) {
						allProperties.add(resolver);
					}
				} else if (resolver.isMaster()) {
					allProperties.add(resolver);
				}
			}
		}
		for (DataSourceValueResolver resolver : allProperties) {
			logger.info(String.format(">>>>> load property: %s", resolver.getName()));
			// Properties rejects null keys and values, so a row with a null name or value stops
			// startup here with a NullPointerException.
			props.put(resolver.getName(), resolver.getValue());
		}
	}

	/**
	 * A configured address takes precedence over the detected local IP.
	 */
	private String systemNetAddress() {
		if (address != null) {
			return address;
		} else {
			return SystemMessageUtil.getLocalIp();
		}
	}

	/**
	 * 结果集到DataSourceValueResolver的映射
	 */
	private class DataSourceValueResolverRowMaper implements RowMapper<DataSourceValueResolver> {
		/**
		 * Columns are read by label. master goes through getBoolean, so a numeric 1 maps to true
		 * and 0 or SQL NULL maps to false.
		 */
		@Override
		public DataSourceValueResolver mapRow(ResultSet rs, int rowNum) throws SQLException {
			DataSourceValueResolver resolver = new DataSourceValueResolver();
			resolver.setId(rs.getInt("id"));
			resolver.setGroup(rs.getInt("group"));
			resolver.setMaster(rs.getBoolean("master"));
			resolver.setAddress(rs.getString("address"));
			resolver.setName(rs.getString("name"));
			resolver.setValue(rs.getString("value"));
			resolver.setDefValue(rs.getString("defvalue"));
			return resolver;
		}
	}

}
