/*
 * Tests the announcement action against rows inserted once before all tests: securities, industry
 * links, stock assignments and announcements. The search helper signs in as an org id and calls
 * the action's getResult. When that returns an unexecuted query, the helper runs it in the
 * action's default order, then keeps only the titles. The tests cover title and date filters, a
 * chosen stock key, the industry and my-stocks filters, the latest-announcement day labels, and
 * one stock's announcements. Every test reads the same rows, so each expectation depends on the
 * whole data set.
 */
package com.obdenix.sirm.web.information.announcement;

import static com.obdenix.sirm.web.information.Rows.insert;
import static com.obdenix.sirm.web.information.Rows.params;
import static com.obdenix.sirm.web.information.Rows.signIn;
import static com.obdenix.sirm.web.information.Rows.time;
import static com.obdenix.sirm.web.information.Rows.values;
import static org.junit.Assert.assertEquals;

import com.obdenix.base.metadb.support.MetaDBContext;
import com.obdenix.sirm.common.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Announcement search, latest announcements and a stock's announcements on H2 rows.
 * Companies C1 (600001 in market 1), C2 (600002 in market 1), C3 (000003 in market 2); industry
 * IND1 holds C1 and C2, IND2 holds C3; employee 901 covers 600001 and 000003, employee 903 nothing.
 * Employee 902 covers 300004 (company C4), whose announcements are dated around today.
 */
public class AnnouncementActionTest {

    private final AnnouncementAction action = new AnnouncementAction();

    @BeforeClass
    public static void rows() {
        Object[][] securities = {{"600001", 1, "C1"}, {"600002", 1, "C2"}, {"000003", 2, "C3"}, {"300004", 2, "C4"}};
        for (int i = 0; i < securities.length; i++) {
            Object[] s = securities[i];
            insert("BD_SECURITY", "OBJID", 1001 + i, "SCODE", s[0], "MKTCODE", s[1], "STYPE", 2, "COMPANYCODE", s[2]);
        }
        Object[][] industries = {{"IND1", "600001", 1, "C1"}, {"IND1", "600002", 1, "C2"}, {"IND2", "000003", 2, "C3"}};
        for (int i = 0; i < industries.length; i++) {
            Object[] r = industries[i];
            insert("BD_STOCKINDUSTRYRELA", "OBJID", 1001 + i, "INDUSTRYCODE", r[0], "SCODE", r[1], "MKTCODE", r[2], "COMPANYCODE", r[3]);
        }
        Object[][] assigns = {{901, "600001", 1}, {901, "000003", 2}, {902, "300004", 2}};
        for (int i = 0; i < assigns.length; i++) {
            Object[] a = assigns[i];
            insert("SR_STOCKASSIGN", "OBJID", 1001 + i, "EMPID", a[0], "SCODE", a[1], "MKTCODE", a[2], "STYPE", 2);
        }
        Object[][] announcements = {
                {"C1", "a1 年报", time("2020-03-05 10:00")}, {"C2", "a2 季报", time("2020-03-10 10:00")},
                {"C3", "a3 年报", time("2020-04-01 17:30")}, {"C1", "a4 临时公告", time("2020-05-01 10:00")},
                {"C4", "today", time(0, 9, 15)}, {"C4", "yesterday", time(1, 16, 40)},
                {"C4", "3 days ago", time(3, 8, 5)}, {"C4", "30 days ago", time(30, 11, 0)}, {"C4", "40 days ago", time(40, 11, 0)}};
        for (int i = 0; i < announcements.length; i++) {
            Object[] a = announcements[i];
            // Only index 4, the announcement dated today, gets a null ATYPE, and the latest test
            // expects it shown as 无.
            insert("BD_ANNOUNCEMENT", "OBJID", 1001 + i, "COMPANYCODE", a[0], "TITLE", a[1], "GDATE", a[2], "ATYPE", i == 4 ? null : "T");
        }
    }

