/*
 * Single-method callback receiving a pattern, a channel and a message string.
 */
package org.cynevel.commons.cache.jedis.proxy;

public interface ICustomExpiredListener {
    public void onPMessage(String pattern, String channel, String message);
}
