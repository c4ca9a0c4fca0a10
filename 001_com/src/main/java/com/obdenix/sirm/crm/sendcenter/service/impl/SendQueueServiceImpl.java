/*
 * Implements the send-queue service on the metadata database context inherited from
 * MetaDBContextSupport. Each method builds SQL text or an entity condition, runs it through
 * createSqlQuery, createSqlUpdater or an entity query, and turns the rows or entities into DTOs
 * with SendCenterUtil. Queues (CRM_ProductSendQueue) and their per-contact detail rows
 * (CRM_SendQueueDetail, linked by queueid) are read by status or by queue id. They are saved by
 * copying DTO fields onto a new or loaded entity, and are bulk-updated by status. Recipient
 * contacts are resolved by joining active subscriptions to contacts directly, through their
 * customer, or through team membership. Apart from the shared context and logger no state is kept,
 * and a few file-system helpers copy and list files.
 */
package com.obdenix.sirm.crm.sendcenter.service.impl;

import com.obdenix.base.metadb.ISQLUpdater;
import com.obdenix.base.metadb.query.IMetaDBQuery;
import com.obdenix.sirm.busin.crm.entity.IContactHandIndustry;
import com.obdenix.sirm.busin.crm.entity.IFreezeMail;
import com.obdenix.sirm.busin.crm.entity.IProductSendQueue;
import com.obdenix.sirm.busin.crm.entity.IProductSendTemplate;
import com.obdenix.sirm.busin.crm.entity.IProductTypeMacro;
import com.obdenix.sirm.busin.crm.entity.ISendQueueDetail;
import com.obdenix.sirm.busin.crm.entity.ProductSendQueueImpl;
import com.obdenix.sirm.busin.crm.entity.SendQueueDetailImpl;
import com.obdenix.sirm.common.dao.MetaDBContextSupport;
import com.obdenix.sirm.crm.sendcenter.dto.ContactHandIndustry;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueue;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueueDetail;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendTemplate;
import com.obdenix.sirm.crm.sendcenter.dto.ProductTypeMacro;
import com.obdenix.sirm.crm.sendcenter.dto.SendContact;
import com.obdenix.sirm.crm.sendcenter.service.ISendQueueService;
import com.obdenix.sirm.crm.sendcenter.util.SendCenterUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SendQueueServiceImpl extends MetaDBContextSupport implements ISendQueueService {

    /**
     * Used only by copyFile, to record a failed copy.
     */
    private static Logger LOGGER = Logger.getLogger(SendQueueServiceImpl.class);

    @Override
    public void updateQueueStatus(Integer[] oldstatus, int status) {
        String stroldstatus = StringUtils.join(oldstatus, ",");
        String sql = "select objid from crm_productsendqueue where status in ("
                + stroldstatus + ") for update ";
        IMetaDBQuery query = this.getMetaDBContext().createSqlQuery(sql);
        // The locked rows are used only to test whether any queue matches; when none does, the
        // update is skipped.
        List result = query.getResult();
        if (result.size() >= 1) {
            sql = "update crm_productsendqueue set status = :status where status in ("
                    + stroldstatus + ")";
            ISQLUpdater updater = this.getMetaDBContext().createSqlUpdater(sql);
            updater.setParameter("status", status);
            updater.executeUpdate();
        }
    }

    @Override
    public void updateQueueDetailStatus(Integer[] detailid, int status) {
        String detailids = StringUtils.join(detailid, ",");
        String sql = "update CRM_SendQueueDetail set status = :status,processtime=sysdate where objid in ("
                + detailids + ")";
        ISQLUpdater updater = this.getMetaDBContext().createSqlUpdater(sql);
        updater.setParameter("status", status);
        updater.executeUpdate();
    }

    @Override
    public void updateSendQueueStatus(Integer[] queueid, int status) {
        String queueids = StringUtils.join(queueid, ",");
        String sql = "update CRM_ProductSendQueue set status = :status where objid in ("
                + queueids + ")";
        ISQLUpdater updater = this.getMetaDBContext().createSqlUpdater(sql);
        updater.setParameter("status", status);
        updater.executeUpdate();
    }

    @Override
    public int updateSendCenterSetting(String name, String value) {
        String sql = "update sirm_setting set value=:value where name = :name and module='CRM'";
        ISQLUpdater updater = this.getMetaDBContext().createSqlUpdater(sql);
        updater.setParameter("name", name);
        updater.setParameter("value", value);
        return updater.executeUpdate();
    }

    @Override
    public List<ProductSendQueue> findQueuesByStatus(Integer[] status) {
        StringBuffer sb = new StringBuffer();
        if (status.length == 0) {
            sb.append("1=0");
        } else {
            sb.append("status in (");
            for (int i = 0; i < status.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(status[i]);
            }
            sb.append(")");
        }
        List<ProductSendQueue> result = new ArrayList<ProductSendQueue>();
        List<IProductSendQueue> list = this.getMetaDBContext()
                .query("PRODUCTSENDQUEUE", sb.toString(),
                        new HashMap<String, Object>());
        // Each entity is converted to a DTO by the entity overload of mappingProductSendQueue.
        for (IProductSendQueue queue : list) {
            result.add(SendCenterUtil.mappingProductSendQueue(queue));
        }
        return result;
    }

    @Override
    public List<ProductSendQueueDetail> findQueueDetailsByStatus(Integer[] status) {
        StringBuffer sb = new StringBuffer();
        if (status.length == 0) {
            sb.append("1=0");
        } else {
            sb.append("status in (");
            for (int i = 0; i < status.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(status[i]);
            }
            sb.append(")");
        }
        List<ProductSendQueueDetail> result = new ArrayList<ProductSendQueueDetail>();
        List<ISendQueueDetail> list = this.getMetaDBContext()
                .query("SENDQUEUEDETAIL", sb.toString(),
                        new HashMap<String, Object>());
        for (ISendQueueDetail queue : list) {
            result.add(SendCenterUtil.mappingProductSendQueueDetail(queue));
        }
        return result;
    }

    @Override
    public int getSizeOfSendQueueDetailsByStatus(int queueId, int[] status) {
        StringBuffer sb = new StringBuffer();
        Map params = new HashMap();
        sb.append("select cq.objid from CRM_SendQueueDetail cq \n");
        // The leading 1=1 lets each optional filter start with "and", whichever of them are
        // present.
        sb.append("where 1=1 ");
        if (queueId > 0) {
            sb.append("and cq.queueid=:queueid ");
            params.put("queueid", queueId);
        }
        if (status.length > 0) {
            sb.append("and cq.status in (");
            for (int i = 0; i < status.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(status[i]);
            }
            sb.append(")");
        }
        IMetaDBQuery _dbQuery = this.getMetaDBContext().createSqlQuery(
                sb.toString());
        if (params != null) {
            _dbQuery.setParameters(params);
        }
        // Every matching id is loaded only to be counted.
        List<Map> _list = _dbQuery.getResult();
        return _list.size();
    }

    @Override
    public int getSizeOfSendQueueDetailsByNotStatus(int queueId, int[] status) {
        StringBuffer sb = new StringBuffer();
        Map params = new HashMap();
        sb.append("select cq.objid from CRM_SendQueueDetail cq \n");
        sb.append("where 1=1 ");
        if (queueId > 0) {
            sb.append("and cq.queueid=:queueid ");
            params.put("queueid", queueId);
        }
        if (status.length > 0) {
            sb.append("and cq.status not in (");
            for (int i = 0; i < status.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(status[i]);
            }
            sb.append(")");
        }
        IMetaDBQuery _dbQuery = this.getMetaDBContext().createSqlQuery(
                sb.toString());
        if (params != null) {
            _dbQuery.setParameters(params);
        }
        List<Map> _list = _dbQuery.getResult();
        return _list.size();
    }

    @Override
    public List<ProductSendTemplate> findAllProductSendTemplate() {
        List<ProductSendTemplate> result = new ArrayList<ProductSendTemplate>();
        // 1=1 is an always-true condition, so every template row is loaded.
        String sql = "1=1";
        List<IProductSendTemplate> list = this.getMetaDBContext()
                .query("PRODUCTSENDTEMPLATE", sql, new HashMap<String, Object>());
        for (IProductSendTemplate template : list) {
            result.add(SendCenterUtil.mappingProductSendTemplate(template));
        }
        return result;
    }

    @Override
    public void saveProductSendQueue(ProductSendQueue queue) {
        IProductSendQueue result = null;
        if (queue.getId() == 0) {
            result = new ProductSendQueueImpl();
        } else {
            result = (IProductSendQueue) this.getMetaDBContext().get("PRODUCTSENDQUEUE",
                    queue.getId());
        }
        if (result != null) {
            result.setConfigId(queue.getConfigId());
            result.setContent(queue.getContent());
            result.setEnterTime(queue.getEnterTime());
            result.setTitle(queue.getTitle());
            result.setNeedPdfProcess(queue.getNeedPdfProcess());
            result.setProcessTime(queue.getProcessTime());
            result.setProductId(queue.getProductId());
            result.setProductTypeId(queue.getProductTypeId());
            result.setSendTime(queue.getSendTime());
            result.setStatus(queue.getStatus());
            result.save();
            // Copies the id back after save so that a DTO for a new queue carries the id its
            // entity now holds.
            queue.setId(result.getId());
        }
    }

    @Override
    public void saveProductSendQueueDetail(ProductSendQueueDetail detail) {
        ISendQueueDetail result = null;
        if (detail.getId() == 0) {
            result = new SendQueueDetailImpl();
        } else {
            result = (ISendQueueDetail) this.getMetaDBContext()
                    .get("SENDQUEUEDETAIL", detail.getId());
        }
        if (result != null) {
            result.setTryTimes(detail.getTryTimes());
            result.setContactId(detail.getContactId());
            result.setProcessTime(detail.getProcessTime());
            result.setQueueId(detail.getQueueId());
            result.setSendAddress(detail.getSendAddress());
            result.setStatus(detail.getStatus());
            result.save();
            detail.setId(result.getId());
        }
    }

    @Override
    public Collection<SendContact> findSubscribeSendContacts(int configId, Date enddate) {
        // One column list serves all three routes, so mappingSendContact always sees the same keys
        // plus subscribeid.
        String contactFields = "a.objid,a.mobile_1,a.email_1,a.hasdimission,a.pdtsendswitch";
        // Subscriptions count when not paused, started on or before the date (StartDate truncated
        // to the day), and not ended before it; a null StartDate or EndDate leaves that side open.
        String sql = "select * from crm_productsubscribe \n"
                + " where PauseFlag=0 and configId=:configId \n"
                + " and (StartDate is null or trunc(StartDate) <= :validdate ) and (EndDate is null or EndDate>=:validdate)\n";

        // One parameter map is shared by the three queries, which all embed the same subscription
        // SQL.
        Map params = new HashMap();
        params.put("configId", configId);
        params.put("validdate", enddate);

        Set<SendContact> result = new HashSet<SendContact>();
        StringBuffer sb = new StringBuffer();
        // First route: subscriptions that name the contact directly (contactid > 0).
        sb.append("select " + contactFields + ", b.objid subscribeid \n");
        sb.append(" from crm_contact a \n");
        sb.append(" join (").append(sql)
                .append(") b on (a.objid=b.contactid and b.contactid>0)");
        //订阅对应个人
        IMetaDBQuery mq = this.getMetaDBContext().createSqlQuery(sb.toString());
        mq.setParameters(params);
        List<Map> list = mq.getResult();
        for (Map map : list) {
            result.add(SendCenterUtil.mappingSendContact(map));
        }
        //订阅对应客户
        sb.setLength(0);
        // Second route: customer-level subscriptions with no contact set (ContactId 0 or null)
        // reach every contact whose customerid is that customer.
        sb.append("select " + contactFields + ", c.objid subscribeid \n");
        sb.append(" from crm_contact a \n");
        sb.append(" join crm_customer b on (a.customerid=b.objid) \n");
        sb.append(" join (").append(sql)
                .append(") c on (b.objid=c.customerid and c.customerid>0 and (ContactId=0 or contactid is null))");

        mq = this.getMetaDBContext().createSqlQuery(sb.toString());
        mq.setParameters(params);
        list = mq.getResult();
        for (Map map : list) {
            result.add(SendCenterUtil.mappingSendContact(map));
        }
        //订阅对应团队
        StringBuffer sc = new StringBuffer();
        // Third route, team membership. Members of type 2 are taken as contacts themselves, and
        // members of type 1 as customers expanded to all their contacts; only members with status
        // 1 count. The union yields (contactid, teamid) pairs.
        sc.append("select cb.memberid contactid, ca.objid teamid \n");
        sc.append("from crm_customerteam ca, crm_customerteammember cb\n");
        sc.append("where ca.objid=cb.teamid and cb.membertype=2 and cb.status=1\n");
        sc.append(" union \n");
        sc.append("select cc.objid contactid, ca.objid teamid \n");
        sc.append("from crm_customerteam ca, crm_customerteammember cb, crm_contact cc\n");
        sc.append("where ca.objid=cb.teamid and cb.membertype=1 and cc.customerid=cb.memberid and cb.status=1\n");

        sb.setLength(0);
        // Joins contacts to those pairs and then to subscriptions on the same teamid; teamid > 0
        // excludes subscriptions that have no team.
        sb.append("select " + contactFields + ", c.objid subscribeid \n");
        sb.append(" from crm_contact a \n");
        sb.append(" join (").append(sc.toString())
                .append(") b on (a.objid=b.contactid) \n");
        sb.append(" join (").append(sql)
                .append(") c on (b.teamid=c.teamid and b.teamid>0)");

        mq = this.getMetaDBContext().createSqlQuery(sb.toString());
        mq.setParameters(params);
        list = mq.getResult();
        for (Map map : list) {
            result.add(SendCenterUtil.mappingSendContact(map));
        }
        return result;
    }

    @Override
    public Collection<SendContact> findSendContactsByQueueId(int queueId) {
        String contactFields = "a.objid,a.mobile_1,a.email_1,a.hasdimission,a.pdtsendswitch";
        Map params = new HashMap();
        List<SendContact> result = new ArrayList<SendContact>();
        StringBuffer sb = new StringBuffer();
        sb.append("select " + contactFields + ", b.objid subscribeid \n");
        sb.append(" from crm_contact a \n");
        sb.append(" join (select * from crm_sendqueuedetail where queueId=:queueId) b on (a.objid=b.contactid)");

        params.put("queueId", queueId);
        IMetaDBQuery mq = this.getMetaDBContext().createSqlQuery(sb.toString());
        mq.setParameters(params);
        List<Map> list = mq.getResult();
        for (Map map : list) {
            result.add(SendCenterUtil.mappingSendContact(map));
        }
        return result;
    }

    @Override
    public List<String> findAllFreezeMails() {
        List<String> result = new ArrayList<String>();
        Map param = new HashMap();
        String sql = "Status=:status ";
        param.put("status", 0);
        IMetaDBQuery<IFreezeMail> query = this.getMetaDBContext().createQuery(
                IFreezeMail.class, sql);
        query.setParameters(param);
        List<IFreezeMail> list = query.getResult();
        for (IFreezeMail freezeMail : list) {
            if (freezeMail.getSendAddress() != null) {
                result.add(freezeMail.getSendAddress().toLowerCase());
            }
        }
        return result;
    }

    @Override
    public List<ContactHandIndustry> findAllContactHandIndustrys() {
        List<ContactHandIndustry> result = new ArrayList<ContactHandIndustry>();
        IMetaDBQuery<IContactHandIndustry> query = this.getMetaDBContext().createQuery(IContactHandIndustry.class, "1=1");
        List<IContactHandIndustry> list = query.getResult();
        for (IContactHandIndustry industry : list) {
            ContactHandIndustry map = new ContactHandIndustry();
            map.setContactId(industry.getContactId());
            map.setIndMode(industry.getIndMode());
            map.setIndCode(industry.getIndCode());
            result.add(map);
        }
        return result;
    }

    @Override
    public List<ProductTypeMacro> findMacrosByTypeId(int pTypeId) {
        List<ProductTypeMacro> result = new ArrayList<ProductTypeMacro>();
        String sql = " ProductTypeID=:pid";
        IMetaDBQuery<IProductTypeMacro> query = this.getMetaDBContext()
                .createQuery(IProductTypeMacro.class, sql);
        query.setParameter("pid", pTypeId);
        List<IProductTypeMacro> list = query.getResult();
        for (IProductTypeMacro macro : list) {
            ProductTypeMacro ptm = new ProductTypeMacro();
            ptm.setMacroContent(macro.getMacroContent());
            ptm.setName(macro.getName());
            ptm.setParseClase(macro.getParseClase());
            ptm.setProductTypeID(macro.getProductTypeID());
            ptm.setPropertyName(macro.getPropertyName());
            result.add(ptm);
        }
        return result;
    }

    @Override
    public List<ProductSendQueueDetail> findQueueDetailsByQueueId(int queueId) {
        Map params = new HashMap();
        List<ProductSendQueueDetail> result = new ArrayList<ProductSendQueueDetail>();
        StringBuffer sb = new StringBuffer();
        sb.append("select a.*,b.customerid from crm_sendqueuedetail a left join crm_contact b on a.contactid=b.objid\n");
        sb.append("where a.queueid=:queueid");
        params.put("queueid", queueId);
        IMetaDBQuery query = this.getMetaDBContext().createSqlQuery(
                sb.toString());
        query.setParameters(params);
        List<Map> list = query.getResult();
        for (Map m : list) {
            // Uses the Map overload of mappingProductSendQueueDetail, because these are raw SQL
            // rows rather than entities.
            result.add(SendCenterUtil.mappingProductSendQueueDetail(m));
        }
        return result;
    }

    @Override
    public List<ProductSendQueueDetail> findQueueDetailsByQueueId(int queueId,
                                                                  int status) {
        Map params = new HashMap();
        List<ProductSendQueueDetail> result = new ArrayList<ProductSendQueueDetail>();
        StringBuffer sb = new StringBuffer();
        sb.append("select a.*,b.customerid from crm_sendqueuedetail a left join crm_contact b on a.contactid=b.objid\n");
        sb.append("where a.queueid=:queueid and a.status=:status ");
        params.put("queueid", queueId);
        params.put("status", status);
        IMetaDBQuery query = this.getMetaDBContext().createSqlQuery(
                sb.toString());
        query.setParameters(params);
        List<Map> list = query.getResult();
        for (Map m : list) {
            result.add(SendCenterUtil.mappingProductSendQueueDetail(m));
        }
        return result;
    }

    /**
     * 判断发送队列中是否已存在该联系人的发送明细
     */
    @Override
    public boolean checkExistSendDetail(int queueId, int contactId) {
        Map params = new HashMap();
        StringBuffer sb = new StringBuffer();
        sb.append("select a.objid ");
        sb.append("from crm_sendqueuedetail a ");
        sb.append("where a.queueid=:queueid and a.contactid=:contactid ");
        params.put("queueid", queueId);
        params.put("contactid", contactId);
        IMetaDBQuery dbQuery = this.getMetaDBContext().createSqlQuery(
                sb.toString());
        if (params != null) {
            dbQuery.setParameters(params);
        }
        // Any returned row means the contact already has a detail in this queue, which lets a
        // caller avoid adding a second one.
        List<Map> list = dbQuery.getResult();
        if (list.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    @Override
    public void copyFile(String oldPath, String newPath) {
        // Copies oldPath to newPath in chunks and creates missing parent directories. A missing
        // source does nothing, an existing destination is overwritten from the start, and any
        // exception is only logged, so the caller gets no failure signal.
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                File file = new File(newPath);
                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                // read returns -1 at end of file; only the byteread bytes filled on each pass are
                // written.
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; // 字节数 文件大小
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            LOGGER.info("文件复制失败：" + oldPath + "->" + newPath);
        }
    }

    @Override
    public List<String> getFileList(String path) {
        List<String> filelist = new ArrayList<String>();
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) { //不是目录或无法读取
            return new ArrayList<String>();
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) { //判断是文件还是文件夹
                List<String> filelist2 = getFileList(files[i].getAbsolutePath());
                for (int j = 0; j < filelist2.size(); j++) {
                    String path2 = filelist2.get(j);
                    filelist.add(path2);
                }
            } else {
                filelist.add(files[i].getAbsolutePath());
            }
        }
        filelist.add(path);
        return filelist;
    }

    @Override
    public List<String> getFolderList(String path) {
        List<String> folderlist = new ArrayList<String>();
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) {//不是目录或无法读取
            return new ArrayList<String>();
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) { //判断是文件夹
                List<String> folderlist2 = getFolderList(files[i].getAbsolutePath());
                for (int j = 0; j < folderlist2.size(); j++) {
                    String path2 = folderlist2.get(j);
                    folderlist.add(path2);
                }
                folderlist.add(files[i].getAbsolutePath());

            }
        }
        return folderlist;
    }

}
