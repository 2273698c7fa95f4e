/*
 * Returns the local host name, turning the checked UnknownHostException into an unchecked
 * IllegalStateException so callers need no throws clause.
 */
package org.cynevel.commons.io;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class FileSystemTool {

    private FileSystemTool() {
    }

    /**
     * 本机主机名
     */
    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }
}
