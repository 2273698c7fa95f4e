/*
 * Exposes site codes as a map with String keys and Integer values.
 */
package org.cynevel.commons.mq.conf;

import java.util.Map;

public interface ISiteCodes {
    /**
     * 站点编码
     */
    public Map<String, Integer> getSiteCodes();

}
