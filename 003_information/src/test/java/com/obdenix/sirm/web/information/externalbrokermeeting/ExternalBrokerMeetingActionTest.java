/*
 * Tests the external broker meeting action's table list and detail page on three meetings of
 * broker 7, inserted once before all tests. The table helper signs in, runs getResult's query in
 * the default order and passes the rows through tableBatch, so assertions see the formatted
 * columns. The page helper drives a PageLoadTag with the action's loadpage on a request carrying
 * objid, then returns that request so tests can read its attributes.
 */
package com.obdenix.sirm.web.information.externalbrokermeeting;

import static com.obdenix.sirm.web.information.Rows.insert;
import static com.obdenix.sirm.web.information.Rows.params;
import static com.obdenix.sirm.web.information.Rows.signIn;
import static com.obdenix.sirm.web.information.Rows.time;
import static com.obdenix.sirm.web.information.Rows.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obdenix.base.metadb.support.MetaDBContext;
import com.obdenix.sirm.common.web.tag.PageLoadTag;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockPageContext;

/**
 * External broker meetings of broker 7 on H2 rows: the table list and the detail page.
 */
public class ExternalBrokerMeetingActionTest {

    private final ExternalBrokerMeetingAction action = new ExternalBrokerMeetingAction();

    @BeforeClass
    public static void rows() {
        // Meeting 2001 has a stock, an industry and a topic with a CRLF blank line and a tab. The
        // detail test expects these shown as a single <br> and four &nbsp;.
        insert("INFO_EXTERNALBROKERMEETING", "OBJID", 2001, "BROKERID", 7, "TITLE", "策略会", "SCODE", "600001", "STOCKNAME", "甲股份",
                "INDUSTRYCODE", "IND1", "INDUSTRYNAME", "银行", "BEGINDATE", time("2020-12-05 09:30"), "ENDDATE", time("2020-12-05 11:00"),
                "TOPIC", "第一段\r\n\r\n第二段\t完");
        // Meeting 2002 has no stock, begins at midnight and ends two days later, covering the
        // no-time and other-day cases.
        insert("INFO_EXTERNALBROKERMEETING", "OBJID", 2002, "BROKERID", 7, "TITLE", "电话会", "INDUSTRYNAME", "电子",
                "BEGINDATE", time("2020-03-05 00:00"), "ENDDATE", time("2020-03-07 15:00"));
        // Meeting 2003 begins a week after the run date and has no end date, so it stays in the
        // future whenever the tests run.
        insert("INFO_EXTERNALBROKERMEETING", "OBJID", 2003, "BROKERID", 7, "TITLE", "下周的会", "BEGINDATE", time(-7, 14, 0));
    }

    /** the table's page: getResult in the default order, then tableBatch */
    private List<Map> table(String... kv) throws Exception {
        HttpServletRequest request = signIn("901");
        Map<String, String> maps = params(kv);
        List rows = ((MetaDBContext.Query) action.getResult(maps, request)).getResult(action.setDefaultOrderBy(maps, request));
        return action.tableBatch(rows, maps, request);
    }

    @Test
    public void listsMeetingsWithWeekdayDateAndStockIndustry() throws Exception {
        // The 2020 range keeps 2001 and 2002, with December's 策略会 ahead of March's 电话会.
        List<Map> rows = table("brokerid", "7", "startdate", "2020-01-01", "enddate", "2020-12-31", "title", "");
        assertEquals(Arrays.asList("策略会", "电话会"), values(rows, "title"));
        // Begin dates are expected as a weekday with month/day, and the March month shows no
        // leading zero.
        assertEquals(Arrays.asList("周六(12/05)", "周四(3/05)"), values(rows, "begindate"));
        // A meeting with both a stock and an industry shows them joined by a backslash; one with
        // only an industry shows just that.
        assertEquals(Arrays.asList("甲股份\\银行", "电子"), values(rows, "security"));
        // without a start date only meetings from today on; a stock key passes on its code
        assertEquals(Arrays.asList("下周的会"), values(table("brokerid", "7"), "title"));
        assertEquals(Arrays.asList("策略会"), values(table("brokerid", "7", "startdate", "2020-01-01", "__security1security_keyId", "1-2-600001"), "title"));
    }

    /** the detail page's tag with the request of externalbrokermeeting.jsp?objid= */
    private MockHttpServletRequest page(String objid) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("objid", objid);
        PageLoadTag tag = new PageLoadTag();
        tag.setPageContext(new MockPageContext(null, request));
        tag.setAction(ExternalBrokerMeetingAction.class.getName() + ".loadpage");
        tag.doStartTag();
        return request;
    }

    @Test
    public void detailPageShowsTimeTopicAndSecurity() throws Exception {
        MockHttpServletRequest request = page("2001");
        // A same-day meeting shows its date and weekday, then the begin and end times.
        assertEquals("2020-12-05 周六  09:30 ~ 11:00", request.getAttribute("meetingtime").toString());
        assertEquals("第一段<br>第二段&nbsp;&nbsp;&nbsp;&nbsp;完", request.getAttribute("topic"));
        assertEquals("甲股份\\银行", request.getAttribute("security"));
        assertEquals("策略会", ((Map) request.getAttribute("detail")).get("title"));
        // a midnight begin shows no time; an end on another day shows its date and weekday
        assertEquals("2020-03-05 周四  ~ 2020-03-07 周六 15:00", page("2002").getAttribute("meetingtime").toString());
        // An unknown id 2999 leaves the detail attribute unset.
        assertNull(page("2999").getAttribute("detail"));
    }
}
