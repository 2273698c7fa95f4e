/*
 * Treats a null map the same as an empty one.
 */
package org.cynevel.commons.collections;

import java.util.Map;

public class MapTool {

    private MapTool() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
