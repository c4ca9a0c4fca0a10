/*
 * Fetches every stock assignment of one employee through the metadata object query, filtering on
 * EmpId.
 */
package com.obdenix.sirm.busin.stockresearch.service;

import com.obdenix.base.metadb.query.IMetaDBQuery;
import com.obdenix.sirm.busin.stockresearch.entity.IStockAssign;
import com.obdenix.sirm.common.dao.MetaDBContextSupport;

import java.util.List;

/**
 * 员工的股票分配.
 */
public class StockAssignService extends MetaDBContextSupport {

    /**
     * 分配给员工的股票.
     */
    public List<IStockAssign> findStockAssignByEmpid(int empId) {
        // The employee id is bound as a parameter rather than written into the condition text.
        IMetaDBQuery<IStockAssign> query = getMetaDBContext().createQuery(IStockAssign.class, " EmpId=:empid ");
        query.setParameter("empid", empId);
        return query.getResult();
    }
}
