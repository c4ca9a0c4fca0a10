/*
 * Resolves service implementations by interface from the meta-db context configured by
 * matedbservice.xml. Each getter looks up the factory again and casts the returned context support
 * to the requested interface.
 */
package com.obdenix.sirm.crm.sendcenter.service;

import com.obdenix.base.metadb.support.MetaDBContextSupportFactory;
import com.obdenix.sirm.common.metadb.MetaDBFactory;

public class SendCenterServiceFactory {
	private static MetaDBContextSupportFactory getFactory() {
		// Called by every getter; this class keeps no factory or service reference of its own.
		return MetaDBFactory.getFactory("matedbservice.xml");
	}

	public static ISettingService getSetService() {
		return (ISettingService) getFactory().getContextSupport(
				ISettingService.class);
	}

    public static ICrmService getCrmService() {
        return (ICrmService)getFactory().getContextSupport(ICrmService.class);
    }

    public static IDocService getDocService() {
    	return (IDocService)getFactory().getContextSupport(IDocService.class);
    }

    public static IManSendDoc getManSendService() {
    	return (IManSendDoc)getFactory().getContextSupport(IManSendDoc.class);
    }

	public static ISendQueueService getSendQueueService() {
		return (ISendQueueService)getFactory().getContextSupport(ISendQueueService.class);
	}
}
