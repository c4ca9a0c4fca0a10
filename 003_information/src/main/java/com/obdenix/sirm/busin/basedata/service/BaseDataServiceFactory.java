/*
 * Hands out one shared instance per base data service, created when the class is loaded and held
 * in static final fields. The same AnnouncementServiceImpl object answers both
 * getAnnouncementSearchService and getAnnouncementService, so both share whatever state it holds.
 */
package com.obdenix.sirm.busin.basedata.service;

import com.obdenix.sirm.busin.basedata.service.impl.AnnouncementServiceImpl;
import com.obdenix.sirm.busin.basedata.service.impl.SecurityServiceImpl;
import com.obdenix.sirm.busin.basedata.service.impl.StockIndustryRelaServiceImpl;

/**
 * 基础数据(公告、证券、行业)服务的入口.
 */
public class BaseDataServiceFactory {

    /**
     * Typed as the implementation, since it is returned as two different interfaces.
     */
    private static final AnnouncementServiceImpl announcementService = new AnnouncementServiceImpl();

    private static final ISecurityService securityService = new SecurityServiceImpl();

    private static final IStockIndustryRelaService stockIndustryRelaService = new StockIndustryRelaServiceImpl();

    public static IAnnouncementSearchService getAnnouncementSearchService() {
        return announcementService;
    }

    public static IAnnouncementService getAnnouncementService() {
        return announcementService;
    }

    public static ISecurityService getSecurityService() {
        return securityService;
    }

    public static IStockIndustryRelaService getStockIndustryRelaService() {
        return stockIndustryRelaService;
    }
}
