/*
 * Tests the remote cache loader through CacheTool, with SiteDataImpl exported in the shared Dubbo
 * environment and dubbo-loader-context.xml loaded. DUBBO_SITES must give exactly the map that
 * sites("zh") returns. DUBBO_TEXT is tied to text, which returns a String rather than a map, so it
 * must give an empty result without any provider call, and TEXT_CALLS proves that by staying at
 * zero.
 */
package org.cynevel.commons.dubbo.cache.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.cynevel.commons.cache.CacheTool;
import org.cynevel.commons.dubbo.DubboTestEnv;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RemoteCacheDataLoaderTest {

    public interface SiteData {
        Map<String, Serializable> sites(String lang);

        String text(String lang);
    }

    /**
     * Static, so the exported instance's calls are visible to the test's assertion.
     */
    static final AtomicInteger TEXT_CALLS = new AtomicInteger();

    public static class SiteDataImpl implements SiteData {
        public Map<String, Serializable> sites(String lang) {
            Map<String, Serializable> map = new HashMap<String, Serializable>();
            map.put("lang", lang);
            return map;
        }

        public String text(String lang) {
            TEXT_CALLS.incrementAndGet();
            return lang;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        DubboTestEnv.start("dubbo-loader-context.xml", SiteData.class, new SiteDataImpl());
    }

    @AfterClass
    public static void stop() throws Exception {
        DubboTestEnv.stop();
    }

    @Test
    public void cacheToolGetsTheProvidersMap() {
        assertEquals(new SiteDataImpl().sites("zh"), CacheTool.get("DUBBO_SITES"));
    }

    @Test
    public void nonMapReturnTypeIsRefusedBeforeTheCall() {
        assertTrue(CacheTool.get("DUBBO_TEXT").isEmpty());
        assertEquals(0, TEXT_CALLS.get());
    }
}
