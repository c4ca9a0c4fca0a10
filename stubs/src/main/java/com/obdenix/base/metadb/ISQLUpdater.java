/*
 * Stand-in for the maker's metadb framework: an insert, update or delete with :name parameters.
 */
package com.obdenix.base.metadb;

import java.util.Map;

public interface ISQLUpdater {

    ISQLUpdater setParameter(String name, Object value);

    ISQLUpdater setParameters(Map params);

    int executeUpdate();
}
