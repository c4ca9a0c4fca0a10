/*
 * Forwards servlet context and request lifecycle events to the Spring bean "appLoaderListener",
 * logging a warning instead when the lookup returns null. The bean is fetched afresh on every
 * event. Because the same bean is cast to both ServletContextListener and ServletRequestListener,
 * it must implement both.
 */
package com.obdenix.sirm.framework.web.listener;

import com.obdenix.sirm.common.spring.SpringFactory;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import org.apache.log4j.Logger;

public class AppLoaderListener implements ServletContextListener, ServletRequestListener {

    private static final Logger LOGGER = Logger.getLogger(AppLoaderListener.class);

    public void contextInitialized(ServletContextEvent event) {

        // Context start needs SpringFactory to already return beans when this runs.
        ServletContextListener listener = (ServletContextListener) SpringFactory.getBean("appLoaderListener");

        if (listener != null) {
            listener.contextInitialized(event);
        } else {
            LOGGER.warn("appLoaderListener not found in spring");
        }
    }

    public void contextDestroyed(ServletContextEvent event) {

        ServletContextListener listener = (ServletContextListener) SpringFactory.getBean("appLoaderListener");

        if (listener != null) {
            listener.contextDestroyed(event);
        } else {
            LOGGER.warn("appLoaderListener not found in spring");
        }
    }

    public void requestDestroyed(ServletRequestEvent event) {
        // This lookup happens for every request, not once; a bean implementing only
        // ServletContextListener fails this cast with ClassCastException.
        ServletRequestListener listener = (ServletRequestListener) SpringFactory.getBean("appLoaderListener");

        if (listener != null) {
            listener.requestDestroyed(event);
        } else {
            LOGGER.warn("appLoaderListener not found in spring");
        }
    }

    public void requestInitialized(ServletRequestEvent event) {
        ServletRequestListener listener = (ServletRequestListener) SpringFactory.getBean("appLoaderListener");

        if (listener != null) {
            listener.requestInitialized(event);
        } else {
            LOGGER.warn("appLoaderListener not found in spring");
        }
    }
}
