package com.privilia.framework.dynamicdao.annotation.query;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 查询方法上的排序注解，value 的内容会自动添加到order by子句之后，
 * 多个排序条件用逗号","做分割。<br>
 * 
 * 当处理器解析到 @OrderBy("u.id desc, r.num asc")时, 最终生成的hql语句会如下: hql="from Blog order by u.id desc, r.num asc"<br><br>
 * 
 * @see  com.privilia.framework.dynamicdao.annotation.query.OrderBys
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OrderBy {

	// Copied after "order by" as written. Several sort terms are comma separated, e.g. "u.id desc,
	// r.num asc".
	String value();
	
}
