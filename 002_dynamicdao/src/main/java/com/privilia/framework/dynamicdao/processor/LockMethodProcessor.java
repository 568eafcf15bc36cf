/*
 * Locks the method's single argument with the annotation's lock mode, after translating that mode
 * to Hibernate's enum.
 */
package com.privilia.framework.dynamicdao.processor;

import com.privilia.framework.dynamicdao.annotation.Lock;

import org.apache.commons.lang.StringUtils;

/**
 * <code>Lock</code>方法的相应处理器。
 *
 */
public class LockMethodProcessor extends SingleParameterMethodProcessor<Lock> {

	@Override
	public Object process() {
		String entityName = annotation.entityName();
		// A blank entityName, meaning null, empty or whitespace, selects the overload without an
		// entity name.
		if (StringUtils.isBlank(entityName)) {
			hibernateDao.lock(singleParameter, annotation.lockMode().toHibernateLockMode());
		} else {
			hibernateDao.lock(entityName, singleParameter, annotation.lockMode().toHibernateLockMode());
		}
		// The proxied method always receives null.
		return null;
	}
}
