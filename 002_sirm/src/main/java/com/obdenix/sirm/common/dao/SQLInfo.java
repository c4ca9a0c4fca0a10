/*
 * Plain holder that pairs a SQL statement with its parameter map; both start as null and are
 * reached only through the accessors.
 */
package com.obdenix.sirm.common.dao;

import java.util.Map;

/**
 * 一条命名SQL解析后的语句及其参数.
 */
public class SQLInfo {

    private String sql = null;

    /**
     * A raw Map, so its keys and values are not type-checked.
     */
    private Map params = null;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }
}
