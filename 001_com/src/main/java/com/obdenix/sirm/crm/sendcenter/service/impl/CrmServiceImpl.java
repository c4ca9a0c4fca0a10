/*
 * Reads and writes CRM send-center records through the meta-DB context that comes from
 * AbstractMetaDBContextSupport. Most methods build one of two kinds of query and bind named
 * parameters. An entity query is a where-clause fragment run against an entity interface, and a
 * raw SQL query returns one map per row. Each method then returns the whole list, or its first row
 * or null. Optional filters are added only when an argument is positive or non-null. The clause
 * text and the parameter map grow together, so each placeholder in the text has a binding.
 * updateQueueDoingStatus is the only method that changes data by SQL: it checks and locks the row
 * before it updates it.
 */
package com.obdenix.sirm.crm.sendcenter.service.impl;

import com.obdenix.base.metadb.IMetaObjectImpl;
import com.obdenix.base.metadb.ISQLUpdater;
import com.obdenix.base.metadb.query.IMetaDBQuery;
import com.obdenix.base.metadb.support.AbstractMetaDBContextSupport;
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
import com.obdenix.sirm.crm.sendcenter.service.ICrmService;
import com.obdenix.spirit.logger.LoggerFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CrmServiceImpl extends AbstractMetaDBContextSupport implements ICrmService {
    //报告实体名称
    private static final String REPORT_ENTITY_NAME = "REPORT";

    /**
     * 根据实体名称和ID来获取实体
     *
     * @param entityName
     * @param id
     * @return
     */
    @Override
    public Object getEntityByTypeAndId(String entityName, int id) {
        return getMetaDBContext().get(entityName, id);
    }

    /**
     * 获取报告产品类型ID
     *
     * @return
     */
    @Override
    public int getReportProductId() {
        // The product type whose SourceEntity is "REPORT" is looked up, and only the objid of the
        // first returned row is used.
        String sql = "select objid from CRM_ProductType where SourceEntity=:name";
        IMetaDBQuery query = getMetaDBContext().createSqlQuery(sql);
        query.setParameter("name", REPORT_ENTITY_NAME);
        List<Map<String, Object>> result = query.getResult();
        // 0 is the fallback when no product type matches or its objid is null. For example, an
        // empty result returns 0.
        int back = 0;
        if (result.size() > 0) {
            Number id = (Number) result.get(0).get("objid");
            if (id != null) {
                back = id.intValue();
            }
        }
        return back;
    }

    @Override
    public List<IProductSendQueue> findSendQueue(int configId, int productTypeId, int productId) {
        // The " 1=1 " seed lets each optional filter start with " and ", whichever filters are
        // present.
        StringBuffer sql = new StringBuffer(" 1=1 ");
        Map<String, Object> params = new HashMap<>();
        // A zero or negative argument means no filter for that column. With all three at 0, every
        // send queue row is returned.
        if (configId > 0) {
            sql.append(" and ConfigId = :cid ");
            params.put("cid", configId);
        }
        if (productTypeId > 0) {
            sql.append(" and ProductTypeId = :pid ");
            params.put("pid", productTypeId);
        }
        if (productId > 0) {
            sql.append(" and ProductId = :did ");
            params.put("did", productId);
        }
        // Given an entity class, createQuery takes the built text as a condition fragment, which
        // is why no select or from appears.
        IMetaDBQuery<IProductSendQueue> query = getMetaDBContext().createQuery(IProductSendQueue.class,
                sql.toString());
        query.setParameters(params);
        return query.getResult();
    }

    @Override
    public List findSendConfig(String typeName, String type, Object typeId, Date validDate, Integer status) {
        // The query runs only when the property name, the type and the value are all given.
        // Otherwise an empty list comes back and the database is not touched.
        if (StringUtils.isNotEmpty(typeName) && StringUtils.isNotEmpty(type)
                && typeId != null) {
            StringBuffer sql = new StringBuffer(
                    "select c.objid configid,s.objid sendid,s.frequency,s.delay,s.sendmethod,")
                    .append("s.sendserverid,s.fromuser,s.batchsend,c.TemplateId templateid,\n")
                    .append("s.secretlevel,s.effectivedate,s.startsenddate,s.endsenddate,s.iseffective,s.needpdfprocess\n")
                    .append("from CRM_PRODUCTSENDCONFIG c join CRM_SENDCONFIG s\n")
                    .append("  on c.SendConfigId = s.objid join CRM_ProductSendCfgDetail d\n")
                    .append(
                            "  on c.objid = d.CONFIGID  where d.propertyname = :pname and d.propertytype = :ptype\n");
            Map<String, Object> params = new HashMap<>();
            params.put("pname", typeName);
            params.put("ptype", type);
            // ptype is bound with the caller's original spelling, but the column choice uses the
            // lower-cased copy. So "Integer" and "INTEGER" both compare d.integervalue. A type
            // outside the three cases adds no value condition, and configs then match on property
            // name and type alone.
            type = type.toLowerCase();
            if ("integer".equals(type)) {
                sql.append(" and d.integervalue = :pid ");
                params.put("pid", typeId);
            } else if ("string".equals(type)) {
                sql.append(" and d.stringvalue = :pid ");
                params.put("pid", typeId);
            } else if ("double".equals(type)) {
                sql.append(" and d.doublevalue = :pid ");
                params.put("pid", typeId);
            }
            // A send config is valid on validDate when its effective date is null or not later,
            // its start date is not later, and its end date is null or not earlier. For example,
            // with validDate on the 10th, start on the 1st and no end date, the config is
            // included.
            if (validDate != null) {
                sql.append(
                        " and  (s.effectivedate is null or s.effectivedate <= :validdate) and s.startsenddate <= :validdate and (s.endsenddate is null or s.endsenddate>=:validdate)");
                params.put("validdate", validDate);
            }
            if (status != null) {
                // The status argument is compared with the IsEffective column of the send config.
                sql.append(" and s.IsEffective = :status ");
                params.put("status", status);
            }
            IMetaDBQuery query = getMetaDBContext().createSqlQuery(sql.toString());
            query.setParameters(params);
            return query.getResult();
        } else {
            return new ArrayList();
        }
    }

    /**
     * 根据有效日期和状态获取
     *
     * @param validDate
     * @param status
     * @return
     */
    @Override
    public List findSendConfig(Date validDate, Integer status) {
        // This overload lists all product send configs with their send configs and applies no
        // property filter. Its extra conditions are appended after the join condition, so they
        // extend the on clause of the inner join. For an inner join this narrows the rows the same
        // way a where clause would.
        StringBuffer sql = new StringBuffer();
        sql.append("select c.objid configid,s.objid sendid,s.frequency,s.delay,s.sendmethod,\n")
                .append("s.sendserverid,s.fromuser,s.batchsend,c.TemplateId templateid,\n")
                .append(
                        "s.secretlevel,s.effectivedate,s.startsenddate,s.endsenddate,s.iseffective,s.needpdfprocess\n")
                .append("from CRM_PRODUCTSENDCONFIG c \n")
                .append("join CRM_SENDCONFIG s on c.SendConfigId = s.objid\n");
        Map<String, Object> params = new HashMap<>();
        if (validDate != null) {
            sql.append(
                    " and  (s.effectivedate is null or s.effectivedate <= :validdate) and s.startsenddate <= :validdate and (s.endsenddate is null or s.endsenddate>=:validdate)");
            params.put("validdate", validDate);
        }
        if (status != null) {
            sql.append(" and s.IsEffective = :status ");
            params.put("status", status);
        }
        IMetaDBQuery query = getMetaDBContext().createSqlQuery(sql.toString());
        query.setParameters(params);
        return query.getResult();
    }

    @Override
    public List findSendConfigDetails(int configId, String propertyname) {
        // Every column of each matching detail row is returned as a map. configId and propertyname
        // are both required matches.
        String sql = "select * from CRM_ProductSendCfgDetail where configid=:configid and propertyname=:propertyname";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("configid", configId);
        params.put("propertyname", propertyname);
        IMetaDBQuery query = getMetaDBContext().createSqlQuery(sql.toString());
        query.setParameters(params);
        return query.getResult();
    }

    @Override
    public List<IProductSubscribe> findProductSubscribeBySendConfig(int configId, Date validDate,
                                                                    Integer status) {
        // The config id is always bound. A value of 0 is not skipped as it is in findSendQueue.
        StringBuffer sql = new StringBuffer(" ConfigId=:cid ");
        Map<String, Object> param = new HashMap<>();
        param.put("cid", configId);
        if (validDate != null) {
            // StartDate is truncated to its day but EndDate is not. With validDate at midnight on
            // the 10th, a subscription starting at 15:00 on the 10th still counts, while one
            // ending at 15:00 on the 9th does not.
            sql.append(
                    " and (StartDate is null or trunc(StartDate) <= :validdate ) and (EndDate is null or EndDate>=:validdate) ");
            param.put("validdate", validDate);
        }
        if (status != null) {
            // The status argument is compared with PauseFlag.
            sql.append(" and PauseFlag = :status ");
            param.put("status", status);
        }
        IMetaDBQuery<IProductSubscribe> query = getMetaDBContext().createQuery(IProductSubscribe.class,
                sql.toString());
        query.setParameters(param);
        return query.getResult();
    }

    @Override
    public void saveEntity(IMetaObjectImpl entity) {
        // A null entity is ignored instead of saved.
        if (entity != null) {
            entity.save();
        }
    }

    @Override
    public IProductTypeMacro getMacroByTypeIdAndName(int pTypeId, String macroName) {
        // The macro is found by matching MacroContent against macroName within the product type.
        // The first match or null is returned.
        String sql = " ProductTypeID=:pid and MacroContent=:name ";
        IMetaDBQuery<IProductTypeMacro> query = getMetaDBContext().createQuery(IProductTypeMacro.class,
                sql);
        query.setParameter("pid", pTypeId);
        query.setParameter("name", macroName);
        List<IProductTypeMacro> result = query.getResult();
        return result.size() > 0 ? result.get(0) : null;
    }

    @Override
    public List<IContact> findContactByCustomerId(int customerId) {
        String sql = " customerID=:cid ";
        IMetaDBQuery<IContact> query = getMetaDBContext().createQuery(IContact.class, sql);
        query.setParameter("cid", customerId);
        return query.getResult();
    }

    @Override
    public List<ICustomerTeamMember> findTeamMemberByTeamId(int teamId) {
        String sql = " teamId=:tid ";
        IMetaDBQuery<ICustomerTeamMember> query = getMetaDBContext().createQuery(
                ICustomerTeamMember.class, sql);
        query.setParameter("tid", teamId);
        return query.getResult();
    }

    @Override
    public List<ICustomerTeamMember> findActiveMemberByTeamId(int teamId) {
        // A member counts as active when status is null or non-negative. For example, status -1 is
        // excluded and 0 is kept.
        String sql = " teamId=:tid and (status is null or status >= 0) ";
        IMetaDBQuery<ICustomerTeamMember> query = getMetaDBContext().createQuery(
                ICustomerTeamMember.class, sql);
        query.setParameter("tid", teamId);
        return query.getResult();
    }

    @Override
    public List<IContactHandIndustry> findContactHandIndustry(int contactId) {
        String sql = " ContactId=:cid ";
        IMetaDBQuery<IContactHandIndustry> query = getMetaDBContext().createQuery(IContactHandIndustry.class,
                sql);
        query.setParameter("cid", contactId);
        return query.getResult();
    }

    @Override
    public List<IProductSendQueue> findQueueByStatus(int[] statusArray) {
        // The in-list is seeded with 0, so it is never empty and status 0 is always included. For
        // example, {1,2} gives " Status in (0,1,2) " and an empty array gives " Status in (0) ".
        // The values are written into the text as integers, not bound.
        StringBuffer sql = new StringBuffer(" Status in (0");
        int status = 0;
        for (int i = 0; i < statusArray.length; i++) {
            status = statusArray[i];
            sql.append(",").append(status);
        }
        sql.append(") ");
        IMetaDBQuery<IProductSendQueue> query = getMetaDBContext().createQuery(IProductSendQueue.class,
                sql.toString());
        return query.getResult();
    }

    @Override
    public List<ISendQueueDetail> findQueueDetailByQueueId(int queueId) {
        String sql = " QueueId = :qid ";
        IMetaDBQuery<ISendQueueDetail> query = getMetaDBContext().createQuery(ISendQueueDetail.class,
                sql);
        query.setParameter("qid", queueId);
        return query.getResult();
    }

    @Override
    public ISendQueueDetail getDetailByQueueIdAndCid(int queueId, int contactId) {
        // The first detail for the queue and contact pair is returned, or null if there is none.
        String sql = " QueueId = :qid and ContactId = :cid ";
        IMetaDBQuery<ISendQueueDetail> query = getMetaDBContext().createQuery(ISendQueueDetail.class,
                sql);
        query.setParameter("qid", queueId);
        query.setParameter("cid", contactId);
        List<ISendQueueDetail> detailList = query.getResult();
        return detailList.size() > 0 ? detailList.get(0) : null;
    }

    @Override
    public List<Map<String, Object>> getInfoByContactId(int contactId) {
        // The inner join returns a row only when the contact exists and has a matching customer.
        // Otherwise the list is empty.
        String sql = "select l.objid contactid,l.name,c.objid customerid,c.simplename,c.custname"
                + " from crm_contact l join crm_customer c on l.customerid = c.objid"
                + " where l.objid = :cid";
        IMetaDBQuery<Map<String, Object>> query = getMetaDBContext().createSqlQuery(sql);
        query.setParameter("cid", contactId);
        return query.getResult();
    }

    @Override
    public int updateQueueDoingStatus(int id, int oldStatus, int status) {
        // 0 means the status was changed. 1 means the row was not in oldStatus, the update did not
        // touch exactly one row, or an exception occurred.
        int code = 1;
        // The select for update confirms that the row still has oldStatus and locks it within the
        // surrounding transaction before the update runs. This gives the status change a
        // compare-and-set shape.
        String sql = "select objid from crm_productsendqueue where objid = :id and status = :os for update ";
        IMetaDBQuery query = getMetaDBContext().createSqlQuery(sql);
        try {
            query.setParameter("id", id);
            query.setParameter("os", oldStatus);
            List result = query.getResult();
            if (result.size() == 1) {
                sql = "update crm_productsendqueue set status = :status where objid = :id ";
                ISQLUpdater updater = getMetaDBContext().createSqlUpdater(sql);
                updater.setParameter("id", id);
                updater.setParameter("status", status);
                int num = updater.executeUpdate();
                if (num == 1) {
                    code = 0;
                }
            }
        } catch (Exception ex) {
            // The exception is logged and not rethrown, so the caller only sees the return code 1.
            LoggerFactory.getLogger(CrmServiceImpl.class).error(ex);
        }
        return code;
    }

    @Override
    public List<ISendServer> findCheckMailFailSendServer() {
        // Type and checkReturn are both fixed at 1 here.
        String sql = " Type=:type and checkReturn=:check ";
        IMetaDBQuery<ISendServer> query = getMetaDBContext().createQuery(ISendServer.class, sql);
        query.setParameter("type", 1);
        query.setParameter("check", 1);
        return query.getResult();
    }

    @Override
    public IReturnMail getReturnMailByUidAndServer(String uid, String serverMail) {
        // A return mail is identified by its EmailUid together with the server mailbox address.
        // The first match or null is returned.
        String sql = " EmailUid=:uid and Email=:mail ";
        IMetaDBQuery<IReturnMail> query = getMetaDBContext().createQuery(IReturnMail.class, sql);
        query.setParameter("uid", uid);
        query.setParameter("mail", serverMail);
        List<IReturnMail> mails = query.getResult();
        return mails.size() > 0 ? mails.get(0) : null;
    }

    @Override
    public List<IFreezeMail> findFreezeMail(String mail, Integer status) {
        String sql = " SendAddress=:mail ";
        Map<String, Object> param = new HashMap<>();
        param.put("mail", mail);
        // With a null status, freeze records of every status for the address are returned.
        if (status != null) {
            sql += "and Status=:status ";
            param.put("status", status);
        }
        IMetaDBQuery<IFreezeMail> query = getMetaDBContext().createQuery(IFreezeMail.class, sql);
        query.setParameters(param);
        return query.getResult();
    }

    @Override
    public List<IContact> findContactByEmail(String mail) {
        // Only the stored email_1 is trimmed, on the database side. The mail argument is compared
        // as given, so surrounding spaces in it prevent a match.
        String sql = " trim(email_1)=:mail ";
        IMetaDBQuery<IContact> query = getMetaDBContext().createQuery(IContact.class, sql);
        query.setParameter("mail", mail);
        return query.getResult();
    }
}
