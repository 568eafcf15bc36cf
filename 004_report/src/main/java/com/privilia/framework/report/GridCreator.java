/*
 * Builds a report Table from a Grid definition and the request's parameter map, using static
 * methods with no shared state. create first calls generateSql, which keeps or drops each {...}
 * condition block of the main SQL and turns its :name tokens into ? placeholders with typed bind
 * values, and then appends the ORDER BY. When a Pagination is given, it counts rows with countSql,
 * which reuses the query's tail from its top-level FROM, and narrows the query to one page. The
 * rows are then rendered cell by cell through replaceVariable, and an optional aggregate query
 * fills the footer.
 */
package com.privilia.framework.report;

import com.privilia.framework.pagination.Pagination;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 根据SQL和查询条件创建表格表格
 * 
 */
public class GridCreator {

	/**
	 * 匹配查询框模式， 如::var_$_abc 匹配为 var_$_abc 模版：: + [_$[a-zA-Z]]+ +
	 * [_$[a-zA-Z] 包括字母下划线$美元符 + [_$[a-zA-Z] 包括字母下划线$美元符数字
	 */
	private static final Pattern FIELD_PATTERN = Pattern.compile(":[_$[a-zA-Z]]+[_$[a-zA-Z]_0-9]*");
	
	/**
	 * Matches ${name} tokens in a column expression; each one is replaced by that column's value
	 * from the current result row.
	 */
	private static final Pattern SQL_PATTERN = Pattern.compile("\\$\\{[_$[a-zA-Z]]+[_$[a-zA-Z]_0-9]*\\}");
	
	/**
	 * Matches #{name} tokens; each one is replaced by the request parameter of that name, with its
	 * values joined by commas.
	 */
	private static final Pattern INPUT_PATTERN = Pattern.compile("#\\{[_$[a-zA-Z]]+[_$[a-zA-Z]_0-9]*\\}");
	/**
	 * select token
	 */
	private static final String TOKEN_SELECT = " select ";

	/**
	 * from token
	 */
	private static final String TOKEN_FROM = " from ";

