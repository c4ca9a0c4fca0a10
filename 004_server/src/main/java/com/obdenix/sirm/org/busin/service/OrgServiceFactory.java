/*
 * Hands out a single OrgServiceImpl, created at class load and typed as IOrgService, to every
 * caller.
 */
package com.obdenix.sirm.org.busin.service;

import com.obdenix.sirm.org.busin.service.impl.OrgServiceImpl;

/**
 * 组织机构服务的入口.
 */
public class OrgServiceFactory {

    private static final IOrgService orgService = new OrgServiceImpl();

    public static IOrgService getOrgService() {
        return orgService;
    }
}
