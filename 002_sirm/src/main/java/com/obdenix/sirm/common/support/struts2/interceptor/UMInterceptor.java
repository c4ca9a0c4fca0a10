/*
 * Struts 2 interceptor that brackets each action with the UM client's requestComingIn and
 * requestGoingOut for the current HTTP request and response. Before the action runs, it also gives
 * actions implementing the servlet-aware interfaces those same two objects.
 */
package com.obdenix.sirm.common.support.struts2.interceptor;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.obdenix.spirit.um.client.impl.UMClientImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.StrutsStatics;
import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;

public class UMInterceptor extends AbstractInterceptor {

    @Override
    public String intercept(ActionInvocation actionInvocation) throws Exception {
        UMClientImpl umClient = UMClientImpl.getInstance();

        ActionContext ctx = actionInvocation.getInvocationContext();
        HttpServletRequest request = (HttpServletRequest) ctx.get(StrutsStatics.HTTP_REQUEST);
        HttpServletResponse response = (HttpServletResponse) ctx.get(StrutsStatics.HTTP_RESPONSE);
        // requestGoingOut sits in finally, so it runs even when requestComingIn or the action
        // throws.
        try {
            umClient.requestComingIn(request, response);

            // These are set before invoke so the action sees them while it executes.
            Object action = actionInvocation.getAction();
            if (action instanceof ServletRequestAware) {
                ((ServletRequestAware)action).setServletRequest(request);
            }
            if (action instanceof ServletResponseAware) {
                ((ServletResponseAware)action).setServletResponse(response);
            }
            return actionInvocation.invoke();
        } finally {
            umClient.requestGoingOut(request, response);
        }
    }
}
