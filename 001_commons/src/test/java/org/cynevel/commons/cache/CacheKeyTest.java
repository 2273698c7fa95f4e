/*
 * Unit tests for CacheKey's string builders and for its copying of a list into cache value
 * objects, using two small beans whose shared property is name.
 */
package org.cynevel.commons.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CacheKeyTest {

    @Test
    public void buildsKeysPrefixesAndListOpKeys() {
        // Parts join with ':' in order; in the next case the empty middle part adds no segment,
        // giving "DICTS:a" rather than "DICTS::a".
        assertEquals("DICTS:common:sex", CacheKey.getCacheKey(CacheKey.CACHE_KEY_DICTS, "common", "sex"));
        assertEquals("DICTS:a", CacheKey.getCacheKey("DICTS", "", "a"));
        // Prefixes join with ','; with no arguments the result is the empty string.
        assertEquals("DICTS,PARAMS", CacheKey.getCacheKeyPrefix(CacheKey.CACHE_KEY_DICTS, CacheKey.CACHE_KEY_PARAMS));
        assertEquals("", CacheKey.getCacheKeyPrefix());
        // Integers are written as decimal text between ':' separators.
        assertEquals("sub:1:2:com.x.Y", CacheKey.getCacheKeyListOp("sub", 1, 2, "com.x.Y"));
    }

    @Test
    public void copiesEachElementIntoANewCacheVo() {
        Po first = new Po();
        first.setName("a");
        first.setCode(1);
        Po second = new Po();
        second.setName("b");
        // Properties are copied by name, so code, which Vo lacks, is dropped, and the second
        // element's unset code causes no failure.
        List<Vo> vos = CacheKey.toCacheVo(Arrays.asList(first, second), Vo.class);
        assertEquals(2, vos.size());
        assertEquals("a", vos.get(0).getName());
        assertEquals("b", vos.get(1).getName());
        assertTrue(CacheKey.toCacheVo(Collections.emptyList(), Vo.class).isEmpty());
    }

    public static class Po {
        private String name;
        private Integer code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getCode() {
            return code;
        }

        public void setCode(Integer code) {
            this.code = code;
        }
    }

    public static class Vo {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
