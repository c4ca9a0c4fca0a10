/*
 * Stand-in for the maker's metadb framework: the entities listed in every "metadb.properties" on
 * the classpath, one line each: NAME = TABLE, entity interface[, implementation class].
 * An entity without an implementation is served by a java.lang.reflect.Proxy over a MetaObject.
 */
package com.obdenix.base.metadb.support;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class EntityMapping {

    private static Map<Object, EntityMapping> registry;

    private final String name;
    private final String table;
    private final Class<?> entityInterface;
    private final Class<?> implementation;
    private List<String> columns;

    private EntityMapping(String name, String table, Class<?> entityInterface, Class<?> implementation) {
        this.name = name;
        this.table = table;
        this.entityInterface = entityInterface;
        this.implementation = implementation;
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }

    /** The mapping for an entity name, entity interface or implementation class. */
    public static synchronized EntityMapping of(Object key) {
        if (registry == null) {
            registry = load();
        }
        EntityMapping m = registry.get(key instanceof String ? ((String) key).toUpperCase() : key);
        if (m == null) {
            throw new IllegalArgumentException("no metadb mapping for " + key);
        }
        return m;
    }

    private static Map<Object, EntityMapping> load() {
        Map<Object, EntityMapping> result = new HashMap<Object, EntityMapping>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = EntityMapping.class.getClassLoader();
            }
            for (Enumeration<URL> e = loader.getResources("metadb.properties"); e.hasMoreElements(); ) {
                Properties p = new Properties();
                try (InputStream in = e.nextElement().openStream()) {
                    p.load(in);
                }
                for (String key : p.stringPropertyNames()) {
                    String[] parts = p.getProperty(key).split(",");
                    Class<?> iface = Class.forName(parts[1].trim(), true, loader);
                    Class<?> impl = parts.length > 2 ? Class.forName(parts[2].trim(), true, loader) : null;
                    EntityMapping m = new EntityMapping(key.trim().toUpperCase(), parts[0].trim(), iface, impl);
                    result.put(m.name, m);
                    result.put(iface, m);
                    if (impl != null) {
                        result.put(impl, m);
                    }
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("cannot read metadb.properties: " + ex.getMessage(), ex);
        }
        return result;
    }

    synchronized List<String> columns(SqlRunner runner) {
        if (columns == null) {
            columns = runner.columns(table);
        }
        return columns;
    }

    /** A new, empty entity of this mapping. */
    public Object newEntity() {
        try {
            if (implementation != null) {
                return implementation.newInstance();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        final MetaObject values = new MetaObject(this);
        return Proxy.newProxyInstance(entityInterface.getClassLoader(), new Class[]{entityInterface},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String n = method.getName();
                        int argc = args == null ? 0 : args.length;
                        if (method.getDeclaringClass() == entityInterface || !method.getDeclaringClass().isInstance(values)) {
                            if (n.startsWith("get") && argc == 0) {
                                return convert(values.get(n.substring(3).toLowerCase()), method.getReturnType());
                            }
                            if (n.startsWith("is") && argc == 0) {
                                return convert(values.get(n.substring(2).toLowerCase()), method.getReturnType());
                            }
                            if (n.startsWith("set") && argc == 1) {
                                values.put(n.substring(3).toLowerCase(), args[0]);
                                return null;
                            }
                        }
                        return method.invoke(values, args);
                    }
                });
    }

    /** Fills an entity from a row of its table. */
    Object load(Map<String, Object> row) {
        Object entity = newEntity();
        Map<String, Object> values = (Map<String, Object>) entity;
        for (Map.Entry<String, Object> e : row.entrySet()) {
            values.put(e.getKey(), SqlRunner.clobToString(e.getValue()));
        }
        return entity;
    }

    /** Converts a stored value to the type that a getter returns. */
    public static Object convert(Object v, Class<?> type) {
        if (v == null) {
            if (!type.isPrimitive()) {
                return null;
            }
            return type == boolean.class ? Boolean.FALSE : convert(0, type);
        }
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Float.class || type == float.class) return n.floatValue();
            if (type == Short.class || type == short.class) return n.shortValue();
            if (type == BigDecimal.class) return new BigDecimal(n.toString());
            if (type == Boolean.class || type == boolean.class) return n.intValue() != 0;
            if (type == String.class) return n.toString();
        }
        if (v instanceof String && type != String.class && !((String) v).trim().isEmpty()) {
            if (Number.class.isAssignableFrom(type) || (type.isPrimitive() && type != boolean.class)) {
                return convert(new BigDecimal(((String) v).trim()), type);
            }
        }
        if (type == String.class) {
            return String.valueOf(SqlRunner.clobToString(v));
        }
        return v;
    }
}
