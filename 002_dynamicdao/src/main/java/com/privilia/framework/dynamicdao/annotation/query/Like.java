package com.privilia.framework.dynamicdao.annotation.query;

import com.privilia.framework.dynamicdao.type.MatchMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Query(hql 或 sql)查询sql用like属性的注解.<br>
 * 若对该对象使用like模式限制查询,<br>
 * 参数填写对应&#064;Parameter的名称对应.<br>
 * 将该对象变为查询语句中like属性的值.<br><br>
 * <pre>
 * <code>
 * 例如：&#064;Entity <br>
 * &#064;Table(name = "T_BLOGS")<br>
 * &#064;DiscriminatorColumn(name = "TYPE")<br>
 * public class Blog{ ... }<br>
 * 
 * &#064;Dao<br>
 * public interface BlogsDao{<br>
 * 		&#064;Query <br>
 * 		public List<Blog> getBlogs(<br>
 * 				&#064;Parameter("blogName") List<String> blogNames,<br>
 * 				&#064;Like(matchMode = MatchMode.START) &#064;Parameter("title") String title,<br>
 * 				&#064;Like(matchMode = MatchMode.END) &#064;Parameter("content") String content <br> 
 * 				); <br>
 * }<br>
 * </code>
 * </pre>
 * @see  com.privilia.framework.dynamicdao.type.MatchMode
 * @see  com.privilia.framework.dynamicdao.annotation.query.Condition
 * @see  com.privilia.framework.dynamicdao.annotation.query.Parameter
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Like {

    // Required, with no default, so every use must choose a MatchMode. Put it on the same argument
    // as @Parameter, because that parameter name is what links the value to the like clause.
    MatchMode matchMode();
	
}
