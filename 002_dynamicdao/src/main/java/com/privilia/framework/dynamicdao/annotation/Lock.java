package com.privilia.framework.dynamicdao.annotation;

import com.privilia.framework.dynamicdao.type.LockMode;

public @interface Lock {

	String entityName() default "";
	
	LockMode lockMode() default LockMode.NULL;
}
