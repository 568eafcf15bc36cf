/*
 * Saves the method's single argument and returns the identifier that HibernateTemplate.save
 * produces.
 */
package com.privilia.framework.dynamicdao.processor;

import com.privilia.framework.dynamicdao.annotation.Save;

import org.apache.commons.lang.StringUtils;

/**
 * <code>Save</code>方法的相应处理器，返回新的标识。
 *
 */
public class SaveMethodProcessor extends SingleParameterMethodProcessor<Save> {

	@Override
	public Object process() {
		String entityName = annotation.entityName();
		// A blank entityName selects the overload without an entity name; otherwise the name is
		// passed through.
		return StringUtils.isBlank(entityName) ? hibernateDao.save(singleParameter)
				: hibernateDao.save(entityName, singleParameter);
	}
}
