/*
 * Detects a debugger by searching the JVM's startup arguments for the JDWP agent option.
 */
package org.cynevel.commons.lang;

import java.lang.management.ManagementFactory;

public class SystemTool {

    private SystemTool() {
    }

    /**
     * 当前JVM是否在调试器下运行
     */
    public static boolean isDebug() {
        return ManagementFactory.getRuntimeMXBean().getInputArguments().toString().contains("-agentlib:jdwp");
    }
}
