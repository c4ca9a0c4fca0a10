/*
 * Stand-in for the maker's web-control table: post-processing of the rows of one page.
 */
package com.obdenix.spirit.webcontrol.table;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ITableBatch {

    List tableBatch(List rows, Map params, HttpServletRequest request) throws Exception;
}
