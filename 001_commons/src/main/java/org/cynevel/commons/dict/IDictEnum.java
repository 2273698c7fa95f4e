/*
 * Supplies the module and type that form dictionary cache and translation keys.
 */
package org.cynevel.commons.dict;

import org.cynevel.commons.support.IModule;

public interface IDictEnum {
    IModule getModule();

    String getType();
}
