package com.privilia.framework.dynamicdao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法上注解此注解后将被注入为Save方法，此方法用以存储持久化对象。<br><br>
 * 此方法只能拥有一个参数，且该参数必须是一个拥有@Entity注解的JavaBean。
 * 
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Save {
	/**
	 * @return 实体名称
	 */
	String entityName() default "";
}
