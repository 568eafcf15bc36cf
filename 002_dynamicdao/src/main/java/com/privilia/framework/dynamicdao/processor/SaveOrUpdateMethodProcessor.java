/*
 * Calls saveOrUpdate on the method's single argument, using the named overload only when
 * entityName is not blank.
 */
package com.privilia.framework.dynamicdao.processor;

import com.privilia.framework.dynamicdao.annotation.SaveOrUpdate;

import org.apache.commons.lang.StringUtils;

/**
 * <code>SaveOrUpdate</code>方法的相应处理器。
 *
 */
public class SaveOrUpdateMethodProcessor extends SingleParameterMethodProcessor<SaveOrUpdate> {

	@Override
	public Object process() {
		String entityName = annotation.entityName();
		if (StringUtils.isBlank(entityName)) {
			hibernateDao.saveOrUpdate(singleParameter);
		} else {
			hibernateDao.saveOrUpdate(entityName, singleParameter);
		}
		// The proxied method always receives null, whatever its declared return type.
		return null;
	}
}
