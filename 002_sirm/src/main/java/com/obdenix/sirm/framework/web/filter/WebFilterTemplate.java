/*
 * Looks up a Spring bean named by the "templatename" init parameter and hands it every filter
 * call. The same FilterConfig is passed on. When the name is blank or the bean is missing,
 * requests go straight down the chain.
 */
package com.obdenix.sirm.framework.web.filter;

import com.obdenix.sirm.common.spring.SpringFactory;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class WebFilterTemplate implements Filter {

    private static final Logger LOGGER = Logger.getLogger(WebFilterTemplate.class);

    private String templatename = null;

    private Filter filter = null;

    public void init(FilterConfig filterConfig) throws ServletException{

        this.templatename = filterConfig.getInitParameter("templatename");

        if (StringUtils.isNotBlank(templatename)){

            // The bean is resolved once at init, so later changes to the Spring context are not
            // picked up.
            this.filter = (Filter) SpringFactory.getBean(templatename);

            if (filter != null){
                filter.init(filterConfig);
            } else {
                LOGGER.warn("WebFilter["+templatename+"] not found");
            }

        }
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException{
        if (filter != null){
            filter.doFilter(request, response, filterChain);
        } else {
            // Without a delegate the request still continues, so a missing bean never blocks
            // traffic.
            filterChain.doFilter(request, response);
        }
    }

    public void destroy(){
        if (filter != null)
            filter.destroy();

        // The delegate reference is kept after destroy, so doFilter would still reach a destroyed
        // filter.
        this.templatename = null;
    }

}
