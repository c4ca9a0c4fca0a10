/*
 * Hands out a single ExternalBrokerMeetingService, created when the class loads and shared by
 * every caller.
 */
package com.obdenix.sirm.busin.information.service;

/**
 * 信息中心服务的入口.
 */
public class InformationServiceFactory {

    private static final ExternalBrokerMeetingService externalBrokerMeetingService = new ExternalBrokerMeetingService();

    public static ExternalBrokerMeetingService getExternalBrokerMeetingService() {
        return externalBrokerMeetingService;
    }
}