	/**
	 * 根据数据源和查询条件创建表格
	 * 
	 * @param grid
	 *            报表定义
	 * @param parameters
	 *            查询参数
	 * @param order
	 *            排序列
	 * @param asc
	 *            排序
	 * @param pagination
	 *            分页
	 * @return 表格
	 * @throws SQLException
	 *             sql异常
	 */
	public static Table create(Grid grid, Map<String, String[]> parameters, Column order, boolean asc,
			Pagination pagination) throws SQLException {
		// These stay null when the query returns no rows, so the Table then has no header, body or
		// footer at all.
		String[] header = null;
		String[][] body = null;
		String[] footer = null;
		// 获取数据源
		DataSourceAware dataSourceAware = grid.getDataSourceAware();

		List<Object> sqlParameterList = new ArrayList<Object>();
		// The bind values are collected in the same left-to-right order as the ? placeholders that
		// generateSql writes, so the list can be passed straight to the prepared statement.
		String sql = generateSql(grid, parameters, grid.getMainSql(), sqlParameterList);
		// An explicit sort column replaces the grid's default ORDER BY. It is appended after the
		// expanded conditions so that it ends the statement.
		if (order == null) {
			String orderSql = grid.getOrderSql();
			if (!StringUtils.isBlank(orderSql)) {
				sql += " " + orderSql;
			}
		} else {
			// 生成order sql语句
			sql += " " + (asc ? order.getAscSql() : order.getDescSql());
		}

		String countSql = null;
		if (pagination != null) {
			// The count wraps the ordered but still unpaged SQL and uses the same bind values as
			// the main query.
			countSql = countSql(sql);
			// 设置总记录数
			pagination.setCount(DatabaseUtils.queryForInt(dataSourceAware, countSql,
					(sqlParameterList.size() > 0) ? sqlParameterList.toArray() : null));
			// Pages are 1-based: page 3 with size 20 gives first 40 and max 20.
			int first = (pagination.getCurrentPage() - 1) * pagination.getPageSize();
			int max = pagination.getPageSize();
			sql = DatabaseUtils.buildPagination(dataSourceAware.getClassName(), sql, first, max);
		}

		// queryForList returns null rather than an empty list when nothing matches, which skips
		// building the table below.
		List<Map<String, Object>> list = DatabaseUtils.queryForList(dataSourceAware, sql, (sqlParameterList.size() > 0) ? sqlParameterList.toArray() : null);
		// 创建表格
		if (list != null) {
			Collection<Column> columnList = grid.getColumnList();

			boolean aggregation = !StringUtils.isBlank(grid.getAggregateSql());

			// The body is indexed [row][column] but is filled column by column: the outer loop
			// fixes column i and the inner loop walks every row j.
			header = new String[columnList.size()];
			body = new String[list.size()][columnList.size()];
			int i = 0;
			for (Column column : columnList) {
				header[i] = column.getName();
				for (int j = 0; j < list.size(); j++) {
					body[j][i] = replaceGridItemValue(column, list, pagination, j, parameters);
				}
				i++;
			}
			if (aggregation) {
				// 构建合计Sql
				List<Object> footSqlParameterList = new ArrayList<Object>();
				// The aggregate SQL gets its own bind list, since its condition blocks and
				// placeholders can differ from those of the main query.
				String footSql = generateSql(grid, parameters, grid.getAggregateSql(), footSqlParameterList);
				List<Map<String, Object>> footList = DatabaseUtils.queryForList(dataSourceAware, footSql, (footSqlParameterList.size() > 0) ? footSqlParameterList.toArray() : null);
				if (footList != null && !footList.isEmpty()) {
					// Only the first aggregate row is used. Each aggregated column looks up its
					// value by its HTML-free value text, which must equal a column label of that
					// row, and ObjectUtils.toString prints a missing value as an empty string.
					Map<String, Object> footMap = footList.get(0);
					
					footer = new String[columnList.size()];
					i = 0;
					for (Column column : columnList) {
						footer[i] = column.isAggregated() ? ObjectUtils.toString(footMap.get(column.getCleanValue())) : "";
						i++;
					}
				}
			}
		}
		Table table = new Table();
		table.setHeader(header);
		table.setBody(body);
		table.setFooter(footer);
		return table;
	}

	/**
	 * 根据查询条件生成SQL
	 * 
	 * @param grid
	 *            报表定义
	 * @param parameters
	 *            查询参数
	 * @param originalSql
	 *            生成sql前的原始sql
	 * @param sqlParameterList
	 *            生成sql中的参数列表
	 * @return 查询的SQL
	 */

