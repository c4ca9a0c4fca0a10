/*
 * doStartTag resolves the action text to a public static method taking one PageLoadContext,
 * invokes it with a null target, and never renders the body.
 */
package com.obdenix.sirm.common.web.tag;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 页面加载标签: 用页面的请求构造 PageLoadContext, 调用 action 属性指定的页面加载方法,
 * 即"类名.方法名", 一个以 PageLoadContext 为参数的静态方法, 它把页面要显示的数据放入请求属性.
 */
public class PageLoadTag extends TagSupport {

    private String action;

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public int doStartTag() throws JspException {
        // Splitting at the last dot keeps package dots in the class name: "a.b.Loader.load" gives
        // class a.b.Loader and method load.
        int dot = action.lastIndexOf('.');
        try {
            Class.forName(action.substring(0, dot)).getMethod(action.substring(dot + 1), PageLoadContext.class)
                    .invoke(null, new PageLoadContext((HttpServletRequest) pageContext.getRequest()));
        } catch (InvocationTargetException e) {
            // Passes the loader's own exception as the cause, not the reflection wrapper.
            throw new JspException("page load " + action + " failed", e.getCause());
        } catch (Exception e) {
            throw new JspException("cannot call page load " + action, e);
        }
        return SKIP_BODY;
    }
}
