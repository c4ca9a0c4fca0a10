/*
 * Caches product send configs and each queue's send contacts for one processing pass, loading each
 * cache on first request. Loads run in double-checked blocks on a static lock that every instance
 * shares, so only one load runs at a time across all contexts. Callers look entries up by id, then
 * call destroy to empty both caches.
 */
package com.obdenix.sirm.crm.sendcenter.support.sendqueue;

import com.obdenix.sirm.common.utils.ObjectUtils;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendConfig;
import com.obdenix.sirm.crm.sendcenter.dto.SendContact;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.util.SendCenterUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendQueueContext {
	/**
	 * Static, so loads from separate contexts also wait on each other.
	 */
	private static final Object lock = new Object();
	
	private Map<Integer, ProductSendConfig> productSendConfigMap = null;
	private Map<Integer, Map<Integer, SendContact>> sendcontactMap = new HashMap<Integer, Map<Integer, SendContact>>();
	
	public void destroy() {
		clearMap(productSendConfigMap);
		sendcontactMap.clear();
	}
	
	private void clearMap(Map map) {
		if(map != null) {
			map.clear();
			map = null;
		}
	}
	
	public ProductSendConfig getProductSendConfigById(int id) {
		loadProductSendConfigs();
		return productSendConfigMap.get(id);
	}
	
	private void loadProductSendConfigs() {
		if(productSendConfigMap == null) {
			synchronized (lock) {
				if(productSendConfigMap == null) {
					List<ProductSendConfig>  configs = SendCenterUtil.findAllProductSendConfigs(null);
					// Filled once per context; getProductSendConfigById then reads this map by id.
					productSendConfigMap = ObjectUtils.toMap("id",configs );
				}
			}
		}
	}
	public SendContact getSendContactById(int contactId, int queueId) {
		// The queue id is stored as a key even when its lookup yields nothing, so each queue is
		// fetched at most once per context.
		if(! sendcontactMap.containsKey(queueId)) {
			synchronized (lock) {
				if(! sendcontactMap.containsKey(queueId)) {
					Collection<SendContact> contacts = SendCenterServiceFactory.getSendQueueService().findSendContactsByQueueId(queueId);
					sendcontactMap.put(queueId, ObjectUtils.toMap("id", new ArrayList<SendContact>(contacts)));
				}
			}
		}
		Map<Integer, SendContact> result = sendcontactMap.get(queueId);
		// Null when the queue has no contact map or the contact id is not among its contacts.
		return result != null ? result.get(contactId) : null;
	}
}
