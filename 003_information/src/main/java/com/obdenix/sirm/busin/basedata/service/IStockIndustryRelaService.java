package com.obdenix.sirm.busin.basedata.service;

import com.obdenix.sirm.busin.basedata.entity.StockIndustryRela;

import java.util.List;

/**
 * 行业与股票的关系.
 */
public interface IStockIndustryRelaService {

    /**
     * 行业包含的股票.
     */
    public List<StockIndustryRela> findStockIndustryRelaByIndustryCode(String code);
}
