/*
 * Converts each Hibernate result row either into a map keyed by column alias or into a new
 * instance of the Query annotation's entityClass. The constructor builds, once per entity class, a
 * lookup from lowercase column name to field, kept in a static cache shared by every instance.
 * transformTuple matches each alias against that lookup and coerces the value to the field's type.
 */
package com.privilia.framework.dynamicdao.processor.transformer;

import com.privilia.framework.dynamicdao.DaoMethodProcessor;
import com.privilia.framework.dynamicdao.annotation.query.Query;
import com.privilia.framework.dynamicdao.type.Null;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Column;

import org.apache.commons.lang.StringUtils;

/**
 * 将返回值List<Object[]>  数据处理成  List<Object>。
 * 1. 指定 非空 entityClass的时候 处理成 对应的entityClass的对象
 * 2. entityClass为 空的时候 处理成 Map 对应的 name 为key
 * 
 * <code>
 * if java.sql.Timestamp ==> java.util.Date
 * if java.sql.Date ===> java.util.Date
 * </code>
 * 
 */

@SuppressWarnings("rawtypes")
public class ListTransformer extends Transformer {

	private static final long serialVersionUID = 6902110954772055312L;
	/**
	 * Shared by all instances; if two threads build the same class at once, the later put replaces
	 * an equal map.
	 */
	private static final Map<Class<?>, Map<String, Field>> classCache = new ConcurrentHashMap<Class<?>, Map<String,Field>>();
	private Class<?> entityCls;

	private Query queryAnnotation;
	
	private Map<String, Field> mapping;
	
	public ListTransformer(DaoMethodProcessor processor) {
		super(processor);
		queryAnnotation = (Query)processor.getAnnotation();
		// With no entityClass, entityCls and mapping stay null and transformTuple takes its map
		// branch instead.
		if(queryAnnotation.entityClass().equals(Null.class)){
			return;
		}
		
		entityCls = queryAnnotation.entityClass();
		mapping = classCache.get(entityCls);
		if(null != mapping){
			return;
		}
		mapping = new HashMap<String, Field>();
		// Only fields declared on entityCls itself are mapped, so an alias for an inherited field
		// is logged and skipped.
		Field[] fields = entityCls.getDeclaredFields();
		for(Field f:fields){
			f.setAccessible(true);
			Column column = f.getAnnotation(Column.class);
			if(column == null){
				mapping.put(f.getName().toLowerCase(), f);
			}else{
				String name = column.name();
				// For example @Column(name = "BLOG_ID") gives key blog_id, and a blank name falls
				// back to the field name; two fields with one key leave the later.
				mapping.put(StringUtils.isNotBlank(name) ? name.toLowerCase() : f.getName().toLowerCase(), f);
			}
		}
		
		classCache.put(entityCls, mapping);
	}

