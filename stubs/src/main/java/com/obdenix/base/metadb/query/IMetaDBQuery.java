/*
 * Stand-in for the maker's metadb framework: a query with :name parameters whose result is a list
 * of entities, or of maps keyed by lower-case column label for SQL queries.
 */
package com.obdenix.base.metadb.query;

import java.util.List;
import java.util.Map;

public interface IMetaDBQuery<T> {

    IMetaDBQuery<T> setParameter(String name, Object value);

    IMetaDBQuery<T> setParameters(Map params);

    List<T> getResult();
}
