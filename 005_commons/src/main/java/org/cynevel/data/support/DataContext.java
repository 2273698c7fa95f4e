/*
 * Keeps the DataSource chosen for the current thread in a ThreadLocal; the value stays until it is
 * replaced or cleared with setDataSource(null).
 */
package org.cynevel.data.support;

import javax.sql.DataSource;

/**
 * 当前线程的数据源
 */
public class DataContext {

    private static final ThreadLocal<DataSource> DATA_SOURCE = new ThreadLocal<DataSource>();

    private DataContext() {
    }

    public static DataSource getDataSource() {
        // Returns null when nothing has been set on this thread.
        return DATA_SOURCE.get();
    }

    public static void setDataSource(DataSource dataSource) {
        DATA_SOURCE.set(dataSource);
    }
}
