/*
 * Serves the send-center configuration through static getters backed by one lazily built cache of
 * every SETTING row. The cache is keyed by module and name joined with an underscore and
 * lower-cased. Most getters call loadSettings, look up their key and fall back to a default (0, an
 * empty string, a fixed directory, or off) when the row is absent. The report product id is
 * fetched from the CRM service in the same load. clearSettings drops the cache so the next loading
 * getter rebuilds it from the database.
 */
package com.obdenix.sirm.crm.sendcenter.support;

import com.obdenix.base.metadb.MetaDBTemplate;
import com.obdenix.sirm.common.setting.entity.ISetting;
import com.obdenix.sirm.common.utils.IOUtil;
import com.obdenix.sirm.common.utils.NumberTool;
import com.obdenix.sirm.common.utils.StringUtil;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 队列相关配置
 *
 */
public class QueueSettingManager {
    /**
     * Monitor that guards the first build of settingMap in loadSettings.
     */
    private static Object lock = new Object();
    private static Map<String,ISetting> settingMap = null;
    /**
     * Filled by loadSettings, so it stays 0 until some loading getter has run at least once. It
     * keeps its last value after clearSettings.
     */
    private static int reportProductId = 0;

    public QueueSettingManager() {
    }

    //region 队列配置

    /**
     * 加工队列线程数
     */
    public static int getAddQueueThreadCount() {
        // Fixed at 2 and not read from the settings table.
        return 2;
    }

    /**
     * 遍历考虑的研报的最早天数
     */
    public static int getDaysQueryDocForSend() {
        loadSettings();
        // Lower-cased to match the keys loadSettings builds from module and name.
        String key = "CRM_DAYS_QUERYDOC_FORSEND".toLowerCase();
        ISetting item = settingMap.get(key);
        int result = 0;
        if(item != null){
            result = NumberTool.safeToInteger(item.getValue(),0);
        }

        return result;
    }

    /**
     * 是否按行业订阅发送，1按行业订阅，其他不按行业订阅
     */
    public static int getDocSendCheckIndcode() {
        loadSettings();
        String key = "CRM_SEND_DOC_CHECK_INDCODE".toLowerCase();
        ISetting item = settingMap.get(key);
        int result = 0;
        if(item != null){
            result = NumberTool.safeToInteger(item.getValue(),0);
        }

        return result;
    }

    /**
     * 研报对应的产品Id
     */
    public static int getReportProductId(){
        // Does not call loadSettings, so a caller that needs this before any other getter has run
        // sees 0.
        return reportProductId;
    }

    /**
     * 获取邮件发送标记名称
     */
    public static String getMailSendName(){
        loadSettings();
        // Reads the same key as getPdtSendFrom, so both return the same value.
        String key = "CRM_PDTSENDFROM".toLowerCase();
        ISetting item = settingMap.get(key);
        String result = "";
        if(item != null){
            result = item.getValue();
        }

        return result;
    }

    /**
     * 批量发送开关
     * 值为1时，批量发送，其他非批量发送
     */
    public static int getBatchSendSwitch() {
        loadSettings();
        String key = "CRM_BATCHSENDSWITCH".toLowerCase();
        ISetting item = settingMap.get(key);
        int result = 0;
        if(item != null){
            result = NumberTool.safeToInteger(item.getValue(), 0);
        }

        return result;
    }

    /**
     * 队列文件的存储根目录
     */
    public static String getQueueDataHome() {
        loadSettings();
        String key = "CRM_QUEUEDATAHOME".toLowerCase();
        ISetting item = settingMap.get(key);
        // Default root used when no row exists. The subdirectory getters below build on whatever
        // root this returns.
        String result = "D:\\vendor\\crm";
        if(item != null){
            result = StringUtil.safeToString(item.getValue(), result);
        }

        return result;
    }

    /**
     * 邮件信息文件的存储目录
     */
    public static String getReadyMailDataHome() {
        // The subdirectory is resolved on each call, so a root reloaded after clearSettings
        // changes these paths too.
        String path = IOUtil.combinePath(new String[]{getQueueDataHome(),"readymail"});
        return path;
    }

    /**
     * 待发送邮件文件的存储目录
     */
    public static String getSendMailDataHome() {
        String path = IOUtil.combinePath(new String[]{getQueueDataHome(),"sendmail"});
        return path;
    }

    /**
     * 发送时间久的邮件文件的存储目录
     */
    public static String getHistoryMailDataHome() {
        String path = IOUtil.combinePath(new String[]{getQueueDataHome(),"historymail"});
        return path;
    }

    /**
     * 发送时产品文件的根目录
     */
    public static String getProductAttachmentDataHome() {
        String path = IOUtil.combinePath(new String[]{getQueueDataHome(),"productattachment"});
        return path;
    }

    /**
     * 获取PDF文件加密密码
     */
    public static String getPdfPassword(){
        loadSettings();
        String key = "CRM_PDFPASSWORD".toLowerCase();
        ISetting item = settingMap.get(key);
        String result = "";
        if(item != null){
            result = item.getValue();
        }

        return result;
    }

    /**
     * 获取发送单位名称
     */
    public static String getCompanyName() {
        loadSettings();
        String key = "CRM_COMPANYNAME".toLowerCase();
        ISetting item = settingMap.get(key);
        String result = "";
        if(item != null){
            result = item.getValue();
        }

        return result;
    }

    /**
     * 获取公司邮件标记
     */
    public static String getPdtSendFrom(){
        loadSettings();
        String key = "CRM_PDTSENDFROM".toLowerCase();
        ISetting item = settingMap.get(key);
        String result = "";
        if(item != null){
            result = item.getValue();
        }

        return result;
    }

    /**
     * PDF加密，设置是否开启
     */
    public static boolean getPdfSwitch() {
        loadSettings();
        String key = "CRM_ENCRYPTION_PDF_SWITCH".toLowerCase();
        ISetting item = settingMap.get(key);
        String result = "0";
        if(item != null){
            result = item.getValue();
        }

        // Only an absent row or the exact value "0" turns encryption off; "1", "" or any other
        // text turns it on.
        if(result.equals("0")){
            return false;
        }

        return true;
    }


    private static void loadSettings(){
        // Double-checked: the unlocked test skips locking once the cache exists, and the locked
        // test stops a second waiting thread from loading again.
        if(settingMap == null){
            synchronized (lock){
                if(settingMap == null){
                    // Filled as a local map and assigned to the field only after the loop, so the
                    // field is never set to a partly built map.
                    Map<String,ISetting> _settingMap = new HashMap<String, ISetting>();

                    MetaDBTemplate dbTemplate = new MetaDBTemplate();
                    List<ISetting> list = dbTemplate.createQuery("SETTING","1=1").getResult();
                    for (ISetting item:list) {
                        // Rows whose module and name join to the same key collide here, and the
                        // later row in the result wins.
                        String k = (item.getModule()+"_"+item.getName()).toLowerCase();
                        _settingMap.put(k,item);
                    }

                    settingMap = _settingMap;
                    // Set inside the same lock right after the map, so it is fetched once per
                    // cache build.
                    reportProductId = SendCenterServiceFactory.getCrmService().getReportProductId();
                }
            }
        }
    }

    public synchronized static void clearSettings(){
        if(settingMap != null){
            // The map is emptied and nulled so the next loading getter rebuilds it from the
            // database, which also refreshes reportProductId.
            settingMap.clear();
            settingMap = null;
        }
    }

    //endregion
}
