/*
 * Returns an external meeting's summary for the numeric id in the request map, fetching the
 * service bean from Spring on every call.
 */
package com.obdenix.sirm.web.information.dwr;

import com.obdenix.sirm.busin.information.service.IOutmeetingService;
import com.obdenix.sirm.common.spring.SpringFactory;
import com.obdenix.sirm.common.utils.StringUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <ul>
 * <li>Title: 信息中心</li>
 * <li>Description: 外部会议简介提示</li>
 * </ul>
 * @see com.obdenix.sirm.busin.information.service.IOutmeetingService
 */
public class OutMettingDwr {
	
	/**
	 * 查询摘要
	 */
	public String getSummary(Map<String,String> param ,HttpServletRequest request) {

		// Blank ids return an empty string without any lookup; a non-numeric id throws
		// NumberFormatException.
		if (StringUtil.isStrTrimEmpty(param.get("id"))) {
			return "";
		}
		
		IOutmeetingService service = (IOutmeetingService) SpringFactory.getBean(IOutmeetingService.class);
		return service.getSummary(Integer.parseInt(param.get("id")));
	}

}
