/*
 * A DefaultMQPushConsumer that also carries an ISiteCodes reference, stored and returned through a
 * plain setter and getter.
 */
package org.cynevel.commons.mq.conf;

import com.alibaba.rocketmq.client.consumer.DefaultMQPushConsumer;

public class SiteCodeMQPushConsumer extends DefaultMQPushConsumer {

    /**
     * 站点编码
     */
    private ISiteCodes siteCodes;

    public ISiteCodes getSiteCodes() {
        return siteCodes;
    }

    public void setSiteCodes(ISiteCodes siteCodes) {
        this.siteCodes = siteCodes;
    }
}
