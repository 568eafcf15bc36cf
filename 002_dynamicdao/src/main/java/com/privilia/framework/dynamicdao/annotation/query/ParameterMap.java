package com.privilia.framework.dynamicdao.annotation.query;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 根据查询方法上的Condition来判断如何具体绑定参数 <br>
 * 当使用此注解时，此方法将不会使用Annotation方式绑定参数, 而采用方法上的#参数名#或?符号来定位参数位置 <br><br>
 * 
 * 最终生成的查询语句将会自动解析Map中的key（key中的"."符号不影响）
 * 
 * @see  com.privilia.framework.dynamicdao.annotation.query.Parameter
 * @see  com.privilia.framework.dynamicdao.annotation.query.Condition
 * 
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface ParameterMap {

}
