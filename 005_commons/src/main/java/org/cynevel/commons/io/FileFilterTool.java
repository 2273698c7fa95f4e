/*
 * A static facade over Apache Commons IO FileFilterUtils. Every method forwards its arguments
 * unchanged and returns the library's result, so behaviour, including argument checks, is the
 * library's. Filters are built by the factory methods (name, prefix, suffix, age, size, magic
 * number, type), combined with and, or, notFileFilter and the make* decorators, then applied with
 * filter, filterList or filterSet. The only translation done here turns the project's
 * CaseSensitivity into an IOCase through CaseSensitivity.adaptApacheIoCase, for the case-aware
 * overloads.
 */
package org.cynevel.commons.io;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.cynevel.commons.enums.CaseSensitivity;

/**
 * 文件过滤器集合工具
 * 仅是对 org.apache.commons.io.filefilter.FileFilterUtils 封装
 */
public class FileFilterTool {
    /**
     * Private constructor: the class holds only static methods and is never instantiated.
     */
    private FileFilterTool() {}

    public static File[] filter(IOFileFilter filter, File... files) {
        // Runs each file through the filter and returns the accepted ones in input order; the
        // library rejects a null filter or a null element with IllegalArgumentException.
        return FileFilterUtils.filter(filter, files);
    }

    public static File[] filter(IOFileFilter filter, Iterable<File> files) {
        return FileFilterUtils.filter(filter, files);
    }

    public static List<File> filterList(IOFileFilter filter, Iterable<File> files) {
        // Same selection as filter, returned as a list that keeps input order and any duplicate
        // entries.
        return FileFilterUtils.filterList(filter, files);
    }

    public static List<File> filterList(IOFileFilter filter, File... files) {
        return FileFilterUtils.filterList(filter, files);
    }

    public static Set<File> filterSet(IOFileFilter filter, File... files) {
        // Same selection collected into a set, so a repeated File appears once and input order is
        // not kept.
        return FileFilterUtils.filterSet(filter, files);
    }

    public static Set<File> filterSet(IOFileFilter filter, Iterable<File> files) {
        return FileFilterUtils.filterSet(filter, files);
    }

    public static IOFileFilter prefixFileFilter(String prefix) {
        // Matches the start of File.getName(), not of the full path, and is case-sensitive: prefix
        // "log" accepts log1.txt but not Log1.txt.
        return FileFilterUtils.prefixFileFilter(prefix);
    }

    public static IOFileFilter prefixFileFilter(String prefix, CaseSensitivity caseSensitivity) {
        // The conversion happens before delegating, so callers never handle Apache's IOCase type
        // themselves.
        IOCase ioCase = CaseSensitivity.adaptApacheIoCase(caseSensitivity);
        return FileFilterUtils.prefixFileFilter(prefix, ioCase);
    }

    public static IOFileFilter suffixFileFilter(String suffix) {
        return FileFilterUtils.suffixFileFilter(suffix);
    }

    public static IOFileFilter suffixFileFilter(String suffix, CaseSensitivity caseSensitivity) {
        IOCase ioCase = CaseSensitivity.adaptApacheIoCase(caseSensitivity);
        return FileFilterUtils.suffixFileFilter(suffix, ioCase);
    }

    /**
     * Returns a filter that accepts files with a given name
     *
     * @param name The file name
     * @return A name file filter
     */
    public static IOFileFilter nameFileFilter(String name) {
        // Accepts only an exact, case-sensitive match on the file's own name, with no wildcards.
        return FileFilterUtils.nameFileFilter(name);
    }

    /**
     * Returns a filter that accepts files with a given name
     *
     * @param name The file name
     * @param caseSensitivity how to handle case sensitivity
     * @return A name file filter
     */
    public static IOFileFilter nameFileFilter(String name, CaseSensitivity caseSensitivity) {
        IOCase ioCase = CaseSensitivity.adaptApacheIoCase(caseSensitivity);
        return FileFilterUtils.nameFileFilter(name, ioCase);
    }

    public static IOFileFilter directoryFileFilter() {
        return FileFilterUtils.directoryFileFilter();
    }

    public static IOFileFilter fileFileFilter() {
        return FileFilterUtils.fileFileFilter();
    }

    public static IOFileFilter and(IOFileFilter... filters) {
        // Arguments pass through FileFilterUtils.toList, which throws IllegalArgumentException for
        // a null array or a null element; or does the same.
        return FileFilterUtils.and(filters);
    }