	@Override
	public Object transformTuple(Object[] tuple, String[] aliases) {		
		// Aliases are used as given here, and null values stay as null entries.
		if(queryAnnotation.entityClass().equals(Null.class)){
			Map<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < tuple.length; i++) {
				if(tuple[i] == null){
					map.put(aliases[i], null);
				}else if (Timestamp.class.equals(tuple[i].getClass())) {
					map.put(aliases[i], new Date(((Timestamp) tuple[i]).getTime()));
				}else if (java.sql.Date.class.equals(tuple[i].getClass())){
					map.put(aliases[i], new Date(((java.sql.Date)tuple[i]).getTime()));
				}else if(tuple[i] instanceof Boolean){
					// Booleans become Integer 1 or 0.
					map.put(aliases[i],((Boolean)tuple[i])?1:0);
				}else{
					map.put(aliases[i], tuple[i]);
				}
			}
			return map;
		}
		else{
			Object obj = null;
			try {
				// Needs an accessible no-argument constructor; failures surface as
				// IllegalArgumentException below.
				obj = entityCls.newInstance();
				for (int i = 0; i < tuple.length; i++) {
					// Aliases are lowercased to match the keys, so alias Blog_Id finds blog_id.
					Field field = mapping.get(aliases[i].toLowerCase());
					// A null column leaves the field at its constructor value.
					if (tuple[i] == null) continue;
					if (field == null) {
						LOG.warn(String.format("没有找到%s的对应field", aliases[i]));
						continue;
					}
					Class<?> fieldType = field.getType();
					Class<?> columnType = tuple[i].getClass();
					Object columnValue = tuple[i];
					//相等、直接赋给obj
					if (fieldType.equals(columnType)) {
						// Boxed and primitive types differ here, so an Integer value for an int
						// field goes on to the parsing branches below.
						field.set(obj, tuple[i]);
						continue;
					}
					// Boolean columns are settled first: true becomes 1 or "1" and false 0 in the
					// field's type, with any unlisted type receiving a byte.
					if(Boolean.class.equals(columnType)||boolean.class.equals(columnType)){
						if (Boolean.class.equals(fieldType)||boolean.class.equals(fieldType)) {
							field.set(obj, columnValue);
						}else if(Short.class.equals(fieldType)||short.class.equals(fieldType)){
							field.set(obj, ((Boolean)columnValue)?(short)1:(short)0);	
						}else if(Integer.class.equals(fieldType) || int.class.equals(fieldType)){
							field.set(obj, ((Boolean)columnValue)?1:0);
						}else if(Long.class.equals(fieldType) || long.class.equals(fieldType)){
							field.set(obj, ((Boolean)columnValue)?1L:0L);
						}else if(String.class.equals(fieldType)){
							field.set(obj, ((Boolean)columnValue)?"1":"0");
						}else {
							field.set(obj, ((Boolean)columnValue)?(byte)1:(byte)0);
						}
					}else if (Byte.class.equals(fieldType)||byte.class.equals(fieldType)) {
						field.set(obj,Byte.valueOf(columnValue.toString())); 
					}else if (BigDecimal.class.equals(fieldType)) {
						field.set(obj, new BigDecimal(tuple[i].toString()));
					}else if(Integer.class.equals(fieldType) || int.class.equals(fieldType)  ) {
						// Numeric fields parse the value's string form: a BigDecimal 12 becomes
						// Integer 12, while 12.5 throws NumberFormatException, not caught here.
						field.set(obj, Integer.valueOf(tuple[i].toString())); 
					}else if(Long.class.equals(fieldType) || long.class.equals(fieldType)){
						field.set(obj, Long.valueOf(tuple[i].toString())); 
					}else if(Short.class.equals(fieldType) || short.class.equals(fieldType)){
						field.set(obj, Short.valueOf(tuple[i].toString())); 
					}else if(Float.class.equals(fieldType) || float.class.equals(fieldType)){
						field.set(obj, Float.valueOf(columnValue.toString()));
					}else if(Double.class.equals(fieldType) || double.class.equals(fieldType)){
						field.set(obj, Double.valueOf(columnValue.toString()));
					}else if (Boolean.class.equals(fieldType)||boolean.class.equals(fieldType)) {
						//非Boolean类型的列值，仅当其字符串为"1"时才为true
						field.set(obj, "1".equals(columnValue.toString()));
					}else if (Timestamp.class.equals(columnType)){
						// Reached only when the field type matched none above, such as a Timestamp
						// value for a java.util.Date field.
						field.set(obj, new Date(((Timestamp)columnValue).getTime()));
					}else if (java.sql.Date.class.equals(columnType)){
						field.set(obj, new Date(((java.sql.Date) columnValue).getTime()));
					}else {
						// Unmatched pairs are logged and the field keeps its default rather than
						// failing the row.
						LOG.warn(String.format("类型不匹配 [column类型 :%s] [filed类型:%s , value:%s]", columnType,
								fieldType, tuple[i]));
					}
				}
			} catch (InstantiationException e) {
				LOG.error(e.getMessage(), e);
				// Checked reflection errors are rethrown unchecked with only the message; the
				// cause goes to the log.
				throw new IllegalArgumentException(e.getMessage());
			} catch (IllegalAccessException e) {
				LOG.error(e.getMessage(), e);
				throw new IllegalArgumentException(e.getMessage());
			}
			return obj;
		}
		
	}

	/**
	 * Rows were already converted in transformTuple, so the list is returned as is.
	 */
	public List transformList(List collection) {
		return collection;
	}

}
