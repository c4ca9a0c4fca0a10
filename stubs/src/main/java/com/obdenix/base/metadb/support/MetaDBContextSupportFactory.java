/*
 * Stand-in for the maker's metadb framework: serves one instance of the implementation that a
 * service file (XML properties: service interface -> implementation class) lists for a service.
 */
package com.obdenix.base.metadb.support;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MetaDBContextSupportFactory {

    private final Properties services = new Properties();
    private final Map<Class, Object> instances = new HashMap<Class, Object>();

    public MetaDBContextSupportFactory(String serviceFile) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (loader != null ? loader : getClass().getClassLoader()).getResourceAsStream(serviceFile)) {
            if (in == null) {
                throw new IllegalArgumentException("service file not found: " + serviceFile);
            }
            services.loadFromXML(in);
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("cannot read service file " + serviceFile, e);
        }
    }

    public synchronized Object getContextSupport(Class service) {
        Object result = instances.get(service);
        if (result == null) {
            String impl = services.getProperty(service.getName());
            if (impl == null) {
                throw new IllegalArgumentException("no implementation listed for " + service.getName());
            }
            try {
                result = Class.forName(impl.trim(), true, service.getClassLoader()).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + impl, e);
            }
            instances.put(service, result);
        }
        return result;
    }
}
