/*
 * Reads and saves a user's page size per table by delegating to the ISpiritUserConfigAware bean
 * that SpringFactory returns on each call, logging a warning when there is none.
 */
package com.obdenix.sirm.common.support.webcontrol;

import com.obdenix.sirm.common.spring.SpringFactory;
import com.obdenix.spirit.webcontrol.userconfig.ISpiritUserConfigAware;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 用户通用界面配置处理类.
 *
 */
public class UserUIConfigAction implements ISpiritUserConfigAware{
	
	private static final Logger LOGGER = Logger.getLogger(UserUIConfigAction.class);

	/**
	 * 读取分页记录数
	 */
	@Override
	public Integer loadPageSize(String tableId, String className,
			HttpServletRequest request) {
		ISpiritUserConfigAware uca = (ISpiritUserConfigAware) SpringFactory.getBean(ISpiritUserConfigAware.class);
		if(uca == null){
			LOGGER.warn("ISpiritUserConfigAware is not defined in spring");
			// With no delegate every table gets 15 rows, whatever tableId or className.
			return 15;
		}else{
			return uca.loadPageSize(tableId, className, request);
		}
	}

	/**
	 * 保存分页记录数
	 */
	@Override
	public void savePageSize(String tableId, String className,
			Integer pageSize, HttpServletRequest request) {
		ISpiritUserConfigAware uca = (ISpiritUserConfigAware) SpringFactory.getBean(ISpiritUserConfigAware.class);
		if(uca != null){
			uca.savePageSize(tableId, className, pageSize, request);
		}else{
			// The size is then not stored, so a later load that also finds no delegate returns 15
			// again.
			LOGGER.warn("ISpiritUserConfigAware is not defined in spring");
		}
	}
}
