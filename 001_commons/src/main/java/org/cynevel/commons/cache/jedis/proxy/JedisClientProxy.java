/*
 * Wraps Redis operations behind one API that chooses, on every call, between an injected
 * JedisCluster and a standalone JedisPool. The choice depends on isCluster(). In standalone mode
 * each method borrows a connection through getClient() and returns it through try-with-resources;
 * failures are logged and turned into null, -1 or a default string. In cluster mode most calls go
 * straight to JedisCluster, and exceptions reach the caller. Whole-keyspace operations (flushDB,
 * dbSize, scan) loop over the cluster's node pools and skip any node listed in
 * RedisClusterCheckRunnable.RedisClusterNodes. A node that fails during one of these loops is
 * added to that map.
 */
package org.cynevel.commons.cache.jedis.proxy;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.cynevel.commons.lang.string.StringTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.commons.spring.utils.SpringTool;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.util.SafeEncoder;

public class JedisClientProxy {
    private static final Log LOG = LogFactory.getLog(JedisClientProxy.class);

    @Resource
    private JedisCluster jedisCluster;

    /**
     * In standalone mode the pool and database must both be set before the first Redis call,
     * because getClient() reads both of them on every borrow.
     */
    private JedisPool     pool;
    private Integer       database;

    public Integer getDatabase() {
        // Reports 0 whenever cluster mode is active, whatever value was set. Otherwise it returns
        // the stored value, which may be null if setDatabase was never called.
        return isCluster() ? 0 : database;
    }

    /**
     * 判断当前是否者集群模式
     */
    public boolean isCluster() {
        // Evaluated again at the start of each operation, so the mode follows the live size of the
        // cluster node map. A null cluster or an empty node map means the pool path is used.
        boolean flag = false;
        if (jedisCluster != null) {
            if (jedisCluster.getClusterNodes().size() > 0) {
                flag = true;
            }
        }
        return flag;
    }

    public void setDatabase(Integer database) {
        this.database = database;
    }

    @Deprecated
    public void setUseLocalProxy(Boolean useLocalProxy) {
    }

    public JedisPool getPool() {
        return pool;
    }

    public void setPool(JedisPool pool) {
        this.pool = pool;
    }

    /**
     * Every standalone operation gets its connection here, so each one pays for a SELECT before
     * its real command.
     */
    private Jedis getClient() {
        Jedis jedis = pool.getResource();
        try {
            // SELECT runs on every borrow so the command targets the configured database. A null
            // database fails here with a NullPointerException while unboxing, and that is a
            // RuntimeException.
            jedis.select(database);
        } catch (RuntimeException ex) {
            // Closing the connection before rethrowing returns it to the pool instead of leaking
            // it. The caller's catch block then logs the error and returns its fallback value.
            jedis.close();
            throw ex;
        }
        return jedis;
    }

    public Long del(String key) {
        // Public entry point; refresh() calls _del directly for each key it deletes.
        return _del(key);
    }
    private Long _del(String key){
        // Holds the monitor of the key object itself for the whole call. Only callers that pass
        // the very same String instance are serialized against each other.
        synchronized (key){
            Long delResult = null;
            if (isCluster()) {
                delResult = jedisCluster.del(key);
            } else {
                // Exceptions from borrowing or selecting are also caught here, because the catch
                // covers the resource initialization. The result then stays null.
                try (Jedis jedis = getClient()) {
                    delResult = jedis.del(key);
                } catch (Exception ex) {
                    LOG.error("Redis del string key:" + key + "\n" + ex.getMessage() + "\n{0}", ex.getStackTrace());
                }
            }
            // Logged in both modes, even when the delete failed and the result is null.
            LOG.debug("删除缓存:{0},结果:{1}", key, delResult);
            return delResult;
        }
    }

