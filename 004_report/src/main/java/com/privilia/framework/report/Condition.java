package com.privilia.framework.report;

/**
 * 查询条件的定义项
 */
public interface Condition {

	/**
	 * 表示查询框类型为文本框
	 */
	public static final short TYPE_STRING = 1;

	/**
	 * 表示查询框类型为数字
	 */
	public static final short TYPE_INT = 2;

	/**
	 * 表示查询框类型为浮点数
	 */
	public static final short TYPE_FLOAT = 3;

	/**
	 * 表示查询框类型为日期
	 */
	public static final short TYPE_DATE = 4;

	/**
	 * 表示查询框类型为日期时间
	 */
	public static final short TYPE_DATETIME = 5;

	/**
	 * 表示查询框类型为数字多行
	 */
	public static final short TYPE_MULTIPLE_LINE_NUMBER = 6;

	/**
	 * 表示查询框类型为文本多行
	 */
	public static final short TYPE_MULTIPLE_LINE_STRING = 7;

	/**
	 * 表示查询框类型为枚举
	 */
	public static final short TYPE_ENUM = 8;

	/**
	 * 定义查询框前的名字
	 * @return 定义查询框前的名字
	 */
	public String getName();

	/**
	 * 查询框的参数，与查询框的定义Id唯一对应，不可重复 
	 * @return 查询框的参数
	 */
	public String getParameterName();

	/**
	 * 返回查询框的类型
	 * @return 查询框的类型<code>TYPE_FLOAT,TYPE_INT,TYPE_STRING,TYPE_DATE,TYPE_DATETIME,TYPE_MULTIPLE_LINE_NUMBER,TYPE_MULTIPLE_LINE_STRING,TYPE_ENUM</code>
	 */
	public short getType();
}
