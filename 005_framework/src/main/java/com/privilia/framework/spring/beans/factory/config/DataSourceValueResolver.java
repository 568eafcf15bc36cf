/*
 * One stored configuration entry: id, owning group, master flag, applicable address pattern, name,
 * value and default value. Only getValue derives anything; the other members just hold what was
 * set.
 */
package com.privilia.framework.spring.beans.factory.config;

/**
 * 数据库中的一条配置
 */
public class DataSourceValueResolver {

	private int id;

	/** 配置组 property_group.id */
	private int group;

	/** 是否主配置组 */
	private boolean master;

	/** 配置组适用的地址 */
	private String address;

	private String name;

	private String value;

	/** 默认值 */
	private String defValue;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return 配置值，为null时返回默认值
	 */
	public String getValue() {
		// Only null falls back to the default, so an empty string is returned as is. With value
		// null and defValue "8080", this returns "8080".
		return value != null ? value : defValue;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * There is no getter; the default is reachable only through getValue.
	 */
	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}
}
