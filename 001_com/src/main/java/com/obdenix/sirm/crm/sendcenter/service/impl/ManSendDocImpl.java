/*
 * Queues a document for manual sending and re-marks existing queue records for resending. Each
 * queue is found by config id, the document product type and the document id, and holds one detail
 * record per contact. Recipients come in as contact ids, customer ids (expanded to their contacts)
 * and team ids, whose members are either contacts (type 2) or customers (type 1). checkDocCanSend
 * filters candidate document ids, and checkSendRepeat writes a "repeatlist" of contacts already
 * queued into its params map, which manDocSend reads to skip those contacts. queueSendRepeat and
 * updateAddressRepeat change detail and queue statuses on records that already exist.
 */
package com.obdenix.sirm.crm.sendcenter.service.impl;

import com.obdenix.base.metadb.support.AbstractMetaDBContextSupport;
import com.obdenix.sirm.busin.crm.entity.IContact;
import com.obdenix.sirm.busin.crm.entity.ICustomerTeamMember;
import com.obdenix.sirm.busin.crm.entity.IProductSendConfig;
import com.obdenix.sirm.busin.crm.entity.IProductSendQueue;
import com.obdenix.sirm.busin.crm.entity.IProductSendTemplate;
import com.obdenix.sirm.busin.crm.entity.ISendConfig;
import com.obdenix.sirm.busin.crm.entity.ISendQueueDetail;
import com.obdenix.sirm.busin.crm.entity.ProductSendQueueImpl;
import com.obdenix.sirm.busin.crm.entity.SendQueueDetailImpl;
import com.obdenix.sirm.crm.sendcenter.service.ICrmService;
import com.obdenix.sirm.crm.sendcenter.service.IDocService;
import com.obdenix.sirm.crm.sendcenter.service.IManSendDoc;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.util.ParamUtils;
import com.obdenix.sirm.crm.sendcenter.util.SendTemplateAnalysisHelper;
import com.obdenix.spirit.logger.LoggerFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 手工发送报告发送服务类
 */
public class ManSendDocImpl extends AbstractMetaDBContextSupport implements IManSendDoc {
    /**
     * Every failure caught in this class is logged at info level through this logger, except in
     * queueSendRepeat, which only counts failures.
     */
    private static final Log logger = LoggerFactory.getLogger(ManSendDocImpl.class);

    /**
     * Parses a comma-separated id string and returns only the ids the document service accepts for
     * manual sending, in input order. Ids that fail to parse or whose check throws are logged and
     * dropped rather than failing the whole call.
     */
    @Override
    public Integer[] checkDocCanSend(final String ids) {
        if (StringUtils.isNotEmpty(ids)) {
            // String.split drops trailing empty tokens, and empty tokens in the middle, as in
            // "1,,3", are skipped by the check below.
            final String[] idStrList = ids.split("\\,");
            final IDocService docService = SendCenterServiceFactory.getDocService();
            List<Integer> idList = new ArrayList<Integer>();
            for (String idStr : idStrList) {
                if (StringUtils.isNotEmpty(idStr)) {
                    try {
                        // Integer.valueOf does not trim, so a token such as " 5" throws
                        // NumberFormatException and is dropped through the catch below.
                        int docId = Integer.valueOf(idStr);
                        // An id is kept only when the service echoes it back: for id 12 the call
                        // must return exactly 12, and any other result drops it.
                        if (docService.checkDocCanManSend(docId) == docId) {
                            idList.add(docId);
                        }

                    } catch (Exception ex) {
                        logger.info("检查报告的可发送性发生错误,DOCID:" + idStr, ex);
                    }
                }
            }
            // Duplicate ids in the input each pass the check and appear more than once in the
            // array.
            return idList.toArray(new Integer[0]);
        }
        // A null or empty input gives an empty array, never null.
        return new Integer[0];
    }

