package com.obdenix.sirm.crm.sendcenter.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.obdenix.sirm.crm.sendcenter.Rows;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueue;
import com.obdenix.sirm.crm.sendcenter.dto.ReportProduct;
import com.obdenix.sirm.crm.sendcenter.macros.ConvertDate;
import com.obdenix.sirm.crm.sendcenter.macros.StringConvert;
import com.obdenix.sirm.crm.sendcenter.service.ISendQueueService;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.support.addqueue.AddQueueAction;
import com.obdenix.sirm.crm.sendcenter.support.addqueue.AddQueueContext;
import com.obdenix.sirm.crm.sendcenter.support.sendmail.SendMailAction;
import com.obdenix.sirm.crm.sendcenter.support.sendqueue.SendQueueAction;
import com.obdenix.sirm.crm.sendcenter.support.sendqueue.SendQueueContext;
import com.obdenix.sirm.crm.sendcenter.util.SendCenterUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The in-web send pipeline, one pass of each manager's loop as its run() makes it: AddQueueAction
 * builds the queue, SendQueueAction writes its mails under sendmail/&lt;queue id&gt;/, SendMailAction
 * sends them through the GreenMail of the queue's CRM_SENDSERVER row and closes the queue.
 */
public class SendPipelineTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private GreenMail mail;

    private final ISendQueueService queues = SendCenterServiceFactory.getSendQueueService();

    @Before
    public void start() {
        mail = Rows.startMail();
        Rows.setting("QUEUEDATAHOME", home.getRoot().getAbsolutePath());
        QueueSettingManager.clearSettings();
    }

    @After
    public void stop() {
        mail.stop();
    }

    /** A report with its send config and server row (all with the id given) and a customer of that id with the contacts given. */
    private void report(int id, int batch, int... contacts) {
        Rows.reportProductId();
        Rows.report(id, 1, null, batch, 0);
        Rows.server(id, mail, null, null, null, null);
        customer(id, contacts);
    }

    private static void customer(int id, int... contacts) {
        Rows.insert("CRM_CUSTOMER", "OBJID", id, "CUSTNAME", "Fund " + id);
        for (int contact : contacts) {
            Rows.contact(contact, id, "a" + contact + "@example.test");
        }
    }

    private static void queue(int id, int status) {
        Rows.insert("CRM_PRODUCTSENDQUEUE", "OBJID", id, "CONFIGID", id, "PRODUCTTYPEID", Rows.reportProductId(),
                "PRODUCTID", id, "TITLE", "Report " + id, "CONTENT", "Body " + id, "STATUS", status, "ENTERTIME", new Date());
    }

    /** A detail of the queue with the contact's id as its own. */
    private static void detail(int queue, int contact, int status) {
        Rows.insert("CRM_SENDQUEUEDETAIL", "OBJID", contact, "QUEUEID", queue, "CONTACTID", contact,
                "SENDADDRESS", "a" + contact + "@example.test", "STATUS", status, "TRYTIMES", 0);
    }

    private static int status(int queue) {
        return ((Number) Rows.query("select STATUS from CRM_PRODUCTSENDQUEUE where OBJID=:p0", queue).get(0).get("status")).intValue();
    }

    /** contact id=status of each detail of the queue, in contact order; a contact twice fails. */
    private static String details(int queue) {
        Map<Object, Object> result = new TreeMap<Object, Object>();
        for (Map row : Rows.query("select CONTACTID, STATUS from CRM_SENDQUEUEDETAIL where QUEUEID=:p0", queue)) {
            assertEquals(null, result.put(row.get("contactid"), row.get("status")));
        }
        return result.toString();
    }

    private ProductSendQueue find(int status, int productId) {
        for (ProductSendQueue queue : queues.findQueuesByStatus(new Integer[]{status})) {
            if (queue.getProductId() == productId) {
                return queue;
            }
        }
        throw new AssertionError("no queue at " + status + " for report " + productId);
    }

    /** The Message-IDs in the GreenMail inbox of the address. */
    private String inbox(String address) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (StoredMessage m : mail.getManagers().getImapHostManager().getInbox(mail.getUserManager().getUserByEmail(address)).getMessages()) {
            ids.append(m.getMimeMessage().getMessageID());
        }
        return ids.toString();
    }

    /** SendMailManager's pass: each folder of the send pool. */
    private static void sendMails() {
        for (File dir : new File(QueueSettingManager.getSendMailDataHome()).listFiles()) {
            if (dir.isDirectory()) {
                new SendMailAction().processMail(dir);
            }
        }
    }

    /** The sorted names in a folder of the queue data home. */
    private List<String> files(String folder, Object queue) {
        String[] names = new File(new File(home.getRoot(), folder), "" + queue).list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void sendsAPendingReportToItsSubscribersAndClosesTheQueue() throws Exception {
        report(8100, 0, 8101, 8102, 8103);
        Rows.insert("CRM_FREEZEMAIL", "OBJID", 8103, "CONTACTID", 8103, "SENDADDRESS", "a8103@example.test", "STATUS", 0);
        Rows.insert("CRM_PRODUCTTYPEMACRO", "OBJID", 8100, "PRODUCTTYPEID", Rows.reportProductId(), "MACROCONTENT", "title",
                "PROPERTYNAME", "title", "PARSECLASE", StringConvert.class.getName());
        Rows.insert("CRM_PRODUCTTYPEMACRO", "OBJID", 8101, "PRODUCTTYPEID", Rows.reportProductId(), "MACROCONTENT", "writetime2",
                "PROPERTYNAME", "writetime2", "PARSECLASE", ConvertDate.class.getName());
        Rows.insert("SIRM_ATTACHMENT", "OBJID", 8100, "SOURCEENTITY", "REPORT", "SOURCEID", 8100, "NAME", "summary",
                "FILETYPE", "txt", "CONVERTSTATUS", 1, "SENDFLAG", 1, "CONTENT", "report 8100".getBytes("UTF-8"));
        Rows.insert("CRM_PRODUCTSUBSCRIBE", "OBJID", 8100, "CONFIGID", 8100, "CUSTOMERID", 8100, "PAUSEFLAG", 0);

        // AddQueueManager: the pending reports (this test's one) into queues at 20
        AddQueueContext context = new AddQueueContext();
        for (Object row : SendCenterServiceFactory.getDocService().findSendDoc(QueueSettingManager.getDaysQueryDocForSend(), 200, new HashMap<String, Object>())) {
            ReportProduct report = SendCenterUtil.mappingReport((Map<String, Object>) row);
            if (report.getId() == 8100) {
                new AddQueueAction(context).processReport(report);
            }
        }
        context.destroy();
        // SendQueueManager: the queues at 20 into mail files, details at 24
        ProductSendQueue queue = find(20, 8100);
        new SendQueueAction(new SendQueueContext()).processQueue(queue);
        int id = queue.getId();
        // 8103's address is frozen: no detail, no mail
        assertEquals("{8101=24, 8102=24}", details(id));
        assertEquals(24, status(id));
        List<String> written = files("sendmail", id);
        assertEquals(3, written.size());
        // the exported attachments are gone once the queue is written
        assertEquals("[]", Arrays.toString(new File(home.getRoot(), "productattachment").list()));
        // each mail's attachments are copied by file name and moved on with their folder
        assertEquals("[]", Arrays.toString(new File(home.getRoot(), "readymail/" + id + "/attachment").list()));
        // SendMailManager
        sendMails();

        MimeMessage[] mails = mail.getReceivedMessages();
        assertEquals(2, mails.length);
        for (MimeMessage m : mails) {
            assertEquals("New: Report 8100", m.getSubject());
            Multipart body = (Multipart) m.getContent();
            assertEquals("Written " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".", GreenMailUtil.getBody(body.getBodyPart(0)).trim());
            assertEquals("summary.txt", body.getBodyPart(1).getFileName());
            assertEquals("report 8100", GreenMailUtil.getBody(body.getBodyPart(1)).trim());
        }
        assertEquals(1, mail.getReceivedMessagesForDomain("a8101@example.test").length);
        assertEquals(1, mail.getReceivedMessagesForDomain("a8102@example.test").length);
        assertEquals("{8101=100, 8102=100}", details(id));
        assertEquals(100, status(id));
        assertEquals(Arrays.asList(), files("sendmail", ""));
        assertEquals(written, files("historymail", id));
    }

    @Test
    public void batchesOneMailForEachCustomer() throws Exception {
        report(8200, 1, 8201, 8202);
        customer(8203, 8203);
        queue(8200, 20);
        detail(8200, 8201, 5);
        detail(8200, 8202, 5);
        detail(8200, 8203, 5);

        new SendQueueAction(new SendQueueContext()).processQueue(find(20, 8200));
        assertEquals(Arrays.asList("batch_8200_0.json", "batch_8203_0.json"), files("sendmail", 8200));
        sendMails();

        // a Bcc copy in each recipient's inbox; the copies of one mail share its Message-ID
        assertEquals(3, mail.getReceivedMessages().length);
        assertEquals(inbox("a8201@example.test"), inbox("a8202@example.test"));
        assertNotEquals(inbox("a8201@example.test"), inbox("a8203@example.test"));
        assertEquals("{8201=100, 8202=100, 8203=100}", details(8200));
        assertEquals(100, status(8200));
    }

    @Test
    public void resumesQueuesInterruptedWhileBuildingOrWriting() throws Exception {
        report(8300, 0, 8301, 8302);
        Rows.insert("CRM_PRODUCTSUBSCRIBE", "OBJID", 8300, "CONFIGID", 8300, "CUSTOMERID", 8300, "PAUSEFLAG", 0);
        queue(8300, 10);
        detail(8300, 8301, 5);

        // AddQueueManager.startService: a queue left at 10 goes to 12, its pass adds the missing contacts
        queues.updateQueueStatus(new Integer[]{10}, 12);
        new AddQueueAction(new AddQueueContext()).resumeProcessQueue(find(12, 8300));
        assertEquals(20, status(8300));
        assertEquals("{8301=5, 8302=5}", details(8300));

        // SendQueueManager.startService: a queue left at 21 goes to 22, its pass writes the details still at 5
        queues.updateQueueDetailStatus(new Integer[]{8301}, 24);
        queues.updateSendQueueStatus(new Integer[]{8300}, 21);
        queues.updateQueueStatus(new Integer[]{21}, 22);
        new SendQueueAction(new SendQueueContext()).resumeProcessQueue(find(22, 8300));
        assertEquals(24, status(8300));
        assertEquals("{8301=24, 8302=24}", details(8300));
        Object added = Rows.query("select OBJID from CRM_SENDQUEUEDETAIL where CONTACTID=8302").get(0).get("objid");
        assertEquals(Arrays.asList("each_" + added + ".json"), files("sendmail", 8300));
    }

    @Test
    public void takesTheQueueIdFromTheLastFolderOfThePath() {
        report(8400, 0, 8401, 8402);
        queue(8400, 24);
        detail(8400, 8401, 100);
        detail(8400, 8402, 200);
        File dir = new File(QueueSettingManager.getSendMailDataHome(), "8400");
        dir.mkdirs();

        new SendMailAction().processMail(dir);

        assertEquals(50, status(8400));
    }
}
