/*
 * Builds queries over INFO_EXTERNALBROKERMEETING: a filtered list returned unexecuted for a table
 * control to order and page, and a single-meeting fetch that runs at once. Both share the SELECT
 * column list, which splits each begin and end timestamp into a date string and an hh24:mi time
 * string. The list query adds each condition through and only when a value is given. Several
 * begin-date ranges may be combined with or, and each range's parameters are numbered by its
 * position so they share one parameter map without clashing.
 */
package com.obdenix.sirm.busin.information.service;

import com.obdenix.base.metadb.query.IMetaDBQuery;
import com.obdenix.sirm.common.dao.MetaDBContextSupport;
import com.obdenix.sirm.common.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外部券商会议(INFO_EXTERNALBROKERMEETING). 开始、结束的日期为 yyyy-MM-dd, 时间为 HH:mm.
 */
public class ExternalBrokerMeetingService extends MetaDBContextSupport {

    /**
     * Begin and end each appear twice, as a date under BEGINDATE/ENDDATE and as a time under
     * BEGINTIME/ENDTIME, so callers read formatted strings rather than timestamps. The from clause
     * is left to each method.
     */
    private static final String SELECT = "select T.OBJID, T.BROKERID, T.TITLE, T.SCODE, T.STOCKNAME, T.INDUSTRYCODE, T.INDUSTRYNAME,"
            + " to_char(T.BEGINDATE, 'yyyy-mm-dd') as BEGINDATE, to_char(T.BEGINDATE, 'hh24:mi') as BEGINTIME,"
            + " to_char(T.ENDDATE, 'yyyy-mm-dd') as ENDDATE, to_char(T.ENDDATE, 'hh24:mi') as ENDTIME";

    /**
     * 按条件查询会议, 返回未执行的查询(会议表别名为T), 由表格控件加上排序和分页后执行.
     *
     * @param params brokerid, scode, industrycode, title(标题包含的文字); times(时间段列表, 每段的
     *               starttime/endtime为开始日期的范围, 含两端的日期, 会议在其中任一段内);
     *               isdate为true时(没有选开始日期)只查今天及以后开始的会议; 为null或空白的条件不用
     */
    public IMetaDBQuery findExternalBrokerMeetingIntro(Map params) {
        StringBuilder sql = new StringBuilder(SELECT).append(" from INFO_EXTERNALBROKERMEETING T where 1=1 ");
        Map dbParam = new HashMap();
        and(sql, dbParam, " and T.BROKERID = :brokerid ", "brokerid", params.get("brokerid"));
        and(sql, dbParam, " and T.SCODE = :scode ", "scode", params.get("scode"));
        and(sql, dbParam, " and T.INDUSTRYCODE = :industrycode ", "industrycode", params.get("industrycode"));
        and(sql, dbParam, " and T.TITLE like '%' || :title || '%' ", "title", params.get("title"));
        // Only Boolean.TRUE turns this on; the string "true" or any other value does not.
        // trunc(sysdate) is midnight today, so a meeting that began earlier today still matches.
        if (Boolean.TRUE.equals(params.get("isdate"))) {
            sql.append(" and T.BEGINDATE >= trunc(sysdate) ");
        }
        List<Map> times = (List<Map>) params.get("times");
        if (times != null && times.size() > 0) {
            StringBuilder ranges = new StringBuilder();
            for (int i = 0; i < times.size(); i++) {
                // Starting each range with 1=1 keeps it valid when both of its bounds are blank.
                // Such a range matches every meeting, and so does the whole or-group.
                StringBuilder range = new StringBuilder(" 1=1 ");
                // The index suffix keeps the ranges' parameters apart: with two ranges the map
                // holds starttime0, endtime0, starttime1 and endtime1.
                and(range, dbParam, " and T.BEGINDATE >= :starttime" + i + " ", "starttime" + i, times.get(i).get("starttime"));
                and(range, dbParam, " and trunc(T.BEGINDATE) <= :endtime" + i + " ", "endtime" + i, times.get(i).get("endtime"));
                // Produces "(r0) or (r1) ...", which is wrapped below in a single "and (...)" so
                // the or cannot reach the other conditions.
                ranges.append(i > 0 ? " or (" : "(").append(range).append(")");
            }
            sql.append(" and (").append(ranges).append(") ");
        }
        return getMetaDBContext().createSqlQuery(sql.toString()).setParameters(dbParam);
    }

    /**
     * 条件的值不为null也不是空白文字(表单中没有填写的项)时, 加上条件和它的参数.
     */
    private static void and(StringBuilder sql, Map dbParam, String condition, String name, Object value) {
        if (value != null && !(value instanceof String && StringUtil.isStrTrimEmpty((String) value))) {
            sql.append(condition);
            dbParam.put(name, value);
        }
    }

    /**
     * 一个会议的全部内容(主题topic为Clob), 不存在时返回null.
     */
    public Map getExternalBrokerMeetingData(int id) {
        // Only this query adds the TOPIC column to the shared list.
        IMetaDBQuery query = getMetaDBContext().createSqlQuery(SELECT + ", T.TOPIC from INFO_EXTERNALBROKERMEETING T where T.OBJID = :id");
        query.setParameter("id", id);
        List<Map> rows = query.getResult();
        // Returns the first row if there is one.
        return rows.isEmpty() ? null : rows.get(0);
    }
}
