/*
 * Static accessors that fetch cache, messaging, configuration and dynamic-XML-loading beans from
 * the Spring context through SpringTool and cast them to their types. Most look beans up by name,
 * so an absent or differently typed bean surfaces as an exception to the caller; only the admin
 * and message-service accessors turn failures into a null return.
 */
package org.cynevel.commons.spring.utils;

import com.alibaba.rocketmq.tools.admin.DefaultMQAdminExt;

import org.cynevel.commons.mq.conf.MQConf;
import org.cynevel.commons.mq.iservice.IMqMsgService;
import org.cynevel.commons.mq.iservice.IMqMsgServiceFactoryBean;
import org.cynevel.commons.spring.SpringXmlDynamicLoadService;
import org.cynevel.commons.support.CommonConf;
import org.springframework.cache.ehcache.EhCacheCacheManager;

public class MqBeanFactory {

    public static EhCacheCacheManager getEhCacheCacheManager(){
        return (EhCacheCacheManager) SpringTool.getBean("ehCacheCacheManager");
    }

    public static SpringXmlDynamicLoadService getSpringXmlDynamicLoadService(){
        return SpringTool.getBean(SpringXmlDynamicLoadService.class);
    }

    /**
     * Producer and consumer settings are two separate MQConf beans told apart only by bean name.
     */
    public static MQConf getMQProducerConf() {
        return (MQConf) SpringTool.getBean("mqProducerConf");
    }

    public static MQConf getMQConsumerConf() {
        return (MQConf) SpringTool.getBean("mqConsumerConf");
    }

    /**
     * Any exception from the lookup, including an absent bean, gives null, so callers must
     * null-check.
     */
    public static DefaultMQAdminExt getMQAdminConf() {
        DefaultMQAdminExt mqAdminExt;
        try {
            mqAdminExt = (DefaultMQAdminExt) SpringTool.getBean("defaultMQAdminExt");
        }catch (Exception e){
            mqAdminExt = null;
        }
        return mqAdminExt;
    }

    /**
     * Exceptions from getObject are printed and give null, but a failed lookup of the factory bean
     * itself still propagates.
     */
    public static IMqMsgService getMqMsgService() {
        IMqMsgServiceFactoryBean<IMqMsgService> iMqMsgServiceFactoryBean = (IMqMsgServiceFactoryBean) SpringTool.getBean("mqMsgServiceFactoryBean");
        IMqMsgService mqMsgService = null;
        try {
            mqMsgService = iMqMsgServiceFactoryBean.getObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mqMsgService;
    }

    public static CommonConf getCommonConf() {
        return (CommonConf) SpringTool.getBean("commonConf");
    }

}
