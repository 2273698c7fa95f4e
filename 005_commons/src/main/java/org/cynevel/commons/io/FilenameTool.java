/*
 * Normalizes file names through Commons IO FilenameUtils, which resolves "." and ".." segments.
 */
package org.cynevel.commons.io;

import org.apache.commons.io.FilenameUtils;

public class FilenameTool {

    private FilenameTool() {
    }

    public static String normalize(String filename) {
        return FilenameUtils.normalize(filename);
    }
}
