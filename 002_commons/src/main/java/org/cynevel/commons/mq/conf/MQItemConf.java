/*
 * A RocketMQ Message that also carries the routing for one producer item: the class and method
 * name it matches, argument and attribute names, business keys, the tag attribute name, and send
 * and consume modes with redo and retry flags, all with defaults. getTags rewrites the stored tags
 * by passing each one through AdminMQTool.appendDubboVersion with this item's dubboVersion.
 * getSuperTags returns the raw stored value.
 */
package org.cynevel.commons.mq.conf;

import com.alibaba.rocketmq.common.message.Message;

import org.cynevel.commons.mq.AdminMQTool;

public class MQItemConf extends Message {

    private String classFullName;
    private String methodName;
    private String argType;
    private String attributeName;
    private String bizKeys;
    private String tagAttributeName;
    /**
     * Passed with each tag to AdminMQTool.appendDubboVersion in getTags.
     */
    private String dubboVersion;
    /**
     * 消息如果发送失败,是否需要补发,默认是
     */
    private boolean isReDo = true;

    /**
     * 是否需要重试，默认重试
     */
    private boolean retry = true;

    /**
     * 消息处理模式，默认同步
     */
    private MQProductType productType = MQProductType.SYNC;

    /**
     * 消息消费模式，默认 并发模式消费
     */
    private MQConsumeType consumeType = MQConsumeType.CONCURRENTLY;

    public String getArgType() {
        return argType;
    }

    public void setArgType(String argType) {
        this.argType = argType;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getClassFullName() {
        return classFullName;
    }

    public void setClassFullName(String classFullName) {
        this.classFullName = classFullName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }


    public String getBizKeys() {
        return bizKeys;
    }

    public void setBizKeys(String bizKeys) {
        this.bizKeys = bizKeys;
    }

    public String getTagAttributeName() {
        return tagAttributeName;
    }

    public void setTagAttributeName(String tagAttributeName) {
        this.tagAttributeName = tagAttributeName;
    }

    /**
     * Only four fields are included, so items that differ in tags, modes or flags can print the
     * same.
     */
    @Override
    public String toString() {
        return "MQItemConf [classFullName=" + classFullName + ", methodName=" + methodName + ", argType=" + argType + ", " +
                "attributeName=" + attributeName + "]";
    }

    /**
     * 版本号插入
     *
     * @return 每个标签都带上版本号后以 || 连接的标签
     */
    @Override
    public String getTags() {
        // Splits on the literal "||". For example, "a || b||" gives "a " and " b", because split
        // drops trailing empty strings.
        String[] tags = super.getTags().split("\\|\\|");
        StringBuffer tagsBuff = new StringBuffer("");
        if (tags != null && tags.length > 0) {
            for (String tag : tags) {
                if (tag.length() > 0) {
                    String trimString = tag.trim();
                    // Skips tags that are blank after trimming, so "a|| ||b" yields only two tags.
                    if (trimString.length() > 0) {
                        tagsBuff.append(AdminMQTool.appendDubboVersion(trimString, dubboVersion)).append("||");
                    }
                }
            }
        }
        // Drops the final "||". For example, "a " and " b" become "A||B", where A and B are the
        // versioned forms. If no tag is left, the result is an empty string.
        return tagsBuff.length() > 0 ? tagsBuff.substring(0, tagsBuff.length() - 2) : tagsBuff.toString();
    }

    public String getSuperTags() {
        return super.getTags();
    }

    public MQProductType getProductType() {
        return productType;
    }

    public void setProductType(MQProductType productType) {
        this.productType = productType;
    }

    public MQConsumeType getConsumeType() {
        return consumeType;
    }

    public void setConsumeType(MQConsumeType consumeType) {
        this.consumeType = consumeType;
    }

    public boolean isReDo() {
        return isReDo;
    }

    /**
     * Pairs with isReDo. It defaults to true, so a failed send is resent unless this is set to
     * false.
     */
    public void setIsReDo(boolean isReDo) {
        this.isReDo = isReDo;
    }


    /**
     * @return 是否重试
     */
    public boolean getRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public String getDubboVersion() {
        return dubboVersion;
    }

    public void setDubboVersion(String dubboVersion) {
        this.dubboVersion = dubboVersion;
    }
}
