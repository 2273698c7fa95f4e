/*
 * True only for a non-null collection with at least one element.
 */
package org.cynevel.commons.collections;

import java.util.Collection;

public class CollectionTool {

    private CollectionTool() {
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
