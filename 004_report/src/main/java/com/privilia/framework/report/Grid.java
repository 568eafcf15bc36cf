package com.privilia.framework.report;

import java.util.Collection;

/**
 * 报表定义
 */
public interface Grid {

	/**
	 * 获得数据源
	 * @return 数据源
	 */
	public DataSourceAware getDataSourceAware();

	/**
	 * 查询的<code>SQL</code>语句
	 * @return 查询的<code>SQL</code>语句
	 */
	public String getMainSql();
	
	/**
	 * 查询的默认排序SQL
	 * @return	查询的默认排序SQL
	 */
	public String getOrderSql();
	
	/**
	 * 合计查询的<code>SQL</code>语句
	 * @return 合计查询的<code>SQL</code>语句
	 */
	public String getAggregateSql();

	/**
	 * 需要显示的列
	 * @return 需要显示的列
	 */
	public Collection<Column> getColumnList();

	/**
	 * 所有的查询条件项
	 * @return 所有的查询条件项
	 */
	public Collection<Condition> getConditonList();
}
