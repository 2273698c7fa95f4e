/*
 * Manual alternative to the aspect: create an instance when work starts, then call success or
 * error when it ends. The constructor gets the MonitorProxy for key from the monitorPoint bean and
 * registers the ActionItem there. Without that bean, both calls do nothing.
 */
package org.cynevel.commons.monitor;

import java.util.Date;

import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.commons.spring.utils.SpringTool;

/**
 * 
 * 获取监控对象<br>
 **/

public class MonitorObject {
	
	private static final Log LOG = LogFactory.getLog(MonitorObject.class);
	
	private ActionItem actionItem;
	private MonitorItem monitorItem;
	
	private MonitorProxy monitorProxy;
	
	/**
	 * Start point for the duration that success reports, so everything between construction and
	 * success is measured.
	 */
	private Date date = new Date();
	
	public MonitorObject(String key,String owner,String action,String actionKey) {
		if (SpringTool.getApplicationContext().containsBean("monitorPoint")) {
			MonitorPoint monitorPoint = (MonitorPoint) SpringTool.getBean("monitorPoint");
			monitorProxy = monitorPoint.getMonitorProxy(key);
			
			actionItem = new ActionItem(owner, action);
			actionItem.setActionKey(actionKey);
			monitorItem = monitorProxy.getItem(key,actionItem);
			
		}else{
			monitorProxy = null;
			LOG.warn("获取监控对象错误,请检查组件监控配置！");
		}		
	}

	public void success() {
		if (monitorProxy != null) {			
			monitorProxy.success(monitorItem, actionItem, new Date()
					.getTime() - date.getTime());
		}
	}

	public void error(Object throwable) {
		if (monitorProxy != null) {
			monitorProxy.error(monitorItem, actionItem, throwable);
		}
	}
}
