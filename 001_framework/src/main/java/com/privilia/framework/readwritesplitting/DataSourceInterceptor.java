/*
 * Intercepts method calls and marks the current thread as writing unless the target method is a
 * read-only Transactional or carries Read. It then runs the call and records its timing against
 * the data source stored in ReadWriteContext during the call. It always clears that thread state
 * afterwards.
 */
package com.privilia.framework.readwritesplitting;

import com.privilia.framework.loadbalance.Router;
import com.privilia.framework.loadbalance.router.Statistics;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ClassUtils;

public class DataSourceInterceptor implements MethodInterceptor {

	private Router router;

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		// Looks past any generated proxy subclass so annotations on the concrete public
		// implementation method are seen.
		Class<?> clazz = ClassUtils.getUserClass(invocation.getThis()
				.getClass());
		Method invocationMethod = invocation.getMethod();
		Method method = clazz.getMethod(invocationMethod.getName(),
				invocationMethod.getParameterTypes());
		Transactional transactional = method.getAnnotation(Transactional.class);
		// A Transactional with readOnly = true, or a Read annotation, leaves the write flag unset.
		if ((transactional == null || !transactional.readOnly()) && method.getAnnotation(Read.class) == null) {
			ReadWriteContext.setWritten();
		}
		try {
			long time = System.currentTimeMillis();
			Object val = invocation.proceed();
			// The timing is recorded only when a data source was set during proceed, and it runs
			// from before proceed until after it returns.
			if (ReadWriteContext.getDatasource() != null) {
				Statistics statistics = router.getDataSourceStatus().getStatus()
						.get(ReadWriteContext.getDatasource());
				statistics.use(method, invocation.getArguments(), time,
						System.currentTimeMillis());
			}
			return val;
		} finally {
			// This runs even when the call throws, so a reused thread starts its next call
			// unmarked.
			ReadWriteContext.release();
		}
	}

	public void setRouter(Router router) {
		this.router = router;
	}

}
