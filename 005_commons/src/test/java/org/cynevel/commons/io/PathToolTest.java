/*
 * Checks that PathTool finds this module's classes folder, derives the WEB-INF and web root paths
 * from it, and gives the jar path for a class loaded from a jar.
 */
package org.cynevel.commons.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.junit.Test;

public class PathToolTest {

    @Test
    public void findsTheClassesFolderOrTheJarOfAClass() {
        String classes = PathTool.getClassesPath();
        assertTrue(classes, classes.endsWith("/classes/"));
        // Strips the trailing "classes/" so the expected WEB-INF path keeps its own trailing
        // slash.
        String webInf = classes.substring(0, classes.length() - "classes/".length());
        assertEquals(webInf, PathTool.getWebInfPath());
        assertEquals(new File(webInf).getParent() + "/", PathTool.getWebRootPath());

        String jar = PathTool.getClassesPath(FilenameUtils.class);
        assertTrue(jar, jar.endsWith(".jar/"));
    }
}
