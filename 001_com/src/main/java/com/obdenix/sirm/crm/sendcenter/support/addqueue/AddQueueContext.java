/*
 * Caches the lookup data needed while building send queues: product send configs, templates,
 * frozen mailbox addresses, contact industries, subscribed contacts per config and macros per
 * product type. Each set is loaded from the services on first request and reused until destroy
 * empties it. AddQueueManager creates a fresh context for each cycle and destroys it in a finally
 * block, so one instance serves one pass. Every load checks, takes a single static lock, then
 * checks again. The date fixed at construction is passed to the config and subscriber queries, so
 * all lookups in one pass use the same day.
 */
package com.obdenix.sirm.crm.sendcenter.support.addqueue;

import com.obdenix.sirm.common.utils.ObjectUtils;
import com.obdenix.sirm.crm.sendcenter.dto.ContactHandIndustry;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendConfig;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendTemplate;
import com.obdenix.sirm.crm.sendcenter.dto.ProductTypeMacro;
import com.obdenix.sirm.crm.sendcenter.dto.SendContact;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.util.SendCenterUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;

public class AddQueueContext {
    /**
     * Static, so loads in every context wait on the same monitor, not only loads within one
     * instance.
     */
    private static final Object lock = new Object();
    //邮件发送配置参数集合
    private Map<Integer, ProductSendConfig> productSendConfigMap = null;
    //邮件模板
    private Map<Integer, ProductSendTemplate> productSendTemplateMap = null;
    //每个发送机构（Id）订阅的投资者集合 <SendCofig.id, Contact List>
    private Map<Integer, Collection<SendContact>> subscribeContactsMap = new HashMap<Integer, Collection<SendContact>>();
    /**
     * Per product type id, the macros keyed by the map that toMap builds over their macroContent
     * property; getProductTypeMacro fills it one type at a time.
     */
    private Map<Integer, Map<String, ProductTypeMacro>> productMacroMap = new HashMap<Integer, Map<String, ProductTypeMacro>>();
    //投资者所属行业数据，按投资者id分组
    private Map<Integer, List<ContactHandIndustry>> contactHandIndustryMap = null;
    //冻结邮箱集合
    private List<String> freezeMails = null;
    //当前日期
    private Date today = DateUtils.truncate(new Date(), Calendar.DATE);

    public void destroy() {
        // The null-checked collections stay null until first requested, so a pass that never asked
        // for them has nothing to clear.
        clearMap(productSendConfigMap);
        clearMap(productSendTemplateMap);
        subscribeContactsMap.clear();
        if (freezeMails != null) {
            freezeMails.clear();
        }
        clearMap(contactHandIndustryMap);
        productMacroMap.clear();
    }

    private void clearMap(Map map) {
        if (map != null) {
            map.clear();
            map = null;
        }
    }

    /**
     * Loads all configs on first use, then returns the one stored under the requested id, or null
     * if there is none.
     */
    public ProductSendConfig getProductSendConfigById(int id) {
        loadProductSendConfigs();
        return productSendConfigMap.get(id);
    }

    /**
     * Scans every cached config and keeps those whose containReportId accepts the report type; the
     * result is a new list, empty when none match.
     */
    public List<ProductSendConfig> findProductSendConfigByReportId(int reportTypeId) {
        List<ProductSendConfig> result = new ArrayList<ProductSendConfig>();
        this.loadProductSendConfigs();
        for (ProductSendConfig cfg : productSendConfigMap.values()) {
            if (cfg.containReportId(reportTypeId))
                result.add(cfg);
        }
        return result;
    }

    private void loadProductSendConfigs() {
        if (productSendConfigMap == null) {
            synchronized (lock) {
                // The second null check stops a thread that waited on the lock from querying again
                // after another thread has already filled the map.
                if (productSendConfigMap == null) {
                    List<ProductSendConfig> configs = SendCenterUtil.findAllProductSendConfigs(this.today);
                    productSendConfigMap = ObjectUtils.toMap("id",configs);
                }
            }
        }
    }

    public ProductSendTemplate getProductSendTemplateById(int id) {
        this.loadProductSendTemplates();
        return productSendTemplateMap.get(id);
    }

