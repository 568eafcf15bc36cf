package com.privilia.framework.dynamicdao.annotation.query;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 如果查询方法的参数上拥有此注解，则注入类会将
 * 该注解对应的参数值设定为查询结果的最多查询条数<br><br>
 * 注意此参数的类型必须为Integer, 可为null.<br><br> 
 * 
 * @see  com.privilia.framework.dynamicdao.annotation.query.Parameter
 * @see  com.privilia.framework.dynamicdao.annotation.query.FirstResult
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface MaxResults {

}
