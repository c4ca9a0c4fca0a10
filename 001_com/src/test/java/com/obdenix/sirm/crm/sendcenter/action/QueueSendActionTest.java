/*
 * Drives one pass of queue sending at a time. queue() seeds a report, its server row, a queue at
 * 20 and its details. runQueueSending() then runs a new QueueSendAction on the test thread, and
 * the tests read GreenMail's received mails and the STATUS columns written back. Each test starts
 * its own GreenMail in startMail and stops it in stopMail, so received mails are counted per test.
 * Settings a test turns on are set back in a finally block, so a failing pass cannot leave them on
 * for the next test.
 */
package com.obdenix.sirm.crm.sendcenter.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.obdenix.sirm.crm.sendcenter.Rows;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Queue sending as the console's scheduler runs it: a queue at 20 with details at 5 in, mails through
 * the GreenMail of its CRM_SENDSERVER row out, details at 100 (sent) or 200 (failed), the queue at 100.
 */
public class QueueSendActionTest {

    /**
     * Set fresh before each test, so getReceivedMessages() holds only that test's mails.
     */
    private GreenMail mail;

    @Before
    public void startMail() {
        mail = Rows.startMail();
    }

    @After
    public void stopMail() {
        mail.stop();
    }

    /** A queue at 20 for a new report, its config and server, and a detail at 5 (contact id + i) for each address. */
    private void queue(int id, int batch, int pdf, String... addresses) {
        int product = Rows.reportProductId();
        Rows.report(id, 1, "Research <research@example.test>", batch, pdf);
        Rows.server(id, mail, null, null, null, null);
        // The tests expect TITLE as the mail's subject and CONTENT as its first body part.
        Rows.insert("CRM_PRODUCTSENDQUEUE", "OBJID", id, "CONFIGID", id, "PRODUCTTYPEID", product, "PRODUCTID", id,
                "TITLE", "Report " + id, "CONTENT", "Body " + id, "STATUS", 20, "ENTERTIME", new Date());
        // Detail ids and contact ids are both id + i, so queue(5200, ...) with five addresses
        // makes 5200 to 5204. The tests' id blocks sit 100 apart and none uses more than five
        // addresses, so they do not overlap; TRYTIMES starts at 0.
        for (int i = 0; i < addresses.length; i++) {
            Rows.insert("CRM_SENDQUEUEDETAIL", "OBJID", id + i, "QUEUEID", id, "CONTACTID", id + i,
                    "SENDADDRESS", addresses[i], "STATUS", 5, "TRYTIMES", 0);
        }
    }

    private static void runQueueSending() {
        QueueSendAction action = new QueueSendAction();
        // The pass is made by a direct run() call on the test thread, after startThread(), and the
        // assertions that follow read its results.
        action.startThread();
        action.run();
    }

    private static int status(String table, int id) {
        // Column keys come back in lower case, and STATUS is read through Number rather than a
        // fixed numeric class.
        return ((Number) Rows.query("select STATUS from " + table + " where OBJID=:p0", id).get(0).get("status")).intValue();
    }

    @Test
    public void sendsOneMailPerContactWithTheReportsAttachments() throws Exception {
        queue(5100, 0, 0, "a5100@example.test", "a5101@example.test");
        // An attachment of report 5100 with SENDFLAG 1; its NAME and FILETYPE give the file name
        // summary.txt checked below.
        Rows.insert("SIRM_ATTACHMENT", "OBJID", 5100, "SOURCEENTITY", "REPORT", "SOURCEID", 5100, "NAME", "summary",
                "FILETYPE", "txt", "CONVERTSTATUS", 1, "SENDFLAG", 1, "CONTENT", "report text".getBytes("UTF-8"));

        runQueueSending();

        MimeMessage[] mails = mail.getReceivedMessages();
        assertEquals(2, mails.length);
        for (MimeMessage m : mails) {
            assertEquals("Report 5100", m.getSubject());
            assertEquals("research@example.test", m.getFrom()[0].toString().replaceAll(".*<|>", ""));
            // Part 0 carries the queue's CONTENT, part 1 the attachment.
            Multipart body = (Multipart) m.getContent();
            assertEquals("Body 5100", GreenMailUtil.getBody(body.getBodyPart(0)).trim());
            assertEquals("summary.txt", body.getBodyPart(1).getFileName());
            assertEquals("report text", GreenMailUtil.getBody(body.getBodyPart(1)).trim());
        }
        // Arrival order is not fixed, so the two recipients are sorted before comparing.
        List<String> to = Arrays.asList(mails[0].getAllRecipients()[0].toString(), mails[1].getAllRecipients()[0].toString());
        Collections.sort(to);
        assertEquals(Arrays.asList("a5100@example.test", "a5101@example.test"), to);
        assertEquals(100, status("CRM_SENDQUEUEDETAIL", 5100));
        assertEquals(100, status("CRM_SENDQUEUEDETAIL", 5101));
        assertEquals(100, status("CRM_PRODUCTSENDQUEUE", 5100));
        // One attempt moves TRYTIMES from 0 to 1.
        assertEquals(1, ((Number) Rows.query("select TRYTIMES from CRM_SENDQUEUEDETAIL where OBJID=5101").get(0).get("trytimes")).intValue());
    }

