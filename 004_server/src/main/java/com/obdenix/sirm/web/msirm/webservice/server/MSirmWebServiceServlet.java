/*
 * Attaches the service to the servlet's CXF bus while the servlet loads, so the endpoint exists
 * before the first request.
 */
package com.obdenix.sirm.web.msirm.webservice.server;

import javax.servlet.ServletConfig;

import org.apache.cxf.aegis.databinding.AegisDatabinding;
import org.apache.cxf.frontend.ServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;

/**
 * Publishes MSirmWebServiceServer as the SOAP service /services/msirm (Apache CXF simple front end,
 * Aegis data binding).
 */
public class MSirmWebServiceServlet extends CXFNonSpringServlet {

    @Override
    protected void loadBus(ServletConfig servletConfig) {
        // The parent call creates the bus that getBus returns, so it must come before the factory
        // uses it.
        super.loadBus(servletConfig);
        ServerFactoryBean factory = new ServerFactoryBean();
        factory.setBus(getBus());
        factory.setServiceClass(MSirmWebServiceServer.class);
        // This one bean answers every request.
        factory.setServiceBean(new MSirmWebServiceServer());
        factory.setAddress("/msirm");
        factory.getServiceFactory().setDataBinding(new AegisDatabinding());
        factory.create();
    }
}
