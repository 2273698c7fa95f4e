/*
 * Maps each case-sensitivity option onto the matching Apache Commons IO IOCase, so callers choose
 * matching rules without using IOCase directly.
 */
package org.cynevel.commons.enums;

import org.apache.commons.io.IOCase;

/**
 * 大小写敏感方式
 */
public enum CaseSensitivity {
    /**
     * 区分大小写
     */
    SENSITIVE(IOCase.SENSITIVE),
    /**
     * 不区分大小写
     */
    INSENSITIVE(IOCase.INSENSITIVE),
    /**
     * 按操作系统
     */
    SYSTEM(IOCase.SYSTEM);

    private final IOCase ioCase;

    CaseSensitivity(IOCase ioCase) {
        this.ioCase = ioCase;
    }

    public static IOCase adaptApacheIoCase(CaseSensitivity caseSensitivity) {
        // A null option gives null instead of throwing, so an unset choice can be passed straight
        // through.
        return caseSensitivity == null ? null : caseSensitivity.ioCase;
    }
}
