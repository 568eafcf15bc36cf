/*
 * Runtime-retained method annotation marking a DAO method as a query, carrying an optional HQL
 * string, an optional native SQL string and an optional entity class.
 */
package com.privilia.framework.dynamicdao.annotation.query;

import com.privilia.framework.dynamicdao.type.Null;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法上注解此注解后将被注入为查询方法。<br>
 * 查询语句依次取hql、sql（原生查询）；都未填写时为 "from 实体"，实体为entityClass，
 * 未指定时为方法的返回类型（List时为其元素类型）。
 * 
 * @see  com.privilia.framework.dynamicdao.annotation.query.Condition
 * @see  com.privilia.framework.dynamicdao.annotation.query.Parameter
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Query {

	// An empty string, the default, means no HQL was given.
	String hql() default "";

	String sql() default "";

	// Null.class is the sentinel for no entity class given, because an annotation default cannot
	// be null.
	Class<?> entityClass() default Null.class;
}
