/*
 * Concrete, otherwise empty subclass of AbstractBaseVo for value objects that need no extra
 * fields.
 */
package org.cynevel.model.common;

import org.cynevel.commons.init.context.AbstractBaseVo;

/**
 * 通用VO
 */
public class BaseVo extends AbstractBaseVo {

    private static final long serialVersionUID = 1L;
}
