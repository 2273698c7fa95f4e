package org.cynevel.commons.param;

import org.cynevel.commons.dict.IDictEnum;

/**
 * 静态参数定义接口
 *
 */
public interface IParamEnum extends IDictEnum {

	/**
	 * 代码
	 *
	 * @return
	 */
	public String getCode();

}
