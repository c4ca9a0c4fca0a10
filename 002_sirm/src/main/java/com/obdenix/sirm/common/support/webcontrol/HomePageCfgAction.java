/*
 * Passes home-page module calls (load layout, save, restore defaults) to the IWebmoduleAware bean
 * that SpringFactory returns by type, looked up again on every call. When the lookup yields null,
 * each method logs a warning; loading then falls back to a config built from a stored layout item,
 * while saving and restoring do nothing.
 */
package com.obdenix.sirm.common.support.webcontrol;

import com.obdenix.base.enumsupport.EnumItemContext;
import com.obdenix.sirm.common.spring.SpringFactory;
import com.obdenix.spirit.web.webmodule.IWebmoduleAware;
import com.obdenix.spirit.web.webmodule.WebmoduleConfig;
import com.obdenix.spirit.web.webmodule.WebmoduleLayout;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 主页控件配置处理类.
 */
public class HomePageCfgAction implements IWebmoduleAware {
	
	private static final Logger LOGGER = Logger.getLogger(HomePageCfgAction.class);
	/**
	 * 初始化Webmodule
	 */
	@Override
	public WebmoduleConfig initWebmodule(HttpServletRequest request) {
		IWebmoduleAware wa = (IWebmoduleAware) SpringFactory.getBean(IWebmoduleAware.class);
		if(wa == null){
			LOGGER.warn("IWebmoduleAware is not defined in spring");
			// The fallback layout is the WebmoduleLayout enum item stored under code 2; the
			// request is not consulted on this path.
			WebmoduleLayout webmoduleLayout = (WebmoduleLayout) EnumItemContext.getInstance().getEnumItem("com.obdenix.spirit.web.webmodule.WebmoduleLayout", 2);
			return new WebmoduleConfig(webmoduleLayout);
		}else{
			return wa.initWebmodule(request);
		}
	}
	/**
	 * 保存webmodule
	 */
	@Override
	public void saveWebmodule(Map dataMap, Map<String, String>[] modules, Integer layoutType, Integer pageNo,
			HttpServletRequest request) {
		IWebmoduleAware wa = (IWebmoduleAware) SpringFactory.getBean(IWebmoduleAware.class);
		if(wa == null){
			LOGGER.warn("IWebmoduleAware is not defined in spring");
		}else{
			 // All arguments, including the raw dataMap, reach the delegate unchanged.
			 wa.saveWebmodule(dataMap, modules, layoutType, pageNo, request);
		}
	}
	/**
	 * 恢复模块到初期设定
	 */
	@Override
	public void recoverWebmodule(HttpServletRequest request) {
		IWebmoduleAware wa = (IWebmoduleAware) SpringFactory.getBean(IWebmoduleAware.class);
		if(wa == null){
			LOGGER.warn("IWebmoduleAware is not defined in spring");
		}else{
			wa.recoverWebmodule(request);
		}
	}
	
}
