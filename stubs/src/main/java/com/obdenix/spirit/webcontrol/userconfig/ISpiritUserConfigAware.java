/*
 * Stand-in for the maker's web controls: a user's table page size.
 */
package com.obdenix.spirit.webcontrol.userconfig;

import javax.servlet.http.HttpServletRequest;

public interface ISpiritUserConfigAware {

    Integer loadPageSize(String tableId, String className, HttpServletRequest request);

    void savePageSize(String tableId, String className, Integer pageSize, HttpServletRequest request);
}
