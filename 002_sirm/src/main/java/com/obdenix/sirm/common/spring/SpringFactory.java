/*
 * Static access point to the Spring context published through setAppCtxt, by either the
 * context-aware bean or SpringContextStarter. The getBean overloads return null while no context
 * is set. The getBeans methods call the context directly, so a context must be set before they are
 * used.
 */
package com.obdenix.sirm.common.spring;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;

public class SpringFactory {

    /**
     * Shared by all callers; the last setAppCtxt call wins.
     */
    private static ApplicationContext appCtxt = null;

    public static <T> T getBean(Class<T> clazz) {
        T _result = null;

        if (appCtxt != null) {
            // When several beans match the type, the first name Spring reports is used.
            String[] _names = appCtxt.getBeanNamesForType(clazz);
            if (_names != null && _names.length > 0) {
                _result = (T)appCtxt.getBean(_names[0]);
            }
        }

        return _result;
    }

    public static <T> T getBean(String beanName, Class<T> clazz) {
        return (appCtxt != null) ? (T)appCtxt.getBean(beanName, clazz) : null;
    }

    public static Object getBean(String beanName) {
        return (appCtxt != null) ? (Object)appCtxt.getBean(beanName) : null;
    }

    public static <T> List<T> getBeans(Class<T> clazz) {
        List<T> _result = new ArrayList<T>();

        String[] _names = appCtxt.getBeanNamesForType(clazz);

        if (_names != null) {
            for (String _name : _names) {
                T bean = getBean(_name, clazz);
                if (bean != null) {
                    _result.add(bean);
                }
            }
        }
        return _result;
    }

    public static <T> List<T> getBeans(String beanname, Class<T> clazz) {
        List<T> result = new ArrayList<T>();

        // A name with a dot past index 0 acts as a prefix: order.created collects order.created,
        // order.created.mail and any other definition name starting with it. A name like order,
        // with no such dot, fetches just that one bean.
        int spliter = beanname.lastIndexOf(".");
        
        if(spliter <= 0) {
        	result.add((T)appCtxt.getBean(beanname, clazz));
        }
        else {
        	String[] beannames = appCtxt.getBeanDefinitionNames();
        	if(beannames != null && beannames.length > 0) {
        		for(String name : beannames) {
        			if(name.startsWith(beanname)) {
        				T bean = getBean(name, clazz);
        				if(bean != null) {
        					result.add(bean);
        				}
        			}
        		}
        	}
        }

        return result;
    }

    public static void setAppCtxt(ApplicationContext appCtxt) {
        SpringFactory.appCtxt = appCtxt;
    }

}
