/*
 * Sets a Cache-Control max-age header on every response, with the seconds read from the
 * "cache-time" init parameter, then passes the request down the chain.
 */
package com.obdenix.sirm.framework.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class BrowserCacheFilter implements Filter {

    /**
     * Stays -1 when the parameter is absent or blank, producing "max-age=-1".
     */
    private Integer cacheTime = -1;

    public void init(FilterConfig filterConfig) throws ServletException{

        if (filterConfig != null){

            String ct = filterConfig.getInitParameter("cache-time");

            if (StringUtils.isNotBlank(ct)){
                // A non-numeric value throws NumberFormatException out of init.
                this.cacheTime = new Integer(ct);
            }
        }

    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException{

        // Assumes an HTTP response; another type fails the cast.
        HttpServletResponse response = (HttpServletResponse)servletResponse;

        //浏览器有效期
        response.setHeader("Cache-Control", "max-age=" + cacheTime);

        filterChain.doFilter(servletRequest, response);
    }

    public void destroy(){

    }

}
