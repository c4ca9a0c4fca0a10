/*
 * Declares the CRM data access the send center uses. It covers generic entity lookup and saving,
 * send-queue and queue-detail queries, send configuration and subscription lookups, contact,
 * team-member and industry lookups, and mail records such as return mail, frozen addresses and
 * send servers. It extends Serializable, as the other meta-db services here do.
 */
package com.obdenix.sirm.crm.sendcenter.service;

import com.obdenix.base.metadb.IMetaObjectImpl;
import com.obdenix.sirm.busin.crm.entity.IContact;
import com.obdenix.sirm.busin.crm.entity.IContactHandIndustry;
import com.obdenix.sirm.busin.crm.entity.ICustomerTeamMember;
import com.obdenix.sirm.busin.crm.entity.IFreezeMail;
import com.obdenix.sirm.busin.crm.entity.IProductSendQueue;
import com.obdenix.sirm.busin.crm.entity.IProductSubscribe;
import com.obdenix.sirm.busin.crm.entity.IProductTypeMacro;
import com.obdenix.sirm.busin.crm.entity.IReturnMail;
import com.obdenix.sirm.busin.crm.entity.ISendQueueDetail;
import com.obdenix.sirm.busin.crm.entity.ISendServer;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ICrmService extends Serializable {

	public static final String REPORT_ENTITY_NAME = "REPORT";

	/**
	 * T is inferred at the call site and there is no Class argument, so a mismatch between
	 * entityName and the caller's target type surfaces as a ClassCastException in the caller.
	 */
	public <T> T getEntityByTypeAndId(String entityName, int id);

	public int getReportProductId();

	public List<IProductSendQueue> findSendQueue(int status, int startNum,
			int limit);

	/**
	 * Two overloads: one also filters by a field name, an operator string and a value; the other
	 * uses only the start time and type.
	 */
	public List findSendConfig(String name, String opt, Object value,
			Date timeRangeStart,Integer type);

	public List findSendConfig(Date startTime,Integer type);

	public List findSendConfigDetails(int configId, String contactType);

	public List<IProductSubscribe> findProductSubscribeBySendConfig(
			int configId,Date timeRangeStart,Integer type);

	public void saveEntity(IMetaObjectImpl metaObject);

	public IProductTypeMacro getMacroByTypeIdAndName(int productTypeId,
			String macroName);
	
	public List<IContact> findContactByCustomerId(int customerId);
	
	public List<ICustomerTeamMember> findTeamMemberByTeamId(int teamId);
	
	public List<ICustomerTeamMember> findActiveMemberByTeamId(int teamId);
	
	public List<IContactHandIndustry> findContactHandIndustry(int contactId);
	
	public List<IProductSendQueue> findQueueByStatus(int[] status);
	
	public List<ISendQueueDetail> findQueueDetailByQueueId(int queueId);
	
	public ISendQueueDetail getDetailByQueueIdAndCid(int queueId,int contactId);
	
	public List<Map<String,Object>> getInfoByContactId(int contactId);
	
	public int updateQueueDoingStatus(int id, int fromStatus, int newStatus);
	
	public List<ISendServer> findCheckMailFailSendServer();
	
	public IReturnMail getReturnMailByUidAndServer(String uid, String serverCode);
	
	/**
	 * 根据邮箱和RULE_TYPE查询对象
	 */
	public List<IFreezeMail> findFreezeMail(String email, Integer ruleType);
	
	/**
	 * 根据邮箱查询联系人
	 */
	public List<IContact> findContactByEmail(String address);

}
