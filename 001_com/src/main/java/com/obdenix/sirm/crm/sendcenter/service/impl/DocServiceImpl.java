/*
 * Selects report documents for the send center and decides whether a single report may be sent.
 * findSendDoc and findDocDetail share one select of report, report type, stock relation and
 * industry relation columns. findDocDetail also attaches the attachment rows when attachmentflag
 * is 1, and both check methods work from that detail map. A report passes a check when none of its
 * attachments meets the counted conversion condition and checkDocRule accepts it. A passing report
 * returns its own id, and any other case returns 0. The automatic check also requires the report's
 * sendflag to be 1, while the manual check does not.
 */
package com.obdenix.sirm.crm.sendcenter.service.impl;

import com.obdenix.base.metadb.query.IMetaDBQuery;
import com.obdenix.base.metadb.support.AbstractMetaDBContextSupport;
import com.obdenix.sirm.crm.sendcenter.service.IDocService;
import com.obdenix.spirit.logger.LoggerFactory;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class DocServiceImpl extends AbstractMetaDBContextSupport implements IDocService {
    private static final Log logger = LoggerFactory.getLogger(DocServiceImpl.class);

    /**
     * 按天查报告数据
     *
     * @param day
     * @param status
     * @return
     */
    @Override
    public List findSendDoc(int day, int status, Map<String, Object> params) {
        logger.info("开始查询报告");
        StringBuilder _sbsql = new StringBuilder();
        _sbsql.append(
                "select r.objid,r.title,r.keyword,r.summary,r.inputid,r.status,r.secret,r.importance,r.attachmentflag,r.commentflag ,\n");
        _sbsql.append(
                " r.submittime,r.archivetime,r.reporttypeid,t.type as bigtype,r.sendflag,r.yeare,r.readcount ,r.authornames,r.ratingtype,\n");
        _sbsql.append(
                " r.bondtype,r.ratingvalue,cast(r.writetime as timestamp) as writeTime2,s.scode,s.scodename,i.indcode,\n");
        _sbsql.append(
                " i.indname,t.name as typename,t.objid as typeobjid,t.type as type,s.stype,s.mktcode \n");
        // Because of the left joins, a report with several stock or industry relations comes back
        // as several rows.
        _sbsql.append(" from IR_Report r \n");
        _sbsql.append(" left join ir_reporttype t on r.reporttypeid=t.objid \n");
        _sbsql.append(
                " left join sr_stockrelation s on r.objid=s.relationid and s.RelationEntity=r.entityname \n");
        _sbsql.append(
                " left join inr_industryrelation i on r.objid = i.relationid and i.RelationEntity=r.entityname \n");
        // Only reports whose sendflag is 1 are candidates.
        _sbsql.append(" where 1=1 and r.sendflag=1 \n");
        Map dbParam = new HashMap<>();
        // A day of 0 or less applies no write-time cutoff.
        if (day > 0) {
            _sbsql.append(" and r.writetime>=:time ");
            // For example, with day 3 called on the 10th at 14:00, the cutoff becomes the 7th at
            // 00:00:01. Milliseconds keep their current value because they are not reset.
            Calendar cal = Calendar.getInstance();
            // day天前零点零分1秒
            cal.add(Calendar.DATE, -day);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 1);
            dbParam.put("time", cal.getTime());
        }
        // A status of 0 or less applies no status filter.
        if (status > 0) {
            _sbsql.append(" and r.status=:status ");
            dbParam.put("status", status);
        }
        // Only report types that appear as a 'reporttypeid' property in some send config detail
        // are kept. Reports whose id already appears as a productid in the send queue are
        // excluded.
        _sbsql.append(" and r.reporttypeid in \n");
        _sbsql.append("(select psc.integervalue from CRM_ProductSendCfgDetail psc where psc.propertyname='reporttypeid')");
        _sbsql.append(" and r.objid not in \n");
        _sbsql.append(" (select psq.productid from CRM_ProductSendQueue psq where psq.productid is not null) ");
        IMetaDBQuery query = getMetaDBContext().createSqlQuery(_sbsql.toString());
        query.setParameters(dbParam);
        return query.getResult();
    }

    @Override
    public Map findDocDetail(int docId) {
        StringBuilder _sbsql = new StringBuilder();
        _sbsql.append(
                "select r.objid,r.title,r.keyword,r.summary,r.inputid,r.status,r.secret,r.importance,r.attachmentflag,r.commentflag ,\n");
        _sbsql.append(
                " r.submittime,r.archivetime,r.reporttypeid,t.type as bigtype,r.sendflag,r.yeare,r.readcount ,r" +
                        ".authornames,r.ratingtype,\n");
        _sbsql.append(
                " r.bondtype,r.ratingvalue,cast(r.writetime as timestamp) as writeTime2,s.scode,s.scodename,i" +
                        ".indcode,\n");
        _sbsql.append(
                " i.indname,t.name as typename,t.objid as typeobjid,t.type as type,s.stype,s.mktcode \n");
        _sbsql.append(" from IR_Report r \n");
        _sbsql.append(" left join ir_reporttype t on r.reporttypeid=t.objid \n");
        _sbsql.append(
                " left join sr_stockrelation s on r.objid=s.relationid and s.RelationEntity=r.entityname \n");
        _sbsql.append(
                " left join inr_industryrelation i on r.objid = i.relationid and i.RelationEntity=r.entityname \n");
        _sbsql.append(" where r.objid=:id\n");
        IMetaDBQuery query = getMetaDBContext().createSqlQuery(_sbsql.toString());
        query.setParameter("id", docId);
        List<Map> result = query.getResult();
        // Only the first row is used, so extra relation rows are dropped. A missing report yields
        // null.
        Map data = result.size() > 0 ? result.get(0) : null;
        // attachList is added only when attachmentflag is exactly 1. Otherwise the key is absent
        // and callers read null from it.
        Number af = data != null ? (Number) data.get("attachmentflag") : null;
        if (af != null) {
            int attachFlag = af.intValue();
            if (attachFlag == 1) {
                //有附件
                data.put("attachList", findAttachInfoByDocId(docId));
            }
        }
        return data;
    }

    /**
     * 根据报告id获取其对应的附件信息
     *
     * @param docId
     * @return
     */
    @Override
    public List findAttachInfoByDocId(int docId) {
        StringBuffer sql = new StringBuffer();
        sql.append(
                "select objid,name,type,convertstatus,storetype,storepath,filetype,convertid,sendflag," +
                        "convertflag,convertresult from SIRM_Attachment ")
                .append("where SourceEntity=:entity and SourceId=:docid ");
        IMetaDBQuery query = getMetaDBContext().createSqlQuery(sql.toString());
        // Attachments are matched by the fixed source entity "REPORT" and the report id.
        query.setParameter("entity", "REPORT");
        query.setParameter("docid", docId);
        return query.getResult();
    }

    /**
     * 检查报告是否可以被发送
     *
     * @param docId
     * @return
     */
    @Override
    public int checkDocCanSend(int docId) {
        // A missing report makes the check return 0.
        Map detail = findDocDetail(docId);
        if (detail != null) {
            Number sFlag = (Number) detail.get("sendflag");
            // The report's own sendflag must be 1 for the automatic check to go further.
            if (sFlag != null && sFlag.intValue() == 1) {
                //可以发送时才处理
                List attachList = (List) detail.get("attachList");
                // successFlag counts attachments in the condition below, and any count above zero
                // blocks sending. For example, one attachment with convertstatus 0, sendflag 1,
                // convertflag 1 and convertresult null makes the count 1, and the method returns
                // 0.
                int successFlag = 0;
                // 统计 convertstatus=0、sendflag=1、convertflag=1 且 convertresult 不为1 的附件
                if (attachList != null) {
                    for (Object aObj : attachList) {
                        Map attach = (Map) aObj;
                        Number cStatus = (Number) attach.get("convertstatus");
                        Number sStatus = (Number) attach.get("sendflag");
                        Number convertFlag = (Number) attach.get("convertflag");
                        Number convertStatus = (Number) attach.get("convertresult");
                        if (cStatus != null && cStatus.intValue() == 0
                                && sStatus != null && sStatus.intValue() == 1
                                && convertFlag != null && convertFlag.intValue() == 1
                                && (convertStatus == null || convertStatus.intValue() != 1)
                                ) {
                            successFlag++;
                        }
                    }
                }
                // Success returns docId itself, so a docId of 0 cannot be told apart from a
                // rejection.
                if (successFlag == 0) {
                    if (checkDocRule(detail)) {
                        //符合发送标准
                        return docId;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 检查报告是否可以人工发送，不校验报告的发送标志
     *
     * @param docId
     * @return 返回 docId
     */
    @Override
    public int checkDocCanManSend(int docId) {
        // The steps match checkDocCanSend, except that the report's sendflag does not gate the
        // result.
        Map detail = findDocDetail(docId);
        if (detail != null) {
            Number sFlag = (Number) detail.get("sendflag");
            List attachList = (List) detail.get("attachList");
            int successFlag = 0;
            // 统计 convertstatus=0、sendflag=1、convertflag=1 且 convertresult 不为1 的附件
            if (attachList != null) {
                for (Object aObj : attachList) {
                    Map attach = (Map) aObj;
                    Number cStatus = (Number) attach.get("convertstatus");
                    Number sStatus = (Number) attach.get("sendflag");
                    Number convertFlag = (Number) attach.get("convertflag");
                    Number convertStatus = (Number) attach.get("convertresult");
                    if (cStatus != null && cStatus.intValue() == 0
                            && sStatus != null && sStatus.intValue() == 1
                            && convertFlag != null && convertFlag.intValue() == 1
                            && (convertStatus == null || convertStatus.intValue() != 1)
                            ) {
                        successFlag++;
                    }
                }
            }
            // Attachments are counted with the same condition as in checkDocCanSend, and a count
            // of zero lets the rule check decide.
            if (successFlag == 0) {
                if (checkDocRule(detail)) {
                    //符合发送标准
                    return docId;
                }
            }
        }
        return 0;
    }

    /**
     * checkDocRule returns true for any map, so both checks currently depend only on the report
     * existing, the attachment count and, for the automatic check, the sendflag.
     */
    private boolean checkDocRule(Map doc) {
        return true;
    }

}
