/*
 * Stand-in for the maker's metadb framework: entity and SQL access on one data source.
 */
package com.obdenix.base.metadb;

import com.obdenix.base.metadb.query.IMetaDBQuery;

import java.util.List;
import java.util.Map;

public interface IMetaDBContext {

    /** Entities of the class: select * from its table where the condition holds. */
    <T> IMetaDBQuery<T> createQuery(Class<T> entityClass, String condition);

    /** Entities of the entity name: select * from its table where the condition holds. */
    IMetaDBQuery createQuery(String entityName, String condition);

    /** Rows of the SQL as maps keyed by lower-case column label. */
    IMetaDBQuery createSqlQuery(String sql);

    ISQLUpdater createSqlUpdater(String sql);

    Object get(String entityName, Object id);

    Object get(Class entityClass, Object id);

    List query(String entityName, String condition, Map params);
}
