package com.privilia.framework.dynamicdao.annotation.query;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 如果查询方法上拥有此注解，则注入类会自动绑定条件(Where). <br>
 * 如果只有此填写此注解的VALUE属性，则最终查询的where子句将以该字符串的值为条件语句.<br><br>
 * 例如: 在DAO中有Query方法 : <br>
 * 
 * <pre><code>
 * &#064;Entity <br>
 * &#064;Table(name = "T_BLOG") <br>
 * public class Blog{...}
 * 
 * &#064;Dao <br>
 * public interface BlogDao{ <br>
 * 		&#064;Query <br>
 * 		&#064;Condition("blogId=?") <br>
 * 		public Blog getBlog(int blogId); <br>
 * }<br>
 * </code></pre>
 * 当调用getBlog方法, 最终生成的hql语句会如下: hql="from Blog where(blogId=?)"<br><br>
 * 
 * 程序还允许你在一个查询上用多个条件子句，条件子句会以 and,or 运算符做分割，然后以括号()封闭. <br>
 * 但如果你需要直接控制条件子句的属性,那么你应在方法的参数上用 <code>@Parameter</code> 标记形参<br><br>
 * 注意:代码动态生成的查询条件并非进行强验证，请根据代码的异常信息按语法修改参数.
 * 
 * @see  com.privilia.framework.dynamicdao.annotation.query.Operator
 * @see  com.privilia.framework.dynamicdao.annotation.query.Parameter
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Condition {

	// The where fragment, wrapped in parentheses in the final query. Mark bound values with ? or
	// :name. The text is barely checked, so syntax errors surface later as query exceptions.
	String value();
	
	// Only matters when several clauses are combined, for example through @Conditions.
	Operator operator() default Operator.AND;
	
}
