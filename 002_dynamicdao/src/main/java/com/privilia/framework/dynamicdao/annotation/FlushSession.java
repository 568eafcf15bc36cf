package com.privilia.framework.dynamicdao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 此方法将刷新（flush）Hibernate的session（持久化上下文）。
 * 
 * @see  com.privilia.framework.dynamicdao.processor.FlushMethodProcessor
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface FlushSession {

}
