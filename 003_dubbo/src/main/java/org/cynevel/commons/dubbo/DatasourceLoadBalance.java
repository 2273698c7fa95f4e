/*
 * Dubbo load balancer that sends calls for the same data source to the same provider host.
 * doSelect takes an ID from the first request VO it finds, using the fallback order in
 * getDataSourceId. When that ID is positive, it maps the ID onto providers sorted by IPv4 address;
 * otherwise it hands over to doRandomSelect, a weight-proportional random pick.
 */
package org.cynevel.commons.dubbo;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.cluster.loadbalance.AbstractLoadBalance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.cynevel.commons.init.context.AbstractBaseVo;
import org.cynevel.commons.init.context.CommonContext;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.commons.net.IpTool;

public class DatasourceLoadBalance extends AbstractLoadBalance {

    private static final Log LOG = LogFactory.getLog(DatasourceLoadBalance.class);

    protected <T> Invoker<T> doSelect(List<Invoker<T>> invokers, URL url, Invocation invocation) {
        Integer dataSourceId = null;

        // 找出dataSourceId
        Object[] args = invocation.getArguments();
        // The search stops at the first VO met, even if that VO yields no ID; later VOs are never
        // consulted.
        findVo:
        for (Object arg : args) {
            if (arg instanceof AbstractBaseVo) {
                dataSourceId = getDataSourceId((AbstractBaseVo) arg);
                break;
            } else if (arg instanceof Object[]) {
                for (Object o : (Object[]) arg) {
                    if (o instanceof AbstractBaseVo) {
                        dataSourceId = getDataSourceId((AbstractBaseVo) o);
                        break findVo;
                    }
                }
            }
        }

        if (dataSourceId != null && dataSourceId > 0) {
            Map<Long, Invoker<T>> map = new LinkedHashMap<Long, Invoker<T>>();
            Set<Long> hosts = new HashSet<Long>();//获取所有服务器ip,用于排序

            // Providers sharing one IP collapse into a single map entry, with the later invoker in
            // the list replacing the earlier one.
            for (Invoker<T> invoker : invokers) {  //建立IP-->Invoker映射
                map.put(IpTool.ipv4StringToLong(invoker.getUrl().getIp()), invoker);
                hosts.add(IpTool.ipv4StringToLong(invoker.getUrl().getIp()));
            }

            // Counts distinct IPs, not invokers.
            if (map.size() > 1) {
                List<Long> hostsList = new ArrayList<Long>(hosts);

                // Sorting by numeric address gives every consumer the same order; e.g. three hosts
                // and dataSourceId 7 give index 7 % 3 = 1, the second-lowest IP.
                Collections.sort(hostsList);

                // 基于站点的数据分布计算
                return map.get(hostsList.get(dataSourceId % hostsList.size()));//按ip升序排序后,根据数据源取模选择provider
            } else {
                // With only one distinct IP, the first invoker in the list is used.
                return invokers.get(0);
            }

        } else {
            // A null, zero or negative ID falls through to the random selection.
            return doRandomSelect(invokers, url, invocation); //采用权重随机算法
        }

    }

    private final Random random = new Random();

    protected <T> Invoker<T> doRandomSelect(List<Invoker<T>> invokers, URL url, Invocation invocation) {

        //权重随机算法
        int length = invokers.size();
        int totalWeight = 0;
        boolean sameWeight = true;
        for (int i = 0; i < length; i++) {
            int weight = getWeight(invokers.get(i), invocation);
            totalWeight += weight;
            if (sameWeight && i > 0
                    && weight != getWeight(invokers.get(i - 1), invocation)) {
                sameWeight = false;
            }
        }
        // The weighted pick runs only when weights differ and their sum is positive; e.g. weights
        // 2 and 3 give total 5, so offsets 0–1 pick the first invoker and 2–4 the second.
        if (totalWeight > 0 && !sameWeight) {
            int offset = random.nextInt(totalWeight);
            for (int i = 0; i < length; i++) {
                offset -= getWeight(invokers.get(i), invocation);
                if (offset < 0) {
                    return invokers.get(i);
                }
            }
        }
        // Equal weights or a zero total give a uniform pick across all invokers.
        return invokers.get(random.nextInt(length));
    }

    /**
     * Precedence is the VO's data source, then the VO's site, then the context's data source and
     * then the context's site; the result is null if none is set.
     */
    private Integer getDataSourceId(AbstractBaseVo vo) {
        if (vo._getDataSourceId() != null) {
            return vo._getDataSourceId();
        } else if (vo._getSiteId() != null) {
            return vo._getSiteId();
        } else if (CommonContext.get() != null && CommonContext.get().getDataSourceId() != null) {
            return CommonContext.get().getDataSourceId();
        } else if (CommonContext.get() != null && CommonContext.get().getSiteId() != null) {
            return CommonContext.get().getSiteId();
        } else {
            return null;
        }
    }
}