    /** getResult's rows as the web-control table reads them: in the action's default order */
    private List<String> search(String orgId, String... kv) throws Exception {
        HttpServletRequest request = signIn(orgId);
        Map<String, String> maps = params(kv);
        Object result = action.getResult(maps, request);
        // getResult may hand back either an unexecuted query or a ready list; only a query is run,
        // using the default order.
        List rows = result instanceof MetaDBContext.Query
                ? ((MetaDBContext.Query) result).getResult(action.setDefaultOrderBy(maps, request)) : (List) result;
        return (List) values(rows, "title");
    }

    @Test
    public void searchesByTitleAndDateRangeNewestFirst() throws Exception {
        // 年报 matches a1 and a3. a3 at 2020-04-01 17:30 is expected to pass a d2 of that same day,
        // blank fields add no filter, and newest first puts a3 ahead of a1.
        assertEquals(Arrays.asList("a3 年报", "a1 年报"), search("903", "title", "年报", "d1", "2020-01-01", "d2", "2020-04-01",
                "mystock", "", "__stocksecurity_keyId", "", "__querysecurityIndustry_keyId", ""));
    }

    @Test
    public void aChosenStockKeyLimitsToItsCompany() throws Exception {
        // The key ending in 600001 expects only C1's announcements: a4 from May before a1 from
        // March.
        assertEquals(Arrays.asList("a4 临时公告", "a1 年报"), search("903", "__stocksecurity_keyId", "1-2-600001"));
        // an unknown stock finds nothing, unless an industry is given: then the industry alone filters
        assertEquals(Arrays.asList(), search("903", "__stocksecurity_keyId", "1-2-999999"));
        // IND2 holds only C3, so a3 is expected once the industry is given.
        assertEquals(Arrays.asList("a3 年报"), search("903", "__stocksecurity_keyId", "1-2-999999", "__querysecurityIndustry_keyId", "IND2"));
    }

    @Test
    public void industryAndMyStocks() throws Exception {
        // IND1 holds C1 and C2, giving a4, a2 and a1 newest first.
        assertEquals(Arrays.asList("a4 临时公告", "a2 季报", "a1 年报"), search("903", "__querysecurityIndustry_keyId", "IND1"));
        // 901 covers 600001 and 000003, that is C1 and C3, so a4, a3 and a1 are expected.
        assertEquals(Arrays.asList("a4 临时公告", "a3 年报", "a1 年报"), search("901", "mystock", "1"));
        // my stocks within the industry: 901 covers only 600001 of IND1; 903 covers none of it
        assertEquals(Arrays.asList("a4 临时公告", "a1 年报"), search("901", "mystock", "1", "__querysecurityIndustry_keyId", "IND1"));
        assertEquals(Arrays.asList(), search("903", "mystock", "1", "__querysecurityIndustry_keyId", "IND1"));
    }

    @Test
    public void latestAnnouncementsOfMyStocksGetDayLabels() throws Exception {
        List<Map> rows = (List<Map>) AnnouncementAction.findLastAnnounmt(params("line", "4"), signIn("902"));
        assertEquals(Arrays.asList("today", "yesterday", "3 days ago", "30 days ago"), values(rows, "title"));
        // Today and yesterday show a label plus the time, three days ago shows TimeUtil's weekday
        // plus the time, and 30 days ago shows only the date. The trailing space on the first
        // three is part of the expected text.
        assertEquals(Arrays.asList("今天09:15 ", "昨天16:40 ", TimeUtil.getWeek(time(3, 8, 5)) + "08:05 ",
                new SimpleDateFormat("yyyy-MM-dd").format(time(30, 11, 0))), values(rows, "fmtGdate"));
        assertEquals(Arrays.asList("无", "T", "T", "T"), values(rows, "atype"));
    }

    @Test
    public void aStocksAnnouncements() throws Exception {
        List<Map> rows = (List<Map>) action.findAnnouncement(params("scode", "300004", "mktcode", "2", "stype", "2", "line", "2"), signIn("903"));
        assertEquals(Arrays.asList("today", "yesterday"), values(rows, "title"));
    }
}
