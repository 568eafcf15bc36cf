package com.privilia.framework.dynamicdao.annotation.query;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来标明方法的参数，以便于在生成Query后能定位到hql(sql)中的参数位置<br><br>
 *  1.定位参数的同时依据实体元数据添加字段属性条件，例如：<br>
 * 示例用到的DAO和Entity如下所示: <br>
 * <pre><code>
 * &#064;Entity <br>
 * &#064;Table(name = "T_FLOWER") <br>
 * &#064;DiscriminatorColumn(name = "colour", discriminatorType=DiscriminatorType.CHAR) <br>
 * &#064;Colour(value = "R")
 * public class RedFlower{...}
 * 
 * &#064;Entity <br>
 * &#064;Table(name = "T_FLOWER") <br>
 * &#064;DiscriminatorColumn(name = "colour", discriminatorType=DiscriminatorType.CHAR) <br>
 * &#064;Colour(value = "B") <br>
 * public class BlueFlower{...}
 * 
 * &#064;Dao <br>
 * public interface FlowersDao{ <br>
 * 		&#064;Query(entityClass=RedFlower.class) <br>
 * 		&#064;Condition(value = " name like ? or colour = ? ", operator = Operator.OR) <br>
 * 		public List&lt;RedFlower&gt; getRedFlowers( <br>
 * 					&#064;Parameter("%#flower_name#_like") <br>
 * 					String name <br>
 * 				);
 * }<br>
 * </code></pre>
 * 当调用getRedFlowers，最终生成的查询hql语句会如下: <br>
 * <pre>
 * <code>
 * hql = "from RedFlower where (name like ? or colour = ?)"
 * </code>
 * </pre>
 *  
 * 需要注意的是,#flower_name#为占位符，会把参数的值取出来替换到占位符的位置.<br>
 * 这样就可以非常灵活的定义查询条件了。<br><br>
 * 
 * 如果要了解运算符的定义，请参见Operator<br><br>
 * 
 * 注意: 因此特性支持的参数同hql定义时赋予的参数一样，只可以支持 Date, String, Number类型. <br>
 * 例如枚举以及集合List类型等还得在动态生成hql后将参数设定至对应的集合中<br><br><br>
 * 
 * 2. 标记参数，便于定位参数名（希望定义参数建立在手写hql或sql语句时）<br><br>
 * 如果hql(sql)已经以命名实体参数的（:enum等）方式定义，且该参数是单一的，我可以在该参数上标上该参数标记即可。例如：<br>
 * <pre>
 * <code>
 * &#064Dao
 * public interface FlowersDao{
 *      &#064Query(hql="from BlueFlower where name = :blueFlowerName",entityClass=BlueFlower.class)
 *      public List&lt;BlueFlower&gt; getBlueFlowers(
 *      		&#064Parameter("blueFlowerName")
 *      		String name
 *      	);
 * }
 * </code>
 * </pre>
 * 最终生成的hql由原始的 "from BlueFlower where name = :blueFlowerName" 转变为 
 * "from BlueFlower where (name = ?)"： 
 * <pre>
 * <code>
 * hql="from BlueFlower where (name = ?)"
 * </code>
 * </pre>
 * 你可以在&#064;Parameter中加入上述两种规则，注入类会依据定义合并hql。<br><br>
 * 注意：由于hql中加入了对实体属性的支持，若 name字段定义并未在查询实体中定义，程序会向后使用. <br>
 * 但无论用那种方式，请用 ":参数名" 或者 "?" 定义你所查询时要填入的参数定义，Hibernate需要该项找到 <br>
 * SET语句的入口<br>
 * <p>
 * 3. 对需要用自定义值对应参数名的需要 如：<pre>"#day_date#_between_start_end";</pre><br>
 * 当你想要用时间的方式时如上所示,定义方式：<br>
 * string = "#参数名#_自定义参数...".<br>
 * 此时查询的运算符为between...and... 其中参数中的相同上述参数名将被替换为实际的值，<br>
 * 现在支持：<br>
 * start : 替换为 yyyy-01-01 00:00:00;<br>
 * end : yyyy-12-31 23:59:59;<br>
 * mid : yyyy-01-01 00:00:00 ~ yyyy + 1 -01-01 00:00:00;<br>
 * 其中时间为方法定义的参数值（date => Date）所对应的yyyy（年份）
 * 
 * @see  com.privilia.framework.dynamicdao.annotation.query.ParameterMap
 * @see  com.privilia.framework.dynamicdao.annotation.query.Like
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Parameter {
	/**
	 * @return 参数标记名
	 */
	String value();

}
