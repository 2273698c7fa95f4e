/*
 * Around advice that times annotated methods and records the outcome in a MonitorProxy picked by a
 * type string: "Cache" for ICacheMonitorPoint, and the annotation's proxyType for IMonitorPoint.
 * The same map also hands lazily created proxies per key to MonitorObject.
 */
package org.cynevel.commons.monitor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.cynevel.commons.cache.ICacheMonitorPoint;
import org.cynevel.commons.spring.utils.SpringTool;

public class MonitorPoint {
	private Map<String, MonitorProxy> monitorProxyMap = new HashMap<String, MonitorProxy>();

	@Around("@annotation(cacheMonitorPoint)")
	public Object cacheMonitorPoint(ProceedingJoinPoint point, ICacheMonitorPoint cacheMonitorPoint) throws Throwable {
		return doMonitorPoint(point,"Cache");
	}

	@Around("@annotation(monitorPoint)")
	public Object monitorPoint(ProceedingJoinPoint point, IMonitorPoint monitorPoint) throws Throwable {
		return doMonitorPoint(point,monitorPoint.proxyType());
	}

	private Object doMonitorPoint(ProceedingJoinPoint point, String proxyType) throws Throwable {
		String methodName = point.getSignature().getName();
		Class targetClass = point.getTarget().getClass();

		// Only reads the map, so the proxy type must already have been added through
		// setMonitorProxyMap or getMonitorProxy.
		MonitorProxy monitorProxy = monitorProxyMap.get(proxyType);

		ActionItem actionItem = null;
		MonitorItem monitorItem = null;
		// With an argument-key configuration for "Class:method", the action is the method name and
		// the key comes from argument values; otherwise the action is empty and the method name is
		// the key.
		if (monitorProxy.getSubKey(targetClass.getName()+":"+methodName) != null && (monitorProxy.getSubKey(targetClass.getName()+":"+methodName)).size() > 0) {
			actionItem = new ActionItem(targetClass.getName(), methodName);
			monitorItem = monitorProxy.getItem(proxyType, actionItem);

			actionItem.setActionKey(monitorProxy.getSubKeyValue(actionItem.getSubKey(), point.getArgs()));
		} else {
			actionItem = new ActionItem(targetClass.getName(), "");
			actionItem.setActionKey(methodName);
			monitorItem = monitorProxy.getItem(proxyType, actionItem);
		}

		Object result = null;
		Date date = new Date();
		try {
			result = point.proceed();
			monitorProxy.success(monitorItem, actionItem, new Date()
					.getTime() - date.getTime());
			return result;
		} catch (Throwable throwable) {
			monitorProxy.error(monitorItem, actionItem, throwable);
			throw throwable;
		}
	}

	/**
	 * New proxies copy the application name of the "monitorProxy" bean. Because the component map
	 * is static, they all record into that application's ComponentItem.
	 */
	public synchronized MonitorProxy getMonitorProxy(String key) {
		if (!monitorProxyMap.containsKey(key)) {
			monitorProxyMap.put(key, new MonitorProxy());
			MonitorProxy monitorProxy = (MonitorProxy) SpringTool.getBean("monitorProxy");
			monitorProxyMap.get(key).setApplicationName(monitorProxy.getApplicationName());

		}
		return monitorProxyMap.get(key);
	}

	public void setMonitorProxyMap(Map<String, MonitorProxy> monitorProxyMap) {
		this.monitorProxyMap = monitorProxyMap;
	}
}
