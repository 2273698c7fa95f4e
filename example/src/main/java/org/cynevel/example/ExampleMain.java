package org.cynevel.example;

import org.cynevel.commons.cache.CacheTool;
import org.cynevel.commons.dict.DictTool;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Boots the library in a Spring context against a local Redis and prints cached data.
 */
public class ExampleMain {

    public static void main(String[] args) {
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml")) {
            System.out.println("DICTS:common:sex = " + DictTool.getDict("common", "sex"));
            System.out.println("COUNTRIES = " + CacheTool.get("COUNTRIES"));
        }
    }
}
