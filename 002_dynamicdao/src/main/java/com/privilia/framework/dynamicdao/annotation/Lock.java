/*
 * Runtime-retained annotation carrying an entity name and a lock mode, defaulting to empty and
 * LockMode.NULL.
 */
package com.privilia.framework.dynamicdao.annotation;

import com.privilia.framework.dynamicdao.type.LockMode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Lock {

	String entityName() default "";
	
	LockMode lockMode() default LockMode.NULL;
}
