/*
 * Carries the JSP page's request to a page load method, which fills that request's attributes.
 */
package com.obdenix.sirm.common.web.tag;

import javax.servlet.http.HttpServletRequest;

/**
 * 页面加载标签交给页面加载方法的上下文.
 */
public class PageLoadContext {

    private final HttpServletRequest request;

    public PageLoadContext(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
