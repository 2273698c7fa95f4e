/*
 * Integration tests for CacheTool over an Ehcache-backed Spring context, rebuilt from
 * cache-context.xml for each test. Loader runs are counted through DataProvider's call log. EH_A
 * and EH_B are expected to be configured items, and NO_ITEM is not.
 */
package org.cynevel.commons.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.sql.DataSource;

import org.cynevel.commons.cache.core.CacheConf;
import org.cynevel.commons.datasource.IDubboDatasourceResolver;
import org.cynevel.data.support.DataContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class CacheToolEhcacheTest {

    private ClassPathXmlApplicationContext context;
    private DataProvider provider;

    @Before
    public void start() {
        context = new ClassPathXmlApplicationContext("cache-context.xml");
        provider = context.getBean(DataProvider.class);
    }

    @After
    public void stop() {
        context.close();
        // Tests set the static DataContext data source, and clearing it keeps one test's value
        // from reaching the next.
        DataContext.setDataSource(null);
    }

    private Object cached(String key) {
        // Reads the Ehcache region named after the item, where the entry is stored under that same
        // name as its key.
        return context.getBean(EhCacheCacheManager.class).getCacheManager().getCache(key).get(key);
    }

    @Test
    public void startUpLoadsSysInitItemsOnceInTheRootContext() {
        assertEquals(Arrays.asList("a"), provider.calls);
        assertNotNull(cached("EH_A"));
        assertNull(cached("EH_B"));

        // A child context refreshing over the root must not rerun start-up loading, so calls keeps
        // its single entry.
        GenericApplicationContext child = new GenericApplicationContext(context);
        child.refresh();
        child.close();
        assertEquals(Arrays.asList("a"), provider.calls);
    }

    @Test
    public void ehcacheItemLoadsOnMissAndRefreshes() {
        // loadB appends calls.size(), read before it logs itself, to the configured argument. With
        // only "a" logged the size is 1, giving "b1". The second get is a cache hit, so only one
        // "b" is added.
        assertEquals("b1", CacheTool.get("EH_B").get("k"));
        assertEquals("b1", CacheTool.get("EH_B").get("k"));
        assertEquals(Arrays.asList("a", "b"), provider.calls);

        CacheTool.refresh("EH_B");
        // The refresh ran loadB with [a, b] logged, a size of 2, so the value is now "b2".
        assertEquals("b2", CacheTool.get("EH_B").get("k"));

        CacheTool.refresh();
        // A full refresh reruns both loaders, taking calls from 3 to 5, and the following get on
        // EH_A is served from cache.
        assertEquals(5, provider.calls.size());
        assertEquals("A", CacheTool.get("EH_A").get("k"));
        assertEquals(5, provider.calls.size());

        assertTrue(CacheTool.get("NO_ITEM").isEmpty());

        // With the configuration inactive, each get runs the loader directly, so two gets take
        // calls from 5 to 7.
        context.getBean(CacheConf.class).setActive(false);
        CacheTool.get("EH_A");
        CacheTool.get("EH_A");
        assertEquals(7, provider.calls.size());
    }

    @Test
    public void keyedRefreshOnlyLogsWhenANotifyCentreExists() {
        DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory) context.getBeanFactory();
        // Any bean under this name counts as a notify centre; while one is present, the keyed
        // refresh does not load.
        beanFactory.registerSingleton("notifyServerConfig", new Object());
        CacheTool.refresh("EH_B");
        assertEquals(Arrays.asList("a"), provider.calls);
        beanFactory.destroySingleton("notifyServerConfig");

        CacheTool.load(new String[]{"EH_B", "NO_ITEM"});
        assertEquals(Arrays.asList("a", "b"), provider.calls);
        assertNotNull(cached("EH_B"));

        // A sub-key such as "EH_B:sub" passes by its item name, while a single unknown key makes
        // the whole check false.
        assertTrue(CacheTool.checkCacheConfig("EH_A", "EH_B:sub"));
        assertFalse(CacheTool.checkCacheConfig("EH_A", "NO_ITEM"));
        assertEquals("eh:", CacheTool.getCacheKeyPreFix("EH_A"));
    }

    @Test
    public void localLoaderRunsWithTheResolversDataSourceAndRestoresTheOldOne() {
        DataSource resolved = dataSource();
        DataSource old = dataSource();
        // The resolver ignores its arguments and returns resolved, so provider.dataSource shows
        // which source the loader ran with.
        IDubboDatasourceResolver resolver = (className, method, vo) -> resolved;
        context.getBeanFactory().registerSingleton("dubboDatasourceResolver", resolver);
        DataContext.setDataSource(old);

        assertEquals("b1", CacheTool.get("EH_B").get("k"));
        assertSame(resolved, provider.dataSource);
        assertSame(old, DataContext.getDataSource());

        // EH_BAD yields an empty map, and the old data source is still restored afterwards.
        assertTrue(CacheTool.get("EH_BAD").isEmpty());
        assertSame(old, DataContext.getDataSource());
    }

    private static DataSource dataSource() {
        return (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class[]{DataSource.class},
                (proxy, method, args) -> null);
    }
}
