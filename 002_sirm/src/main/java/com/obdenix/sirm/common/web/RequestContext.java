/*
 * Gives static access to the signed-in user by asking the UM client singleton on each call.
 */
package com.obdenix.sirm.common.web;

import com.obdenix.spirit.um.client.impl.UMClientImpl;

/**
 * 当前请求的上下文.
 */
public class RequestContext {

    /**
     * 当前请求的登录用户(由 UM 客户端在请求进入时确定), 未登录时为null.
     */
    public static UMClientImpl.User getCurrentUser() {
        return UMClientImpl.getInstance().getCurrentUser();
    }
}