    public static IOFileFilter or(IOFileFilter... filters) {
        return FileFilterUtils.or(filters);
    }

    public static List<IOFileFilter> toList(IOFileFilter... filters) {
        return FileFilterUtils.toList(filters);
    }

    public static IOFileFilter notFileFilter(IOFileFilter filter) {
        return FileFilterUtils.notFileFilter(filter);
    }

    public static IOFileFilter trueFileFilter() {
        return FileFilterUtils.trueFileFilter();
    }

    public static IOFileFilter falseFileFilter() {
        return FileFilterUtils.falseFileFilter();
    }

    public static IOFileFilter asFileFilter(FileFilter filter) {
        return FileFilterUtils.asFileFilter(filter);
    }

    public static IOFileFilter asFileFilter(FilenameFilter filter) {
        return FileFilterUtils.asFileFilter(filter);
    }

    public static IOFileFilter ageFileFilter(long cutoff) {
        // The cutoff is in epoch milliseconds; by default files modified on or before it are
        // accepted, and acceptOlder=false switches to strictly newer files.
        return FileFilterUtils.ageFileFilter(cutoff);
    }

    public static IOFileFilter ageFileFilter(long cutoff, boolean acceptOlder) {
        return FileFilterUtils.ageFileFilter(cutoff, acceptOlder);
    }

    public static IOFileFilter ageFileFilter(Date cutoffDate) {
        return FileFilterUtils.ageFileFilter(cutoffDate);
    }

    public static IOFileFilter ageFileFilter(Date cutoffDate, boolean acceptOlder) {
        return FileFilterUtils.ageFileFilter(cutoffDate, acceptOlder);
    }

    public static IOFileFilter ageFileFilter(File cutoffReference) {
        return FileFilterUtils.ageFileFilter(cutoffReference);
    }

    public static IOFileFilter ageFileFilter(File cutoffReference, boolean acceptOlder) {
        return FileFilterUtils.ageFileFilter(cutoffReference, acceptOlder);
    }

    public static IOFileFilter sizeFileFilter(long threshold) {
        // Accepts files at least threshold bytes long, and acceptLarger=false switches to strictly
        // smaller ones: threshold 1024 accepts a 1024-byte file and rejects a 1023-byte one.
        return FileFilterUtils.sizeFileFilter(threshold);
    }

    public static IOFileFilter sizeFileFilter(long threshold, boolean acceptLarger) {
        return FileFilterUtils.sizeFileFilter(threshold, acceptLarger);
    }

    public static IOFileFilter sizeRangeFileFilter(long minSizeInclusive, long maxSizeInclusive) {
        // Both bounds are inclusive, so a 10..20 range accepts files of exactly 10 and exactly 20
        // bytes.
        return FileFilterUtils.sizeRangeFileFilter(minSizeInclusive, maxSizeInclusive);
    }

    public static IOFileFilter magicNumberFileFilter(String magicNumber) {
        // Compares the file's bytes, starting at offset 0 unless an offset is given, with the
        // magic number; directories are never accepted.
        return FileFilterUtils.magicNumberFileFilter(magicNumber);
    }

    public static IOFileFilter magicNumberFileFilter(String magicNumber, long offset) {
        return FileFilterUtils.magicNumberFileFilter(magicNumber, offset);
    }

    public static IOFileFilter magicNumberFileFilter(byte[] magicNumber) {
        return FileFilterUtils.magicNumberFileFilter(magicNumber);
    }

    public static IOFileFilter magicNumberFileFilter(byte[] magicNumber, long offset) {
        return FileFilterUtils.magicNumberFileFilter(magicNumber, offset);
    }

    public static IOFileFilter makeCVSAware(IOFileFilter filter) {
        // Wraps the filter so that directories named CVS are rejected; makeSVNAware does the same
        // for .svn directories.
        return FileFilterUtils.makeCVSAware(filter);
    }

    public static IOFileFilter makeSVNAware(IOFileFilter filter) {
        return FileFilterUtils.makeSVNAware(filter);
    }

    public static IOFileFilter makeDirectoryOnly(IOFileFilter filter) {
        // Joins the filter with the directory filter, so only directories that also pass it are
        // accepted; makeFileOnly does the same for regular files.
        return FileFilterUtils.makeDirectoryOnly(filter);
    }

    public static IOFileFilter makeFileOnly(IOFileFilter filter) {
        return FileFilterUtils.makeFileOnly(filter);
    }

}
