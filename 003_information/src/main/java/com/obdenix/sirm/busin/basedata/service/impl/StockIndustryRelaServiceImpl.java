/*
 * Lists the stocks linked to one industry code in BD_STOCKINDUSTRYRELA, mapping each row's code,
 * market and company code to a StockIndustryRela.
 */
package com.obdenix.sirm.busin.basedata.service.impl;

import com.obdenix.base.metadb.query.IMetaDBQuery;
import com.obdenix.sirm.busin.basedata.entity.StockIndustryRela;
import com.obdenix.sirm.busin.basedata.service.IStockIndustryRelaService;
import com.obdenix.sirm.common.dao.MetaDBContextSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 行业与股票的关系(BD_STOCKINDUSTRYRELA).
 */
public class StockIndustryRelaServiceImpl extends MetaDBContextSupport implements IStockIndustryRelaService {

    /**
     * An industry code with no links gives no rows. The query sets no order by, so rows come in
     * the database's order.
     */
    @Override
    public List<StockIndustryRela> findStockIndustryRelaByIndustryCode(String code) {
        IMetaDBQuery query = getMetaDBContext().createSqlQuery(
                "select SCODE, MKTCODE, COMPANYCODE from BD_STOCKINDUSTRYRELA where INDUSTRYCODE = :code");
        query.setParameter("code", code);
        List<StockIndustryRela> result = new ArrayList<StockIndustryRela>();
        for (Map row : (List<Map>) query.getResult()) {
            StockIndustryRela rela = new StockIndustryRela();
            rela.setScode((String) row.get("scode"));
            // The market code is read as any Number and narrowed to int.
            rela.setMktcode(((Number) row.get("mktcode")).intValue());
            rela.setCompanyCode((String) row.get("companycode"));
            result.add(rela);
        }
        return result;
    }
}
