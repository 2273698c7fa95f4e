/*
 * Builds per-site parameter cache entries whose sub-key reads siteId:module:paramType. The entry
 * key takes the site id from the search object of the item's first method argument. The provider
 * arguments are a copy of that argument, with its search object set to the sub-key's module, type
 * and site. The site id is also passed to _setDataSourceId.
 */
package org.cynevel.commons.cache.jedis.proxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.cynevel.commons.cache.CacheKey;
import org.cynevel.commons.cache.core.CacheItemConf;
import org.cynevel.commons.lang.SerializationTool;
import org.cynevel.commons.lang.reflect.MethodTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;

/**
 * 站点参数缓存Proxy<br></br>
 * 1、缓存Key格式为：siteId（站点Id） : module[模块]:paramType[类型] <br></br>
 * 2、自动生成缓存项<br></br>
 * 3、暂时通过类型强制转换   不使用泛型<br></br>
 */
public class CustomParamJedisPorxy extends CustomJedisProxy {
    private static final Log LOG = LogFactory.getLog(CustomParamJedisPorxy.class);

    @Override
    protected String buildAllKey(String rootKey, String subKey, CacheItemConf itemConf) {
        @SuppressWarnings("unchecked")
        Serializable vo = (Serializable) itemConf.getMethodArgs().get(0);
        @SuppressWarnings("unchecked")
        Serializable searchObject = (Serializable) MethodTool.invokeGetter(vo, "search");
        // A null site id appears as 'null' in the key via String.valueOf.
        Integer reqSiteId = (Integer) MethodTool.invokeGetter(searchObject, "siteId");
        return CacheKey.getCacheKey(rootKey, String.valueOf(reqSiteId), subKey);
    }

    protected List<Object> buildMethodArgs(String subKey, CacheItemConf itemConf) {
        final int keyLen = 3;
        String[] array = subKey.split(":");
        if (array.length < keyLen) {
            LOG.error("站点参数缓存Key错误:{0}", subKey);
            return null;
        }
        Integer reqSiteId;
        try {
            reqSiteId = Integer.valueOf(array[0]);
        } catch (NumberFormatException ex) {
            reqSiteId = null; // 非整数站点,下面记录错误并返回null
        }
        // Round-trip check: '7' passes, while '07', '+7' or 'x' fail because they don't print back
        // the same. A segment 'null' also passes, with a null site id.
        if (String.valueOf(reqSiteId).equals(array[0])) {
            // Only the cloned vo is added, so the result holds a single argument.
            List<Object> rs = new ArrayList<Object>(itemConf.getMethodArgs().size());
            @SuppressWarnings("unchecked")
            Serializable vo = (Serializable) itemConf.getMethodArgs().get(0);
            //加载数据的时候就把上下文构造好
            @SuppressWarnings("unchecked")
            Serializable voClone = SerializationTool.clone(vo);
            // The setters below target the search object read from the clone, not the vo held by
            // itemConf.
            rs.add(voClone);
            @SuppressWarnings("unchecked")
            Serializable searchObject = (Serializable) MethodTool.invokeGetter(voClone, "search");
            MethodTool.invokeSetter(voClone, "search", searchObject);//搜索条件
            MethodTool.invokeSetter(searchObject, "module", array[1]);
            MethodTool.invokeSetter(searchObject, "paramType", array[2]);
            MethodTool.invokeSetter(searchObject, "siteId", reqSiteId);
            MethodTool.invokeMethod(voClone, "_setDataSourceId", reqSiteId);//站点数据源
            return rs;
        } else {
            LOG.error("站点参数缓存站点错误:{0}，{1}", reqSiteId, subKey);
        }
        return null;
    }
}
