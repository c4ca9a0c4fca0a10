package com.obdenix.sirm.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * CacheUtils keeps objects in a tree by URL path and finds them again by request URI and
 * parameters.
 */
public class CacheUtilsTest {

    private static Map params(String... kv) {
        Map m = new HashMap();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void findsAnObjectByPathAndTheParametersOfItsUrl() {
        Map cache = new HashMap();
        CacheUtils.cacheObjectByUrl(cache, "/app/report/list.xn?type=1", "reports");
        CacheUtils.cacheObjectByUrl(cache, "/app/report/view.xn", "view");

        assertEquals("reports", CacheUtils.getCacheObjectByUrl(cache, "/app", "/app/report/list.xn", params("type", "1", "page", "2")));
        assertNull(CacheUtils.getCacheObjectByUrl(cache, "/app", "/app/report/list.xn", params("type", "2")));
        // a URL cached without parameters matches any
        assertEquals("view", CacheUtils.getCacheObjectByUrl(cache, "/app", "/app/report/view.xn", params("id", "7")));
        // a folder of the path holds nothing itself
        assertNull(CacheUtils.getCacheObjectByUrl(cache, "/app", "/app/report", params()));
    }

    @Test
    public void aRelativeUrlIsFoundUnderAnyContextPath() {
        Map cache = new HashMap();
        CacheUtils.cacheObjectByUrl(cache, "crm/send.xn?mode=mail", "send");

        assertEquals("send", CacheUtils.getCacheObjectByUrl(cache, "/sirm", "/sirm/crm/send.xn", params("mode", "mail")));
        assertEquals("send", CacheUtils.getCacheObjectByUrl(cache, "", "/crm/send.xn", params("mode", "mail")));
    }
}
