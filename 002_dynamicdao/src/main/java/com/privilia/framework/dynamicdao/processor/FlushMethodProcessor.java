/*
 * Handles FlushSession methods: process uses no method argument, calls hibernateDao.flush, and
 * returns null as the DAO method's result.
 */
package com.privilia.framework.dynamicdao.processor;

import com.privilia.framework.dynamicdao.DaoMethodProcessor;
import com.privilia.framework.dynamicdao.annotation.FlushSession;

/**
 * <code>FlushSession</code>方法的相应处理器。
 *
 */
public class FlushMethodProcessor extends DaoMethodProcessor<FlushSession> {

	@Override
	public Object process() {
		hibernateDao.flush();
		return null;
	}

}
