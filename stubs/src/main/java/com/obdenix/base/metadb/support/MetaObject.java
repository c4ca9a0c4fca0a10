/*
 * Stand-in for the maker's metadb framework: the values of one entity row, saved to and removed
 * from the table of its mapping. Project "...Impl" entity classes extend it.
 */
package com.obdenix.base.metadb.support;

import com.obdenix.base.metadb.IMetaObjectImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaObject extends HashMap<String, Object> implements IMetaObjectImpl {

    private transient EntityMapping mapping;

    public MetaObject() {
    }

    MetaObject(EntityMapping mapping) {
        this.mapping = mapping;
    }

    private EntityMapping mapping() {
        if (mapping == null) {
            mapping = EntityMapping.of(getClass());
        }
        return mapping;
    }

    /** The id is kept under both "id" and "objid". */
    @Override
    public Object put(String key, Object value) {
        String k = key.toLowerCase();
        if (k.equals("id") || k.equals("objid")) {
            super.put("id", value);
            return super.put("objid", value);
        }
        return super.put(k, value);
    }

    @Override
    public void putAll(Map<? extends String, ?> m) {
        for (Map.Entry<? extends String, ?> e : m.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    /** The value under the key, converted to the type. */
    protected <T> T value(String key, Class<T> type) {
        return (T) EntityMapping.convert(get(key), type);
    }

    public void save() {
        EntityMapping m = mapping();
        SqlRunner runner = SqlRunner.defaultRunner();
        List<String> columns = m.columns(runner);
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        StringBuilder sets = new StringBuilder();
        for (String column : columns) {
            String key = column.toLowerCase();
            if (!column.equals("OBJID") && containsKey(key)) {
                params.put(key, get(key));
                names.append(',').append(column);
                values.append(",:").append(key);
                sets.append(sets.length() > 0 ? "," : "").append(column).append("=:").append(key);
            }
        }
        synchronized (MetaObject.class) {
            if (get("objid") != null) {
                params.put("objid", get("objid"));
                if (sets.length() > 0 && runner.update("update " + m.getTable() + " set " + sets + " where OBJID=:objid", params) > 0) {
                    return;
                }
                if (!runner.queryMaps("select OBJID from " + m.getTable() + " where OBJID=:objid", params).isEmpty()) {
                    return;
                }
            } else {
                Number max = (Number) runner.queryMaps("select max(OBJID) m from " + m.getTable(), null).get(0).get("m");
                params.put("objid", max == null ? 1 : max.intValue() + 1);
            }
            runner.update("insert into " + m.getTable() + "(OBJID" + names + ") values (:objid" + values + ")", params);
            put("objid", params.get("objid"));
        }
    }

    public void remove() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("objid", get("objid"));
        SqlRunner.defaultRunner().update("delete from " + mapping().getTable() + " where OBJID=:objid", params);
    }
}
