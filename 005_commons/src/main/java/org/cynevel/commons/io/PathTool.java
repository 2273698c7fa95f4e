/*
 * Finds the directory or archive a class was loaded from through its protection-domain code
 * source. getWebInfPath and getWebRootPath go up one and two folders from that location and pass
 * it through FilenameTool.normalize.
 */
package org.cynevel.commons.io;

import java.net.URL;

/**
 * 路径工具类
 */
public class PathTool {
    private PathTool() {
    }

    /**
     * @return PathTool所在的classes路径
     * 路径返回形式：
     * <p/>
     * /C:/workspace/project/WebContent/WEB-INF/classes/
     */
    public static String getClassesPath() {
        return getClassesPath(PathTool.class);
    }

    /**
     * @param clazz clazz
     * @return classes路径
     * <p/>
     * 路径返回形式：
     * <p/>
     * /C:/workspace/project/WebContent/WEB-INF/classes/
     */
    public static String getClassesPath(Class clazz) {
        // If "classes" occurs in the location after its first character, the path is returned as
        // is, e.g. /C:/app/WEB-INF/classes/. Otherwise, as for /lib/app.jar, a slash is appended
        // and the result normalized. url.getPath() keeps percent-escapes such as %20.
        URL url = clazz.getProtectionDomain().getCodeSource().getLocation();
        String path = url.toString();
        int index = path.indexOf("classes");
        if (index > 0) { // classes目录路径
            return url.getPath();
        } else { // jar包路径
            return FilenameTool.normalize(url.getPath() + "/");
        }
    }

    public static String getWebInfPath() {
        String path = getClassesPath();
        path += "../";
        return FilenameTool.normalize(path);
    }

    public static String getWebRootPath() {
        String path = getWebInfPath();
        path += "../";
        return FilenameTool.normalize(path);
    }
}