	private static String generateSql(Grid grid, Map<String, String[]> parameters, String originalSql, List<Object> sqlParameterList) {

		// 生成后的sql
		StringBuffer sql = new StringBuffer();
		// With no condition definitions or no parameter map, the SQL is copied verbatim, braces
		// included.
		Collection<Condition> conditioList = grid.getConditonList();
		if (conditioList == null || (conditioList.isEmpty()) || parameters == null) {
			sql.append(originalSql);
		} else {
			// 操作条件buffer
			StringBuffer conditionBuffer = new StringBuffer();

			// 标志字符： true在{和} false 在{}之外
			boolean isCondition = false;

			// 遍历查询SQL生成真实SQL
			for (int i = 0; i < originalSql.length(); i++) {
				// Characters outside braces are copied as they are, characters between { and } are
				// buffered, and the braces themselves are never copied.
				char c = originalSql.charAt(i);
				if (c == '{' || c == '}' || isCondition) {
					// 遇到了{表明过度到条件
					if (c == '{') {
						isCondition = true;
					} else if (c != '{' && c != '}' && isCondition) {
						// 往sqlbuffer存
						conditionBuffer.append(c);
					} else if (c == '}') {
						// 往真实的sql中存
						isCondition = false;
						// condition也要检查一遍
						// 查看条件内参数值都能取到，如果值都取得到，那么就可以将这个条件合法化
						// 如果取不到一个，那么就整个条件都不需要了
						String conditionString = conditionBuffer.toString();
						// 清空sqlbuffer
						conditionBuffer.delete(0, conditionBuffer.length());
						// A block is kept only if every :name in it has a request value, so '{AND
						// ro.refundtime>=:startDate}' disappears entirely when startDate is
						// absent.
						Matcher varMatcher = FIELD_PATTERN.matcher(conditionString);
						// 循环查看是否都有值
						boolean macthed = true;
						while (varMatcher.find()) {
							// 查找到的字段名
							String group = varMatcher.group();
							// 根据字段名取值
							if (parameters.get(group.substring(1)) == null) {
								// 中途有一个没取到
								macthed = false;
								break;
							}
						}
						if (macthed) {

							// 条件都符合要求
							// 拼接完整条件
							// 遍历替换传参
							varMatcher = FIELD_PATTERN.matcher(conditionString);

							while (varMatcher.find()) {
								// 查找到的字段名
								String group = varMatcher.group();

								// 根据字段名取值
								String replace = group.substring(1);
								// Each :name becomes one ? per submitted value, so shopID=[3,5]
								// turns 'IN (:shopID)' into 'IN (?,?)'.
								String[] value = parameters.get(replace);
								Condition condition = getConditionByParameterName(grid, replace);
								// A name with no Condition definition, or with an empty value
								// array, also drops the block.
								if (condition == null) {
									// 没有找到对应的传参，则不取值
									macthed = false;
									break;
								} else if (value == null || value.length == 0) {
									macthed = false;
									break;
								} else {
									// 替换:参数,以a,b,c,d的方式取id
									String replaceString = StringUtils.repeat("?,", value.length);
									replaceString = replaceString.substring(0, replaceString.length() - 1);
									conditionString = conditionString.replace(group, replaceString);
								}
								// 将原始字符转换为条件所对应的类型拼起来就行了
								Object obj = null;
								// Values are converted by the condition's type. Integer types use
								// Integer.parseInt, which throws on non-numeric input; dates
								// become java.sql.Date parsed from yyyy-MM-dd; date-times become
								// java.util.Date parsed from yyyy-MM-dd HH:mm:ss, with parse
								// errors rethrown unchecked; every other type stays a raw string.
								for (String s : value) {
									short t = condition.getType();
									if (t == Condition.TYPE_INT || t == Condition.TYPE_MULTIPLE_LINE_NUMBER) {
										obj = Integer.parseInt(s);
									} else if (t == Condition.TYPE_DATE) {
										try {
											obj = new java.sql.Date(new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime());
										} catch (ParseException e) {
											throw new RuntimeException(e);
										}
									} else if (t == Condition.TYPE_DATETIME) {
										try {
											obj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
										} catch (ParseException e) {
											throw new RuntimeException(e);
										}
									} else {
										obj = s;
									}
									if (sqlParameterList != null)
										sqlParameterList.add(obj);
								}
							}
						}
						// A kept block is appended without its braces, and a dropped block leaves
						// nothing in the SQL.
						if (macthed) {
							sql.append(conditionString);
						}
					}
				} else {
					// Text outside any condition block is copied unchanged.
					sql.append(c);
				}
			}
		}
		return sql.toString();
	}

	/**
	 * 替换列内容
	 * 
	 * @param column
	 *            列
	 * @param list
	 *            sql查询结果
	 * @param pagination
	 *            分页
	 * @param index
	 *            所在行
	 * @param parameters
	 *            查询参数
	 * @return 列内容
	 */
	private static String replaceGridItemValue(Column column, List<Map<String, Object>> list, Pagination pagination, int index,
			Map<String, String[]> parameters) {

		return replaceVariable(column.getValue(), list, pagination, index, parameters);

	}

