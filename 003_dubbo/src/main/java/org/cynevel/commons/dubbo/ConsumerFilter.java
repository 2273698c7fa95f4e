/*
 * Dubbo consumer-side filter that copies the current session context into every request VO before
 * each remote call, and vets any site or data source the caller picked by hand. invoke finds the
 * VOs among the arguments and passes each one to setHiddenValue. That method checks requested IDs
 * against the user's allowed site list from the userSitesCacheResolver bean, falling back to the
 * context's own list if the lookup fails, and against the demo list. A data source matching
 * neither is cleared.
 */
package org.cynevel.commons.dubbo;

import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcException;

import java.util.ArrayList;
import java.util.List;

import org.cynevel.commons.init.context.AbstractBaseVo;
import org.cynevel.commons.init.context.CommonContext;
import org.cynevel.commons.init.context.ContextParam;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.commons.spring.utils.SpringTool;

/**
 * 过滤器:调用provider前,将当前会话的上下文参数设置到参数VO中,并校验手工指定的站点及数据源
 */
public class ConsumerFilter implements Filter {

    private static final Log LOG = LogFactory.getLog(ConsumerFilter.class);

    /**
     * User types allowed to pick a site or data source by hand; the list is filled once in the
     * static block and only read afterwards.
     */
    private static List<String> canSpecifyDataSourceIdUserType = null;
    private static List<String> canSpecifySiteIdUserType = null;

    static {
        canSpecifyDataSourceIdUserType = new ArrayList<String>();
        canSpecifyDataSourceIdUserType.add("0");
        canSpecifyDataSourceIdUserType.add("1");
        canSpecifyDataSourceIdUserType.add("11");
        canSpecifyDataSourceIdUserType.add("2");

        canSpecifySiteIdUserType = new ArrayList<String>(1);
        canSpecifySiteIdUserType.add("2");
    }

    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        Object[] args = invocation.getArguments();
        // Only top-level VOs and VOs directly inside an Object[] argument are handled; VOs nested
        // deeper or held in collections are passed on untouched.
        for (Object arg : args) {
            if (arg instanceof AbstractBaseVo) {
                setHiddenValue((AbstractBaseVo) arg);
            } else if (arg instanceof Object[]) {
                for (Object o : (Object[]) arg) {
                    if (o instanceof AbstractBaseVo) {
                        setHiddenValue((AbstractBaseVo) o);
                    }
                }
            }
        }
        return invoker.invoke(invocation);
    }

    /**
     * 设置用户从会话中获取到的操作对象siteId值,如果有的话
     *
     * @param arg
     */
    protected void setHiddenValue(AbstractBaseVo arg) {
        ContextParam contextParam = CommonContext.get();

        // Without a session context there is nothing to copy, so the VO goes out unchanged,
        // operator included.
        if (contextParam == null) {
            return;
        }
        // Whether the context is a default is judged by comparing its toString text with that of a
        // freshly built ContextParam.
        if (contextParam.toString().equals(new ContextParam().toString())) {// 上下文参数为缺省值时不处理
            return;
        }

        Integer switchSiteId = contextParam.getSwitchSiteId();
        arg._setContextParam(contextParam);// DUBBO传递ContextParam

        //站点切换参数验证
        if (switchSiteId != null && switchSiteId != 0 && hasAuthUser4Specify(contextParam.getUserType())) {
            List<Integer> siteIds = fromCache(contextParam);
            if (siteIds != null && siteIds.contains(switchSiteId)) {
                LOG.debug("用户ID:[{0}]试图手工切换站点:[{1}],[允许]!", contextParam.getUserId(), switchSiteId);
                if (arg._getDataSourceId() == null) {// 手工指定后且没有_dataSourceId属性值,缺省采用指定的siteId
                    arg._setDataSourceId(switchSiteId);
                }
            }
        }

        // 数据源切换参数验证
        Integer dataSourceId = arg._getDataSourceId();
        // Runs after the switch step, so a data source set there is checked again here; a value
        // equal to the VO's own siteId skips the check.
        if (dataSourceId != null && dataSourceId != 0 && hasAuthUser4Specify(contextParam.getUserType()) && !dataSourceId.equals(arg._getSiteId())) {
            List<Integer> siteIds = fromCache(contextParam);
            if (siteIds != null && siteIds.contains(dataSourceId)) {
                LOG.debug("用户ID:[{0}]试图手工切换数据源:[{1}],[允许]!", contextParam.getUserId(), dataSourceId);
            } else if (isDemoDatasource(dataSourceId)) {
                LOG.debug("用户ID:[{0}]试图手工切换数据源:[{1}],[允许][试玩]!", contextParam.getUserId(), dataSourceId);
            } else {
                // A rejected data source is cleared instead of failing the call, so routing in
                // DatasourceLoadBalance then falls back to siteId or the context.
                arg._setDataSourceId(null);
                LOG.warn("用户ID:[{0}]试图手工切换数据源:[{1}],[禁止]!", contextParam.getUserId(), dataSourceId);
            }
        }

        // The operator is copied onto every VO that passed the context checks, whether or not any
        // switch was allowed.
        arg._setOperator(contextParam.getOperator());

    }


    private boolean hasAuthUser4Specify(String userType) {
        return canSpecifyDataSourceIdUserType.contains(userType);
    }

    /**
     * Only user type "2" passes this site-switch test, a narrower set than hasAuthUser4Specify
     * accepts.
     */
    public static boolean hasAuthUser4Switch(String userType) {
        return canSpecifySiteIdUserType.contains(userType);
    }

    /**
     * Looks up the resolver bean on every call; any exception, including a failed bean lookup, is
     * logged and the context's own site list is returned instead.
     */
    private List<Integer> fromCache(ContextParam contextParam) {

        IUserSitesCacheResolver userSitesCacheResolver = null;
        try {
            userSitesCacheResolver = (IUserSitesCacheResolver) SpringTool.getBean("userSitesCacheResolver");
            return userSitesCacheResolver.getSiteIds(contextParam);
        } catch (Exception e) {
            LOG.error(e);
            return contextParam.getSiteIds();
        }
    }

    /**
     * Returns false when the bean lookup or the resolver throws, or when the demo list is null.
     */
    private boolean isDemoDatasource(Integer dataSourceId) {
        try {
            IUserSitesCacheResolver userSitesCacheResolver = (IUserSitesCacheResolver) SpringTool.getBean("userSitesCacheResolver");
            List demoDatasourceIds = userSitesCacheResolver.getSiteIds4Demo();
            if (demoDatasourceIds != null) {
                if (demoDatasourceIds.contains(dataSourceId)) {
                    return true;
                }
            }

        } catch (Exception e) {
            LOG.error(e);

        }
        return false;
    }

}
