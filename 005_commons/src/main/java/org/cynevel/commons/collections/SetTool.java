/*
 * Returns a new, empty, mutable HashSet, with its type inferred at the call.
 */
package org.cynevel.commons.collections;

import java.util.HashSet;
import java.util.Set;

public class SetTool {

    private SetTool() {
    }

    public static <T> Set<T> newHashSet() {
        return new HashSet<T>();
    }
}