    @Test
    public void sendsBatchesOfMaxBatchSendAmountRecipients() throws Exception {
        queue(5200, 1, 0, "a5200@example.test", "a5201@example.test", "a5202@example.test", "a5203@example.test", "a5204@example.test");
        // Batch mode with at most 2 recipients per mail; the finally block restores 0 and 10.
        Rows.setting("BATCHSENDSWITCH", "1");
        Rows.setting("MAXBATCHSENDAMOUNT", "2");
        try {
            runQueueSending();
        } finally {
            Rows.setting("BATCHSENDSWITCH", "0");
            Rows.setting("MAXBATCHSENDAMOUNT", "10");
        }
        // GreenMail keeps one copy for each recipient; copies of one mail share its Message-ID
        Map<String, Integer> recipients = new HashMap<String, Integer>();
        // Counting copies per Message-ID gives each mail's recipient count: 5 recipients with a
        // limit of 2 make mails of 2, 2 and 1, sorted to [1, 2, 2].
        for (MimeMessage m : mail.getReceivedMessages()) {
            Integer n = recipients.get(m.getMessageID());
            recipients.put(m.getMessageID(), n == null ? 1 : n + 1);
        }
        List<Integer> sizes = new ArrayList<Integer>(recipients.values());
        Collections.sort(sizes);
        assertEquals(Arrays.asList(1, 2, 2), sizes);
        for (int i = 0; i < 5; i++) {
            assertEquals(100, status("CRM_SENDQUEUEDETAIL", 5200 + i));
        }
    }

    @Test
    public void marksAFailedAddress200AndSendsTheOthers() throws Exception {
        // The second address has a space instead of '@', so its mail cannot go: detail 5301 ends
        // at 200 while 5300 reaches 100 and the queue still closes at 100.
        queue(5300, 0, 0, "a5300@example.test", "a5301 example.test");
        runQueueSending();
        assertEquals(1, mail.getReceivedMessages().length);
        assertEquals(100, status("CRM_SENDQUEUEDETAIL", 5300));
        assertEquals(200, status("CRM_SENDQUEUEDETAIL", 5301));
        assertEquals(100, status("CRM_PRODUCTSENDQUEUE", 5300));
    }

    @Test
    public void watermarksAndEncryptsPdfsForEachContact() throws Exception {
        queue(5400, 1, 1, "a5400@example.test", "a5401@example.test");
        // The customer and contacts supply the watermark text, expected below as "Fund
        // 5400(Contact 5400)" for the contact at a5400.
        Rows.insert("CRM_CUSTOMER", "OBJID", 5400, "CUSTNAME", "Fund 5400");
        Rows.contact(5400, 5400, "a5400@example.test");
        Rows.contact(5401, 5400, "a5401@example.test");
        // A one-page PDF holding "report 5400", stored as the report's pdf attachment.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document doc = new Document();
        PdfWriter.getInstance(doc, pdf);
        doc.open();
        doc.add(new Paragraph("report 5400"));
        doc.close();
        Rows.insert("SIRM_ATTACHMENT", "OBJID", 5400, "SOURCEENTITY", "REPORT", "SOURCEID", 5400, "NAME", "report",
                "FILETYPE", "pdf", "CONVERTSTATUS", 1, "SENDFLAG", 1, "CONTENT", pdf.toByteArray());
        Rows.setting("COMPANYNAME", "Obd Research");
        Rows.setting("PDFPASSWORD", "pw5400");
        Rows.setting("ENCRYPTION_PDF_SWITCH", "1");
        Rows.setting("BATCHSENDSWITCH", "1");
        try {
            runQueueSending();
        } finally {
            Rows.setting("ENCRYPTION_PDF_SWITCH", "0");
            Rows.setting("BATCHSENDSWITCH", "0");
        }
        // one mail for each contact even with batches on, its PDF marked with the contact's name
        MimeMessage[] mails = mail.getReceivedMessages();
        assertEquals(2, mails.length);
        for (MimeMessage m : mails) {
            BodyPart part = ((Multipart) m.getContent()).getBodyPart(1);
            assertEquals("report.pdf", part.getFileName());
            // encrypted with the password as owner password: readable, but no rights without it
            PdfReader reader = new PdfReader(part.getInputStream());
            assertTrue(reader.isEncrypted() && !reader.isOpenedWithFullPermissions());
            assertTrue(new PdfReader(part.getInputStream(), "pw5400".getBytes()).isOpenedWithFullPermissions());
            // Text still extracts without the password; page 1 must hold the original text, the
            // COMPANYNAME setting and the customer(contact) mark.
            String text = PdfTextExtractor.getTextFromPage(reader, 1);
            // The expected contact name follows the mail's single recipient.
            String contact = m.getAllRecipients()[0].toString().equals("a5400@example.test") ? "Contact 5400" : "Contact 5401";
            assertTrue(text, text.contains("report 5400") && text.contains("Obd Research") && text.contains("Fund 5400(" + contact + ")"));
        }
        assertEquals(100, status("CRM_SENDQUEUEDETAIL", 5400));
        assertEquals(100, status("CRM_SENDQUEUEDETAIL", 5401));
    }
}
