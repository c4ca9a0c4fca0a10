/*
 * Registered as a bean, it receives the running Spring context at startup and stores it in
 * SpringFactory for the static lookups there.
 */
package com.obdenix.sirm.common.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SpringApplicationContextAware implements ApplicationContextAware {
    public void setApplicationContext(ApplicationContext applicationcontext) throws BeansException {
        SpringFactory.setAppCtxt(applicationcontext);
    }
}
