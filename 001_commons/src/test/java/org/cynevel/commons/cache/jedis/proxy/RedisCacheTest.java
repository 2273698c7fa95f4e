/*
 * Integration tests for CacheTool, DictTool, the Redis client proxy and the related advice, run
 * against one local Redis server shared by the whole class. The items RD_A, RD_B, RD_N, DICTS,
 * LISTOP and PARAMS get their data from the Provider bean, and a direct Jedis connection inspects
 * what landed in Redis. Provider records its arguments and can be switched to return empty maps.
 */
package org.cynevel.commons.cache.jedis.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cynevel.commons.cache.CacheKey;
import org.cynevel.commons.cache.CacheTool;
import org.cynevel.commons.data.sync.SyncIdc;
import org.cynevel.commons.data.sync.SyncIdcType;
import org.cynevel.commons.dict.DictTool;
import org.cynevel.commons.dict.IDictEnum;
import org.cynevel.commons.init.context.AbstractBaseVo;
import org.cynevel.commons.support.IModule;
import org.cynevel.commons.test.RedisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisCacheTest {

    private static RedisServer redis;
    private static ClassPathXmlApplicationContext context;
    private static Provider provider;
    private static Jedis jedis;

    @BeforeClass
    public static void start() throws Exception {
        // Ex enables keyevent notifications for expired keys, which the expired-key listener test
        // depends on.
        redis = new RedisServer("--notify-keyspace-events", "Ex");
        // Set before the context is built so the context can read this server's port.
        System.setProperty("redis.port", String.valueOf(redis.port));
        context = new ClassPathXmlApplicationContext("redis-context.xml");
        provider = context.getBean(Provider.class);
        jedis = new Jedis("127.0.0.1", redis.port);
        // The direct connection reads database 1, where the cached keys are expected to be.
        jedis.select(1);
    }

    @AfterClass
    public static void stop() throws Exception {
        jedis.close();
        context.close();
        redis.close();
    }

    @Test
    public void jedisProxyItemIsStoredWithItsExpiryAndServedFromRedis() {
        // Two equal reads show that the first get loaded "a1" and the second was served without
        // running loadA again.
        assertEquals("a1", CacheTool.get("RD_A").get("k"));
        assertEquals("a1", CacheTool.get("RD_A").get("k"));
        // Items are expected under a "t:" prefix, and RD_A's TTL must be over 60 and at most 100
        // seconds.
        assertTrue(jedis.exists("t:RD_A"));
        long ttl = jedis.ttl("t:RD_A");
        assertTrue(ttl > 60 && ttl <= 100);

        CacheTool.get("RD_B");
        ttl = jedis.ttl("t:RD_B");
        // RD_B is expected to have a shorter expiry, at most 60 seconds.
        assertTrue(ttl > 0 && ttl <= 60);

        // Each explicit load or refresh reruns loadA, whose counter moves the value to a2 and then
        // to a3.
        CacheTool.load(new String[]{"RD_A"});
        assertEquals("a2", CacheTool.get("RD_A").get("k"));
        CacheTool.refresh("RD_A");
        assertEquals("a3", CacheTool.get("RD_A").get("k"));

        // With empty set, every loader returns an empty map, and refreshing RD_A must delete its
        // key rather than store nothing.
        provider.empty = true;
        CacheTool.refresh("RD_A");
        provider.empty = false;
        assertFalse(jedis.exists("t:RD_A"));

        CacheTool.refresh();
        assertFalse(jedis.exists("t:RD_B"));
    }

    @Test
    public void normalJedisProxyLoadsOnAMissAndStoresEachSubValueAsAString() {
        jedis.set("x", "unrelated");
        Map<String, String> expected = new HashMap<>();
        expected.put("x", "1");
        expected.put("y", "2");
        // loadNormal returns y as the Integer 2, yet the item comes back with string values, so
        // each sub value is stored as text.
        assertEquals(expected, CacheTool.get("RD_N")); // nothing stored yet: get loads the item
        CacheTool.load(new String[]{"RD_N"});
        // Each sub value lives under its own key, item name then sub key, and the unprefixed key x
        // is left alone.
        assertEquals("2", jedis.get("t:RD_N:y"));
        assertEquals("unrelated", jedis.get("x"));
    }

    @Test
    public void dictProxyBuildsItsItemFromModuleAndType() {
        // DictTool passes module and type to loadDict, which also returns common:other, so one
        // load stores both keys.
        assertEquals(Collections.singletonMap("1", "sex-1"), DictTool.getDict("common", "sex"));
        assertEquals(Arrays.asList("common", "sex"), provider.args);
        assertTrue(jedis.exists("t:DICTS:common:sex"));
        assertTrue(jedis.exists("t:DICTS:common:other"));
        assertEquals(Collections.singletonMap("1", "sex-1"), DictTool.get(Dict.SEX));

        provider.args = null;
        // Both refresh forms must call the loader again with the same module and type; args is
        // cleared first to prove a new call happened.
        DictTool.refresh(Dict.SEX);
        assertEquals(Arrays.asList("common", "sex"), provider.args);
        provider.args = null;
        DictTool.refresh("common", "sex");
        assertEquals(Arrays.asList("common", "sex"), provider.args);

        provider.empty = true;
        // An empty result on refresh removes the stored dictionary key.
        DictTool.refresh("common", "sex");
        provider.empty = false;
        assertFalse(jedis.exists("t:DICTS:common:sex"));

        provider.args = null;
        // A blank type gives null without calling the loader, so args stays null.
        assertNull(DictTool.getDict("common", " "));
        assertNull(provider.args);
    }

    @Test
    public void listOpAndParamProxiesBuildArgsFromTheSubKey() {
        // Builds the full key from the list-op item name and a sub key of subsystem, site id,
        // operation type and class.
        String key = CacheKey.getCacheKey(CacheKey.CACHE_KEY_LISTOP, CacheKey.getCacheKeyListOp("sub", 3, 4, "com.x.Y"));
        assertEquals(Collections.singletonMap("op", "v"), CacheTool.get(key));
        assertEquals(Arrays.asList("sub", 3, 4, "com.x.Y"), provider.args);
        // With a null site id, the loader receives -1 in its place.
        CacheTool.get(CacheKey.getCacheKey(CacheKey.CACHE_KEY_LISTOP, CacheKey.getCacheKeyListOp("sub", null, 4, "com.x.Y")));
        assertEquals(Arrays.asList("sub", -1, 4, "com.x.Y"), provider.args);

        // The sub key "5:mod:type" is split into site id 5, module and parameter type, which fill
        // the ParamVo passed to loadParams.
        assertEquals(Collections.singletonMap("p", "v"), CacheTool.get("PARAMS:5:mod:type"));
        ParamVo vo = (ParamVo) provider.args.get(0);
        // The ParamVo must be a new object, not the argument template held in the PARAMS item
        // configuration.
        assertNotSame(context.getBean("cacheConf", org.cynevel.commons.cache.core.CacheConf.class)
                .getCacheItemConfs().get("PARAMS").getMethodArgs().get(0), vo);
        assertEquals(Integer.valueOf(5), vo._getDataSourceId());
        assertEquals(Integer.valueOf(5), vo.getSearch().getSiteId());
        assertEquals("mod", vo.getSearch().getModule());
        assertEquals("type", vo.getSearch().getParamType());
        assertTrue(jedis.exists("t:PARAMS:5:mod:type"));
    }

    @Test
    public void expiredKeyReachesTheApplicationListener() throws Exception {
        // The one-second key expires and Redis publishes the event; the listener must receive the
        // key name within 10 seconds.
        context.getBean(JedisClientProxy.class).setex("session:1", 1, "v");
        assertEquals("session:1", context.getBean(ExpiredKeys.class).keys.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void syncIdcAdviceAddsTheKeyToTheSyncSet() {
        // The @SyncIdc advice on save adds the first argument to the set named "sync:" plus the
        // CACHE type code.
        context.getBean(SyncService.class).save("DICTS:common:sex", 1);
        assertEquals(Collections.singleton("DICTS:common:sex"), jedis.smembers("sync:" + SyncIdcType.CACHE.getCode()));
    }

    @Test
    public void clientProxyCommandsOnOneRedis() {
        JedisClientProxy proxy = context.getBean(JedisClientProxy.class);
        byte[] bytesKey = "c:bytes".getBytes();
        assertEquals("OK", proxy.setex(bytesKey, 100, new byte[]{1, 2}));
        assertArrayEquals(new byte[]{1, 2}, proxy.get(bytesKey));
        assertTrue(proxy.exists(bytesKey));
        proxy.setex("c:str", 100, "v");
        assertEquals("v", proxy.get("c:str"));
        // EXPIRE returns 1 when the key exists and the timeout was set.
        assertEquals(1L, proxy.expire("c:str", 5));
        long ttl = jedis.ttl("c:str");
        assertTrue(ttl > 0 && ttl <= 5);
        assertEquals(Long.valueOf(1), proxy.del("c:str"));
        assertFalse(proxy.exists("c:str"));

        proxy.sadd("c:set1", "a", "b");
        proxy.sadd("c:set2", "b");
        // Removing a missing member leaves c:set1 as {a, b}, so its difference with {b} is {a}.
        proxy.srem("c:set1", "x");
        assertEquals(Collections.singleton("a"), proxy.sdiff(new String[]{"c:set1", "c:set2"}));
        assertEquals(2, proxy.smembers("c:set1").size());

        proxy.hset("c:hash", "f1", "1");
        // HINCRBY adds 2 to the stored 1, giving 3.
        assertEquals(Long.valueOf(3), proxy.hincrBy("c:hash", "f1", 2));
        Map<byte[], byte[]> fields = new HashMap<>();
        fields.put("f2".getBytes(), "x".getBytes());
        proxy.hmset("c:hash".getBytes(), fields, 100);
        assertArrayEquals("x".getBytes(), proxy.hget("c:hash".getBytes(), "f2".getBytes()));
        assertEquals("3", new String(proxy.hmget("c:hash".getBytes(), "f1".getBytes()).get(0)));
        assertEquals(2, proxy.hgetAll("c:hash").size());
        assertEquals(1, proxy.hdel("c:hash", "f1"));
        assertEquals(Collections.singleton("f2"), proxy.hkeys("c:hash"));

        // setnx returns 1 only for the first writer and 0 for the second, and the key must carry a
        // TTL.
        assertEquals(Long.valueOf(1), proxy.setnx("c:lock", 100, "me"));
        assertEquals(Long.valueOf(0), proxy.setnx("c:lock", 100, "you"));
        assertTrue(jedis.ttl("c:lock") > 0);

        assertEquals(new HashSet<>(Arrays.asList("c:set1", "c:set2")), proxy.keys("c:set*"));
        // The pattern refresh is expected to return 1, and afterwards no c:set keys remain.
        assertEquals(Long.valueOf(1), proxy.refresh("c:set*"));
        assertTrue(proxy.scan("c:set*").isEmpty());
        assertTrue(proxy.dbSize() > 0);
        proxy.flushDB();
        assertEquals(Long.valueOf(0), proxy.dbSize());

        // The pool holds one connection with a one-second wait, so if the failed call kept its
        // connection, the next setex would find the pool exhausted.
        JedisPoolConfig oneConnection = new JedisPoolConfig();
        oneConnection.setMaxTotal(1);
        oneConnection.setMaxWaitMillis(1000);
        JedisClientProxy single = new JedisClientProxy();
        single.setPool(new JedisPool(oneConnection, "127.0.0.1", redis.port));
        single.setDatabase(99); // select fails: the connection goes back to the pool
        // The failed call yields null instead of throwing.
        assertNull(single.setex("c:db", 100, "v"));
        single.setDatabase(2);
        // Success here shows that the single connection was available again.
        assertEquals("OK", single.setex("c:db", 100, "v"));
        single.getPool().close();
    }

    /**
     * Loader bean for the items above. args keeps the arguments of the last dictionary, list-op or
     * parameter load, and empty makes map() return empty maps.
     */
    public static class Provider {
        public boolean empty;
        public List<Object> args;
        private int count;

        public Map<String, Serializable> loadA() {
            return map("k", "a" + ++count);
        }

        public Map<String, Serializable> loadB() {
            return map("k", "b");
        }

        public Map<String, Serializable> loadNormal() {
            Map<String, Serializable> map = map("x", "1");
            map.put("y", 2);
            return map;
        }

        public Map<String, Serializable> loadDict(String module, String type) {
            args = Arrays.asList(module, type);
            // Returns two nested maps keyed module:type and module:other, so one load fills more
            // than the requested type.
            Map<String, Serializable> map = map(module + ":" + type, (Serializable) map("1", type + "-1"));
            map.putAll(map(module + ":other", (Serializable) map("9", "o")));
            return map;
        }

        public Map<String, Serializable> loadListOp(String subsys, Integer siteId, Integer opType, String cls) {
            args = Arrays.asList(subsys, siteId, opType, cls);
            return map(subsys + ":" + siteId + ":" + opType + ":" + cls, (Serializable) map("op", "v"));
        }

        public Map<String, Serializable> loadParams(ParamVo vo) {
            args = Collections.singletonList(vo);
            return map(vo.getSearch().getModule() + ":" + vo.getSearch().getParamType(), (Serializable) map("p", "v"));
        }

        /**
         * When empty is true, the key and value are dropped and an empty map is returned.
         */
        private Map<String, Serializable> map(String key, Serializable value) {
            Map<String, Serializable> map = new LinkedHashMap<>();
            if (!empty) {
                map.put(key, value);
            }
            return map;
        }
    }

    /**
     * AbstractBaseVo supplies the data source id that the parameter test reads back.
     */
    public static class ParamVo extends AbstractBaseVo {
        private ParamSearch search;

        public ParamSearch getSearch() {
            return search;
        }

        public void setSearch(ParamSearch search) {
            this.search = search;
        }
    }

    public static class ParamSearch implements Serializable {
        private String module;
        private String paramType;
        private Integer siteId;

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public String getParamType() {
            return paramType;
        }

        public void setParamType(String paramType) {
            this.paramType = paramType;
        }

        public Integer getSiteId() {
            return siteId;
        }

        public void setSiteId(Integer siteId) {
            this.siteId = siteId;
        }
    }

    /**
     * The blocking queue lets the test wait for an event that arrives asynchronously.
     */
    public static class ExpiredKeys implements ICustomExpiredListener {
        final BlockingQueue<String> keys = new LinkedBlockingQueue<>();

        @Override
        public void onPMessage(String pattern, String channel, String message) {
            keys.add(message);
        }
    }

    public static class SyncService {
        /**
         * The advice is expected to add the first argument to the CACHE sync set; the body does
         * nothing.
         */
        @SyncIdc(type = SyncIdcType.CACHE)
        public void save(String key, int version) {
        }
    }

    public enum Module implements IModule {
        COMMON;

        @Override
        public String getCode() {
            return "common";
        }
    }

    /**
     * SEX resolves to module code "common" and type "sex", and LocaleToolTest uses it too.
     */
    public enum Dict implements IDictEnum {
        SEX;

        @Override
        public IModule getModule() {
            return Module.COMMON;
        }

        @Override
        public String getType() {
            return "sex";
        }
    }
}
