/*
 * Declares send-queue persistence and lookup. This covers bulk status updates of queues and queue
 * details by id arrays, counting a queue's details by status, saving queues and details, and
 * loading contacts, templates, macros, frozen addresses and contact industries. It also has
 * helpers that copy a file and list files or folders under a path. Unlike the other service
 * interfaces here, it does not extend Serializable.
 */
package com.obdenix.sirm.crm.sendcenter.service;

import com.obdenix.sirm.crm.sendcenter.dto.ContactHandIndustry;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueue;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueueDetail;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendTemplate;
import com.obdenix.sirm.crm.sendcenter.dto.ProductTypeMacro;
import com.obdenix.sirm.crm.sendcenter.dto.SendContact;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface ISendQueueService {

	void updateQueueStatus(Integer[] queueIds, int status);

	void updateQueueDetailStatus(Integer[] detailIds, int status);

	void updateSendQueueStatus(Integer[] queueIds, int oldStatus);

	int updateSendCenterSetting(String key, String value);

	List<ProductSendQueue> findQueuesByStatus(Integer[] status);

	List<ProductSendQueueDetail> findQueueDetailsByStatus(Integer[] status);

	/**
	 * These two counts differ only in whether details whose status is in the array are included or
	 * excluded.
	 */
	int getSizeOfSendQueueDetailsByStatus(final int queueId, final int[] status);

	int getSizeOfSendQueueDetailsByNotStatus(final int queueId, final int[] status);

	List<ProductSendTemplate> findAllProductSendTemplate();

	void saveProductSendQueue(ProductSendQueue queue);

	void saveProductSendQueueDetail(ProductSendQueueDetail detail);

	Collection<SendContact> findSubscribeSendContacts(int productId, Date today);

	Collection<SendContact> findSendContactsByQueueId(int queueId);

	List<String> findAllFreezeMails();

	List<ContactHandIndustry> findAllContactHandIndustrys();

	List<ProductTypeMacro> findMacrosByTypeId(int productTypeId);

	List<ProductSendQueueDetail> findQueueDetailsByQueueId(int queueId);

	/**
	 * This overload narrows the details of a queue to one send type.
	 */
	List<ProductSendQueueDetail> findQueueDetailsByQueueId(int queueId, int sendType);

	boolean checkExistSendDetail(int docId, int companyId);

	void copyFile(String oldPath, String newPath);
    List<String> getFileList(String filePath);
    List<String> getFolderList(String filePath);

}
