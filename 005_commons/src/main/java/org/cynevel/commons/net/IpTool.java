/*
 * Converts dotted IPv4 text to a number by shifting in one octet per part.
 */
package org.cynevel.commons.net;

public class IpTool {

    private IpTool() {
    }

    /**
     * 点分IPv4地址转为长整数, 如 127.0.0.1 为 2130706433
     */
    public static long ipv4StringToLong(String ip) {
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = (value << 8) | Integer.parseInt(part);
        }
        return value;
    }
}
