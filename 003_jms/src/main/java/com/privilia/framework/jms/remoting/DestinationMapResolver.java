/*
 * Contract for picking which destination a remote invocation targets, using a caller-supplied
 * destination map.
 */
package com.privilia.framework.jms.remoting;

import java.util.Map;

import org.springframework.remoting.support.RemoteInvocation;

/**
 * 通过destinationMap中映射的MethodName来解析要访问的实际目标名称
 * 
 */
public interface DestinationMapResolver {
	
	public Object resolveDestinationName(Map<Object,Object> destinationMap,RemoteInvocation invocation);
}
