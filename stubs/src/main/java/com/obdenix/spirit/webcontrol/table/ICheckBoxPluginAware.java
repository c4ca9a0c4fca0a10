/*
 * Stand-in for the maker's web-control table: the call made with the rows ticked in a table.
 */
package com.obdenix.spirit.webcontrol.table;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ICheckBoxPluginAware {

    Object callCheckBoxPlugin(List<Map> rows, Map params, HttpServletRequest request) throws Exception;
}
