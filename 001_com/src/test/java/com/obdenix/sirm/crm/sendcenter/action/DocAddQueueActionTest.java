/*
 * Runs queue-building passes on the test thread and checks the queue and detail rows they write
 * for a report. Each test uses Rows.report to make a report with its send setup and template under
 * its own id range. It then adds contacts and subscriptions, calls runQueueBuilding and reads the
 * results back through queuesOf and contactsOf. The assertions follow run directly, so the tests
 * expect every row to be written by the time run returns.
 */
package com.obdenix.sirm.crm.sendcenter.action;

import static org.junit.Assert.assertEquals;

import com.obdenix.sirm.common.utils.ClobUtil;
import com.obdenix.sirm.crm.sendcenter.Rows;

import java.sql.Clob;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Queue building as the console's scheduler runs it: reports in IR_REPORT and their subscribers in,
 * a CRM_PRODUCTSENDQUEUE row at 20 with a CRM_SENDQUEUEDETAIL row at 5 for each contact out.
 */
public class DocAddQueueActionTest {

    private static List<Map> queuesOf(int report) {
        // Queue rows are matched on PRODUCTID, which holds the report's id.
        return Rows.query("select * from CRM_PRODUCTSENDQUEUE where PRODUCTID=:p0", report);
    }

    private static List<Object> contactsOf(int report) {
        List<Object> ids = new ArrayList<Object>();
        // Only details at status 5 count, sorted by contact id so that the lists compare in a
        // fixed order.
        for (Map row : Rows.query("select d.CONTACTID from CRM_SENDQUEUEDETAIL d join CRM_PRODUCTSENDQUEUE q on d.QUEUEID=q.OBJID"
                + " where q.PRODUCTID=:p0 and d.STATUS=5 order by d.CONTACTID", report)) {
            ids.add(row.get("contactid"));
        }
        return ids;
    }

    private static void runQueueBuilding() {
        DocAddQueueAction action = new DocAddQueueAction();
        action.startThread();
        action.run();
    }

    @Test
    public void queuesANewReportForItsSubscribedCustomersAndTeams() throws Exception {
        // Makes sure the REPORT product type exists and returns its id, which the queue row must
        // carry as its product type.
        int product = Rows.reportProductId();
        Rows.report(4100, 1, null, 0, 0);
        // Macros of the report type: ##title## takes the report title as text, and ##writetime2##
        // takes the write time as a date.
        Rows.insert("CRM_PRODUCTTYPEMACRO", "OBJID", 4100, "PRODUCTTYPEID", product, "MACROCONTENT", "title",
                "PROPERTYNAME", "title", "PARSECLASE", "com.obdenix.sirm.crm.sendcenter.macros.StringConvert");
        Rows.insert("CRM_PRODUCTTYPEMACRO", "OBJID", 4101, "PRODUCTTYPEID", product, "MACROCONTENT", "writetime2",
                "PROPERTYNAME", "writetime2", "PARSECLASE", "com.obdenix.sirm.crm.sendcenter.macros.ConvertDate");
        Rows.contact(4101, 4100, "a4101@example.test");
        Rows.contact(4102, 4100, "a4102@example.test");
        // Contact 4103 belongs to customer 4110, which has no subscription, so it gets in only as
        // a type-2 team member.
        Rows.contact(4103, 4110, "a4103@example.test");
        // Contact 4111 gets in only because its customer 4111 is a type-1 member of team 4100.
        Rows.contact(4111, 4111, "a4111@example.test");
        // Both subscriptions fall under config 4100: the first covers customer 4100 (contacts 4101
        // and 4102), the second covers team 4100.
        Rows.insert("CRM_PRODUCTSUBSCRIBE", "OBJID", 4101, "CONFIGID", 4100, "CUSTOMERID", 4100, "PAUSEFLAG", 0);
        Rows.insert("CRM_PRODUCTSUBSCRIBE", "OBJID", 4102, "CONFIGID", 4100, "TEAMID", 4100, "PAUSEFLAG", 0);
        Rows.insert("CRM_CUSTOMERTEAMMEMBER", "OBJID", 4101, "TEAMID", 4100, "MEMBERID", 4103, "MEMBERTYPE", 2);
        Rows.insert("CRM_CUSTOMERTEAMMEMBER", "OBJID", 4102, "TEAMID", 4100, "MEMBERID", 4111, "MEMBERTYPE", 1);

        runQueueBuilding();

        List<Map> queue = queuesOf(4100);
        assertEquals(1, queue.size());
        assertEquals(20, ((Number) queue.get(0).get("status")).intValue());
        assertEquals(product, ((Number) queue.get(0).get("producttypeid")).intValue());
        // The template "New: ##title##" with the title "Report 4100" gives this subject.
        assertEquals("New: Report 4100", queue.get(0).get("title"));
        // ConvertDate prints the write time, which Rows.report sets to now, as yyyy-MM-dd; the
        // content column comes back as a Clob.
        assertEquals("Written " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".",
                ClobUtil.clobToString((Clob) queue.get(0).get("content")));
        // 4101 and 4102 come from the customer, and 4103 and 4111 come through the team.
        assertEquals(Arrays.<Object>asList(4101, 4102, 4103, 4111), contactsOf(4100));
    }

