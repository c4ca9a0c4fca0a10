/*
 * Read-only view of a stock assignment: the security's code, market and type.
 */
package com.obdenix.sirm.busin.stockresearch.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

/**
 * 分配给员工的股票(SR_STOCKASSIGN).
 */
public interface IStockAssign extends IMetaObjectImpl {

    public String getScode();

    public int getMktCode();

    public int getStype();
}
