package com.obdenix.sirm.web.information;

import com.obdenix.base.metadb.MetaDBTemplate;
import com.obdenix.base.metadb.ISQLUpdater;
import com.obdenix.spirit.um.client.impl.UMClientImpl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Rows for the tests, put into the shared in-memory database, and the signed-in request.
 */
public class Rows {

    /** insert into the table the columns and values given in turn */
    public static void insert(String table, Object... columnsAndValues) {
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            names.append(i > 0 ? "," : "").append(columnsAndValues[i]);
            values.append(i > 0 ? ",:" : ":").append(columnsAndValues[i]);
        }
        ISQLUpdater updater = new MetaDBTemplate().createSqlUpdater("insert into " + table + "(" + names + ") values (" + values + ")");
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            updater.setParameter((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        updater.executeUpdate();
    }

    /** a time daysAgo days before today (negative: after) */
    public static Timestamp time(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new Timestamp(c.getTimeInMillis());
    }

    public static Timestamp time(String yyyyMMddHHmm) {
        return Timestamp.valueOf(yyyyMMddHHmm + ":00");
    }

    /** a request whose user (org id orgId) the UM client has signed in, as the web app does for each request */
    public static MockHttpServletRequest signIn(String orgId) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("um_userid", "user" + orgId);
        request.addParameter("um_orgid", orgId);
        UMClientImpl.getInstance().requestComingIn(request, null);
        return request;
    }

    public static Map<String, String> params(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** the values of the key in the rows */
    public static List<Object> values(List<? extends Map> rows, String key) {
        List<Object> result = new ArrayList<Object>();
        for (Map row : rows) {
            result.add(row.get(key) == null ? null : row.get(key).toString());
        }
        return result;
    }
}
