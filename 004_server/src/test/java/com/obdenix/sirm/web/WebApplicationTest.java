/*
 * Seeds the organization tables, then starts the web application from src/main/webapp in an
 * embedded Jetty on a free port and checks it with real HTTP calls: the QueueManager start, an
 * action reached through sign-in, the SOAP user list and the web-control callbacks. All tests
 * share the one server, the seeded rows and sessionLog, which gathers every message logged to the
 * monitorsession logger, so its counts include sessions opened by any earlier request.
 */
package com.obdenix.sirm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdenix.base.metadb.MetaDBTemplate;
import com.obdenix.sirm.common.spring.SpringFactory;
import com.obdenix.sirm.crm.sendcenter.support.QueueManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application as its WEB-INF wires it, in an embedded Jetty on 127.0.0.1.
 */
public class WebApplicationTest {

    private static Server server;
    private static String base;
    private static final List<String> sessionLog = new ArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        // The rows go in before the server starts; employee 103 is out of service, 104 has no
        // USERID, and 101 holds positions 11 and 13, both in department 1.
        MetaDBTemplate db = new MetaDBTemplate();
        db.createSqlUpdater("insert into ORG_DEPARTMENT(OBJID,NAME) values (1,'Research'),(2,'Sales')").executeUpdate();
        db.createSqlUpdater("insert into ORG_POSITION(OBJID,DEPARTMENTID,NAME) values (11,1,'Analyst'),(12,2,'Manager'),(13,1,'Lead')").executeUpdate();
        db.createSqlUpdater("insert into ORG_EMPLOYEE(OBJID,USERID,USERNAME,PASSWORD,EMPNAME,EMAIL,EMAIL1,TEL,MOBILEPHONE,MOBILEPHONE2,INSERVICE) values"
                + " (101,'u101','zhangsan','pw1','张三','zs@a.test','zs2@a.test','010-1','139001',null,1),"
                + " (102,'u102','lisi','pw2','李四','ls@a.test',null,null,'139002','139003',1),"
                + " (103,'u103','wangwu','pw3','王五',null,null,null,null,null,0),"
                + " (104,null,null,null,'阿明',null,null,null,null,null,1)").executeUpdate();
        db.createSqlUpdater("insert into ORG_EMPLOYEEPOSITION(OBJID,EMPLOYEEID,POSITIONID) values (1,101,11),(2,101,13),(3,102,12)").executeUpdate();

        server = new Server();
        // No port is set, so the connector binds a free port when the server starts.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        // The web app folder is relative to the working directory, so the tests must run from the
        // 004_server folder.
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Parent-first loading makes the web app use the test's own copies of classes such as
        // SpringFactory and log4j, which is what lets the tests read the QueueManager bean and add
        // an appender from outside.
        webapp.setParentLoaderPriority(true);
        // the JSP engine, as jetty:run has it
        webapp.setAttribute("org.eclipse.jetty.containerInitializers",
                Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        // Managed as a bean, the starter runs when the context starts and calls the initializers
        // set in the attribute above.
        webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
        server.setHandler(webapp);
        server.start();
        // The port is known only after the start, because the connector picked it.
        base = "http://127.0.0.1:" + connector.getLocalPort();
        // after the start, since the web application's log4j settings reset this logger
        Logger.getLogger("monitorsession").addAppender(new AppenderSkeleton() {
            // Keeps each message with its parameters filled in; no layout is used, hence
            // requiresLayout returns false.
            protected void append(LoggingEvent event) {
                sessionLog.add(event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * With a body, setDoOutput turns the request into a POST that sends the body as UTF-8
     * text/xml; without one it is a GET, which goes out only when the answer is first read.
     */
    private static HttpURLConnection request(String path, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        return con;
    }

    /**
     * Reads the whole answer as UTF-8; getInputStream throws on an error status, so a failing
     * request fails the test.
     */
    private static String text(HttpURLConnection con) throws Exception {
        try (InputStream in = con.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    @Test
    public void appLoaderListenerStartsTheQueueManager() {
        // Parent-first loading makes this the bean that the web app built, so its initialized
        // state shows that the web app's startup ran.
        assertTrue(SpringFactory.getBean(QueueManager.class).isInitialized());
    }

    @Test
    public void actionRunsBehindTheFiltersAndTheSignIn() throws Exception {
        // um_userid names the user to sign in; u101 is the seeded zhangsan.
        HttpURLConnection con = request("/stopsendcenter.action?um_userid=u101", null);
        assertEquals(200, con.getResponseCode());
        assertEquals("max-age=0", con.getHeaderField("Cache-Control"));
        // Whitespace is collapsed so that line breaks in the page cannot break the match.
        assertTrue(text(con).replaceAll("\\s+", " ").contains("has been told to stop."));
        // UMInterceptor signed the user in, which opened a session that SessionMonitor counted
        assertEquals(1, sessionLog.size());
        // text() is called only to send the request; without um_userid no further session is
        // counted, so the size stays at 1.
        text(request("/startsendcenter.action", null));
        assertEquals(1, sessionLog.size());
    }

    @Test
    public void getuserlistAnswersTheSoapCall() throws Exception {
        // The namespace is the server's package reversed, the name CXF's simple front end gives a
        // service by default; the condition [{}] is a JSON array holding one empty object.
        String envelope = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:tns=\"http://server.webservice.msirm.web.sirm.obdenix.com/\"><soap:Body><tns:getResult>"
                + "<tns:method>getuserlist</tns:method><tns:condition>[{}]</tns:condition>"
                + "</tns:getResult></soap:Body></soap:Envelope>";
        String answer = text(request("/services/msirm", envelope));
        // The JSON is cut out between the return tags, and 12 is the length of "<ns1:return>", so
        // this relies on the answer using the ns1 prefix.
        String json = answer.substring(answer.indexOf("<ns1:return>") + 12, answer.indexOf("</ns1:return>"));
        org.json.JSONArray users = new org.json.JSONArray(json);
        // Of the four seeded employees only 102 and 101 come back, lisi first; 139002,139003 joins
        // MOBILEPHONE and MOBILEPHONE2, the email joins EMAIL and EMAIL1, and 101's positions 11
        // and 13 both sit in department 1, giving Research/Analyst,Research/Lead.
        assertEquals(2, users.length());
        assertEquals("ls", users.getJSONObject(0).getString("pinyin"));
        assertEquals("139002,139003", users.getJSONObject(0).getString("mobilephone"));
        assertEquals("zs@a.test,zs2@a.test", users.getJSONObject(1).getString("email"));
        assertEquals("Research/Analyst,Research/Lead", users.getJSONObject(1).getString("department"));
        assertEquals("pw1", users.getJSONObject(1).getString("password"));
    }

    @Test
    public void webControlsReachTheSettingsCallbacks() throws Exception {
        // Asks the page-size callback for table t and expects 15.
        assertEquals("{\"pagesize\":15}", text(request("/webcontrol/pagesize?tableId=t&class=x", null)));
        assertTrue(text(request("/webcontrol/webmodule", null)).contains("\"columns\":2"));
        String stop = text(request("/webcontrol/call?class=com.obdenix.sirm.web.crm.SendCenterAction&method=stopsend", null));
        String start = text(request("/webcontrol/call?class=com.obdenix.sirm.web.crm.SendCenterAction&method=startsend", null));
        // Only the shape is checked: the stop answer must begin with a result key, and the start
        // answer must differ from it.
        assertTrue(stop.startsWith("{\"result\":") && !stop.equals(start));
    }
}
