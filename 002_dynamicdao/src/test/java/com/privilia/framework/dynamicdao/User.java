/*
 * JPA entity for table dao_user, with the age field in column user_age and vip in a tinyint(1)
 * column.
 */
package com.privilia.framework.dynamicdao;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "dao_user")
public class User {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Integer id;

	public String name;

	/**
	 * HQL refers to this field as age, while native SQL must use user_age.
	 */
	@Column(name = "user_age")
	public Integer age;

	/**
	 * Native queries read this column as Boolean.
	 */
	@Column(columnDefinition = "tinyint(1)")
	public Integer vip;

	public User() {
	}

	public User(String name, Integer age) {
		this.name = name;
		this.age = age;
	}
}
