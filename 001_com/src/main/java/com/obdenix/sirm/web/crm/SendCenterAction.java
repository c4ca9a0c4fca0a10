/*
 * Web action that switches report sending on and off. startsendcenter and stopsendcenter return
 * the configsendcenter view name. The static startsend and stopsend take a parameter map and a
 * request and return a status message. Starting brings up the add-queue, send-queue and mail
 * managers one by one, while both stop paths go through QueueManager.stopService. Private helpers
 * read or write rows in sirm_setting: CRM0001 holds an integer mark, and CRM0002 and CRM0003 hold
 * the strings returned by loadStartUrl and loadStopUrl.
 */
package com.obdenix.sirm.web.crm;

import com.obdenix.base.metadb.MetaDBTemplate;
import com.obdenix.sirm.common.utils.NumberTool;
import com.obdenix.sirm.common.utils.StringUtil;
import com.obdenix.sirm.common.web.SirmAction;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.support.QueueManager;
import com.obdenix.sirm.crm.sendcenter.support.addqueue.AddQueueManager;
import com.obdenix.sirm.crm.sendcenter.support.sendmail.SendMailManager;
import com.obdenix.sirm.crm.sendcenter.support.sendqueue.SendQueueManager;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class SendCenterAction extends SirmAction {

    private static Logger LOGGER = Logger.getLogger(SendCenterAction.class);

    public String startsendcenter() {
        LOGGER.info("收到报告发送开启命令");
        QueueManager.startService();
        return "configsendcenter";
    }

    public String stopsendcenter() {
        LOGGER.info("收到报告发送停止命令");
        QueueManager.stopService();
        return "configsendcenter";
    }

    /**
     * 以方法形式开启报告发送.
     */
    public static String startsend(Map<String, String> maps, HttpServletRequest request) throws Exception {
        // The three managers are started in this order; the maps and request arguments are not
        // read.
        AddQueueManager.startService();
        SendQueueManager.startService();
        SendMailManager.startService();
        return "报告发送成功开启";
    }

    /**
     * 以方法形式停止报告发送.
     */
    public static String stopsend(Map<String, String> maps, HttpServletRequest request) throws Exception {
        QueueManager.stopService();
        return "报告发送成功停止";
    }

    private static int updateSendMark(int mark) {
        // The mark is written to setting CRM0001 as its decimal string, and the int from the
        // service call is returned as is.
        return SendCenterServiceFactory.getSendQueueService()
                .updateSendCenterSetting("CRM0001", mark + "");
    }

    private static int loadSendMark() {
        int mark = 0;
        List list = new MetaDBTemplate()
                .createSqlQuery(
                        "select value from sirm_setting where module='CRM' and name='CRM0001'")
                .getResult();
        if (list.size() > 0) {

            // Only the first row counts; a value NumberTool cannot turn into an integer gives 0,
            // as does an empty result.
            mark = NumberTool.safeToInteger(((Map) list.get(0)).get("value"), 0);

        }
        return mark;
    }

    private static String loadStartUrl() {
        String url = "";
        List list = new MetaDBTemplate()
                .createSqlQuery(
                        "select value from sirm_setting where module='CRM' and name='CRM0002'")
                .getResult();
        if (list.size() > 0) {

            // Only the first row's value is taken; with no row the empty string is returned.
            url = StringUtil.safeToString(((Map) list.get(0)).get("value"),
                    "");

        }
        return url;

    }

    private static String loadStopUrl() {
        String url = "";
        List list = new MetaDBTemplate()
                .createSqlQuery(
                        "select value from sirm_setting where module='CRM' and name='CRM0003'")
                .getResult();
        if (list.size() > 0) {

            // Same lookup as loadStartUrl, but for setting CRM0003.
            url = StringUtil.safeToString(((Map) list.get(0)).get("value"),
                    "");

        }
        return url;

    }

}
