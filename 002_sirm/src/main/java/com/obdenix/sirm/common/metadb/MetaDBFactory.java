/*
 * Caches one MetaDBContextSupportFactory per service file name. It builds the factory on the first
 * request for that name and returns the same one afterwards.
 */
package com.obdenix.sirm.common.metadb;

import com.obdenix.base.metadb.support.MetaDBContextSupportFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 按服务配置文件名缓存服务工厂, 每个文件只读取一次.
 */
public class MetaDBFactory {

    private static final Map<String, MetaDBContextSupportFactory> factories = new HashMap<String, MetaDBContextSupportFactory>();

    /**
     * Synchronized on the class, so the get-then-put is atomic and concurrent first calls for one
     * file create only one factory.
     */
    public static synchronized MetaDBContextSupportFactory getFactory(String serviceFile) {
        MetaDBContextSupportFactory factory = factories.get(serviceFile);
        if (factory == null) {
            factory = new MetaDBContextSupportFactory(serviceFile);
            factories.put(serviceFile, factory);
        }
        return factory;
    }
}
