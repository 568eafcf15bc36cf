/*
 * Builds JDK dynamic proxies for DAO interfaces and carries out each interface method call by
 * reading the method's annotation. The registry maps each supported annotation to a processor
 * class. On every call the first annotation found in registry order picks a processor class, and a
 * fresh instance is created. That instance is given the annotation, the method, the arguments and
 * the HibernateTemplate captured at proxy creation, and its process() result becomes the method's
 * return value. Methods declared on Object are handled by the handler itself, and a method with
 * none of the registered annotations fails.
 */
package com.privilia.framework.dynamicdao;

import com.privilia.framework.dynamicdao.annotation.Evict;
import com.privilia.framework.dynamicdao.annotation.FlushSession;
import com.privilia.framework.dynamicdao.annotation.Lock;
import com.privilia.framework.dynamicdao.annotation.Merge;
import com.privilia.framework.dynamicdao.annotation.Save;
import com.privilia.framework.dynamicdao.annotation.SaveOrUpdate;
import com.privilia.framework.dynamicdao.annotation.Update;
import com.privilia.framework.dynamicdao.annotation.query.Query;
import com.privilia.framework.dynamicdao.processor.EvictMethodProcessor;
import com.privilia.framework.dynamicdao.processor.FlushMethodProcessor;
import com.privilia.framework.dynamicdao.processor.LockMethodProcessor;
import com.privilia.framework.dynamicdao.processor.MergeMethodProcessor;
import com.privilia.framework.dynamicdao.processor.QueryMethodProcessor;
import com.privilia.framework.dynamicdao.processor.SaveMethodProcessor;
import com.privilia.framework.dynamicdao.processor.SaveOrUpdateMethodProcessor;
import com.privilia.framework.dynamicdao.processor.UpdateMethodProcessor;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * Dao接口的代理：按被调用方法上的注解，每次调用新建相应的处理器执行。
 *
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DaoInvocationHandler implements InvocationHandler {

	/** 注解与处理器的对应 */
	private static final Map<Class<? extends Annotation>, Class<? extends DaoMethodProcessor>> PROCESSORS = new LinkedHashMap<Class<? extends Annotation>, Class<? extends DaoMethodProcessor>>();

	static {
		// The LinkedHashMap keeps this insertion order, and invoke checks annotations in it. A
		// method carrying both Save and Query is therefore handled as a Save.
		PROCESSORS.put(Save.class, SaveMethodProcessor.class);
		PROCESSORS.put(SaveOrUpdate.class, SaveOrUpdateMethodProcessor.class);
		PROCESSORS.put(Update.class, UpdateMethodProcessor.class);
		PROCESSORS.put(Merge.class, MergeMethodProcessor.class);
		PROCESSORS.put(Evict.class, EvictMethodProcessor.class);
		PROCESSORS.put(FlushSession.class, FlushMethodProcessor.class);
		PROCESSORS.put(Lock.class, LockMethodProcessor.class);
		PROCESSORS.put(Query.class, QueryMethodProcessor.class);
	}

	private final HibernateTemplate hibernateDao;

	// Private, so instances only come from createDao, and each proxy gets its own handler bound to
	// one template.
	private DaoInvocationHandler(HibernateTemplate hibernateDao) {
		this.hibernateDao = hibernateDao;
	}

	/**
	 * 生成Dao接口的实现
	 * 
	 * @param daoInterface
	 *            Dao接口
	 * @param hibernateDao
	 *            Hibernate操作模板
	 * @return Dao实现
	 */
	public static <T> T createDao(Class<T> daoInterface, HibernateTemplate hibernateDao) {
		// The proxy implements only daoInterface, which must be an interface or Proxy rejects it
		// with IllegalArgumentException.
		return (T) Proxy.newProxyInstance(daoInterface.getClassLoader(), new Class<?>[] { daoInterface },
				new DaoInvocationHandler(hibernateDao));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// equals, hashCode and toString run on the handler itself rather than on any processor.
		if (method.getDeclaringClass() == Object.class) {
			return method.invoke(this, args);
		}
		for (Map.Entry<Class<? extends Annotation>, Class<? extends DaoMethodProcessor>> entry : PROCESSORS.entrySet()) {
			Annotation annotation = method.getAnnotation(entry.getKey());
			if (annotation != null) {
				// Each processor class needs an accessible no-arg constructor. A new instance per
				// call means processor fields are never shared between calls or threads.
				DaoMethodProcessor processor = entry.getValue().newInstance();
				processor.init(annotation, method, args, hibernateDao);
				return processor.process();
			}
		}
		// Reached when the method carries none of the registered annotations.
		throw new UnsupportedOperationException(String.format("方法%s没有Dao注解", method));
	}
}