    private void loadProductSendTemplates() {
        if (productSendTemplateMap == null) {
            synchronized (lock) {
                if (productSendTemplateMap == null) {
                    List<ProductSendTemplate> templates = SendCenterServiceFactory.getSendQueueService().findAllProductSendTemplate();
                    productSendTemplateMap = ObjectUtils.toMap("id",templates);
                }
            }
        }
    }

    public Collection<SendContact> findSendContactsBySendConfigId(int configId) {
        // Contacts are loaded per config id on first request, using the context's fixed date.
        if (!subscribeContactsMap.containsKey(configId)) {
            synchronized (lock) {
                if (!subscribeContactsMap.containsKey(configId)) {
                    Collection<SendContact> contacts = SendCenterServiceFactory.getSendQueueService().findSubscribeSendContacts(configId, today);
                    subscribeContactsMap.put(configId, contacts);
                }
            }
        }
        Collection<SendContact> result = subscribeContactsMap.get(configId);
        // A cached null becomes a new empty list; because the key is already in the map, the
        // service is not asked again for that config.
        return result != null ? result : new ArrayList<SendContact>();
    }

    /**
     * 获取该发送机构可以发送的订阅投资者列表，排除已经存在于指定队列中的投资者
     */
    public Collection<SendContact> findRemainSendContactsBySendConfigId(int queueId, int configId) {
        // Example: the config's subscribers have ids 1, 2 and 3 and the queue already holds 2, so
        // 1 and 3 are returned. The queue's contacts are read fresh on each call rather than
        // cached, and every subscriber is compared with each of them.
        List<SendContact> result = new ArrayList<SendContact>();
        Collection<SendContact> list1 = findSendContactsBySendConfigId(configId);
        Collection<SendContact> list2 = SendCenterServiceFactory.getSendQueueService().findSendContactsByQueueId(queueId);

        for (SendContact sc1 : list1) {
            boolean isok = false;
            for (SendContact sc2 : list2) {
                if (sc1.getId() == sc2.getId()) {
                    isok = true;
                    break;
                }
            }
            if (!isok) {
                result.add(sc1);
            }
        }
        return result;
    }

    public boolean isFreezeMail(String email) {
        loadFreezeMails();
        // The address is lowercased before the lookup, so a match needs the stored address in
        // lowercase; a null address throws NullPointerException.
        return freezeMails.contains(email.toLowerCase());
    }

    private void loadFreezeMails() {
        if (freezeMails == null) {
            synchronized (lock) {
                if (freezeMails == null) {
                    freezeMails = SendCenterServiceFactory.getSendQueueService().findAllFreezeMails();
                }
            }
        }
    }

    /**
     * 按投资者id取所属行业
     */
    public List<ContactHandIndustry> findContactHandIndustrysByContactId(int id) {
        loadContactHandIndustrys();
        List<ContactHandIndustry> result = contactHandIndustryMap.get(id);
        // An unknown contact id gets a new empty list on each call.
        return result == null ? new ArrayList<ContactHandIndustry>() : result;
    }

    private void loadContactHandIndustrys() {
        if (contactHandIndustryMap == null) {
            synchronized (lock) {
                if (contactHandIndustryMap == null) {
                    List<ContactHandIndustry> list = SendCenterServiceFactory.getSendQueueService().findAllContactHandIndustrys();
                    // Rows are grouped by their contactId property, giving one list per contact.
                    contactHandIndustryMap = SendCenterUtil.groupBy("contactId",list);
                }
            }
        }
    }

    public ProductTypeMacro getProductTypeMacro(int productTypeId, String macroName) {
        if (!productMacroMap.containsKey(productTypeId)) {
            synchronized (lock) {
                if (!productMacroMap.containsKey(productTypeId)) {
                    List<ProductTypeMacro> macros = SendCenterServiceFactory.getSendQueueService().findMacrosByTypeId(productTypeId);
                    // The key is added even when the type has no macros, so later calls for that
                    // type skip the service.
                    productMacroMap.put(productTypeId,ObjectUtils.toMap("macroContent", macros));
                }
            }
        }
        // Stays null when the type's map is null or has no entry for macroName.
        ProductTypeMacro result = null;
        Map<String, ProductTypeMacro> map = productMacroMap.get(productTypeId);
        if (map != null) {
            result = map.get(macroName);
        }
        return result;
    }

}
