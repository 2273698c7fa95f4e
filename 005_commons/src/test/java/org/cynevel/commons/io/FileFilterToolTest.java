/*
 * Checks FileFilterTool's filters against three files and one folder in a temporary directory. The
 * filters cover name prefix, suffix, exact name, file-only and directory-only matching, and the
 * and combinator. The array, set and list forms of filter are exercised, with case sensitivity
 * chosen through CaseSensitivity.
 */
package org.cynevel.commons.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.cynevel.commons.enums.CaseSensitivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileFilterToolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void filtersByNameWithCaseSensitivity() throws Exception {
        File upper = folder.newFile("Log1.txt");
        File lower = folder.newFile("log2.txt");
        File csv = folder.newFile("log3.csv");
        File dir = folder.newFolder("logs");
        File[] files = {upper, lower, csv, dir};

        // The one-argument prefix filter is case-sensitive here, so "Log1.txt" is dropped while
        // the "logs" folder matches, and the array keeps the input order.
        assertArrayEquals(new File[]{lower, csv, dir}, FileFilterTool.filter(FileFilterTool.prefixFileFilter("log"), files));
        assertEquals(new HashSet<>(Arrays.asList(upper, lower, csv, dir)),
                FileFilterTool.filterSet(FileFilterTool.prefixFileFilter("LOG", CaseSensitivity.INSENSITIVE), files));
        // and() requires both filters: the folder fails the file-only check, and log3.csv fails
        // the .TXT suffix.
        assertEquals(Arrays.asList(upper, lower), FileFilterTool.filterList(
                FileFilterTool.and(FileFilterTool.fileFileFilter(), FileFilterTool.suffixFileFilter(".TXT", CaseSensitivity.INSENSITIVE)), files));
        assertEquals(Arrays.asList(dir), FileFilterTool.filterList(FileFilterTool.directoryFileFilter(), Arrays.asList(files)));
        // Exact-name matching: "log1.txt" misses "Log1.txt" when case-sensitive and matches it
        // when case-insensitive.
        assertEquals(0, FileFilterTool.filter(FileFilterTool.nameFileFilter("log1.txt", CaseSensitivity.SENSITIVE), files).length);
        assertEquals(1, FileFilterTool.filter(FileFilterTool.nameFileFilter("log1.txt", CaseSensitivity.INSENSITIVE), files).length);
    }
}
