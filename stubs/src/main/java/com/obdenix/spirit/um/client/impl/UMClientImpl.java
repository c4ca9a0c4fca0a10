/*
 * Stand-in for the maker's sign-in (UM) client. No password is checked: a request that carries the
 * parameter "um_userid" (and optionally "um_orgid", the user's org id) signs that user in for its
 * session; each request between requestComingIn and requestGoingOut can then ask who its user is.
 */
package com.obdenix.spirit.um.client.impl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UMClientImpl {

    private static final UMClientImpl INSTANCE = new UMClientImpl();
    private static final String SESSION_KEY = UMClientImpl.class.getName() + ".user";
    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();

    public static UMClientImpl getInstance() {
        return INSTANCE;
    }

    public void requestComingIn(HttpServletRequest request, HttpServletResponse response) {
        REQUEST.set(request);
        String userId = request.getParameter("um_userid");
        if (userId != null && !userId.isEmpty()) {
            String orgId = request.getParameter("um_orgid");
            request.getSession(true).setAttribute(SESSION_KEY, new User(userId, orgId != null ? orgId : userId));
        }
    }

    public void requestGoingOut(HttpServletRequest request, HttpServletResponse response) {
        REQUEST.remove();
    }

    /** The signed-in user of the current request, or null. */
    public User getCurrentUser() {
        HttpServletRequest request = REQUEST.get();
        HttpSession session = request != null ? request.getSession(false) : null;
        return session != null ? (User) session.getAttribute(SESSION_KEY) : null;
    }

    public static class User implements java.io.Serializable {
        private final String userId;
        private final String orgId;

        public User(String userId, String orgId) {
            this.userId = userId;
            this.orgId = orgId;
        }

        public String getUserId() {
            return userId;
        }

        public String getOrgId() {
            return orgId;
        }
    }
}
