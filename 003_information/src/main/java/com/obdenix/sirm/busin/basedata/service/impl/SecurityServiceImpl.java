/*
 * Loads one security from BD_SECURITY by code, type and market and maps its row to a Security, or
 * returns null when no row matches.
 */
package com.obdenix.sirm.busin.basedata.service.impl;

import com.obdenix.base.metadb.query.IMetaDBQuery;
import com.obdenix.sirm.busin.basedata.entity.Security;
import com.obdenix.sirm.busin.basedata.service.ISecurityService;
import com.obdenix.sirm.common.dao.MetaDBContextSupport;

import java.util.List;
import java.util.Map;

/**
 * 证券(BD_SECURITY).
 */
public class SecurityServiceImpl extends MetaDBContextSupport implements ISecurityService {

    /**
     * Uses only the first row if several match. mktcode and stype must come back as Numbers to be
     * narrowed to int.
     */
    @Override
    public Security getSecurity(String scode, int stype, int mktcode) {
        IMetaDBQuery query = getMetaDBContext().createSqlQuery("select SCODE, MKTCODE, STYPE, COMPANYCODE from BD_SECURITY"
                + " where SCODE = :scode and STYPE = :stype and MKTCODE = :mktcode");
        query.setParameter("scode", scode);
        query.setParameter("stype", stype);
        query.setParameter("mktcode", mktcode);
        List<Map> rows = query.getResult();
        // A missing security yields null rather than an exception, so callers must check for it.
        if (rows.isEmpty()) {
            return null;
        }
        Map row = rows.get(0);
        Security security = new Security();
        security.setScode((String) row.get("scode"));
        security.setMktcode(((Number) row.get("mktcode")).intValue());
        security.setStype(((Number) row.get("stype")).intValue());
        security.setCompanycode((String) row.get("companycode"));
        return security;
    }
}
