/*
 * Abstract base for the Hibernate ResultTransformer implementations here; it only stores the DAO
 * method processor so subclasses can read the method's annotation.
 */
package com.privilia.framework.dynamicdao.processor.transformer;

import com.privilia.framework.dynamicdao.DaoMethodProcessor;

import org.hibernate.transform.ResultTransformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 责任: <br>
 * 1.保存一些基本属性信息<br>
 * 2.表明Transformer的基本类型
 * 
 */

@SuppressWarnings({ "rawtypes"})
public abstract class Transformer implements ResultTransformer {
	
	private static final long serialVersionUID = 8603308255156856270L;
	
	// Created for Transformer.class, so messages from every subclass log under this class's name.
	protected static final Logger LOG = LoggerFactory.getLogger(Transformer.class);
	
	// 方法处理器(拥有方法的相关信息)
	protected DaoMethodProcessor processor;

	public Transformer(DaoMethodProcessor processor) {
		this.processor = processor;
	}

}
