/*
 * Drives bounce-check passes against a GreenMail server and checks the return-mail and freeze rows
 * they write. Each test registers a GreenMail login and points a CRM_SENDSERVER row at it, with a
 * return address and a return subject. It then adds contacts, drops hand-built bounce messages
 * straight into the inbox and calls runBounceCheck. The rows can arrive after run returns, so the
 * tests read them back through await, which polls the database until the expected count appears or
 * about ten seconds pass.
 */
package com.obdenix.sirm.crm.sendcenter.action;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.obdenix.sirm.crm.sendcenter.Rows;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The bounce check as the console's scheduler runs it (setting CHECKRETUENMAIL 1): bounces in the POP3
 * inbox of a CRM_SENDSERVER row's GreenMail account in, CRM_RETURNMAIL and CRM_FREEZEMAIL rows out.
 */
public class CheckMailFailActionTest {

    private GreenMail mail;

    @Before
    public void startMail() {
        mail = Rows.startMail();
        // Turns the bounce check on and reloads the settings before any test runs the action.
        Rows.setting("CHECKRETUENMAIL", "1");
    }

    @After
    public void stopMail() {
        // Stopping the server lets the next test start a new GreenMail on fresh dynamic ports.
        mail.stop();
    }

    /** Puts a bounce of the mail "Report id" to address into the inbox of the login. */
    private void bounce(String login, String from, String subject, String address, int id) throws Exception {
        // Builds a delivery-failure report: a text part naming the failed address, then the
        // original mail attached as message/rfc822, whose subject "Report id" is what the check
        // stores as the product title.
        Session session = Session.getInstance(new Properties());
        MimeMessage original = new MimeMessage(session);
        original.setSubject("Report " + id);
        original.setText("report");
        MimeMultipart report = new MimeMultipart("report");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("Delivery to the following recipient failed permanently:\n\n    " + address + "\n");
        report.addBodyPart(text);
        MimeBodyPart attached = new MimeBodyPart();
        attached.setContent(original, "message/rfc822");
        report.addBodyPart(attached);
        MimeMessage bounce = new MimeMessage(session);
        bounce.setFrom(new InternetAddress(from, "Mail Delivery System"));
        bounce.setSubject(subject);
        bounce.setSentDate(new Date());
        bounce.setContent(report);
        // Goes straight into the user's mailbox without SMTP, so the check sees it on its next
        // POP3 read.
        mail.getUserManager().getUser(login).deliver(bounce);
    }

    private static void runBounceCheck() {
        CheckMailFailAction action = new CheckMailFailAction();
        // run is called directly on the test thread, after startThread.
        action.startThread();
        action.run();
    }

    /** The rows of the SQL once there are n (the check reads each server's inbox on a thread of its own). */
    private static List<Map> await(int n, String sql, Object... values) throws InterruptedException {
        List<Map> rows = Rows.query(sql, values);
        // Tries up to 100 times, 100 ms apart, which is about 10 s; if the count is never reached,
        // the short list is returned and the caller's assertEquals reports the shortfall.
        for (int i = 0; i < 100 && rows.size() < n; i++) {
            Thread.sleep(100);
            rows = Rows.query(sql, values);
        }
        return rows;
    }

    @Test
    public void freezesTheBouncedAddressForEachContactThatUsesIt() throws Exception {
        mail.setUser("send6100@example.test", "send6100", "pw6100");
        // The login on the server row must match the GreenMail user, or the check cannot open the
        // POP3 inbox.
        Rows.server(6100, mail, "send6100", "pw6100", "daemon6100@example.test", "Undelivered Mail");
        Rows.contact(6101, 6100, "a6101@example.test");
        // Contact 6102 belongs to another customer but shares the address a6101, so one bounce
        // must freeze both contacts.
        Rows.contact(6102, 6101, "a6101@example.test");
        Rows.contact(6103, 6100, "a6103@example.test");
        Rows.contact(6104, 6100, "a6104@example.test");
        // The subject fits, but the sender is not the server's return address, so this mail is
        // ignored.
        bounce("send6100", "someone6100@example.test", "Undelivered Mail Returned to Sender", "a6103@example.test", 6100);
        // The sender is right, but the subject lacks the return title, so this mail is ignored as
        // well.
        bounce("send6100", "daemon6100@example.test", "Out of office", "a6104@example.test", 6100);
        // The only real bounce: sender and subject both match, and the return title "Undelivered
        // Mail" begins the longer subject.
        bounce("send6100", "daemon6100@example.test", "Undelivered Mail Returned to Sender", "a6101@example.test", 6100);

        runBounceCheck();

        // One return-mail row, keyed by the sender address, shows that the other two mails were
        // skipped.
        assertEquals(1, await(1, "select * from CRM_RETURNMAIL where EMAIL=:p0", "daemon6100@example.test").size());
        List<Map> frozen = await(2, "select * from CRM_FREEZEMAIL where CONTACTID between 6101 and 6104 order by CONTACTID");
        assertEquals(2, frozen.size());
        for (int i = 0; i < 2; i++) {
            // Rows are ordered by contact id, so row 0 is contact 6101 of customer 6100 and row 1
            // is contact 6102 of customer 6101; a6103 and a6104 get no freeze row.
            assertEquals(6101 + i, ((Number) frozen.get(i).get("contactid")).intValue());
            assertEquals(6100 + i, ((Number) frozen.get(i).get("customerid")).intValue());
            assertEquals("a6101@example.test", frozen.get(i).get("sendaddress"));
            assertEquals("Report 6100", frozen.get(i).get("producttitle"));
            assertEquals(0, ((Number) frozen.get(i).get("status")).intValue());
        }
    }

    @Test
    public void recordsABounceSeenTwiceOnceAndFreezesAReleasedAddressAgain() throws Exception {
        mail.setUser("send6200@example.test", "send6200", "pw6200");
        Rows.server(6200, mail, "send6200", "pw6200", "daemon6200@example.test", "Undelivered");
        Rows.contact(6201, 6200, "a6201@example.test");
        Rows.contact(6202, 6200, "a6202@example.test");
        // A freeze row for a6202 that is already released, with status 1.
        Rows.insert("CRM_FREEZEMAIL", "OBJID", 6202, "CONTACTID", 6202, "SENDADDRESS", "a6202@example.test", "STATUS", 1);
        bounce("send6200", "daemon6200@example.test", "Undelivered Mail", "a6201@example.test", 6200);
        runBounceCheck();
        // Waits for the first pass to write its row before the second bounce arrives, which keeps
        // the two passes apart.
        await(1, "select * from CRM_RETURNMAIL where EMAIL=:p0", "daemon6200@example.test");

        bounce("send6200", "daemon6200@example.test", "Undelivered Mail", "a6202@example.test", 6200);
        runBounceCheck();

        // Exactly two return rows: each bounce is recorded once and not again on the second pass.
        assertEquals(2, await(2, "select * from CRM_RETURNMAIL where EMAIL=:p0", "daemon6200@example.test").size());
        // a6201 keeps a single freeze row and gains no duplicate.
        assertEquals(1, Rows.query("select * from CRM_FREEZEMAIL where SENDADDRESS=:p0", "a6201@example.test").size());
        List<Map> released = Rows.query("select STATUS from CRM_FREEZEMAIL where SENDADDRESS=:p0", "a6202@example.test");
        assertEquals(1, released.size());
        // The released row is set back to 0 in place, and no second row is added for a6202.
        assertEquals(0, ((Number) released.get(0).get("status")).intValue());
    }
}
