package com.privilia.framework.report;

/**
 * 列信息
 */
public interface Column {

	/**
	 * 返回列的<code>HTML</code>表达式或<code>SQL</code>列名称
	 * 如果该列是系统运算的列,则返回<code>HTML</code>表达式
	 * 如果该列直接来源于数据库的SQL查询,则返回SQL列名称
	 * @return 列的<code>HTML</code>表达式或<code>SQL</code>列名称
	 */
	public String getValue();
	
	/**
	 * 返回去除<code>HTML</code>后的Value
	 * @return
	 */
	public String getCleanValue();

	/**
	 * 返回该列进行升序排序的SQL语句片断
	 * @return 该列进行升序排序的SQL语句片断
	 */
	public String getAscSql();

	/**
	 * 返回该列进行降序排序的SQL语句片断
	 * @return 该列进行降序排序的SQL语句片断
	 */
	public String getDescSql();

	/**
	 * 返回该列的标题名字
	 * @return该列的标题名字
	 */
	public String getName();
	
	/**
	 * 该列是否在合计行显示合计
	 * @return
	 */
	public boolean isAggregated();
}
