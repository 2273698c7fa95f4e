/*
 * Contract ConsumerFilter uses to fetch a user's allowed site IDs and the demo site IDs.
 */
package org.cynevel.commons.dubbo;

import java.util.List;

import org.cynevel.commons.init.context.ContextParam;

public interface IUserSitesCacheResolver {

    /**
     * 获取用户可访问的站点ID
     *
     * @param contextParam
     * @return
     */
    public List<Integer> getSiteIds(ContextParam contextParam);

    public List<Integer> getSiteIds4Demo();
}
