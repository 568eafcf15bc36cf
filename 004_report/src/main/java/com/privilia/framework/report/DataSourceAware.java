package com.privilia.framework.report;

/**
 * 数据源切面
 * 
 */
public interface DataSourceAware {

	/**
	 * 返回数据源的名字
	 * 
	 * @return 数据源的名字
	 */
	public String getName();

	/**
	 * 返回数据库的类库
	 * 
	 * @return 数据库的类库
	 */
	public String getClassName();

	/**
	 * 返回数据库的URL
	 * 
	 * @return 数据库的URL
	 */
	public String getUrl();

	/**
	 * 返回数据库访问的用户名
	 * 
	 * @return 数据库访问的用户名
	 */
	public String getUserName();

	/**
	 * 返回数据库访问的密码
	 * 
	 * @return 数据库访问的密码
	 */
	public String getPassword();
}
