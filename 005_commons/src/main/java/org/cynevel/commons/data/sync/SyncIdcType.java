/*
 * Each constant carries a code string and a display text. CACHE is the only constant, and its code
 * is cache.
 */
package org.cynevel.commons.data.sync;

/**
 * 同步到多数据中心的类型
 */
public enum SyncIdcType {
    /**
     * 缓存
     */
    CACHE("cache", "缓存");

    private final String code;
    private final String trans;

    SyncIdcType(String code, String trans) {
        this.code = code;
        this.trans = trans;
    }

    public String getCode() {
        return code;
    }

    public String getTrans() {
        return trans;
    }
}
