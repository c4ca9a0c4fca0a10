/*
 * Declares document lookups for sending: documents due at a weekday and time, details, attachments
 * and send checks by id.
 */
package com.obdenix.sirm.crm.sendcenter.service;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IDocService extends Serializable {

	public List findSendDoc(int weekday, int time, Map<String, Object> configItem);

	public Map findDocDetail(int sendDocId);

	public List findAttachInfoByDocId(int docId);

	public int checkDocCanSend(int docId);

	public int checkDocCanManSend(int docId);

}
