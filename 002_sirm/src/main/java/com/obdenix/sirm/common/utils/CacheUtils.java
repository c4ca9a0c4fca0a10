/*
 * Stores objects in a caller-owned tree of nested maps keyed by URL path segments and finds them
 * again from a request path. Each node holds a children map and, once something is cached there, a
 * this entry with the object and its parsed URL. Relative URLs hang under a placeholder key that
 * lookup binds to the context path, and lookup returns the object only when the stored query
 * parameters match.
 */
package com.obdenix.sirm.common.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class CacheUtils {
    private static Logger LOGGER = Logger.getLogger(CacheUtils.class);

    private static final String CONTEXTPATH = "${contextpath}";
    
    public static void cacheObjectByUrl(Map cacheset,String urlstring,Object cacheObj){
    	Map urlMap = parseUrlAsMap(urlstring);
    	String uri = (String)urlMap.keySet().iterator().next();
    	Map menuMap = new HashMap();
    	menuMap.put("object", cacheObj);
    	menuMap.put("url", urlMap);
    	
    	String pathname = "";
    	
    	// For /app/a/b.do the top key is app, and j moves to 5, where the remaining segments
    	// start.
    	int i = uri.indexOf("/");
    	int j = 0;
    	if(i==0){
        	j = uri.indexOf("/", i + 1);    		
        	if(j < 0){
        		pathname = uri.substring(i+1);
        	}else{
        		pathname = uri.substring(i+1, j);
        		j++;
        	}
    	}else{
    		// A relative URL such as a/b.do keeps j at 0, so every segment, including a, goes
    		// below the placeholder.
    		pathname = CONTEXTPATH;
    	}
    	Map parentPathInfoMap = (Map)cacheset.get(pathname);
    	Map parentChildrenMap = new HashMap();
    	if(parentPathInfoMap==null){
    		parentPathInfoMap = new HashMap();
    		parentPathInfoMap.put("children", parentChildrenMap);
    		cacheset.put(pathname, parentPathInfoMap);
    	}else{
    		parentChildrenMap = (Map)parentPathInfoMap.get("children");
    	}

    	if(j>=0){
    		// Each pass takes the text up to the next slash as a child key, creating missing
    		// nodes: for /app/a/b.do that yields a, then b.do.
    		do{
    			i = uri.indexOf("/", j + 1);
        		if(i<0){
        			pathname = uri.substring(j);
        		}else{
        			pathname = uri.substring(j, i);
        		}
        		
        		Map thisPathInfoMap = (Map) parentChildrenMap.get(pathname);
        		Map thisChildrenMap = new HashMap();
        		if(thisPathInfoMap==null){
        			thisPathInfoMap = new HashMap();
        			thisPathInfoMap.put("children", thisChildrenMap);
        			parentChildrenMap.put(pathname, thisPathInfoMap);
        		}else{
        			thisChildrenMap = (Map)thisPathInfoMap.get("children");
        		}
        		parentChildrenMap = thisChildrenMap;
        		parentPathInfoMap = thisPathInfoMap;
        		j = i+1;
    		}while(i>0);
    	}
    	
    	// Caching the same path again, even with other parameters, replaces the earlier entry.
    	parentPathInfoMap.put("this", menuMap);
    }
    public static Object getCacheObjectByUrl(Map cacheset,String contextpath,String uri,Map params){
    	Object result = null;
    	Map objMap = new HashMap();
    	Iterator it = cacheset.keySet().iterator();
    	while( it.hasNext() ){
    		String name = (String)it.next();
    		Map pathInfoMap = (Map)cacheset.get(name);
    		// With an empty context path the placeholder's children join the top level; otherwise
    		// it is keyed by the context path minus its first character, so /app becomes app.
    		if(CONTEXTPATH.equals(name)){
    			if(contextpath.equals("")){
    				objMap.putAll((Map)pathInfoMap.get("children"));
    			}else{
    				objMap.put(contextpath.substring(1), pathInfoMap);
    			}
        	}else{
        		objMap.put(name, pathInfoMap);
        	}
    	}
    	
    	Map map = null;
    	// Empty pieces from leading or doubled slashes are skipped; one unknown segment ends the
    	// walk with map null, so the result is null.
    	String[] strItems = uri.split("[/]");
    	for(String strItem:strItems){
    		if(strItem!=null&&strItem.length()>0){
    			map = (Map)objMap.get(strItem);
    			if(map==null){
    				break;
    			}
        		objMap = (Map)map.get("children");
    		}
    	}
    	
    	Map objInfo = null;
    	if(map!=null){
    		objInfo = (Map)map.get("this");
        	boolean isok = objInfo==null?false:paramEquals(objInfo,params);
        	if(isok){
        		result = objInfo.get("object");
        	}
    	}
    	return result;
    }
    
    private static Map parseUrlAsMap(String url){
    	String uri = null;
    	Map paramMap = new HashMap();
    	int i = url.indexOf("?");
    	if(i>=0){
    		String[] strParamItems = url.substring(i+1).split("[&]");
        	for(String strParam:strParamItems){
        		if(strParam!=null){
            		String[] strItems = strParam.split("[=]");
            		// Only pairs with exactly one = are kept, trimmed on both sides; a=1&b&c=
            		// gives {a=1}.
            		if(strItems!=null&&strItems.length==2){
            			paramMap.put(strItems[0].trim(), strItems[1].trim());
            		}
        		}
        	}
        	uri = url.substring(0, i);
    	}else{
    		uri = url;
    	}
    	Map result = new HashMap();
    	result.put(uri, paramMap);
    	return result;
    }
    private static boolean paramEquals(Map objectInfo,Map params){
    	Map urlParamMap = (Map)((Map)objectInfo.get("url")).values().iterator().next();
    	// A URL cached without parameters matches any request; otherwise every stored pair must
    	// equal the request value, so x=1 matches {x=1, y=2} but not {x=2} or {}.
    	boolean isok = urlParamMap.size()==0; 
    	if(!isok){
        	boolean eq = true;
        	Iterator it = urlParamMap.keySet().iterator();
        	while(it.hasNext()){
        		String pn = (String)it.next();
        		String pv = (String)urlParamMap.get(pn);
        		String pv2 = (String)params.get(pn);
        		eq = eq&(pv.equals(pv2));
        		if(!eq){
        			break;
        		}
        	}
        	isok = eq;
        	return isok;
    	}
    	return isok;
    }
}
