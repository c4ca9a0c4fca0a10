/*
 * Stand-in for the host part of the maker's web controls: no more than a web request needs to reach
 * the project's callbacks. Each call runs between the UM client's requestComingIn and
 * requestGoingOut and answers JSON. The request parameters, one value each, are the callback's Map.
 *   /table?class=C[&tableId=T&page=P&pagesize=S]  ITableAware C: its rows in its default order, one
 *                                                 page (size from the ISpiritUserConfigAware named by
 *                                                 the init parameter userConfigClass), then ITableBatch
 *   /checkbox?class=C&rows=[{...}]                ICheckBoxPluginAware C with the ticked rows
 *   /call?class=C&method=M                        the method M(Map, HttpServletRequest) of C
 *   /pagesize?tableId=T&class=C[&pagesize=S]      the user's page size of a table, saved when S is given
 *   /webmodule                                    the home-page configuration of the IWebmoduleAware
 *                                                 named by the init parameter webmoduleClass
 */
package com.obdenix.spirit.webcontrol;

import com.obdenix.base.metadb.support.MetaDBContext;
import com.obdenix.spirit.um.client.impl.UMClientImpl;
import com.obdenix.spirit.web.webmodule.IWebmoduleAware;
import com.obdenix.spirit.web.webmodule.WebmoduleConfig;
import com.obdenix.spirit.webcontrol.table.ICheckBoxPluginAware;
import com.obdenix.spirit.webcontrol.table.ITableAware;
import com.obdenix.spirit.webcontrol.table.ITableBatch;
import com.obdenix.spirit.webcontrol.userconfig.ISpiritUserConfigAware;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebControlServlet extends HttpServlet {

    private static final int DEFAULT_PAGE_SIZE = 15;

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        request.setCharacterEncoding("UTF-8");
        Map<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
            params.put(e.getKey(), e.getValue()[0]);
        }
        UMClientImpl um = UMClientImpl.getInstance();
        um.requestComingIn(request, response);
        Object result;
        try {
            result = handle(request.getPathInfo(), params, request);
        } catch (InvocationTargetException e) {
            throw new ServletException(e.getCause());
        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            um.requestGoingOut(request, response);
        }
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(JSONObject.wrap(result).toString());
    }

    private Object handle(String path, Map<String, String> params, HttpServletRequest request) throws Exception {
        Map<String, Object> answer = new HashMap<String, Object>();
        if ("/table".equals(path)) {
            ITableAware table = (ITableAware) newInstance(params.get("class"));
            Object result = table.getResult(params, request);
            List rows = result instanceof MetaDBContext.Query
                    ? ((MetaDBContext.Query) result).getResult(table.setDefaultOrderBy(params, request)) : (List) result;
            int size = params.containsKey("pagesize") ? Integer.parseInt(params.get("pagesize")) : pageSize(params, request);
            int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
            List pageRows = new ArrayList(rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size)));
            if (table instanceof ITableBatch) {
                pageRows = ((ITableBatch) table).tableBatch(pageRows, params, request);
            }
            answer.put("total", rows.size());
            answer.put("page", page);
            answer.put("pagesize", size);
            answer.put("rows", pageRows);
        } else if ("/checkbox".equals(path)) {
            List<Map> rows = new ArrayList<Map>();
            JSONArray ticked = new JSONArray(params.containsKey("rows") ? params.get("rows") : "[]");
            for (int i = 0; i < ticked.length(); i++) {
                rows.add(ticked.getJSONObject(i).toMap());
            }
            answer.put("result", ((ICheckBoxPluginAware) newInstance(params.get("class"))).callCheckBoxPlugin(rows, params, request));
        } else if ("/call".equals(path)) {
            Method method = Class.forName(params.get("class")).getMethod(params.get("method"), Map.class, HttpServletRequest.class);
            Object target = Modifier.isStatic(method.getModifiers()) ? null : newInstance(params.get("class"));
            answer.put("result", method.invoke(target, params, request));
        } else if ("/pagesize".equals(path)) {
            ISpiritUserConfigAware config = (ISpiritUserConfigAware) newInstance(getInitParameter("userConfigClass"));
            if (params.containsKey("pagesize")) {
                config.savePageSize(params.get("tableId"), params.get("class"), Integer.valueOf(params.get("pagesize")), request);
            }
            answer.put("pagesize", config.loadPageSize(params.get("tableId"), params.get("class"), request));
        } else if ("/webmodule".equals(path)) {
            WebmoduleConfig config = ((IWebmoduleAware) newInstance(getInitParameter("webmoduleClass"))).initWebmodule(request);
            answer.put("layout", config.getLayout().name());
            answer.put("columns", config.getLayout().getValue());
        } else {
            throw new IllegalArgumentException("unknown web control call " + path);
        }
        return answer;
    }

    private int pageSize(Map<String, String> params, HttpServletRequest request) throws Exception {
        String configClass = getInitParameter("userConfigClass");
        if (configClass == null) {
            return DEFAULT_PAGE_SIZE;
        }
        Integer size = ((ISpiritUserConfigAware) newInstance(configClass)).loadPageSize(params.get("tableId"), params.get("class"), request);
        return size != null ? size : DEFAULT_PAGE_SIZE;
    }

    private static Object newInstance(String className) throws Exception {
        return Class.forName(className).newInstance();
    }
}
