/*
 * Loader bean for the cache tests: each map-returning method logs a call name and the current
 * DataContext data source, then returns a one-entry map under "k".
 */
package org.cynevel.commons.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.cynevel.data.support.DataContext;

/**
 * The application's cache data provider: counts its calls and records the data source it ran with.
 */
public class DataProvider {

    public final List<String> calls = new ArrayList<>();
    public DataSource dataSource;

    public Map<String, Serializable> loadA() {
        return load("a", "A");
    }

    public Map<String, Serializable> loadB(CharSequence arg) {
        // calls.size() is read before load logs this call, so the first call after "a" yields the
        // argument plus 1.
        return load("b", arg.toString() + calls.size());
    }

    public String loadNotAMap() {
        return "x";
    }

    private Map<String, Serializable> load(String call, String value) {
        calls.add(call);
        dataSource = DataContext.getDataSource();
        Map<String, Serializable> map = new LinkedHashMap<>();
        map.put("k", value);
        return map;
    }
}
