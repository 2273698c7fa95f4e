/*
 * Collects per-call monitoring data in a three-level tree that every instance shares through a
 * static map. The levels are application name to ComponentItem, then proxy key and owner class to
 * MonitorItem, then map key to ActionItem. getItem creates any missing levels before a call runs;
 * success and error later update counters at all three levels in methods synchronized on the
 * instance. getSubKeyValue turns method arguments into an action key using per-method property
 * paths.
 */
package org.cynevel.commons.monitor;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.cynevel.commons.bean.BeanTool;
import org.cynevel.commons.lang.string.StringTool;

public class MonitorProxy {

    //当前应用名称
    private String applicationName;
    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * Static, so all MonitorProxy instances read it and setComponentItemMap replaces it for all of
     * them; keyed by application name.
     */
    private static Map<String, ComponentItem> componentItemMap = new ConcurrentHashMap<String, ComponentItem>(); //本地监控数据对象
    /**
     * Maps "Class:method" to argument position and property paths, e.g. {0: ["id"], 2:
     * ["user.name"]}.
     */
    private Map<String,Map<Integer,String[]>> subKey = new LinkedHashMap<String, Map<Integer,String[]>>();

    public Map<String, ComponentItem> getComponentItemMap() {
        return componentItemMap;
    }

    public void setComponentItemMap(Map<String, ComponentItem> componentItemMap) {
        MonitorProxy.componentItemMap = componentItemMap;
    }


    /**
     * Ensures the application and key levels exist, then returns the MonitorItem for the action's
     * owner, creating it with start and active times on first use. The owner is the class name, so
     * all methods of one class share one MonitorItem per key.
     */
    public synchronized MonitorItem getItem(String key,ActionItem actionItem) {
        init(key);

        if (!componentItemMap.get(applicationName).getMonitorItemMap().get(key).containsKey(actionItem.getOwner())) {
            MonitorItem monitorItem = new MonitorItem();
            componentItemMap.get(applicationName).getMonitorItemMap().get(key).put(actionItem.getOwner(), monitorItem);
            monitorItem.setStartTime(new Date());
            monitorItem.setKey(key);
            monitorItem.setLastActiveTime(new Date());
        }
        return componentItemMap.get(applicationName).getMonitorItemMap().get(key).get(actionItem.getOwner());
    }


    public Map<Integer,String[]> getSubKey(String action) {
        return subKey.get(action);
    }

    public void setSubKey(Map<String, Map<Integer,String[]>> subKey) {
        this.subKey = subKey;
    }

    /**
     * Requires a configuration entry for action. Each position's property paths are walked on that
     * argument with BeanTool.getProperty, and the values are joined by colons, within a position
     * and across positions. Example: {0: ["id"], 2: ["user.name"]} with args[0].id 7 and
     * args[2].user.name "bob" gives "7:bob".
     */
    public String getSubKeyValue(String action, Object[] args) {
        Map<Integer,String[]> subKeyMap = this.subKey.get(action);

        String subKeys[] = new String[subKeyMap.size()];
        // Sorting fixes the order of parts in the key, whatever order the configuration map
        // iterates in.
        Integer[] positions = new TreeSet<Integer>(subKeyMap.keySet()).toArray(new Integer[0]); // 配置的参数位置
        for (int i = 0; i < subKeyMap.size(); i++) {
            if (subKeyMap != null && subKeyMap.get(positions[i]).length != 0) {
                String argKeys[] = new String[subKey.get(action).get(positions[i]).length];
                for (int j = 0; j < subKey.get(action).get(positions[i]).length; j++) {
                    String keyArg = subKey.get(action).get(positions[i])[j];
                    // An empty path splits into one blank segment, which stops the walk at once,
                    // so the argument itself is used: "" on a Long 42 gives "42".
                    final String[] keyPath = keyArg.split("\\.", 0);
                    Object argValue = args[positions[i]];
                    for (int k = 0; k < keyPath.length; k++) {
                        if (StringTool.isBlank(keyPath[k])) {
                            break;
                        }
                        argValue = BeanTool.getProperty(argValue, keyPath[k]);
                    }
                    // A null value leaves the slot null, and String.join writes it as "null".
                    if (argValue != null) {
                        argKeys[j] = String.valueOf(argValue);
                    }
                }
                subKeys[i] = String.join(":",argKeys);
            }
        }
        return String.join(":",subKeys);
    }


