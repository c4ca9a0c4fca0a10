/*
 * Counts live HTTP sessions in a static counter and logs the new total to the "monitorsession"
 * logger on each creation and destruction.
 */
package com.obdenix.sirm.framework.web.listener;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

public class SessionMonitor implements HttpSessionListener {

	private static final Logger LOGGER = Logger.getLogger("monitorsession");

	/**
	 * Static, so the count is shared by every instance of this listener.
	 */
	private static int sessionCount = 0;

	public SessionMonitor() {
	}

	public void sessionCreated(HttpSessionEvent httpSessionEvent) {
		sessionCount++;
		LOGGER.info("创建session，现有session数量为[" + sessionCount + "]");
	}

	public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
		sessionCount--;
		LOGGER.info("销毁session，现有session数量为[" + sessionCount + "]");
	}
}
