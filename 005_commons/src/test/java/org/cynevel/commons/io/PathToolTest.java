package org.cynevel.commons.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.io.FilenameUtils;
import org.junit.Test;

public class PathToolTest {

    @Test
    public void findsTheClassesFolderOrTheJarOfAClass() {
        String classes = PathTool.getClassesPath();
        assertTrue(classes, classes.endsWith("/classes/"));
        assertEquals(classes, PathTool.getWebRootPath());

        String jar = PathTool.getClassesPath(FilenameUtils.class);
        assertTrue(jar, jar.endsWith(".jar/"));
    }
}
