/*
 * Contract for a module that identifies itself by a code string.
 */
package org.cynevel.commons.support;

/**
 * 模块
 */
public interface IModule {

    String getCode();
}
