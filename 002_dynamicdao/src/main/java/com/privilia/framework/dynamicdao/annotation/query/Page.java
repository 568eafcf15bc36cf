package com.privilia.framework.dynamicdao.annotation.query;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 若查询的返回值为<code>IPagination</code>，必须为方法的参数最后一个位置添加 
 * <code>&#064;Page</code>注解，查询时将IPagination对象传入，最终通过分页器对查询结果进行封装。
 * <pre>
 * 例如:
 * <code>Dao:
 * &#064;Dao<br>
 * public interface BlogsDao{<br>
 * 		&#064;Query <br>
 * 		public IPagination<Blog> getBlogs(<br>
 * 				&#064;Parameter("blogName") List<String> blogNames,<br>
 * 				&#064;Like(matchMode = MatchMode.START) &#064;Parameter("title") String title,<br>
 * 				&#064;Like(matchMode = MatchMode.END) &#064;Parameter("content") String content, <br>
 * 				&#064;Page IPagination pagination
 * 				); <br>
 * }<br>
 * 
 * Service:
 * public IPagination<Blog> getPaginationBlogs(List<String> blogNames, String title, String content, IPagination pagination){
 * 	 return blogDao.getBlogs(blogNames, title, content, pagination);
 * }
 * </code>
 * </pre>
 * 
 * @see  com.privilia.framework.dynamicdao.annotation.query.Parameter
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Page {

}
