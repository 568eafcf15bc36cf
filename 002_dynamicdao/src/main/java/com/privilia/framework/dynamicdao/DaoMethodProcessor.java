package com.privilia.framework.dynamicdao;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * Dao方法处理器的基类，每次方法调用新建一个处理器。
 * 
 * @param <T>
 *            方法上的注解类型
 */
public abstract class DaoMethodProcessor<T extends Annotation> {

	/** 方法上的注解 */
	protected T annotation;

	/** 被调用的方法 */
	protected Method method;

	/** 方法的参数 */
	protected Object[] args;

	/** Hibernate操作模板 */
	protected HibernateTemplate hibernateDao;

	/**
	 * 初始化处理器
	 * 
	 * @param annotation
	 *            方法上的注解
	 * @param method
	 *            被调用的方法
	 * @param args
	 *            方法的参数
	 * @param hibernateDao
	 *            Hibernate操作模板
	 */
	public void init(T annotation, Method method, Object[] args, HibernateTemplate hibernateDao) {
		this.annotation = annotation;
		this.method = method;
		this.args = args;
		this.hibernateDao = hibernateDao;
	}

	public T getAnnotation() {
		return annotation;
	}

	/**
	 * 执行方法
	 * 
	 * @return 方法的返回值
	 */
	public abstract Object process();
}
