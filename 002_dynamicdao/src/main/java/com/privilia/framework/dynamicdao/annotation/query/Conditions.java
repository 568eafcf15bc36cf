/*
 * Holds several Condition annotations on one method, because Condition is not marked repeatable;
 * each element keeps its own value and operator, so different clauses can be joined differently.
 */
package com.privilia.framework.dynamicdao.annotation.query;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * 此注解仅作为<code>@Condition</code>的扩展，在一个方法上你可以使用任意多个Condition
 * 参数中 annotation[] 的内容在进行转换时分别对待, 并用所填的运算符做分割并自动包装括号
 * 
 * @see  com.privilia.framework.dynamicdao.annotation.query.Condition
 * @see  com.privilia.framework.dynamicdao.annotation.query.Parameter
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Conditions {
	
	Condition[] value();
	
}
