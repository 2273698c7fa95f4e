package org.cynevel.commons.mq.iservice;

import com.alibaba.rocketmq.common.message.MessageExt;

import java.util.List;

import org.cynevel.commons.init.context.AbstractBaseVo;

/**
 * MQ消费异常消息的处理接口，由业务系统实现
 */
public interface IMqMsgService<T extends AbstractBaseVo> {

    /**
     * 过滤不需要再次消费的消息
     */
    public List<MessageExt> filterExceptionMsg(final T vo);

    /**
     * 保存或更新异常消息
     */
    public void saveOrUpdateExceptionMsg(T vo);

    /**
     * 更新异常消息处理结果
     */
    public void updateExceptionMsgSuccess(T vo);
}