	private static String replaceVariable(String value, List<Map<String, Object>> list, Pagination pagination, int index,
			Map<String, String[]> parameters) {

		// A null expression gives a null cell and a blank one an empty cell, before any row is
		// looked up.
		if (value == null) {
			return null;
		} else if (StringUtils.isBlank(value)) {
			return "";
		}

		// 获取当前日期
		String now = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// index is the zero-based row within the current result, so @{number} restarts at 1 on
		// every page. Without pagination, pageSize and count fall back to the row count, and
		// currentPage and pageCount fall back to 1.
		int number = index + 1;
		int listSize = list == null ? 0 : list.size();
		int pageSize = pagination == null ? listSize : pagination.getPageSize();
		int currentPage = pagination == null ? 1 : pagination.getCurrentPage();
		int pageCount = pagination == null ? 1 : pagination.getPageCount();
		int count = pagination == null ? listSize : pagination.getCount();

		// Placeholders are expanded in a fixed order: first the @{...} values, then the #{...}
		// request parameters, then the ${...} row columns.
		value = value.replace("@{now}", now);
		value = value.replace("@{index}", String.valueOf(index));
		value = value.replace("@{number}", String.valueOf(number));
		value = value.replace("@{pageSize}", String.valueOf(pageSize));
		value = value.replace("@{currentPage}", String.valueOf(currentPage));
		value = value.replace("@{pageCount}", String.valueOf(pageCount));
		value = value.replace("@{count}", String.valueOf(count));
		
		Matcher inputMatcher = INPUT_PATTERN.matcher(value);
		while(inputMatcher.find()){
			String inputColumnMatcher = inputMatcher.group();
			// The name between the braces is trimmed. An absent parameter leaves its #{...} token
			// in the output, while values ['a','b'] become 'a,b'.
			String inputColumn = inputColumnMatcher.substring(inputColumnMatcher.indexOf("{")+1, inputColumnMatcher.indexOf("}")).trim();
			if(parameters!=null){
				String[] values = parameters.get(inputColumn);
				StringBuffer temp = new StringBuffer();
				if(values!=null){
					for(int j=0; j<values.length; j++){
						temp.append(values[j]);
						if(j!=values.length-1){
							temp.append(",");
						}
					}
					value = value.replace(inputColumnMatcher, temp);
				}
			}
		}

		// With no rows there is nothing to take ${...} values from, so those tokens stay as
		// written.
		if (listSize == 0) {
			return value;
		}

		Map<String, Object> data = list.get(index);

		Matcher sqlMatcher = SQL_PATTERN.matcher(value);

		while (sqlMatcher.find()) {

			String sqlColumnMatcher = sqlMatcher.group(); 

			String sqlColumn = sqlColumnMatcher.substring(sqlColumnMatcher.indexOf("{")+1, sqlColumnMatcher.indexOf("}")).trim();

			// A column that the row lacks, or a SQL NULL, becomes an empty string; keys are column
			// labels as built by DatabaseUtils.queryForList.
			Object obj = data.get(sqlColumn);

			String sqlColumnValue = obj == null ? "" : obj.toString();
			value = value.replace(sqlColumnMatcher, sqlColumnValue);
		}
		return value;
	}

	/**
	 * 根据parameterName找到对应的条件
	 * 
	 * @param parameterName
	 *            参数名字
	 * @return 条件
	 */
	private static Condition getConditionByParameterName(Grid grid, String parameterName) {
		// The search is linear, and the first condition whose parameter name equals the given one
		// wins.
		Collection<Condition> conditionList = grid.getConditonList();
		if (conditionList == null || (conditionList.isEmpty())) {
			return null;
		}
		for (Condition condition : conditionList) {
			if (parameterName.equals(condition.getParameterName())) {
				return condition;
			}
		}
		return null;
	}

	/**
	 * 构建根据指定SQL,构建为总数统计的语句
	 * 
	 * @param sql
	 *            查询SQL
	 * @return 统计总数的SQL
	 */
	public final static String countSql(String sql) {
		// The select list is replaced by a constant 1, and the FROM tail, including WHERE, GROUP
		// BY and ORDER BY, is wrapped as derived table b. For example, 'select a,b from t where
		// x=?' becomes 'SELECT COUNT(1) FROM (SELECT 1  from t where x=?) b'.
		return "SELECT COUNT(1) FROM (SELECT 1 " + findFrom(sql) + ") b";
	}