    @Test
    public void queuesAReportOnceAndEachContactAndAddressOnce() {
        // Called only so that the REPORT product type exists and the settings are reloaded.
        Rows.reportProductId();
        Rows.report(4200, 1, null, 0, 0);
        // one row of the report for each of its stocks
        Rows.insert("SR_STOCKRELATION", "OBJID", 4200, "RELATIONENTITY", "REPORT", "RELATIONID", 4200, "SCODE", "600000");
        // A second stock row for the same report; the single queue asserted below shows that two
        // rows do not make two queues.
        Rows.insert("SR_STOCKRELATION", "OBJID", 4201, "RELATIONENTITY", "REPORT", "RELATIONID", 4200, "SCODE", "600001");
        Rows.contact(4201, 4200, "a4201@example.test");
        Rows.contact(4202, 4200, "a4201@example.test");
        Rows.contact(4203, 4200, "a4203@example.test");
        // Contact 4201 is subscribed directly here and again through customer 4200 on the next
        // line.
        Rows.insert("CRM_PRODUCTSUBSCRIBE", "OBJID", 4201, "CONFIGID", 4200, "CONTACTID", 4201, "PAUSEFLAG", 0);
        Rows.insert("CRM_PRODUCTSUBSCRIBE", "OBJID", 4202, "CONFIGID", 4200, "CUSTOMERID", 4200, "PAUSEFLAG", 0);

        runQueueBuilding();

        assertEquals(1, queuesOf(4200).size());
        // 4201 appears once despite two subscriptions, and 4202 is left out because a4201 is
        // already in the queue.
        assertEquals(Arrays.<Object>asList(4201, 4203), contactsOf(4200));
    }

    @Test
    public void skipsResignedSwitchedOffFrozenAndOtherIndustryContacts() {
        Rows.reportProductId();
        Rows.report(4300, 2, null, 0, 0);
        // The report's industry is IND1.
        Rows.insert("INR_INDUSTRYRELATION", "OBJID", 4300, "RELATIONENTITY", "REPORT", "RELATIONID", 4300, "INDCODE", "IND1");
        // A resigned contact (HASDIMISSION 1), so it is skipped.
        Rows.insert("CRM_CONTACT", "OBJID", 4301, "CUSTOMERID", 4300, "EMAIL_1", "a4301@example.test", "HASDIMISSION", 1, "PDTSENDSWITCH", 1);
        // The send switch is off, so this contact is skipped.
        Rows.insert("CRM_CONTACT", "OBJID", 4302, "CUSTOMERID", 4300, "EMAIL_1", "a4302@example.test", "HASDIMISSION", 0, "PDTSENDSWITCH", 0);
        Rows.contact(4303, 4300, "a4303@example.test");
        Rows.contact(4304, 4300, "a4304@example.test");
        Rows.contact(4305, 4300, "a4305@example.test");
        Rows.contact(4306, 4300, "a4306@example.test");
        // A freeze row at status 0 blocks 4303, while the status-1 row on the next line does not
        // block 4304.
        Rows.insert("CRM_FREEZEMAIL", "OBJID", 4303, "CONTACTID", 4303, "SENDADDRESS", "a4303@example.test", "STATUS", 0);
        Rows.insert("CRM_FREEZEMAIL", "OBJID", 4304, "CONTACTID", 4304, "SENDADDRESS", "a4304@example.test", "STATUS", 1);
        // 4305 follows only IND2 and is skipped; 4306 follows ind1, which matches IND1 despite the
        // case.
        Rows.insert("CRM_CONTACTHANDINDUSTRY", "OBJID", 4305, "CONTACTID", 4305, "INDCODE", "IND2");
        Rows.insert("CRM_CONTACTHANDINDUSTRY", "OBJID", 4306, "CONTACTID", 4306, "INDCODE", "ind1");
        Rows.insert("CRM_PRODUCTSUBSCRIBE", "OBJID", 4301, "CONFIGID", 4300, "CUSTOMERID", 4300, "PAUSEFLAG", 0);

        // Turns the industry check on for this pass only; the finally block turns it off again so
        // later tests on the shared settings run with it off.
        Rows.setting("SEND_DOC_CHECK_INDCODE", "1");
        try {
            runQueueBuilding();
        } finally {
            Rows.setting("SEND_DOC_CHECK_INDCODE", "0");
        }

        // 4304 has no industry rows and still gets in, so a contact with no industry codes passes
        // the check.
        assertEquals(Arrays.<Object>asList(4304, 4306), contactsOf(4300));
    }
}
