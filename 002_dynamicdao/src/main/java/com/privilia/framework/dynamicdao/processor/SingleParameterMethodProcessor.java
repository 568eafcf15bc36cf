/*
 * Base for processors that act on one argument; init stores the first call argument for subclasses
 * to read in process().
 */
package com.privilia.framework.dynamicdao.processor;

import com.privilia.framework.dynamicdao.DaoMethodProcessor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * 只有一个参数的方法的处理器。
 *
 */
public abstract class SingleParameterMethodProcessor<T extends Annotation> extends DaoMethodProcessor<T> {

	/** 方法唯一的参数 */
	protected Object singleParameter;

	@Override
	public void init(T annotation, Method method, Object[] args, HibernateTemplate hibernateDao) {
		super.init(annotation, method, args, hibernateDao);
		// Only args[0] is used and any further arguments are ignored. A method with no parameters
		// gets a null args array from the proxy, so this line throws.
		this.singleParameter = args[0];
	}
}
