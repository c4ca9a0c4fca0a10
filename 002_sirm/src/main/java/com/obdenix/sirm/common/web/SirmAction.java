/*
 * Base for Struts 2 actions: the request field is null until setServletRequest runs, and
 * subclasses read it directly or through getRequest.
 */
package com.obdenix.sirm.common.web;

import com.opensymphony.xwork2.ActionSupport;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.interceptor.ServletRequestAware;

/**
 * Struts 2 action 基类; UMInterceptor 在执行前把当前请求交给它.
 */
public class SirmAction extends ActionSupport implements ServletRequestAware {

    protected HttpServletRequest request;

    public void setServletRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
