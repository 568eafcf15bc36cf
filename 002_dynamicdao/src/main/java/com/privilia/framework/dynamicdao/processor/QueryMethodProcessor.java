/*
 * Builds an HQL or native SQL statement from a DAO method's @Query annotation and the annotations
 * on its parameters, then runs it through the HibernateTemplate. process() first sorts the call's
 * arguments into the instance fields: named values, positional values, the result window and the
 * pagination. It then appends @Condition clauses, with their #name# placeholders turned into named
 * parameters. Next it adds equality, like or in clauses for named arguments that are entity
 * properties and are not already used in the statement. Finally it wraps any existing where
 * clause, derives a count statement and appends the order by. Inside the Hibernate callback,
 * createQuery reads those same fields to bind parameters. The callback returns a Pagination, a
 * list or a single result.
 */
package com.privilia.framework.dynamicdao.processor;

import com.privilia.framework.dynamicdao.DaoMethodProcessor;
import com.privilia.framework.dynamicdao.annotation.query.Condition;
import com.privilia.framework.dynamicdao.annotation.query.Conditions;
import com.privilia.framework.dynamicdao.annotation.query.FirstResult;
import com.privilia.framework.dynamicdao.annotation.query.Like;
import com.privilia.framework.dynamicdao.annotation.query.MaxResults;
import com.privilia.framework.dynamicdao.annotation.query.Order;
import com.privilia.framework.dynamicdao.annotation.query.OrderBy;
import com.privilia.framework.dynamicdao.annotation.query.OrderBys;
import com.privilia.framework.dynamicdao.annotation.query.Page;
import com.privilia.framework.dynamicdao.annotation.query.Parameter;
import com.privilia.framework.dynamicdao.annotation.query.ParameterMap;
import com.privilia.framework.dynamicdao.annotation.query.Query;
import com.privilia.framework.dynamicdao.processor.transformer.ListTransformer;
import com.privilia.framework.dynamicdao.type.Null;
import com.privilia.framework.pagination.Pagination;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.springframework.orm.hibernate5.HibernateCallback;

