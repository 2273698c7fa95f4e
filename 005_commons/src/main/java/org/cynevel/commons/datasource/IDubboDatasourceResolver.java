/*
 * Maps a service class name, method name and argument VO to the DataSource that the call should
 * use.
 */
package org.cynevel.commons.datasource;

import javax.sql.DataSource;

import org.cynevel.commons.init.context.AbstractBaseVo;

/**
 * 按服务类、方法与参数VO确定数据源, 由业务系统实现(bean: dubboDatasourceResolver)
 */
public interface IDubboDatasourceResolver {

    DataSource determineDatasource(String className, String method, AbstractBaseVo vo);
}