    public String setex(byte[] key, int seconds, byte[] value) {
        // Locks on the array instance, so only callers sharing that array object are serialized.
        // Returns null if the standalone path fails.
        synchronized (key){
            String returnValue = null;
            if (isCluster()) {
                returnValue = jedisCluster.setex(key, seconds, value);
            } else {
                try (Jedis jedis = getClient()) {
                    returnValue = jedis.setex(key, seconds, value);
                } catch (Exception ex) {
                    LOG.error("Redis setex byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
                }
            }
            return returnValue;
        }

    }

    public String setex(String key, int seconds, String value) {
        synchronized (key){
            String returnValue = null;
            if (isCluster()) {
                returnValue = jedisCluster.setex(key, seconds, value);
            } else {
                try (Jedis jedis = getClient()) {
                    returnValue = jedis.setex(key, seconds, value);
                } catch (Exception ex) {
                    LOG.error("Redis setex string key:" + key + "\n" + ex.getMessage() + "\n{0}", ex.getStackTrace());
                }
            }
            return returnValue;
        }

    }

    /**
     * Returns null both for a missing key and for a standalone failure; callers cannot tell these
     * two cases apart.
     */
    public byte[] get(byte[] key) {
        byte[] value = null;
        if (isCluster()) {
            value = jedisCluster.get(key);
        } else {
            try (Jedis jedis = getClient()) {
                value = jedis.get(key);
            } catch (Exception ex) {
                LOG.error("Redis get byte key:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return value;
    }

    public String get(String key) {
        String value = null;
        if (isCluster()) {
            value = jedisCluster.get(key);
        } else {
            try (Jedis jedis = getClient()) {
                value = jedis.get(key);
            } catch (Exception ex) {
                LOG.error("Redis get string key:" + key + "\n" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return value;
    }

    /**
     * In cluster mode FLUSHDB is sent to each node that is not recorded in RedisClusterNodes.
     */
    public String flushDB() {
        if (isCluster()) {
            Map<String, JedisPool> nodes = jedisCluster.getClusterNodes();
            String strReturn = "";
            for (String s : nodes.keySet()) {
                if (!RedisClusterCheckRunnable.RedisClusterNodes.containsKey(s)) {
                    try (Jedis jedis = nodes.get(s).getResource();) {
                        // Replies are concatenated. For example, two healthy nodes each answering
                        // "OK" give "OKOK". No eligible nodes gives "".
                        strReturn += jedis.flushDB();
                    } catch (Exception ex) {
                        // Recording the node makes later flushDB, dbSize and scan calls skip it.
                        // Nothing in the code shown here removes it again.
                        RedisClusterCheckRunnable.RedisClusterNodes.put(s, nodes.get(s));
                        LOG.error("Redis集群节点 flushDB:" + s + "\n" + ex.getMessage() + "\n{0}", ex.getStackTrace());
                    }
                }
            }
            return strReturn;
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.flushDB();
            } catch (Exception ex) {
                LOG.error("Redis flushDB:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        // Reached only when the standalone path failed.
        return null;
    }

    /**
     * Adds up DBSIZE across eligible nodes. For example, nodes holding 3 and 5 keys give 8. A node
     * that fails adds nothing and is recorded as failed.
     */
    public Long dbSize() {
        if (isCluster()) {
            Map<String, JedisPool> nodes = jedisCluster.getClusterNodes();
            long size = 0;
            for (String s : nodes.keySet()) {
                if (!RedisClusterCheckRunnable.RedisClusterNodes.containsKey(s)) {
                    try (Jedis jedis = nodes.get(s).getResource();) {
                        size += jedis.dbSize();
                    } catch (Exception ex) {
                        RedisClusterCheckRunnable.RedisClusterNodes.put(s, nodes.get(s));
                        LOG.error("Redis集群节点 dbSize:" + s + "\n" + ex.getMessage() + "\n{0}", ex.getStackTrace());
                    }
                }
            }
            return size;
        } else {
            try(Jedis jedis = getClient();){
                return jedis.dbSize();
            } catch (Exception ex) {
                LOG.error("Redis dbSize:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        // Reached only after a standalone failure. The cluster path always returns a number, even
        // when all nodes were skipped, in which case it is 0.
        return null;
    }

    /**
     * 就模式搜索key
     * 
     * @param pattern
     *            key的表达式,*表示多个，？表示一个
     */
    public Set<String> keys(String pattern) {
    	// Patterns ending in ":*" get an error log carrying a new Exception, so the caller's stack
    	// trace is recorded. The scan still runs afterward.
    	if(pattern.endsWith(":*")){
    		LOG.error(new Exception("=============抓我："+pattern));
    	}
        // The String is encoded to bytes here and decoded again inside the private scan before it
        // is given to ScanParams.
        return scan(SafeEncoder.encode(pattern));
    }

    /**
     * 模糊搜索key
     * 
     * @param pattern
     *            key的表达式,*表示多个，？表示一个
     */
    public Set<String> keys(byte[] pattern) {
        // Decoded only for the ":*" suffix check; the original bytes are passed on to scan
        // unchanged.
        String keypattern = SafeEncoder.encode(pattern);
        if(keypattern.endsWith(":*")){
    		LOG.error(new Exception("=============抓我："+keypattern));
    	}
        return scan(pattern);
    }
    
    public Set<String> scan(String pattern) {
    	return scan(SafeEncoder.encode(pattern));
    }
    
    /**
     * Results from all nodes go into one HashSet, so a key reported more than once, by SCAN itself
     * or by several nodes, appears only once.
     */
    public Set<String> scan(byte[] pattern) {
    	
    	Set<String> keys = new HashSet<String>();
    	if (isCluster()) {
            Map<String, JedisPool> nodes = jedisCluster.getClusterNodes();
            for (String s : nodes.keySet()) {
            	if (!RedisClusterCheckRunnable.RedisClusterNodes.containsKey(s)) {
            		try (Jedis jedis = nodes.get(s).getResource();) {
                		// A node that throws partway through keeps the keys it had already added
                		// to the shared set.
                		scan(pattern, keys, jedis);
                    } catch (Exception ex) {
                    	RedisClusterCheckRunnable.RedisClusterNodes.put(s, nodes.get(s));
                        LOG.error("Redis集群节点 byte keys:" + s + "\n" + ex.getMessage() + "\n{0}", ex.getStackTrace());
                    }
            	}
            }
            return keys;
        } else {
            try (Jedis jedis = getClient()) {
            	scan(pattern, keys, jedis);
            } catch (Exception ex) {
                LOG.error("Redis byte keys:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
    	return keys;
    }
    
    /**
     * Walks the SCAN cursor to completion on one connection. It adds every returned key to the
     * caller's set instead of returning a new one.
     */
    private void scan(byte[] pattern, Set<String> keys, Jedis jedis) {
    	// COUNT is only a hint to Redis for how much work to do per call. A large value means
    	// fewer round trips, at the cost of longer single replies.
    	ScanParams scanParams = new ScanParams().match(SafeEncoder.encode(pattern)).count(100000);
        String cur = ScanParams.SCAN_POINTER_START;
        boolean cycleIsFinished = false;
        while (!cycleIsFinished) {
            ScanResult<String> scanResult = jedis.scan(cur, scanParams);

            List<String> results = scanResult.getResult();

            for (String key : results) {
                keys.add(key);
            }
            cur = scanResult.getStringCursor();
            // Redis reports the end of iteration by returning cursor "0". The first request also
            // uses the start pointer, so the loop always runs at least once.
            if (cur.equals("0")) {
                cycleIsFinished = true;
            }
        }
	}

	/**
     * 是否存在key
     * 
     * @param key
     *            key
     * @return 是否存在
     */
    public Boolean exists(byte[] key) {

        // Cluster errors propagate to the caller. In standalone mode a failure yields null, not
        // false.
        if (isCluster()) {
            return jedisCluster.exists(key);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.exists(key);
            } catch (Exception ex) {
                LOG.error("Redis exists byte key:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;
    }

    /**
     * 是否存在key
     * 
     * @param key
     *            key
     * @return 是否存在
     */
    public Boolean exists(String key) {
        if (isCluster()) {
            return jedisCluster.exists(key);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.exists(key);
            } catch (Exception ex) {
                LOG.error("Redis exists string key:" + key + "\n" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;
    }

    /**
     * 关闭连接
     */
    public void close() {
        // A cluster close error is only logged. The pool close is not guarded, so its exceptions
        // reach the caller.
        if (isCluster()) {
            try{
                jedisCluster.close();
            }catch (Exception ex){
                LOG.error("Redis 关闭出错：{0}", ex.getLocalizedMessage());
            }
        } else {
            pool.close();
        }
    }

    /**
     * Returns the number of members removed as reported by Redis, or null after a standalone
     * failure.
     */
    public Long srem(byte[] key, byte[]... members) {

        if (isCluster()) {
            return jedisCluster.srem(key, members);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.srem(key, members);
            } catch (Exception ex) {
                LOG.error("Redis srem byte key:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;

    }

    public Long srem(String key, String... members) {

        if (isCluster()) {
            return jedisCluster.srem(key, members);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.srem(key, members);
            } catch (Exception ex) {
                LOG.error("Redis srem byte key:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;

    }

    /**
     * Returns the number of members that were newly added, or null when the standalone call
     * failed.
     */
    public Long sadd(byte[] key, byte[]... members) {
        if (isCluster()) {
            return jedisCluster.sadd(key, members);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.sadd(key, members);
            } catch (Exception ex) {
                LOG.error("Redis sadd byte key:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;

    }

    public Long sadd(String key, String... members) {
        if (isCluster()) {
            return jedisCluster.sadd(key, members);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.sadd(key, members);
            } catch (Exception ex) {
                LOG.error("Redis sadd byte key:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;

    }

    /**
     * Returns null after a standalone failure, which differs from the empty set returned for a
     * missing key.
     */
    public Set<byte[]> smembers(byte[] key) {
        if (isCluster()) {
            return jedisCluster.smembers(key);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.smembers(key);
            } catch (Exception ex) {
                LOG.error("Redis smembers byte key:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;

    }

    public Set<String> smembers(String key) {
        if (isCluster()) {
            return jedisCluster.smembers(key);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.smembers(key);
            } catch (Exception ex) {
                LOG.error("Redis smembers byte key:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;

    }

    /**
     * 设置锁，并设置锁的过期时间
     */
    public Long setnx(byte[] key, int seconds, byte[] value) {
        // Uses one SET with NX and EX, so setting the value and its expiry happen in a single
        // command.
        synchronized (key) {
            Long returnValue = null;
            if (isCluster()) {
                // SET NX answers null when the key already exists, which maps to 0L. Any non-null
                // reply maps to 1L.
                returnValue = jedisCluster.set(key, value, SafeEncoder.encode("NX"), SafeEncoder.encode("EX"), seconds) == null ? 0L : 1L;
            } else {
                try (Jedis jedis = getClient()) {
                    // A standalone failure leaves returnValue null, so callers see three outcomes:
                    // 1L (set), 0L (key already present) and null (error).
                    returnValue = jedis.set(key, value, SafeEncoder.encode("NX"), SafeEncoder.encode("EX"), seconds) == null ? 0L : 1L;
                } catch (Exception ex) {
                    LOG.error("Redis setnx byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
                }
            }
            return returnValue;
        }

    }

    /**
     * 设置锁，并设置锁的过期时间
     */
    public Long setnx(String key, int seconds, String value) {
        synchronized (key) {
            Long returnValue = null;
            if (isCluster()) {
                returnValue = jedisCluster.set(key, value, "NX", "EX", seconds) == null ? 0L : 1L;
            } else {
                try (Jedis jedis = getClient()) {
                    returnValue = jedis.set(key, value, "NX", "EX", seconds) == null ? 0L : 1L;
                } catch (Exception ex) {
                    LOG.error("Redis setnx byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
                }
            }
            return returnValue;
        }

    }

    /**
     * 删除
     */
    public Long refresh(String key) {
        // A key that passes StringTool.isNotBlank and ends with "*" is treated as a pattern:
        // matching keys are found by scan and deleted one at a time.
        if (StringTool.isNotBlank(key) && key.endsWith("*")) {
            Set<String> keys = scan(key);
            long keysCount = 0L;
            for (String s : keys) {
                Long deleted = _del(s);
                // Null results from failed deletes count as 0. For example, three matches deleted
                // successfully give a logged count of 3.
                keysCount += deleted == null ? 0 : deleted;
            }
            LOG.debug("删除缓存,Key:{0},数量:{1}", key, keysCount);
        } else {
            // A plain key returns its own DEL count: 1 if it existed, 0 if it did not, null after
            // a standalone failure.
            return _del(key);
        }
        // The pattern branch returns 1 whatever number of keys was deleted, including none.
        return 1L;
    }

    public Set<byte[]> hkeys(byte[] key) {
        if (isCluster()) {
            return jedisCluster.hkeys(key);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.hkeys(key);
            } catch (Exception ex) {
                LOG.error("Redis hkeys byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;

    }

    /**
     * In cluster mode all keys must map to one hash slot, because Redis Cluster rejects multi-key
     * commands that span slots.
     */
    public Set<String> sdiff(String[] key) {
        if (isCluster()) {
            return jedisCluster.sdiff(key);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.sdiff(key);
            } catch (Exception ex) {
                LOG.error("Redis hkeys byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;

    }

    public Set<String> hkeys(String key) {
        if (isCluster()) {
            return jedisCluster.hkeys(key);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.hkeys(key);
            } catch (Exception ex) {
                LOG.error("Redis hkeys ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;
    }

    /**
     * Returns the number of fields removed. The -1 return means a standalone failure, because the
     * result is a primitive long and cannot be null.
     */
    public long hdel(byte[] key, byte[]... fieldName) {
        if (isCluster()) {
            return jedisCluster.hdel(key, fieldName);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.hdel(key, fieldName);
            } catch (Exception ex) {
                LOG.error("Redis hdel byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return -1;
    }

    public long hdel(String key, String... fieldName) {
        if (isCluster()) {
            return jedisCluster.hdel(key, fieldName);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.hdel(key, fieldName);
            } catch (Exception ex) {
                LOG.error("Redis hdel ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return -1;
    }

    public byte[] hget(byte[] key, byte[] fieldName) {
        if (isCluster()) {
            return jedisCluster.hget(key, fieldName);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.hget(key, fieldName);
            } catch (Exception ex) {
                LOG.error("Redis hget byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;
    }

    /**
     * Returns -1 after a standalone failure; otherwise it returns the count reported by HSET.
     */
    public long hset(byte[] key, byte[] fieldName, byte[] value) {
        if (isCluster()) {
            return jedisCluster.hset(key, fieldName, value);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.hset(key, fieldName, value);
            } catch (Exception ex) {
                LOG.error("Redis hget byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return -1;
    }

    public long hset(String key, String fieldName, String value) {
        if (isCluster()) {
            return jedisCluster.hset(key, fieldName, value);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.hset(key, fieldName, value);
            } catch (Exception ex) {
                LOG.error("Redis hget byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return -1;
    }

    /**
     * Encodes the key and delegates, so both overloads share one failure value, -1.
     */
    public long expire(String key, int seconds) {
        return expire(SafeEncoder.encode(key), seconds);
    }

    public long expire(byte[] key, int seconds) {

        if (isCluster()) {
            return jedisCluster.expire(key, seconds);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.expire(key, seconds);
            } catch (Exception ex) {
                LOG.error("Redis hget byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return -1;
    }

    /**
     * Returns the field's value after the increment, or null when the standalone call failed.
     */
    public Long hincrBy(String key, String fieldName, long value) {
        if (isCluster()) {
            return jedisCluster.hincrBy(key, fieldName, value);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.hincrBy(key, fieldName, value);
            } catch (Exception ex) {
                LOG.error("Redis hget byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;
    }

    public Long hincrBy(byte[] key, byte[] fieldName, long value) {
        if (isCluster()) {
            return jedisCluster.hincrBy(key, fieldName, value);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.hincrBy(key, fieldName, value);
            } catch (Exception ex) {
                LOG.error("Redis hget byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;
    }

    public List<byte[]> hmget(byte[] key, byte[]... fieldsNames) {
        if (isCluster()) {
            return jedisCluster.hmget(key, fieldsNames);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.hmget(key, fieldsNames);
            } catch (Exception ex) {
                LOG.error("Redis hmget byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;
    }

    public void hmset(byte[] key, Map<byte[], byte[]> map) {
        if (isCluster()) {
            jedisCluster.hmset(key, map);
        } else {
            try (Jedis jedis = getClient()) {
                jedis.hmset(key, map);
            } catch (Exception ex) {
                LOG.error("Redis hget byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
    }

    /**
     * HMSET and EXPIRE are two separate commands. If EXPIRE throws in standalone mode, the
     * already-stored HMSET reply is still returned.
     */
    public String hmset(byte[] key, Map<byte[], byte[]> map, int expire) {
        // "ERROR" survives only when the standalone call failed before HMSET answered, for example
        // while borrowing the connection.
        String strReturn = "ERROR";
        if (isCluster()) {
            strReturn = jedisCluster.hmset(key, map);
            jedisCluster.expire(key, expire);
        } else {
            try (Jedis jedis = getClient()) {
                strReturn = jedis.hmset(key, map);
                jedis.expire(key, expire);
            } catch (Exception ex) {
                LOG.error("Redis hget byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return strReturn;
    }

    /**
     * The hash is stored first and the expiry is set second. A failure between the two, in either
     * mode, leaves the hash stored without an expiry.
     */
    public void hmset(String key, Map<String, String> map, int expire) {
        if (isCluster()) {
            jedisCluster.hmset(key, map);
            jedisCluster.expire(key, expire);
        } else {
            try (Jedis jedis = getClient()) {
                jedis.hmset(key, map);
                jedis.expire(key, expire);
            } catch (Exception ex) {
                LOG.error("Redis hget byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
    }

    /**
     * Returns null after a standalone failure; a missing key gives an empty map.
     */
    public Map<byte[], byte[]> hgetAll(byte[] key) {

        if (isCluster()) {
            return jedisCluster.hgetAll(key);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.hgetAll(key);
            } catch (Exception ex) {
                LOG.error("Redis hgetAll byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;
    }

    public Map<String, String> hgetAll(String key) {

        if (isCluster()) {
            return jedisCluster.hgetAll(key);
        } else {
            try (Jedis jedis = getClient()) {
                return jedis.hgetAll(key);
            } catch (Exception ex) {
                LOG.error("Redis hgetAll byte ky:" + ex.getMessage() + "\n{0}", ex.getStackTrace());
            }
        }
        return null;
    }

    public Long refresh(String key, Boolean doDel) {
        // Unboxing a null doDel throws a NullPointerException. When doDel is false, 1L is returned
        // without touching Redis.
        if (doDel) {
            return refresh(key);
        } else {
            return 1L;
        }
    }

    /**
     * Looks up the bean through SpringTool, so it needs a Spring context that defines
     * "jedisTemplateData". It then writes one hash field, increments that field, and reads the
     * whole hash back.
     */
    public static void main(String[] args) {
        JedisClientProxy jedisTemplateData = (JedisClientProxy) SpringTool.getBean("jedisTemplateData");
        jedisTemplateData.hset("siteId:qudaoleibie:shoukuanzhanghao", "0", "");
        jedisTemplateData.hincrBy("siteId:qudaoleibie:shoukuanzhanghao", "0", 1L);
        jedisTemplateData.hgetAll("siteId:qudaoleibie:shoukuanzhanghao");

    }
}
