/*
 * Holds shared string constants for parameter types, currently only the switch type.
 */
package org.cynevel.commons.param;

public interface ParamTypeConts {

	String SWITCH = "switch";

}
