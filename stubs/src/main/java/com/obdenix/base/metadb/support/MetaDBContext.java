/*
 * Stand-in for the maker's metadb framework: IMetaDBContext over one data source.
 */
package com.obdenix.base.metadb.support;

import com.obdenix.base.metadb.IMetaDBContext;
import com.obdenix.base.metadb.ISQLUpdater;
import com.obdenix.base.metadb.query.IMetaDBQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class MetaDBContext implements IMetaDBContext {

    private final SqlRunner runner;

    public MetaDBContext() {
        this.runner = SqlRunner.defaultRunner();
    }

    public MetaDBContext(DataSource dataSource) {
        this.runner = new SqlRunner(dataSource);
    }

    public <T> IMetaDBQuery<T> createQuery(Class<T> entityClass, String condition) {
        return new Query<T>(EntityMapping.of(entityClass), "select * from " + EntityMapping.of(entityClass).getTable()
                + " where " + condition);
    }

    public IMetaDBQuery createQuery(String entityName, String condition) {
        return new Query(EntityMapping.of(entityName), "select * from " + EntityMapping.of(entityName).getTable()
                + " where " + condition);
    }

    public IMetaDBQuery createSqlQuery(String sql) {
        return new Query(null, sql);
    }

    public ISQLUpdater createSqlUpdater(final String sql) {
        return new ISQLUpdater() {
            private final Map<String, Object> params = new HashMap<String, Object>();

            public ISQLUpdater setParameter(String name, Object value) {
                params.put(name, value);
                return this;
            }

            public ISQLUpdater setParameters(Map p) {
                if (p != null) {
                    params.putAll(p);
                }
                return this;
            }

            public int executeUpdate() {
                return runner.update(sql, params);
            }
        };
    }

    public Object get(String entityName, Object id) {
        return get(EntityMapping.of(entityName), id);
    }

    public Object get(Class entityClass, Object id) {
        return get(EntityMapping.of(entityClass), id);
    }

    private Object get(EntityMapping mapping, Object id) {
        List result = new Query(mapping, "select * from " + mapping.getTable() + " where OBJID=:objid")
                .setParameter("objid", id).getResult();
        return result.isEmpty() ? null : result.get(0);
    }

    public List query(String entityName, String condition, Map params) {
        return createQuery(entityName, condition).setParameters(params).getResult();
    }

    /** Entities of the mapping, or maps when the mapping is null. */
    public class Query<T> implements IMetaDBQuery<T> {
        private final EntityMapping mapping;
        private final String sql;
        private final Map<String, Object> params = new HashMap<String, Object>();

        Query(EntityMapping mapping, String sql) {
            this.mapping = mapping;
            this.sql = sql;
        }

        public IMetaDBQuery<T> setParameter(String name, Object value) {
            params.put(name, value);
            return this;
        }

        public IMetaDBQuery<T> setParameters(Map p) {
            if (p != null) {
                params.putAll(p);
            }
            return this;
        }

        public List<T> getResult() {
            return getResult(null);
        }

        /** The result in the order of the clause (such as "A.GDATE DESC"), appended to the query. */
        public List<T> getResult(String orderBy) {
            List rows = runner.queryMaps(orderBy == null || orderBy.trim().isEmpty() ? sql : sql + " order by " + orderBy, params);
            if (mapping == null) {
                return rows;
            }
            List<T> result = new ArrayList<T>();
            for (Object row : rows) {
                result.add((T) mapping.load((Map<String, Object>) row));
            }
            return result;
        }
    }
}
