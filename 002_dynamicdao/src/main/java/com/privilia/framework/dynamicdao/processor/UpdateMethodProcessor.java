/*
 * Updates the method's single argument through HibernateTemplate, using the named overload only
 * when entityName is not blank.
 */
package com.privilia.framework.dynamicdao.processor;

import com.privilia.framework.dynamicdao.annotation.Update;

import org.apache.commons.lang.StringUtils;

/**
 * <code>Update</code>方法的相应处理器。
 *
 */
public class UpdateMethodProcessor extends SingleParameterMethodProcessor<Update> {

	@Override
	public Object process() {
		String entityName = annotation.entityName();
		if (StringUtils.isBlank(entityName)) {
			hibernateDao.update(singleParameter);
		} else {
			hibernateDao.update(entityName, singleParameter);
		}
		// The proxied method always receives null.
		return null;
	}
}