    /**
     * Reports which recipients already have a detail record on the document's existing send queue.
     * Returns a fresh map holding only success=false when config or doc id is missing or not
     * positive, or when an exception occurs before either branch assigns the result. Otherwise it
     * returns the caller's own params map with "repeatlist" and success=true added, so that map
     * can be passed straight to manDocSend.
     */
    @Override
    public Map checkSendRepeat(final Map params) {
        Map result = new HashMap();
        // Stays false unless both ids pass the guard below and no exception occurs.
        result.put("success", false);
        try {
            // Values of the wrong type throw ClassCastException, which the catch at the end turns
            // into a success=false result.
            Integer docId = (Integer) params.get("docid");
            Integer configId = (Integer) params.get("configid");
            List contactList = (List) params.get("contactlist");
            List customerList = (List) params.get("customerlist");
            List teamList = (List) params.get("teamlist");
            if (configId != null && configId > 0 && docId != null && docId > 0) {
                final ICrmService crmService = SendCenterServiceFactory.getCrmService();
                // The product type id comes from ParamUtils, so only queues for document sending
                // with this config and doc id are matched.
                List<IProductSendQueue> queues = crmService.findSendQueue(configId,
                        ParamUtils.getDocSendProductId(), docId);
                List<Integer> repeatList = new ArrayList<Integer>();
                Map<Integer, Integer> contactCheck = new HashMap<Integer, Integer>();
                if(queues.size()==0){
                    //尚无发送队列，不存在重复的联系人

                    result = params;
                    result.put("repeatlist", repeatList);
                }else{
                    // Only the first matching queue is consulted; any further queues for the same
                    // config and doc are ignored.
                    IProductSendQueue queue = queues.get(0);
                    if (contactList != null) {
                        // contactCheck maps each contact id to 1 when a detail for this queue
                        // exists and 0 otherwise; ids already in the map are skipped, so each
                        // contact is looked up once however many lists name it.
                        for (Integer contactId : (List<Integer>) contactList) {
                            if (contactCheck.containsKey(contactId)) {
                                continue;
                            }
                            ISendQueueDetail detail = crmService
                                    .getDetailByQueueIdAndCid(queue.getId(), contactId);
                            if (detail == null) {
                                contactCheck.put(contactId, 0);
                            } else {
                                contactCheck.put(contactId, 1);
                            }
                        }
                    }
                    if (customerList != null) {
                        for (Integer customerId : (List<Integer>) customerList) {
                            // A customer id is expanded to all its contacts, each checked against
                            // the queue like a direct contact id.
                            List<IContact> contacts = crmService.findContactByCustomerId(customerId);
                            for (IContact contact : contacts) {
                                if (contactCheck.containsKey(contact.getId())) {
                                    continue;
                                }
                                ISendQueueDetail detail = crmService.getDetailByQueueIdAndCid(
                                        queue.getId(), contact.getId());
                                if (detail == null) {
                                    contactCheck.put(contact.getId(), 0);
                                } else {
                                    contactCheck.put(contact.getId(), 1);
                                }
                            }
                        }
                    }
                    if (teamList != null) {
                        for (Integer teamId : (List<Integer>) teamList) {
                            List<ICustomerTeamMember> members = crmService
                                    .findTeamMemberByTeamId(teamId);
                            for (ICustomerTeamMember member : members) {
                                // Type 2 members carry a contact id and type 1 members carry a
                                // customer id, which is expanded as above; members of any other
                                // type are ignored.
                                if (member.getMemberType().intValue() == 2) {
                                    // The empty branch skips an already checked contact, like the
                                    // continue statements in the other loops.
                                    if (contactCheck.containsKey(member.getMemberId())) {
                                    } else {
                                        ISendQueueDetail detail = crmService.getDetailByQueueIdAndCid(
                                                queue.getId(), member.getMemberId());
                                        if (detail == null) {
                                            contactCheck.put(member.getMemberId(), 0);
                                        } else {
                                            contactCheck.put(member.getMemberId(), 1);
                                        }
                                    }
                                } else if (member.getMemberType().intValue() == 1) {
                                    List<IContact> contacts = crmService
                                            .findContactByCustomerId(member.getMemberId());
                                    for (IContact contact : contacts) {
                                        if (contactCheck.containsKey(contact.getId())) {
                                            continue;
                                        }
                                        ISendQueueDetail detail = crmService.getDetailByQueueIdAndCid(
                                                queue.getId(), contact.getId());
                                        if (detail == null) {
                                            contactCheck.put(contact.getId(), 0);
                                        } else {
                                            contactCheck.put(contact.getId(), 1);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Example: contacts [4,5] plus customer 9 with contacts 5 and 6, where details
                    // exist for 5 and 6, give a repeatlist holding 5 and 6 once each; order
                    // follows HashMap iteration, not input order.
                    for (Integer cid : contactCheck.keySet()) {
                        if (contactCheck.get(cid).intValue() == 1) {
                            repeatList.add(cid);
                        }
                    }
                    result = params;
                    result.put("repeatlist", repeatList);
                }
                // Set in both branches, so a document with no queue yet reports success with an
                // empty repeatlist.
                result.put("success", true);
            }
        } catch (Exception ex) {
            // Catches everything, including cast errors, so callers see only success=false.
            logger.info("手工发送检查重复功能报错", ex);
        }
        return result;
    }

    /**
     * Creates or updates the send queue for a document and writes one detail record per recipient
     * who has a first email address. Success is set once the document service's send check returns
     * a positive value and no exception occurs. A failure marks the queue with status 0; a queue
     * still at status 10 when the method exits is moved to 20.
     */
    @Override
    public Map manDocSend(final Map params) {
        Map result = new HashMap();
        result.put("success", false);
        // Declared outside the try so the catch and finally blocks can reset its status.
        IProductSendQueue queue = null;
        final ICrmService crmService = SendCenterServiceFactory.getCrmService();
        try {

            Integer docId = (Integer) params.get("docid");
            Integer configId = (Integer) params.get("configid");
            List contactList = (List) params.get("contactlist");
            List customerList = (List) params.get("customerlist");
            List teamList = (List) params.get("teamlist");
            List repeatList = (List) params.get("repeatlist");
            if (configId != null && configId > 0 && docId != null && docId > 0) {
                final IDocService docService = SendCenterServiceFactory.getDocService();
                // Uses checkDocCanSend with a positive-result test, a different check from the
                // checkDocCanManSend echo test in checkDocCanSend above.
                if (docService.checkDocCanSend(docId) > 0) {
                    logger.info("报告可发送检验通过,DOCID:" + docId);
                    List<IProductSendQueue> queues = crmService.findSendQueue(configId,
                            ParamUtils.getDocSendProductId(), docId);
                    // Here every value is 1; the map only records contact ids already handled in
                    // this call, so each contact gets at most one detail change.
                    Map<Integer, Integer> contactCheck = new HashMap<Integer, Integer>();
                    // A new queue object is assigned before the branch, so queue is non-null in
                    // the catch and finally even when no config is found; the existing-queue
                    // branch replaces it.
                    queue = new ProductSendQueueImpl();
                    if(queues.size()==0){
                        //尚无发送队列，新建队列
                        IProductSendConfig pConfig = crmService.getEntityByTypeAndId("PRODUCTSENDCONFIG", configId);
                        if (pConfig != null) {
                            IProductSendTemplate template = crmService.getEntityByTypeAndId(
                                    "PRODUCTSENDTEMPLATE", pConfig.getTemplateId());
                            ISendConfig sendConfig = crmService.getEntityByTypeAndId("SENDCONFIG",
                                    pConfig.getSendConfigId());
                            if (template != null && sendConfig != null) {
                                Map docDetail = docService.findDocDetail(docId);
                                String templateTitle = template.getSubject();
                                String templateContent = template.getContent();
                                // Subject and content are rendered against the document detail
                                // loaded once above, so both use the same data.
                                String title = SendTemplateAnalysisHelper.analysisDocTemplateText(
                                        templateTitle, docId, docDetail);
                                String content = SendTemplateAnalysisHelper.analysisDocTemplateText(
                                        templateContent, docId, docDetail);
                                queue.setTitle(title);
                                queue.setContent(content);
                                // Status 10 holds while details are written and is replaced by 30
                                // at the end of this branch.
                                queue.setStatus(10);
                                queue.setConfigId(configId);
                                queue.setEnterTime(new Date());
                                queue.setProductTypeId(ParamUtils.getDocSendProductId());
                                queue.setProductId(docId);
                                queue.setNeedPdfProcess(sendConfig.getNeedPdfProcess());
                                // Delay is in minutes: a delay of 15 at 10:00 gives a send time of
                                // 10:15, while null, zero or negative delay sends at the current
                                // time.
                                Number delay = sendConfig.getDelay();
                                if (delay != null && delay.intValue() > 0) {
                                    Calendar cCal = Calendar.getInstance();
                                    cCal.add(Calendar.MINUTE, delay.intValue());
                                    queue.setSendTime(cCal.getTime());
                                } else {
                                    queue.setSendTime(new Date());
                                }
                                // Saved before any detail is built, because each detail takes
                                // queue.getId().
                                crmService.saveEntity(queue);
                                if (contactList != null) {
                                    for (Integer contactId : (List<Integer>) contactList) {
                                        if (contactCheck.containsKey(contactId)) {
                                            // 不再发送
                                            continue;
                                        }
                                        // The id is marked before the contact is loaded, so a
                                        // contact that is missing or has no email is not looked up
                                        // again through a customer or team list.
                                        contactCheck.put(contactId, 1);
                                        IContact contact = crmService.getEntityByTypeAndId("CONTACT", contactId);
                                        if (contact != null && StringUtils.isNotEmpty(contact.getEmail_1())) {
                                            ISendQueueDetail detail = new SendQueueDetailImpl();
                                            detail.setQueueId(queue.getId());
                                            // New details start at status 5 with zero tries and
                                            // use the contact's first email address.
                                            detail.setStatus(5);
                                            detail.setContactId(contactId);
                                            detail.setSendAddress(contact.getEmail_1());
                                            detail.setTryTimes(0);
                                            crmService.saveEntity(detail);
                                        }
                                    }
                                }
                                if (customerList != null) {
                                    for (Integer customerId : (List<Integer>) customerList) {
                                        List<IContact> contacts = crmService.findContactByCustomerId(customerId);
                                        for (IContact contact : contacts) {
                                            if (contactCheck.containsKey(contact.getId())) {
                                                continue;
                                            }
                                            contactCheck.put(contact.getId(), 1);

                                            // Contacts found through a customer are used as
                                            // returned, without reloading them by id.
                                            if (StringUtils.isNotEmpty(contact.getEmail_1())) {
                                                ISendQueueDetail detail = new SendQueueDetailImpl();
                                                detail.setQueueId(queue.getId());
                                                detail.setStatus(5);
                                                detail.setContactId(contact.getId());
                                                detail.setSendAddress(contact.getEmail_1());
                                                detail.setTryTimes(0);
                                                crmService.saveEntity(detail);
                                            }
                                        }
                                    }
                                }
                                if (teamList != null) {
                                    for (Integer teamId : (List<Integer>) teamList) {
                                        List<ICustomerTeamMember> members = crmService.findTeamMemberByTeamId(teamId);
                                        for (ICustomerTeamMember member : members) {
                                            // Same member-type rule as in checkSendRepeat: type 2
                                            // is a contact id, type 1 a customer id, other types
                                            // are skipped.
                                            if (member.getMemberType().intValue() == 2) {
                                                if (contactCheck.containsKey(member.getMemberId())) {
                                                    continue;
                                                }
                                                contactCheck.put(member.getMemberId(), 1);
                                                IContact contact = crmService.getEntityByTypeAndId("CONTACT", member.getMemberId());
                                                if (contact != null && StringUtils.isNotEmpty(contact.getEmail_1())) {
                                                    ISendQueueDetail detail = new SendQueueDetailImpl();
                                                    detail.setQueueId(queue.getId());
                                                    detail.setStatus(5);
                                                    detail.setContactId(member.getMemberId());
                                                    detail.setSendAddress(contact.getEmail_1());
                                                    detail.setTryTimes(0);
                                                    crmService.saveEntity(detail);
                                                }
                                            } else if (member.getMemberType().intValue() == 1) {
                                                List<IContact> contacts = crmService.findContactByCustomerId(member.getMemberId());
                                                for (IContact contact : contacts) {
                                                    if (contactCheck.containsKey(contact.getId())) {
                                                        continue;
                                                    }
                                                    contactCheck.put(contact.getId(), 1);
                                                    if (StringUtils.isNotEmpty(contact.getEmail_1())) {
                                                        ISendQueueDetail detail = new SendQueueDetailImpl();
                                                        detail.setQueueId(queue.getId());
                                                        detail.setStatus(5);
                                                        detail.setContactId(contact.getId());
                                                        detail.setSendAddress(contact.getEmail_1());
                                                        detail.setTryTimes(0);
                                                        crmService.saveEntity(detail);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Set only after all details are saved; an exception before this
                                // point sends the queue to status 0 in the catch.
                                queue.setStatus(30);
                                crmService.saveEntity(queue);
                            }
                        }
                    }else{
                        // Reuses the first existing queue, moving it back to status 10 and saving
                        // before its details are changed.
                        queue = queues.get(0);
                        queue.setStatus(10);
                        crmService.saveEntity(queue);
                        //重复的联系人不再处理
                        if (repeatList != null) {
                            // Ids from repeatlist are pre-marked, so their existing details are
                            // left unchanged and no new detail is created for them.
                            for (Integer rid : (List<Integer>) repeatList) {
                                contactCheck.put(rid, 1);
                            }
                        }
                        //有列表直接找列表
                        if (contactList != null) {
                            for (Integer contactId : (List<Integer>) contactList) {
                                if (contactCheck.containsKey(contactId)) {
                                    continue;
                                }
                                contactCheck.put(contactId, 1);
                                ISendQueueDetail detail = crmService.getDetailByQueueIdAndCid(queue.getId(),
                                        contactId);
                                // An existing detail is set to status 30; a contact without one
                                // gets a new status-5 detail as in the new-queue branch.
                                if (detail != null) {
                                    detail.setStatus(30);
                                    crmService.saveEntity(detail);

                                } else {
                                    IContact contact = crmService.getEntityByTypeAndId("CONTACT", contactId);
                                    // Skips a contact that is missing or has an empty first email,
                                    // without creating a detail.
                                    if (contact == null || !StringUtils.isNotEmpty(contact.getEmail_1())) {
                                        continue;
                                    }
                                    detail = new SendQueueDetailImpl();
                                    detail.setQueueId(queue.getId());
                                    detail.setStatus(5);
                                    detail.setContactId(contactId);
                                    detail.setSendAddress(contact.getEmail_1());
                                    detail.setTryTimes(0);
                                    crmService.saveEntity(detail);
                                }
                            }
                        }
                        //排除重复以后
                        if (customerList != null) {
                            for (Integer customerId : (List<Integer>) customerList) {
                                List<IContact> contacts = crmService.findContactByCustomerId(customerId);
                                for (IContact contact : contacts) {
                                    if (contactCheck.containsKey(contact.getId())) {
                                        continue;
                                    }
                                    contactCheck.put(contact.getId(), 1);
                                    ISendQueueDetail detail = crmService.getDetailByQueueIdAndCid(queue.getId(),
                                            contact.getId());
                                    if (detail != null) {
                                        detail.setStatus(30);
                                        crmService.saveEntity(detail);
                                    } else {
                                        // Contacts from a customer are not reloaded, so only the
                                        // email test applies before a new detail is created.
                                        if (!StringUtils.isNotEmpty(contact.getEmail_1())) {
                                            continue;
                                        }
                                        detail = new SendQueueDetailImpl();
                                        detail.setQueueId(queue.getId());
                                        detail.setStatus(5);
                                        detail.setContactId(contact.getId());
                                        detail.setSendAddress(contact.getEmail_1());
                                        detail.setTryTimes(0);
                                        crmService.saveEntity(detail);
                                    }
                                }
                            }
                        }

                        if (teamList != null) {
                            for (Integer teamId : (List<Integer>) teamList) {
                                List<ICustomerTeamMember> members = crmService
                                        .findTeamMemberByTeamId(teamId);
                                for (ICustomerTeamMember member : members) {
                                    // Member handling matches the new-queue branch, but existing
                                    // details are set to 30 instead of duplicated.
                                    if (member.getMemberType().intValue() == 2) {
                                        if (contactCheck.containsKey(member.getMemberId())) {
                                            continue;
                                        }
                                        contactCheck.put(member.getMemberId(), 1);
                                        ISendQueueDetail detail = crmService.getDetailByQueueIdAndCid(
                                                queue.getId(), member.getMemberId());
                                        if (detail != null) {
                                            detail.setStatus(30);
                                            crmService.saveEntity(detail);
                                        } else {
                                            IContact contact = crmService.getEntityByTypeAndId("CONTACT",
                                                    member.getMemberId());
                                            if (contact == null || !StringUtils.isNotEmpty(contact.getEmail_1())) {
                                                continue;
                                            }
                                            detail = new SendQueueDetailImpl();
                                            detail.setQueueId(queue.getId());
                                            detail.setStatus(5);
                                            detail.setContactId(member.getMemberId());
                                            detail.setSendAddress(contact.getEmail_1());
                                            detail.setTryTimes(0);
                                            crmService.saveEntity(detail);
                                        }
                                    } else if (member.getMemberType().intValue() == 1) {
                                        List<IContact> contacts = crmService
                                                .findContactByCustomerId(member.getMemberId());
                                        for (IContact contact : contacts) {
                                            if (contactCheck.containsKey(contact.getId())) {
                                                continue;
                                            }
                                            contactCheck.put(contact.getId(), 1);
                                            ISendQueueDetail detail = crmService.getDetailByQueueIdAndCid(
                                                    queue.getId(), contact.getId());
                                            if (detail != null) {
                                                detail.setStatus(30);
                                                crmService.saveEntity(detail);
                                            } else {
                                                if (!StringUtils.isNotEmpty(contact.getEmail_1())) {
                                                    continue;
                                                }
                                                detail = new SendQueueDetailImpl();
                                                detail.setQueueId(queue.getId());
                                                detail.setStatus(5);
                                                detail.setContactId(contact.getId());
                                                detail.setSendAddress(contact.getEmail_1());
                                                detail.setTryTimes(0);
                                                crmService.saveEntity(detail);

                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The queue ends at status 30 once all recipients are processed, as in the
                        // new-queue branch.
                        queue.setStatus(30);
                        crmService.saveEntity(queue);
                    }
                    // Reached for both branches, including the case where no config, template or
                    // send config was found.
                    result.put("success", true);
                }
            }
        } catch (Exception ex) {
            logger.info("手工发送功能报错", ex);
            // The queue is saved with status 0 and success=false is returned; finally still runs,
            // but status 0 is not 10, so it leaves the queue as is.
            if(queue!=null){
                queue.setStatus(0);
                crmService.saveEntity(queue);
            }
            return result;
        }finally {
            // Runs after the catch too, so only a queue still at status 10 on exit is moved to 20
            // and saved.
            if(queue!=null&&queue.getStatus()==10){
                queue.setStatus(20);
                crmService.saveEntity(queue);
            }
        }
        return result;
    }

    /**
     * Re-marks listed detail records for resending and returns how many entries threw. A detail is
     * changed only when its queue exists with status above 20; each such queue is then set to
     * status 30. A null sendlist throws, since the loop is outside any catch.
     */
    @Override
    public int queueSendRepeat(final Map params) {
        // Each entry is a map with numeric "objid" (detail id) and "queueid" keys.
        List<Map> sendList = (List) params.get("sendlist");
        int num = 0;
        Map<Integer, IProductSendQueue> queueMap = new HashMap<Integer, IProductSendQueue>();
        final ICrmService crmService = SendCenterServiceFactory.getCrmService();
        for (Map detail : sendList) {
            try {
                // A missing or non-numeric objid throws and is counted in num instead of stopping
                // the loop.
                int objId = ((Number) detail.get("objid")).intValue();
                ISendQueueDetail sd = crmService.getEntityByTypeAndId("SENDQUEUEDETAIL", objId);
                if (sd != null) {
                    // The queue id is taken from the input entry, not from the loaded detail.
                    int queueId = ((Number) detail.get("queueid")).intValue();
                    // Each queue is loaded and tested once per call; later entries for the same
                    // queue reuse the cached result.
                    if (!queueMap.containsKey(queueId)) {
                        IProductSendQueue queue = crmService.getEntityByTypeAndId("PRODUCTSENDQUEUE",
                                queueId);
                        // Status must exceed 20: a queue at 30 passes, while one at 20 or 10, or a
                        // missing queue, leaves its details untouched.
                        if (queue != null && queue.getStatus().intValue() >20) {
                            // A detail at status 5 stays at 5; any other status becomes 30.
                            sd.setStatus(sd.getStatus()==5?5:30);
                            crmService.saveEntity(sd);
                        } else {
                            // Null is cached so later entries for a rejected queue are skipped
                            // without reloading it.
                            queue = null;
                        }
                        queueMap.put(queueId, queue);
                    } else {
                        if (queueMap.get(queueId) != null) {
                            sd.setStatus(sd.getStatus()==5?5:30);
                            crmService.saveEntity(sd);
                        }
                    }
                }
            } catch (Exception ex) {
                // Counts failures silently; nothing is logged here.
                num++;
            }
        }
        // Example: two details on queue 7 at status 30 and one on queue 8 at status 20 update the
        // two queue-7 details and save queue 7 at 30, leaving queue 8 and its detail untouched.
        for (IProductSendQueue queue : queueMap.values()) {
            if (queue != null) {
                queue.setStatus(30);
                crmService.saveEntity(queue);
            }
        }
        // Zero means every entry ran without an exception, not that every detail was changed.
        return num;
    }

    /**
     * Replaces one detail's send address and marks it for resending, returning 1 on success, -1
     * when its queue is at status 10, and 0 for bad input or a missing detail or queue. Entities
     * are loaded through the meta DB context and saved with their own save methods instead of the
     * CRM service.
     */
    @Override
    public int updateAddressRepeat(final Map params){
        // A non-Integer objid or non-String email throws ClassCastException, which is not caught
        // here.
        Integer qdId = (Integer)params.get("objid");
        String email = (String)params.get("email");
        // Requires a positive id and a non-empty email; otherwise 0 is returned without any
        // lookup.
        if(qdId !=null &&qdId>0 && StringUtils.isNotEmpty(email)){
            ISendQueueDetail detail = (ISendQueueDetail)getMetaDBContext().get(ISendQueueDetail.class, qdId);
            if(detail!=null){
                IProductSendQueue queue = (IProductSendQueue)getMetaDBContext().get(IProductSendQueue.class,detail.getQueueId());
                if(queue!=null){
                    // A queue at status 10 is refused with -1 and nothing is changed.
                    if(queue.getStatus()!=10){
                        detail.setSendAddress(email);
                        detail.setStatus(30);
                        // A queue at status 20 keeps 20; any other status becomes 30, so a queue
                        // at status 0 becomes 30.
                        queue.setStatus(queue.getStatus()==20?20:30);
                        // The detail is saved before the queue; an exception between the two saves
                        // propagates to the caller.
                        detail.save();
                        queue.save();
                        return 1;
                    }else{
                        return -1;
                    }

                }
            }
        }
        // Covers bad input and a missing detail or queue alike, so callers cannot tell these cases
        // apart.
        return 0;
    }
}
