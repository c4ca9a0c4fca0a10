/*
 * Stand-in for the maker's web modules: a user's home-page modules and layout.
 */
package com.obdenix.spirit.web.webmodule;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface IWebmoduleAware {

    WebmoduleConfig initWebmodule(HttpServletRequest request);

    void saveWebmodule(Map dataMap, Map<String, String>[] modules, Integer layoutType, Integer pageNo,
                       HttpServletRequest request);

    void recoverWebmodule(HttpServletRequest request);
}
