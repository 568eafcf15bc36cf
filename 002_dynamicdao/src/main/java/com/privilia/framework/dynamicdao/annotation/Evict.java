package com.privilia.framework.dynamicdao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 此方法将传入的单个对象从Hibernate的session（持久化上下文）中清除。
 * ***注意***：入参数只能拥有1个参数，且必须事实体属性.
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Evict {
}
