/*
 * Supplies sample data as maps from key to serializable value: one dictionary per module and type,
 * and a fixed set of countries. Both are kept in insertion order through LinkedHashMap.
 */
package org.cynevel.example;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application's cache data provider.
 */
public class ExampleDataService {

    /**
     * Dictionary items of one module and type, keyed by "module:type".
     */
    public Map<String, Serializable> loadDict(String module, String type) {
        LinkedHashMap<String, String> items = new LinkedHashMap<>();
        items.put("1", "male");
        items.put("2", "female");
        Map<String, Serializable> dicts = new LinkedHashMap<>();
        // Example: loadDict("common", "sex") returns {"common:sex" -> {1=male, 2=female}}; the
        // items are the same for any arguments.
        dicts.put(module + ":" + type, items);
        return dicts;
    }

    public Map<String, Serializable> loadCountries() {
        Map<String, Serializable> countries = new LinkedHashMap<>();
        countries.put("CN", "China");
        countries.put("FR", "France");
        return countries;
    }
}
