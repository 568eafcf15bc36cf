/*
 * Handles Evict methods by passing singleParameter to hibernateDao.evict; the DAO method then
 * returns null.
 */
package com.privilia.framework.dynamicdao.processor;

import com.privilia.framework.dynamicdao.annotation.Evict;

/**
 * <code>Evict</code>方法的相应处理器。
 *
 */
public class EvictMethodProcessor extends SingleParameterMethodProcessor<Evict>{

	@Override
	public Object process() {
		hibernateDao.evict(singleParameter);
		return null;
	}

}