	/**
	 * 递归取出SQL中的FROM单词
	 * 
	 * @param sql
	 *            sql语句
	 * @param lsatSelectIndex
	 *            最后一个select单词的下标
	 * @param lastFromIndex
	 *            最后一个 FROM单词的下标
	 * @return 最终的那一个FROM单词的下标
	 */
	private static int subSql(String sql, int lsatSelectIndex, int lastFromIndex) {
		// 最后一个select
		int currentSelectIndex = sql.indexOf(TOKEN_SELECT, lsatSelectIndex);
		// 第一个from
		int currentFromIndex = sql.indexOf(TOKEN_FROM, lastFromIndex);

		// Without a ' from ' after the search point the statement cannot be split, so it fails
		// with IllegalArgumentException.
		if (currentFromIndex == -1) {
			throw new IllegalArgumentException("SQL参数错误!");
		}

		// A second select that appears before the current from means a subquery sits in the select
		// list. Both searches then move past one token and recurse. For ' select a, ( select b
		// from t) c from u', the first from belongs to the subquery, so the recursion returns the
		// index of ' from u'.
		int nextSelectIndex = sql.indexOf(TOKEN_SELECT, currentSelectIndex + TOKEN_SELECT.length());

		if (nextSelectIndex <= currentFromIndex && nextSelectIndex != -1) {
			if (nextSelectIndex < currentFromIndex) {
				return subSql(sql, currentSelectIndex + TOKEN_SELECT.length(), currentFromIndex + TOKEN_FROM.length());
			} else
				throw new IllegalArgumentException("SQL参数错误!");
		}
		// No nested select comes before this from, so it belongs to the outermost select.
		return currentFromIndex;
	}

	/**
	 * 取出SQL中最后一个FROM
	 * 
	 * @param sql
	 *            目标SQL
	 * 
	 * @return 最后一个FROM
	 */
	private static String findFrom(String sql) {

		// Padding the start and adding a space after each '(' let ' select ' match at the very
		// beginning and inside '(select', and line breaks become spaces so that keywords next to
		// them still match.
		sql = " " + sql.replaceAll("\\(", "( ").replaceAll("\n", " ").replaceAll("\r", " ");

		// 只在查找单词时忽略大小写，返回的语句保留原样（如字符串常量）
		return sql.substring(subSql(sql.toLowerCase(), 0, 0));
	}

	/**
	 * Prints the FROM tail that findFrom extracts from a sample query whose select list and FROM
	 * clause both contain nested selects.
	 */
	public static void main(String[] args) throws Exception {
		String newSql = "SELECT s.id  ,s.shopname  ,c.name storageType  ,sum(a.productNum)  ,-sum(a.totalListPrice)  ,-sum(a.totalSalePrice)  ,-SUM(o.deliveryfee) deliveryfeeTotal  ,sum(a.couponTotal)  ,-SUM(a.totalSalePrice)-SUM(o.deliveryfee)-SUM(a.couponTotal) subtotal  ,a.cardTotal  from (SELECT o.id  ,o.shop  ,SUM(oi.returnquantity) productNum  ,SUM(oi.deliveryquantity*oi.listprice) totalListPrice  ,SUM(oi.deliveryquantity*oi.saleprice) totalSalePrice  ,SUM(IFNULL(op1.deliverymoney,0)) couponTotal  ,ifnull((SELECT SUM(IFNULL(op2.deliverymoney,0)) from order_payment op2 where o.id=op2._order and op2.payment=21 and op2.ispay=1),0) cardTotal   FROM _order o   left join order_payment op1 on o.id=op1._order and op1.payment=20 and op1.ispay=1  ,returnorder ro,order_item oi  WHERE ro.status = 25005 and ro.type in (24001,24002) and ro.neworder is null and ro.originalorder = o.id and o.id=oi._order  {AND s.id IN (:shopID)}  {AND ro.refundtime>=:startDate}  {AND ro.refundtime<=DATE_ADD(:endDate,INTERVAL 1 DAY)}  GROUP BY o.id  ) a,_order o,shop s,seller s1,code c  where a.id=o.id and s.id = a.shop and s.id<>1 and s.id=s1._shop and s1.shopmanager=1 and c.id=s1.storagetype  GROUP BY s.id";
		System.out.println(findFrom(newSql));
	}
}
