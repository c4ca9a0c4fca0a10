/*
 * Seeds three SIRM_SETTING rows once for the class, then runs the named query test.setting.find
 * with different parameter maps. It checks the returned names, joined by spaces in the order the
 * query gives them. The update test changes module T2's value and reads it back through the same
 * query.
 */
package com.obdenix.sirm.common.dao;

import static org.junit.Assert.assertEquals;

import com.obdenix.base.metadb.MetaDBTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Named SQL from sql/sql-test.xml, run through MetaDBTemplateSupport on H2.
 */
public class MetaDBTemplateSupportTest {

    private final MetaDBTemplateSupport support = new MetaDBTemplateSupport();

    /**
     * Runs once for the class; the rows all start with value 'v', and since the find test checks
     * only names, the update test's change to the T2 row can't affect it.
     */
    @BeforeClass
    public static void rows() {
        MetaDBTemplate db = new MetaDBTemplate();
        String insert = "insert into SIRM_SETTING(OBJID,MODULE,NAME,VALUE) values (:id,:m,:n,'v')";
        Object[][] rows = {{9001, "T1", "ALPHA"}, {9002, "T1", "BETA"}, {9003, "T2", "GAMMA"}};
        for (Object[] r : rows) {
            db.createSqlUpdater(insert).setParameter("id", r[0]).setParameter("m", r[1]).setParameter("n", r[2]).executeUpdate();
        }
    }

    private static Map params(Object... kv) {
        Map m = new HashMap();
        // Keys and values alternate, so an odd count throws ArrayIndexOutOfBoundsException;
        // params() with no arguments gives an empty map.
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String names(List<Map> rows) {
        StringBuilder sb = new StringBuilder();
        for (Map row : rows) {
            sb.append(row.get("name")).append(' ');
        }
        // Trimming drops the trailing space, so no rows give "" and one row gives just its name.
        return sb.toString().trim();
    }

    @Test
    public void optionalClausesFollowTheirParameters() {
        assertEquals("ALPHA BETA", names(support.queryAsSQL("test.setting.find", params("module", "T1"))));
        assertEquals("BETA", names(support.queryAsSQL("test.setting.find", params("module", "T1", "name", "B%"))));
        // the #...# clause puts its value into the text itself
        assertEquals("ALPHA GAMMA", names(support.queryAsSQL("test.setting.find", params("ids", "9001,9003"))));
        // no parameters: every optional clause is dropped
        assertEquals("ALPHA BETA GAMMA", names(support.queryAsSQL("test.setting.find", params())));
    }

    @Test
    public void executeAsSQLUpdatesInATransaction() {
        support.executeAsSQL("test.setting.update", params("module", "T2", "value", "changed"));
        List<Map> rows = support.queryAsSQL("test.setting.find", params("module", "T2"));
        // GAMMA is the only T2 row, so row 0 is the updated one.
        assertEquals("changed", rows.get(0).get("value"));
    }
}
