/*
 * Handles Merge methods by passing singleParameter to hibernateDao.merge, then returns null to the
 * caller.
 */
package com.privilia.framework.dynamicdao.processor;

import com.privilia.framework.dynamicdao.annotation.Merge;

/**
 * <code>Merge</code>的方法相应处理器。
 *
 */
public class MergeMethodProcessor extends SingleParameterMethodProcessor<Merge> {

	@Override
	public Object process() {
		hibernateDao.merge(singleParameter);
		return null;
	}
}