/**
 * <code>Query</code>方法的相应处理器：按方法及参数上的注解生成并执行查询。
 * 
 * @see com.privilia.framework.dynamicdao.annotation.query.Condition
 * @see com.privilia.framework.dynamicdao.annotation.query.Parameter
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class QueryMethodProcessor extends DaoMethodProcessor<Query> {

	/** 条件中的#参数名#占位符 */
	private static final Pattern PLACEHOLDER = Pattern.compile("#([\\w.]+)#");

	// Only the first match is used, to find where the statement's own where clause begins.
	private static final Pattern WHERE = Pattern.compile("\\bwhere\\b", Pattern.CASE_INSENSITIVE);

	// The count statement keeps everything from the first from onward. For example, "select u from
	// User u where x" becomes "select count(*) from User u where x".
	private static final Pattern FROM = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE);

	/** 调用方传入的排序：以逗号分隔的属性名，各自可带asc或desc */
	private static final Pattern ORDER = Pattern.compile("\\s*[\\w.]+(\\s+(asc|desc))?(\\s*,\\s*[\\w.]+(\\s+(asc|desc))?)*\\s*",
			Pattern.CASE_INSENSITIVE);

	/** 命名参数 */
	private Map<String, Object> namedValues = new HashMap<String, Object>();

	/** 依次绑定?的参数 */
	private List<Object> positionalValues = new ArrayList<Object>();

	// Null means no offset. When pagination is present, the callback overwrites it from the page.
	private Integer firstResult;

	// Null means no row limit. When pagination is present, the callback replaces it with the page
	// size.
	private Integer maxResults;

	// When non-null, a count query is run first and this object is returned, filled with the count
	// and the rows.
	private Pagination<Object> pagination;

	@Override
	public Object process() {
		// A native query is used only when hql is blank and sql is set, so hql wins if both are
		// given.
		final boolean nativeQuery = StringUtils.isBlank(annotation.hql()) && StringUtils.isNotBlank(annotation.sql());
		Class<?> entityClass = entityClass();
		// Without hql or sql, the statement is "from " followed by the entity class's fully
		// qualified name, which selects every row until conditions are added.
		String statement = StringUtils.isNotBlank(annotation.hql()) ? annotation.hql()
				: nativeQuery ? annotation.sql() : "from " + entityClass.getName();

		// 读取方法参数
		Map<String, Object> parameters = new LinkedHashMap<String, Object>();
		List<String> likes = new ArrayList<String>();
		String order = null;
		Annotation[][] annotations = method.getParameterAnnotations();
		// Assumes args holds one entry per declared parameter. Each parameter takes the first
		// branch whose annotation it carries, and unannotated ones fall through to positional
		// binding in declaration order.
		for (int i = 0; i < annotations.length; i++) {
			Object arg = args[i];
			Parameter parameter = find(annotations[i], Parameter.class);
			if (parameter != null) {
				Like like = find(annotations[i], Like.class);
				if (like != null) {
					likes.add(parameter.value());
					// The match mode turns the value into its like pattern, and the name is
					// recorded so that the added property condition uses like instead of =. A null
					// value stays null, so no condition is added for it.
					arg = arg == null ? null : like.matchMode().toMatchString(arg.toString());
				}
				parameters.put(parameter.value(), arg);
			} else if (find(annotations[i], ParameterMap.class) != null) {
				if (arg != null) {
					// Map entries go straight into namedValues. A key that is also a @Parameter
					// name is overwritten later by the @Parameter value.
					namedValues.putAll((Map<String, Object>) arg);
				}
			} else if (find(annotations[i], FirstResult.class) != null) {
				// A non-Integer argument fails here with a ClassCastException.
				firstResult = (Integer) arg;
			} else if (find(annotations[i], MaxResults.class) != null) {
				maxResults = (Integer) arg;
			} else if (find(annotations[i], Order.class) != null) {
				order = arg == null ? null : arg.toString();
			} else if (find(annotations[i], Page.class) != null) {
				pagination = (Pagination<Object>) arg;
			} else {
				positionalValues.add(arg);
			}
		}
		// Must run before the conditions are built, because replacePlaceholders looks up its
		// values in namedValues.
		namedValues.putAll(parameters);

		// 方法上的条件，以各自的运算符连接
		List<Condition> conditions = new ArrayList<Condition>();
		if (method.getAnnotation(Condition.class) != null) {
			conditions.add(method.getAnnotation(Condition.class));
		}
		if (method.getAnnotation(Conditions.class) != null) {
			conditions.addAll(Arrays.asList(method.getAnnotation(Conditions.class).value()));
		}
		StringBuilder where = new StringBuilder();
		// Each later condition is joined by its own operator's key, so the first condition's
		// operator is never used.
		for (Condition condition : conditions) {
			if (where.length() > 0) {
				where.append(' ').append(condition.operator().getKey()).append(' ');
			}
			where.append('(').append(replacePlaceholders(condition.value())).append(')');
		}

		// 语句中没有的参数，若为实体属性则添加属性条件，参数为null时不添加；不是实体的类没有元数据
		ClassMetadata metadata = nativeQuery ? null : (ClassMetadata) ((SessionFactoryImplementor) hibernateDao
				.getSessionFactory()).getMetamodel().entityPersisters().get(entityClass.getName());
		List<String> propertyConditions = new ArrayList<String>();
		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			// For example, find("bob", null) skips age because its value is null and keeps name,
			// which gives (name = :name).
			if (value == null || holds(statement + where, name) || !isProperty(metadata, name)) {
				continue;
			}
			if (value instanceof Collection) {
				// Collections become an in list and are later bound with setParameterList.
				propertyConditions.add(String.format("(%s in (:%s))", name, name));
			} else {
				propertyConditions.add(String.format("(%s %s :%s)", name, likes.contains(name) ? "like" : "=", name));
			}
		}
		// 多个条件加括号作为整体，再与语句自身的where条件和属性条件以and连接
		if (conditions.size() > 1) {
			where.insert(0, '(').append(')');
		}
		if (!propertyConditions.isEmpty()) {
			for (String condition : propertyConditions) {
				where.append(where.length() > 0 ? " and " : "").append(condition);
			}
		}
		if (where.length() > 0) {
			// 语句自身的where条件加括号后再连接添加的条件
			Matcher own = WHERE.matcher(statement);
			// Example: "from User where name = 'ann' or name = 'bob'" with age 40 becomes "from
			// User where (name = 'ann' or name = 'bob') and (age = :age)". Without the wrap, the
			// or would take in the added condition.
			statement = own.find() ? statement.substring(0, own.end()) + " (" + statement.substring(own.end()).trim()
					+ ") and " + where : statement + " where " + where;
		}

		// 分页时统计总数
		Matcher from = FROM.matcher(statement);
		// Built before the order by is appended, so the count has no ordering. Its select list is
		// replaced by count(*).
		final String countStatement = pagination != null && from.find() ? "select count(*) "
				+ statement.substring(from.start()) : null;

		// 排序
		List<String> orders = new ArrayList<String>();
		if (method.getAnnotation(OrderBy.class) != null) {
			orders.add(method.getAnnotation(OrderBy.class).value());
		}
		if (method.getAnnotation(OrderBys.class) != null) {
			for (OrderBy orderBy : method.getAnnotation(OrderBys.class).value()) {
				orders.add(orderBy.value());
			}
		}
		if (order != null) {
			// Only property names with an optional asc or desc, separated by commas, are accepted.
			// For example, "age desc" passes and "length(name)" is rejected.
			if (!ORDER.matcher(order).matches()) {
				throw new IllegalArgumentException("不能作为排序: " + order);
			}
			orders.add(order);
		}
		if (!orders.isEmpty()) {
			// @OrderBy values come first, in annotation order, and the caller's order comes last.
			statement += " order by " + StringUtils.join(orders, ", ");
		}

		// A final copy is needed because the anonymous callback cannot capture the reassigned
		// statement.
		final String queryStatement = statement;
		return hibernateDao.execute(new HibernateCallback<Object>() {
			@Override
			public Object doInHibernate(Session session) {
				if (countStatement != null) {
					// The count query is created without the result transformer, so uniqueResult
					// yields a plain number.
					Object count = createQuery(session, countStatement, nativeQuery, false).uniqueResult();
					pagination.setCount(((Number) count).intValue());
					// For page 2 with size 3, firstResult is (2 - 1) * 3 = 3 and maxResults is 3.
					// Any @FirstResult or @MaxResults arguments are replaced.
					firstResult = (pagination.getCurrentPage() - 1) * pagination.getPageSize();
					maxResults = pagination.getPageSize();
				}
				org.hibernate.query.Query query = createQuery(session, queryStatement, nativeQuery, true);
				if (firstResult != null) {
					query.setFirstResult(firstResult);
				}
				if (maxResults != null) {
					query.setMaxResults(maxResults);
				}
				if (pagination != null) {
					pagination.setList(query.list());
					return pagination;
				}
				// Collection return types get the list. Other types get uniqueResult, which is
				// null when no row matches.
				return Collection.class.isAssignableFrom(method.getReturnType()) ? query.list() : query.uniqueResult();
			}
		});
	}

	/**
	 * 建立查询并绑定参数
	 */
	private org.hibernate.query.Query createQuery(Session session, String statement, boolean nativeQuery,
			boolean transform) {
		org.hibernate.query.Query query;
		if (nativeQuery) {
			query = session.createNativeQuery(statement);
			if (transform) {
				// The transformer is set only for the main native query; the count query is
				// created with transform false.
				query.setResultTransformer(new ListTransformer(this));
			}
		} else {
			query = session.createQuery(statement);
		}
		// Hibernate中HQL的?从0开始，原生SQL的?从1开始
		for (int i = 0; i < positionalValues.size(); i++) {
			query.setParameter(nativeQuery ? i + 1 : i, positionalValues.get(i));
		}
		for (Map.Entry<String, Object> entry : namedValues.entrySet()) {
			// Skips names the statement does not mention, such as a dotted @ParameterMap key whose
			// placeholder was renamed. Binding a name the query lacks would make Hibernate reject
			// it.
			if (!holds(statement, entry.getKey())) {
				continue;
			}
			if (entry.getValue() instanceof Collection) {
				query.setParameterList(entry.getKey(), (Collection) entry.getValue());
			} else {
				query.setParameter(entry.getKey(), entry.getValue());
			}
		}
		return query;
	}

	/**
	 * 将#参数名#替换为命名参数（参数名中的.换为_）
	 */
	private String replacePlaceholders(String condition) {
		Matcher matcher = PLACEHOLDER.matcher(condition);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// Example: #user.name# becomes :user_name, because a named parameter cannot contain a
			// dot.
			String name = matcher.group(1).replace('.', '_');
			// Copies the value under the new name. A placeholder with no matching entry binds
			// null.
			namedValues.put(name, namedValues.get(matcher.group(1)));
			matcher.appendReplacement(sb, ":" + name);
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 实体类：Query.entityClass，未指定时为方法的返回类型（泛型时为其元素类型）
	 */
	private Class<?> entityClass() {
		// Null.class marks an entityClass that was left unset.
		if (!annotation.entityClass().equals(Null.class)) {
			return annotation.entityClass();
		}
		Type type = method.getGenericReturnType();
		// List<User> and Pagination<User> resolve to User. For List<Map<String, Object>> the
		// element is not a Class, so the raw return type is used.
		if (type instanceof ParameterizedType) {
			Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (element instanceof Class) {
				return (Class<?>) element;
			}
		}
		return method.getReturnType();
	}

	/**
	 * 语句中是否有命名参数:name
	 */
	private static boolean holds(String statement, String name) {
		// The word boundary stops :name from matching inside :names.
		return Pattern.compile(":" + Pattern.quote(name) + "\\b").matcher(statement).find();
	}

	private static boolean isProperty(ClassMetadata metadata, String name) {
		// Counts the identifier as a property too. Null metadata means no entity, so the answer is
		// false.
		return metadata != null
				&& (name.equals(metadata.getIdentifierPropertyName()) || Arrays.asList(metadata.getPropertyNames())
						.contains(name));
	}

	// Returns the first annotation of the given type, or null when there is none.
	private static <A extends Annotation> A find(Annotation[] annotations, Class<A> type) {
		for (Annotation annotation : annotations) {
			if (type.isInstance(annotation)) {
				return type.cast(annotation);
			}
		}
		return null;
	}
}
