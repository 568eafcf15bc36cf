/*
 * Spring post-processor that fills every field marked with InjectDao, including inherited fields,
 * with a new DAO proxy. The proxy implements the field's declared type and is backed by the
 * configured HibernateTemplate. The injection happens before the bean's init callbacks.
 */
package com.privilia.framework.dynamicdao;

import java.lang.reflect.Field;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.util.ReflectionUtils;

/**
 * 为标注了<code>@InjectDao</code>的成员变量注入Dao接口的代理实现。
 *
 */
public class InjectDaoBeanPostProcessor implements BeanPostProcessor {

	/**
	 * Must be set before any bean is processed; otherwise each proxy is built with a null
	 * template.
	 */
	private HibernateTemplate hibernateTemplate;

	@Override
	public Object postProcessBeforeInitialization(final Object bean, String beanName) throws BeansException {
		ReflectionUtils.doWithFields(bean.getClass(), new ReflectionUtils.FieldCallback() {
			@Override
			public void doWith(Field field) throws IllegalAccessException {
				ReflectionUtils.makeAccessible(field);
				// The field's declared type must be an interface, because createDao passes it to
				// Proxy.newProxyInstance.
				field.set(bean, DaoInvocationHandler.createDao(field.getType(), hibernateTemplate));
			}
		}, new ReflectionUtils.FieldFilter() {
			@Override
			public boolean matches(Field field) {
				return field.isAnnotationPresent(InjectDao.class);
			}
		});
		return bean;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		// Returns the bean unchanged; all work is done before initialisation.
		return bean;
	}

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}
}
