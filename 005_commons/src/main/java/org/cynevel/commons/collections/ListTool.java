/*
 * Returns a new, empty, mutable ArrayList with its type inferred.
 */
package org.cynevel.commons.collections;

import java.util.ArrayList;
import java.util.List;

public class ListTool {

    private ListTool() {
    }

    public static <T> List<T> newArrayList() {
        return new ArrayList<T>();
    }
}
