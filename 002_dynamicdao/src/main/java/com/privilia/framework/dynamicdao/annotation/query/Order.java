package com.privilia.framework.dynamicdao.annotation.query;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 如果查询方法的参数上拥有此注解，则注入类会将
 * 该注解对应的参数值设定为查询结果的排序条件<br><br>
 * 注意此参数的类型必须为实现了Order接口<br><br>
 * 参数值只能是以逗号分隔的属性名，各自可带asc或desc，否则抛出IllegalArgumentException<br><br>
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Order {

}
