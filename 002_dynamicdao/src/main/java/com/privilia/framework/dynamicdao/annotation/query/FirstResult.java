package com.privilia.framework.dynamicdao.annotation.query;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 如果查询方法的参数上拥有此注解，则注入类会将
 * 该注解对应的参数值设定为查询结果的第一条记录<br><br>
 * 注意此参数的类型必须为Integer, 可为null.
 * <br><br>
 * <pre>
 * 例如： 在DAO中有Query方法 : 
 * <code>
 * &#064;Entity <br>
 * &#064;Table(name = "T_BLOG") <br>
 * public class Blog{...}
 * 
 * &#064;Dao <br>
 * public interface BlogDao{ <br>
 * 		&#064;Query <br>
 * 		public List<Blog> getBlogs(<br>
 * 				&#064;Parameter("name") String name,<br>
 * 				&#064;FirstResult Integer firstResult <br> 
 * 				);<br>
 * }<br>
 * </code>
 * </pre>
 * 当调用getBlogs方法, Hibernate的查询中含有 setFirstResult(x)属性
 * @see  com.privilia.framework.dynamicdao.annotation.query.Parameter
 * @see  com.privilia.framework.dynamicdao.annotation.query.MaxResults
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface FirstResult {

}