    //获取IP和主机名称
    public static String getIpHost() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address) {
                        if (StringTool.isNotBlank(address.getHostAddress())) {
                            ip += address.getHostAddress() + ":";
                        }
                    }
                }
            }
            ip += InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Creates this application's ComponentItem on first use, with its address from getIpHost, then
     * an empty owner map for key.
     */
    private void init(String key) {
        if (!componentItemMap.containsKey(applicationName)) {
            ComponentItem componentItem = new ComponentItem();
            componentItem.setIp(getIpHost());
            componentItemMap.put(applicationName, componentItem);
        }

        if (!componentItemMap.get(applicationName).getMonitorItemMap().containsKey(key)) {
            componentItemMap.get(applicationName).getMonitorItemMap().put(key, new HashMap<String, MonitorItem>());
        }
    }


    public synchronized void success(MonitorItem monitorItem, ActionItem actionItem, Long duration) {
        ComponentItem componentItem = componentItemMap.get(applicationName);
        // A minimum of 0 counts as unset, so the first success sets it, and a recorded 0 is also
        // replaced by the next duration.
        if (duration < componentItem.getMinResponseTime() || componentItem.getMinResponseTime() == 0) {
            componentItem.setMinResponseTime(duration);
        }

        if (duration > componentItem.getMaxResponseTime()) {
            componentItem.setMaxResponseTime(duration);
        }

        componentItem.setLastActiveTime(new Date());
        componentItem.setTotalResponseTime(componentItem.getTotalResponseTime() + duration);
        componentItem.setActiveCount(componentItem.getActiveCount() + 1);

        // Only the first ActionItem per map key is kept. Later calls update that stored instance
        // and drop the fresh one passed in.
        if (!monitorItem.getActionItemMap().containsKey(actionItem.getMapKey())) {
            monitorItem.getActionItemMap().put(actionItem.getMapKey(), actionItem);
        } else {
            actionItem = monitorItem.getActionItemMap().get(actionItem.getMapKey());
        }

        if (duration < monitorItem.getMinResponseTime() || monitorItem.getMinResponseTime() == 0) {
            monitorItem.setMinResponseTime(duration);
        }

        if (duration > monitorItem.getMaxResponseTime()) {
            monitorItem.setMaxResponseTime(duration);
        }

        monitorItem.setLastActiveTime(new Date());
        monitorItem.setTotalResponseTime(monitorItem.getTotalResponseTime() + duration);
        monitorItem.setActiveCount(monitorItem.getActiveCount() + 1);


        if (duration < actionItem.getMinResponseTime() || actionItem.getMinResponseTime() == 0) {
            actionItem.setMinResponseTime(duration);
        }

        if (duration > actionItem.getMaxResponseTime()) {
            actionItem.setMaxResponseTime(duration);
        }

        actionItem.setLastActiveTime(new Date());
        actionItem.setTotalResponseTime(actionItem.getTotalResponseTime() + duration);
        actionItem.setActiveCount(actionItem.getActiveCount() + 1);

    }

    /**
     * err must be a String or a Throwable, since anything else fails the cast. Error counts rise
     * at all three levels, and response-time figures stay unchanged.
     */
    public synchronized void error(MonitorItem monitorItem, ActionItem actionItem, Object err) {
        ComponentItem componentItem = componentItemMap.get(applicationName);
        componentItem.setErrorCount(componentItem.getErrorCount() + 1);
        componentItem.setLastActiveTime(new Date());

        if (!monitorItem.getActionItemMap().containsKey(actionItem.getMapKey())) {
            monitorItem.getActionItemMap().put(actionItem.getMapKey(), actionItem);
        } else {
            actionItem = monitorItem.getActionItemMap().get(actionItem.getMapKey());
        }

        monitorItem.setErrorCount(monitorItem.getErrorCount() + 1);
        monitorItem.setLastActiveTime(new Date());

        // Details are stored under the action's map key and then by message, so repeated messages
        // share one ErrorInfo whose count grows.
        Map<String, ErrorInfo> error = actionItem.getErrorInfoMap().get(actionItem.getMapKey());

        String errorKey;
        if(err instanceof String) {
        	errorKey = (String)err;
        }else {
        	errorKey = ((Throwable)err).getMessage();
        }
        
        ErrorInfo errorInfo;
        if (error == null) { //MonitorProxy无异常
        	error = new HashMap<String, ErrorInfo>();
        	errorInfo = new ErrorInfo();
        } else {
            if (!error.containsKey(errorKey)) {
                // 没有异常对象则创建一个对象
                errorInfo = new ErrorInfo();
            } else {
                // 存在异常对象则获取对象
                errorInfo = error.get(errorKey);
            }
        }
        
        if(err instanceof String) {
        	errorInfo.setErrorMessage((String)err);
        }else {
            errorInfo.setErrorMessage(((Throwable)err).getMessage());
            // The stack trace of the latest occurrence replaces the earlier one.
            errorInfo.setException(((Throwable)err).getStackTrace().clone());
        }

        errorInfo.setCount(errorInfo.getCount() + 1);
        // 放入数据
        error.put(errorKey, errorInfo);

        actionItem.setLastActiveTime(new Date());
        actionItem.setErrorCount(actionItem.getErrorCount() + 1);
        // Stored every time, which also covers a map just created above.
        actionItem.getErrorInfoMap().put(actionItem.getMapKey(), error);
    }
}
