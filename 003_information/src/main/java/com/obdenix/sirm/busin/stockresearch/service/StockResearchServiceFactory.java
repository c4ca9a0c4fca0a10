/*
 * Hands out one StockAssignService, built at class load and shared by all callers.
 */
package com.obdenix.sirm.busin.stockresearch.service;

/**
 * 股票研究服务的入口.
 */
public class StockResearchServiceFactory {

    private static final StockAssignService stockAssignService = new StockAssignService();

    public static StockAssignService getStockAssignService() {
        return stockAssignService;
    }
}
