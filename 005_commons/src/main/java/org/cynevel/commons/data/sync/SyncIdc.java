/*
 * Method annotation kept at runtime, so reflection can read which SyncIdcType a method carries.
 */
package org.cynevel.commons.data.sync;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)

public @interface SyncIdc {

	/**
	 * Has no default, so every use must set it.
	 */
	SyncIdcType type();

}
