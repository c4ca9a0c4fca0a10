/*
 * Sends type-2 (application) commands to a CommandSession and checks what they leave in
 * CRM_PRODUCTSENDQUEUE and CRM_SENDQUEUEDETAIL. It then runs queue sending to check which
 * addresses get mail. send() opens a one-shot loopback server socket, hands its accepted
 * connection to a new CommandSession, writes one Command and reads one CommandResult back.
 * request() builds the data maps the commands read, details() and queueStatus() read the rows
 * back, and GreenMail is started and stopped around each test.
 */
package com.obdenix.sirm.crm.sendcenter.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.obdenix.sirm.crm.sendcenter.Command;
import com.obdenix.sirm.crm.sendcenter.CommandResult;
import com.obdenix.sirm.crm.sendcenter.CommandStatus;
import com.obdenix.sirm.crm.sendcenter.Rows;
import com.obdenix.sirm.crm.sendcenter.action.QueueSendAction;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Manual sending: type-2 commands answered by a CommandSession, as the console's control server hands
 * it each connection; the queue they make is then sent by queue sending.
 */
public class ManualSendCommandTest {

    private GreenMail mail;

    @Before
    public void startMail() {
        mail = Rows.startMail();
    }

    @After
    public void stopMail() {
        mail.stop();
    }

