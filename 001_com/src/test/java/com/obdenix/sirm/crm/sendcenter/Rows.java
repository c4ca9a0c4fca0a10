package com.obdenix.sirm.crm.sendcenter;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.obdenix.base.metadb.MetaDBTemplate;
import com.obdenix.sirm.crm.sendcenter.util.ParamUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows for the send-centre tests on the shared test database, and GreenMail on 127.0.0.1.
 */
public class Rows {

    /** insert into TABLE(c1,c2,...) values (:c1,:c2,...) with the name/value pairs given. */
    public static void insert(String table, Object... pairs) {
        StringBuilder names = new StringBuilder(), values = new StringBuilder();
        Map<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            names.append(i > 0 ? "," : "").append(pairs[i]);
            values.append(i > 0 ? ",:" : ":").append(pairs[i]);
            params.put((String) pairs[i], pairs[i + 1]);
        }
        new MetaDBTemplate().createSqlUpdater("insert into " + table + "(" + names + ") values (" + values + ")")
                .setParameters(params).executeUpdate();
    }

    /** Rows of the SQL, with :p0, :p1, ... bound to the values given. */
    public static List<Map> query(String sql, Object... values) {
        Map<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < values.length; i++) {
            params.put("p" + i, values[i]);
        }
        return new MetaDBTemplate().query(sql, params);
    }

    /** Sets setting CRM/name to value and reloads the settings as the console's command 0x10 does. */
    public static void setting(String name, String value) {
        MetaDBTemplate db = new MetaDBTemplate();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("value", value);
        if (db.createSqlUpdater("update SIRM_SETTING set VALUE=:value where MODULE='CRM' and NAME=:name")
                .setParameters(params).executeUpdate() == 0) {
            Number max = (Number) query("select max(OBJID) m from SIRM_SETTING").get(0).get("m");
            insert("SIRM_SETTING", "OBJID", max == null ? 1 : max.intValue() + 1, "MODULE", "CRM", "NAME", name, "VALUE", value);
        }
        ParamUtils.updateGlobalParam();
    }

    /** The report product type (CRM_PRODUCTTYPE over REPORT) that the jobs use; made once. */
    public static int reportProductId() {
        if (query("select OBJID from CRM_PRODUCTTYPE where SOURCEENTITY='REPORT'").isEmpty()) {
            insert("CRM_PRODUCTTYPE", "OBJID", 1, "SOURCEENTITY", "REPORT");
        }
        ParamUtils.updateGlobalParam();
        return ParamUtils.getDocSendProductId();
    }

    /**
     * A report (status 200, send flag 1) of a new type (kind: IR_REPORTTYPE.TYPE) and a send config for
     * that type by mail: template, CRM_SENDCONFIG (server row id), CRM_PRODUCTSENDCONFIG and its detail,
     * every row with the id given.
     */
    public static void report(int id, int typeKind, String sendFrom, int batch, int pdf) {
        Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
        insert("IR_REPORTTYPE", "OBJID", id, "NAME", "Type " + id, "TYPE", typeKind);
        insert("IR_REPORT", "OBJID", id, "ENTITYNAME", "REPORT", "TITLE", "Report " + id, "STATUS", 200, "SENDFLAG", 1,
                "REPORTTYPEID", id, "ATTACHMENTFLAG", 1, "WRITETIME", new Date());
        insert("CRM_PRODUCTSENDTEMPLATE", "OBJID", id, "SUBJECT", "New: ##title##", "CONTENT", "Written ##writetime2##.");
        insert("CRM_SENDCONFIG", "OBJID", id, "SENDSERVERID", id, "FROMUSER", sendFrom, "SENDMETHOD", 1, "BATCHSEND", batch,
                "DELAY", 0, "STARTSENDDATE", yesterday, "ISEFFECTIVE", 1, "NEEDPDFPROCESS", pdf);
        insert("CRM_PRODUCTSENDCONFIG", "OBJID", id, "SENDCONFIGID", id, "TEMPLATEID", id);
        insert("CRM_PRODUCTSENDCFGDETAIL", "OBJID", id, "CONFIGID", id, "PROPERTYNAME", "reporttypeid",
                "PROPERTYTYPE", "integer", "INTEGERVALUE", id);
    }

    /** A contact of a customer, at work and with its send switch on. */
    public static void contact(int id, int customer, String email) {
        insert("CRM_CONTACT", "OBJID", id, "CUSTOMERID", customer, "NAME", "Contact " + id, "EMAIL_1", email,
                "HASDIMISSION", 0, "PDTSENDSWITCH", 1);
    }

    /** GreenMail with SMTP and POP3 on free ports of 127.0.0.1. */
    public static GreenMail startMail() {
        GreenMail mail = new GreenMail(new ServerSetup[]{
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3).dynamicPort()});
        mail.start();
        return mail;
    }

    /** A CRM_SENDSERVER row for the GreenMail; type 1 with returned-mail checking when user is given. */
    public static void server(int id, GreenMail mail, String user, String password, String returnEmail, String returnTitle) {
        insert("CRM_SENDSERVER", "OBJID", id, "TYPE", user != null ? 1 : 0, "CHECKRETURN", user != null ? 1 : 0,
                "NAME", "127.0.0.1", "PORT", mail.getSmtp().getPort(), "USERNAME", user, "PASSWORD", password,
                "POP3NAME", "127.0.0.1", "POP3PORT", mail.getPop3().getPort(), "RETURNEMAIL", returnEmail,
                "RETURNTITLE", returnTitle);
    }
}
