/*
 * Reads a meeting's TOPIC Clob by id and converts it to a String with ClobUtil.
 */
package com.obdenix.sirm.busin.information.service.impl;

import com.obdenix.base.metadb.query.IMetaDBQuery;
import com.obdenix.sirm.busin.information.service.IOutmeetingService;
import com.obdenix.sirm.common.dao.MetaDBContextSupport;
import com.obdenix.sirm.common.utils.ClobUtil;

import java.sql.Clob;
import java.util.List;
import java.util.Map;

/**
 * 外部会议简介, 由 spring/information-context.xml 声明为Spring bean.
 */
public class OutmeetingServiceImpl extends MetaDBContextSupport implements IOutmeetingService {

    @Override
    public String getSummary(int id) {
        IMetaDBQuery query = getMetaDBContext().createSqlQuery("select TOPIC from INFO_EXTERNALBROKERMEETING where OBJID = :id");
        query.setParameter("id", id);
        List<Map> rows = query.getResult();
        String topic = rows.isEmpty() ? null : ClobUtil.clobToString((Clob) rows.get(0).get("topic"));
        // A missing meeting and a null conversion both become the empty string, so callers never
        // receive null.
        return topic == null ? "" : topic;
    }
}