    private static CommandResult send(int cmd, String content, Map data) throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket client = new Socket("127.0.0.1", server.getLocalPort())) {
            new CommandSession(server.accept()).start();
            ObjectOutputStream out = new ObjectOutputStream(client.getOutputStream());
            ObjectInputStream in = new ObjectInputStream(client.getInputStream());
            // The session is given four fields: type, cmd, content and data. content carries id
            // strings such as "7100,7199", and data carries the maps built by request().
            Command command = new Command();
            command.setType(Command.TYPE_APPLICATION);
            command.setCmd(cmd);
            command.setContent(content);
            command.setData(data);
            out.writeObject(command);
            out.flush();
            return (CommandResult) in.readObject();
        }
    }

    /** The data map of a command: docid, configid and the given list (contactlist, customerlist, ...) of ids. */
    private static Map request(int doc, Object... lists) {
        Map data = new HashMap();
        data.put("docid", doc);
        data.put("configid", doc);
        // The varargs alternate a list name and an id array, so i steps by 2, and each array is
        // copied into a mutable ArrayList. Example: request(7100, "contactlist", new
        // Integer[]{7101}) gives docid=7100, configid=7100, contactlist=[7101].
        for (int i = 0; i < lists.length; i += 2) {
            data.put(lists[i], new ArrayList<Object>(Arrays.asList((Object[]) lists[i + 1])));
        }
        return data;
    }

    private static List<Object> sorted(Object ids) {
        // Sorts a copy, leaving the command's list as it came.
        List<Object> list = new ArrayList<Object>((List) ids);
        Collections.sort((List) list);
        return list;
    }

    /** contact:address:status of each detail of the queue. */
    private static List<String> details(int queue) {
        List<String> result = new ArrayList<String>();
        // Ordered by CONTACTID so each result compares in a fixed order.
        for (Map row : Rows.query("select CONTACTID, SENDADDRESS, STATUS from CRM_SENDQUEUEDETAIL where QUEUEID=:p0 order by CONTACTID", queue)) {
            result.add(row.get("contactid") + ":" + row.get("sendaddress") + ":" + row.get("status"));
        }
        return result;
    }

    private static int queueStatus(int queue) {
        return ((Number) Rows.query("select STATUS from CRM_PRODUCTSENDQUEUE where OBJID=:p0", queue).get(0).get("status")).intValue();
    }

    private static List<String> recipients(GreenMail mail) throws Exception {
        List<String> result = new ArrayList<String>();
        for (MimeMessage m : mail.getReceivedMessages()) {
            // Only the first recipient of each mail is taken; the list is sorted since arrival
            // order is not fixed.
            result.add(m.getAllRecipients()[0].toString());
        }
        Collections.sort(result);
        return result;
    }

    private static void runQueueSending() {
        QueueSendAction action = new QueueSendAction();
        action.startThread();
        action.run();
    }

    @Test
    public void sendsAReportToTheChosenContactsAndCustomers() throws Exception {
        Rows.reportProductId();
        Rows.report(7100, 1, "Research <research@example.test>", 0, 0);
        Rows.server(7100, mail, null, null, null, null);
        // 7101 and 7102 belong to customer 7100, while 7103 belongs to 7101, which is not chosen,
        // so 7103 gets no detail.
        Rows.contact(7101, 7100, "a7101@example.test");
        Rows.contact(7102, 7100, "a7102@example.test");
        Rows.contact(7103, 7101, "a7103@example.test");

        // Of the ids 7100 and 7199, only report 7100 comes back in idlist.
        CommandResult checked = send(Command.CHECK_DOC_CAN_SEND, "7100,7199", null);
        assertArrayEquals(new Integer[]{7100}, (Integer[]) checked.getData().get("idlist"));
        // Contact 7101 is chosen directly and again through customer 7100; the details show it
        // once, beside 7102.
        Map request = request(7100, "contactlist", new Integer[]{7101}, "customerlist", new Integer[]{7100});
        CommandResult repeat = send(Command.CHECK_SEND_REPEAT, null, request);
        assertEquals(CommandStatus.SUCCESS, repeat.getCode());
        // Nothing has been sent yet, so no contact is a repeat.
        assertEquals(Collections.emptyList(), repeat.getData().get("repeatlist"));
        assertEquals(CommandStatus.SUCCESS, send(Command.MAN_SEND_DOC, null, request).getCode());

        Map queue = Rows.query("select * from CRM_PRODUCTSENDQUEUE where PRODUCTID=7100").get(0);
        int queueId = ((Number) queue.get("objid")).intValue();
        // Manual sending leaves the queue at 30 and its details at 5 until queue sending runs.
        assertEquals(30, queueStatus(queueId));
        assertEquals(Arrays.asList("7101:a7101@example.test:5", "7102:a7102@example.test:5"), details(queueId));

        runQueueSending();

        assertEquals(Arrays.asList("a7101@example.test", "a7102@example.test"), recipients(mail));
        assertEquals(Arrays.asList("7101:a7101@example.test:100", "7102:a7102@example.test:100"), details(queueId));
        assertEquals(100, queueStatus(queueId));
    }

    @Test
    public void movesStatusesOfAQueueToSendItAgain() throws Exception {
        int product = Rows.reportProductId();
        Rows.report(7200, 1, "Research <research@example.test>", 0, 0);
        Rows.server(7200, mail, null, null, null, null);
        Rows.contact(7201, 7200, "a7201@example.test");
        Rows.contact(7202, 7200, "a7202@example.test");
        Rows.contact(7203, 7200, "a7203@example.test");
        Rows.contact(7204, 7201, "a7204@example.test");
        // Queue 7200 was already sent: 7201's detail succeeded (100) and 7202's failed (200).
        Rows.insert("CRM_PRODUCTSENDQUEUE", "OBJID", 7200, "CONFIGID", 7200, "PRODUCTTYPEID", product, "PRODUCTID", 7200,
                "TITLE", "Report 7200", "CONTENT", "Body", "STATUS", 100, "ENTERTIME", new Date());
        Rows.insert("CRM_SENDQUEUEDETAIL", "OBJID", 7201, "QUEUEID", 7200, "CONTACTID", 7201, "SENDADDRESS", "a7201@example.test", "STATUS", 100);
        Rows.insert("CRM_SENDQUEUEDETAIL", "OBJID", 7202, "QUEUEID", 7200, "CONTACTID", 7202, "SENDADDRESS", "a7202@example.test", "STATUS", 200);
        // a queue that manual sending is working on (10)
        Rows.insert("CRM_PRODUCTSENDQUEUE", "OBJID", 7210, "CONFIGID", 7210, "PRODUCTID", 7210, "STATUS", 10);
        Rows.insert("CRM_SENDQUEUEDETAIL", "OBJID", 7210, "QUEUEID", 7210, "CONTACTID", 7201, "SENDADDRESS", "a7201@example.test", "STATUS", 200);

        CommandResult repeat = send(Command.CHECK_SEND_REPEAT, null, request(7200, "customerlist", new Integer[]{7200}));
        // Contacts 7201 and 7202, which have details in queue 7200, come back as repeats; their
        // order is not fixed, so the list is sorted.
        assertEquals(Arrays.<Object>asList(7201, 7202), sorted(repeat.getData().get("repeatlist")));

        // the repeated contact 7201 is left out, 7202 is sent again, 7203 and 7204 are added
        Map again = request(7200, "customerlist", new Integer[]{7200}, "contactlist", new Integer[]{7204}, "repeatlist", new Integer[]{7201});
        assertEquals(CommandStatus.SUCCESS, send(Command.MAN_SEND_DOC, null, again).getCode());
        // The finished queue goes back from 100 to 30.
        assertEquals(30, queueStatus(7200));
        assertEquals(Arrays.asList("7201:a7201@example.test:100", "7202:a7202@example.test:30",
                "7203:a7203@example.test:5", "7204:a7204@example.test:5"), details(7200));

        Map sendList = new HashMap();
        // One entry is for detail 7201 of queue 7200 and one for detail 7210 of queue 7210, which
        // is at 10; only the first detail moves, from 100 to 30.
        sendList.put("sendlist", Arrays.asList(detail(7201, 7200), detail(7210, 7210)));
        assertEquals(0, send(Command.BATCH_SEND_REPEAT, null, sendList).getType());
        assertEquals("7201:a7201@example.test:30", details(7200).get(0));
        assertEquals(Arrays.asList("7201:a7201@example.test:200"), details(7210));

        // Changing 7202's address answers type 1; detail 7210, whose queue is at 10, answers -1
        // and keeps its address and status.
        assertEquals(1, send(Command.UPDATE_ADDRESS_REPEAT, null, address(7202, "b7202@example.test")).getType());
        assertEquals(-1, send(Command.UPDATE_ADDRESS_REPEAT, null, address(7210, "b7201@example.test")).getType());
        assertEquals(Arrays.asList("7201:a7201@example.test:200"), details(7210));
        assertEquals(10, queueStatus(7210));

        runQueueSending();

        // 7201 is sent again after the batch resend, 7203 and 7204 for the first time, and 7202 at
        // its new address.
        assertEquals(Arrays.asList("a7201@example.test", "a7203@example.test", "a7204@example.test", "b7202@example.test"), recipients(mail));
        assertEquals(100, queueStatus(7200));
    }

    /**
     * An entry of sendlist: the detail's id and its queue's id.
     */
    private static Map detail(int detail, int queue) {
        Map row = new HashMap();
        row.put("objid", detail);
        row.put("queueid", queue);
        return row;
    }

    /**
     * The data of UPDATE_ADDRESS_REPEAT: the detail's id and the new address.
     */
    private static Map address(int detail, String email) {
        Map data = new HashMap();
        data.put("objid", detail);
        data.put("email", email);
        return data;
    }
}
