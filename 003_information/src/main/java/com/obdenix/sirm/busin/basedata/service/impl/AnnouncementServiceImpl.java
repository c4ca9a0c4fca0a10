/*
 * Builds SQL over BD_ANNOUNCEMENT in three ways: a filtered search returned unexecuted for the
 * caller to run, and two "latest N" lookups that run at once and map rows to Announcement objects.
 * One lookup covers the companies of stocks assigned to an employee and the other covers the
 * company of a single security. All three start from the shared SELECT column list with table
 * alias A, and they reach securities and assignments only through COMPANYCODE. The search adds
 * each condition through the and helper only when its value is given, so an empty parameter map
 * matches every announcement. The latest lookups wrap their SQL in latest, so a :line parameter
 * must always be bound.
 */
package com.obdenix.sirm.busin.basedata.service.impl;

import com.obdenix.base.metadb.query.IMetaDBQuery;
import com.obdenix.sirm.busin.basedata.entity.Announcement;
import com.obdenix.sirm.busin.basedata.entity.Security;
import com.obdenix.sirm.busin.basedata.service.IAnnouncementSearchService;
import com.obdenix.sirm.busin.basedata.service.IAnnouncementService;
import com.obdenix.sirm.common.dao.MetaDBContextSupport;
import com.obdenix.sirm.common.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公告查询与最新公告. 公告按公司代码对应证券.
 */
public class AnnouncementServiceImpl extends MetaDBContextSupport implements IAnnouncementSearchService, IAnnouncementService {

    /**
     * Column list shared by every query here. FMTGDATE is GDATE formatted to the minute by the
     * database. The text ends after the alias A, so callers append their where clause straight
     * after it.
     */
    private static final String SELECT = "select A.OBJID, A.TITLE, A.ATYPE, A.GDATE, to_char(A.GDATE, 'yyyy-mm-dd hh24:mi') as FMTGDATE,"
            + " A.COMPANYCODE from BD_ANNOUNCEMENT A ";

    /** 分配给员工(:empid)的股票的公司代码 */
    private static final String ASSIGNED_COMPANIES = "select S.COMPANYCODE from BD_SECURITY S, SR_STOCKASSIGN G"
            + " where G.EMPID = :empid and S.SCODE = G.SCODE and S.MKTCODE = G.MKTCODE and S.STYPE = G.STYPE";

    /**
     * Returns the query unexecuted with its parameters set. Conditions are ANDed in a fixed order,
     * and a condition whose value is absent or blank is left out rather than matched against null.
     */
    @Override
    public IMetaDBQuery searchLastAnnounmt(Map params) {
        // where 1=1 lets every later condition begin with "and", whether or not another condition
        // came before it.
        StringBuilder sql = new StringBuilder(SELECT).append("where 1=1 ");
        Map dbParam = new HashMap();
        and(sql, dbParam, " and A.TITLE like '%' || :text || '%' ", "text", params.get("text"));
        and(sql, dbParam, " and A.GDATE >= :startdate ", "startdate", params.get("startdate"));
        // trunc drops the time of day, so an enddate of 2020-04-01 still matches an announcement
        // at 2020-04-01 17:30. The start bound compares the full timestamp.
        and(sql, dbParam, " and trunc(A.GDATE) <= :enddate ", "enddate", params.get("enddate"));
        // An absent or empty list adds no company filter at all, so it widens the result rather
        // than emptying it.
        List<Security> securitys = (List<Security>) params.get("securitys");
        if (securitys != null && securitys.size() > 0) {
            List<String> companycodes = new ArrayList<String>();
            for (Security security : securitys) {
                companycodes.add(security.getCompanycode());
            }
            // The whole list is bound as one named parameter inside in (...). Two securities of
            // the same company add the same code twice, which the in test tolerates.
            and(sql, dbParam, " and A.COMPANYCODE in (:companycodes) ", "companycodes", companycodes);
        }
        and(sql, dbParam, " and A.COMPANYCODE in (select R.COMPANYCODE from BD_STOCKINDUSTRYRELA R where R.INDUSTRYCODE = :industrycode) ",
                "industrycode", params.get("industrycode"));
        // Keeps companies of stocks assigned to the employee, matching a security on code, market
        // and type together. Only the empid value decides whether this condition is added.
        and(sql, dbParam, " and A.COMPANYCODE in (" + ASSIGNED_COMPANIES + ") ", "empid", params.get("empid"));
        and(sql, dbParam, " and A.PTYPE = :ptype ", "ptype", params.get("ptype"));
        and(sql, dbParam, " and A.OTHERPTYPE = :otherptype ", "otherptype", params.get("otherptype"));
        return getMetaDBContext().createSqlQuery(sql.toString()).setParameters(dbParam);
    }

    /**
     * 条件的值不为null也不是空白文字(表单中没有填写的项)时, 加上条件和它的参数.
     */
    private static void and(StringBuilder sql, Map dbParam, String condition, String name, Object value) {
        // A String that is empty or only whitespace counts as not given. Any non-String value,
        // even an empty list or zero, is added as it is.
        if (value != null && !(value instanceof String && StringUtil.isStrTrimEmpty((String) value))) {
            sql.append(condition);
            dbParam.put(name, value);
        }
    }

    /**
     * Runs at once and returns the newest line announcements among the companies assigned to
     * empId. An employee with no assignments matches no company.
     */
    @Override
    public List<Announcement> findLastAnnounmtByEmpId(int empId, int line) {
        IMetaDBQuery query = getMetaDBContext().createSqlQuery(
                latest(SELECT + "where A.COMPANYCODE in (" + ASSIGNED_COMPANIES + ")"));
        query.setParameter("empid", empId);
        query.setParameter("line", line);
        return toAnnouncements(query.getResult());
    }

    /**
     * Newest line announcements of the company behind the security given by code, market and type.
     * An unknown security matches no company.
     */
    @Override
    public List<Announcement> findAnnounmtList(String scode, int mktcode, int stype, int line) {
        IMetaDBQuery query = getMetaDBContext().createSqlQuery(latest(SELECT + "where A.COMPANYCODE in (select S.COMPANYCODE"
                + " from BD_SECURITY S where S.SCODE = :scode and S.MKTCODE = :mktcode and S.STYPE = :stype)"));
        query.setParameter("scode", scode);
        query.setParameter("mktcode", mktcode);
        query.setParameter("stype", stype);
        query.setParameter("line", line);
        return toAnnouncements(query.getResult());
    }

    /** 最新的 :line 条 */
    private static String latest(String sql) {
        return "select * from (" + sql + " order by A.GDATE desc) where rownum <= :line";
    }

    /**
     * Copies id, title, type and the formatted date from each row, reading keys in lower case.
     * GDATE and COMPANYCODE are not carried over, and objid must come back as a Number.
     */
    private static List<Announcement> toAnnouncements(List<Map> rows) {
        List<Announcement> result = new ArrayList<Announcement>();
        for (Map row : rows) {
            Announcement announcement = new Announcement();
            announcement.setId(((Number) row.get("objid")).intValue());
            announcement.setTitle((String) row.get("title"));
            announcement.setAtype((String) row.get("atype"));
            announcement.setFmtGdate((String) row.get("fmtgdate"));
            result.add(announcement);
        }
        return result;
    }
}
