/*
 * Holds several OrderBy annotations on one method, because OrderBy is not marked repeatable and
 * Java allows only one such annotation per element.
 */
package com.privilia.framework.dynamicdao.annotation.query;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * 此注解仅作为<code>@OrderBy</code>的扩展，在一个方法上你可以使用任意多个@OrderBy类型内容
 * 参数中 value 的内容在进行转换时分别作为逗号","做分割并自动添加到order by子句之后
 * @see  com.privilia.framework.dynamicdao.annotation.query.OrderBy
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OrderBys {
	
	OrderBy[] value();
	
}
