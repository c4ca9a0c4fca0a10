/*
 * Stand-in for the maker's web-control table: the callbacks through which a table control reads
 * its rows and its default ordering.
 */
package com.obdenix.spirit.webcontrol.table;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ITableAware {

    Object getResult(Map<String, String> params, HttpServletRequest request) throws Exception;

    String setDefaultOrderBy(Map<String, String> params, HttpServletRequest request) throws Exception;
}
