/*
 * Holds the send center's shared settings as static fields: fixed status and flag codes, plus
 * tunable values read from the CRM global configuration. A static initializer reads every tunable
 * setting once, when the class is first used. updateGlobalParam repeats the same reads so a
 * running process can pick up changed settings. Other code reads the public fields directly, or
 * reads the private sender name, company name, PDF password and report product id through getters.
 * All state is static and shared by every caller, and none of it is guarded by locks or marked
 * volatile.
 */
package com.obdenix.sirm.crm.sendcenter.util;

import com.obdenix.sirm.common.CommonServiceFactory;
import com.obdenix.sirm.common.setting.entity.ISetting;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.spirit.logger.LoggerFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class ParamUtils {
	private static final Log logger = LoggerFactory.getLogger(ParamUtils.class);

	public static final String QUEUE_DELAY_TIME_CONFIG = "SENDQUEUEINTERVAL";

	public static final String SEND_DELAY_TIME_CONFIG = "PDTSENDCHECKDELAY";

	public static final String CHECK_MAIL_FAIL_DELAY_CONFIG = "RETURNMAILINTERVAL";

	public final static int STATUS_ERROR = 0; // 错误状态
	public final static int STATUS_INIT = 5;// 开始状态
	public final static int STATUS_DOING = 10;// 生成中
	public final static int STATUS_CREATE_RESUME = 12;// 生成恢复
	public final static int STATUS_CREATE_STOP = 13;// 生成停止
	public final static int STATUS_READY = 20;// 等待发送(通知)
	public final static int STATUS_SEND_DOING = 21;// 发送中
	public final static int STATUS_SEND_RESUME = 22;// 发送恢复(暂停发送单个报告)
	public final static int STATUS_SEND_STOP = 23;// 发送停止(暂停多个待发转发报告)
	public final static int STATUS_SEND_READY = 24;// 发送等待（恢复发送多个待转发报告）
	public final static int STATUS_REPEAT = 30;
	public final static int STATUS_SUCCESS_PART = 50;// 部分成功
	public final static int STATUS_COMPLETE = 100; // 通知人全部成功
	public final static int STATUS_FAIL = 200; // 通知人全部失败

	public final static int STOP_TYPE_IMMEDIATELY = 1;

	public final static int STOP_TYPE_QUEUE = 2;

	/**
	 * Catalog passed to every getGlobalConfigByCatalogAndName call here; the two getSetting calls
	 * pass the literal "CRM" instead, so changing this constant would not move them.
	 */
	public final static String MODEL_CATALOG = "CRM";
	public final static String DAYS_QUERYDOC_FORSEND = "DAYS_QUERYDOC_FORSEND";

	// FrmcrmDocFile文档转换状态
	public final static int DOC_CONVERT_STATUS_INIT = 0;// 未转换
	public final static int DOC_CONVERT_STATUS_NEW = 1;// 转换文档存储

	// FrmcrmDocFile文档存储类型
	public final static int DOC_STORE_TYPE_DB = 0;// 数据库存
	public final static int DOC_STORE_TYPE_FILE = 1;// 文件夹存

	// FrmcrmDocFile文档发送
	public final static int DOC_ATTACH_SEND = 1;// 文档参与发送
	public final static int DOC_ATTACH_NO_SEND = 0;// 文档不参与发送

	// FrmcrmDocFile文档转换
	public final static int DOC_ATTACH_CONVERT = 1;// 要进行文档转换
	public final static int DOC_ATTACH_NO_CONVERT = 0;// 不进行文档转换

	/**
	 * These result codes reuse the values 0 and 1 of DOC_ATTACH_NO_CONVERT and DOC_ATTACH_CONVERT
	 * but form a separate set, so compare a field only against the set that belongs to it.
	 */
	public final static int DOC_ATTACH_CONVERT_WAIT = 0;// 未进行文档转换
	public final static int DOC_ATTACH_CONVERT_OK = 1;// 已转换
	public final static int DOC_ATTACH_CONVERT_ERR = 2;// 转换失败

	// FRMCRM_DOC
	public static final int DOC_STATUS_ACHIEVE = 200; // 报告 归档状态
	public static final int DOC_SEND = 1;// 判断是否已经发送 1:已经发送
	public static final int DOC_NO_SEND = 0;// 0或其他:未发送

	/**
	 * Type tags held as lowercase strings, so a comparison must match the case exactly.
	 */
	public final static String SEND_CONFIG_DETAIL_INTEGER = "integer";
	public final static String SEND_CONFIG_DETAIL_STRING = "string";
	public final static String SEND_CONFIG_DETAIL_DOUBLE = "double";

	public final static int SEND_CONFIG_STATUS_EFFECTIVE = 1;

	public final static int PRODUCT_SUBSCRIBE_PAUSE = 1;
	public final static int PRODUCT_SUBSCRIBE_NOM = 0;


	/**
	 * Set from getReportProductId at load and on each refresh, which bypasses the positive-only
	 * guard in updateDocSendProductId; between refreshes, only that guarded method changes it.
	 */
	private static int DOC_SEND_PRODUCT_ID = 0;

	/**
	 * Spaces are stripped from the configured sender name, so "Sirm Team" becomes "SirmTeam"; a
	 * missing setting gives "SIRM", and a setting whose value is null leaves this null.
	 */
	private static String MAIL_SEND_NAME = "";

	private static String COMPANYNAME = "";

	/**
	 * Stays the empty string unless a PDFPASSWORD setting exists; a setting with a null value
	 * makes it null.
	 */
	private static String PDF_PASSWORD = "";

	/**
	 * Defaults are 2*60 = 120 and 3*60 = 180. A configured value is trimmed before parsing, and a
	 * parse failure is logged and keeps the value already held.
	 */
	public static int QUEUE_INTER_VAL = 2 * 60;
	public static int SEND_INTER_VAL = 3 * 60;
	public static int CHECK_MAIL_FAIL_DELAY = 3;

	public static int DOC_SEND_CHECK_IND_RULE = 0;

	/**
	 * THREAD_NUM, CHECK_TIME_FLAG, BATCH_SEND_SWITCH, MAX_BATCH_AMOUNT and ENCRYPTION_PDF_SWITCH
	 * are parsed without a try block, so a non-numeric value throws out of the loader rather than
	 * falling back to this default.
	 */
	public static int THREAD_NUM = 1;

	public static int BATCH_SEND_SWITCH = 0;

	public static int MAX_BATCH_AMOUNT = 10;

	public static int ENCRYPTION_PDF_SWITCH = 0;

	/**
	 * A flag of 0 is also forced whenever the NOCHECK_PDFTIME window is empty or fails to parse,
	 * whatever CHECK_PDFTIME_STATUS said.
	 */
	public static int CHECK_TIME_FLAG = 0;

	/**
	 * Window bounds parsed from a value shaped "HH:MM-HH:MM"; "12:30-13:45" gives 12, 30, 13 and
	 * 45. No range check is made, so an hour of 25 is stored as given.
	 */
	public static int BEGIN_HOUR = 0;
	public static int BEGIN_MINUTE = 0;
	public static int END_HOUR = 0;
	public static int END_MINUTE = 0;

	/**
	 * The loaders only ever set this to true; a value other than "1" leaves whatever is already
	 * held, so once true it stays true until the process restarts.
	 */
	public static boolean CHECK_EMAIL_FAIL = false;

	public static String CHECK_EMAIL_FAIL_CONFIG = "CHECKRETUENMAIL";

	/**
	 * Default port 10240. It is read through CommonServiceFactory's setting service, not the send
	 * center's global config, and a bad value is logged and keeps the default.
	 */
	public static int CENTER_CMD_SERVER_PORT = 10240;
	public static String SEND_CENTER_PORT_SETTING = "SEND_CENTER_PORT";

	public static final  int PRODUCT_SEND_METHOD_EMAIL = 1;
	public static final  int PRODUCT_SEND_METHOD_SM = 2;

	public static final int TEAM_MEMBER_CUSTOMER = 1;
	public static final int TEAM_MEMBER_CONTACT = 2;

	public static final int COMMON_STATUS_USING = 1;
	public static final int COMMON_STATUS_STOP = 0;

	public static final int SEND_METHOD_MAIL = 1;
	public static final int SEND_METHOD_SMS = 2;

	public static final String QUEUE_THREAD_COUNT_PNAME = "QUEUETHREADCOUNT";
	/**
	 * Unlike most numeric settings here, an unparsable value resets this and the two fields below
	 * to 1 instead of keeping the previous value; an empty value keeps the previous value.
	 */
	public static int QUEUE_THREAD_COUNT = 1;

	public static final String MAIL_SEND_FORMAT_PNAME = "MAIL_SEND_FORMAT";
	public static int MAIL_SEND_FORMAT = 1;

	public final static String MAIL_DEFAULT_CHARSET_PNAME = "MAIL_DEFAULT_CHARSET";
	public static int MAIL_DEFAULT_CHARSET = 1;


	static {
		// The initializer runs once, at first use of the class. An exception escaping it, from a
		// service call or from an unguarded parse, fails class initialization, and later uses of
		// the class then fail too.
		ISetting set = SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, QUEUE_DELAY_TIME_CONFIG);
		if(set != null){
			try{
				ParamUtils.QUEUE_INTER_VAL=Integer.valueOf(set.getValue().trim());
			}
			catch (Exception e){
				ParamUtils.logger.error(e);
			}
		}

		set = SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, SEND_DELAY_TIME_CONFIG);
		if(set != null){
			try{
				ParamUtils.SEND_INTER_VAL=Integer.valueOf(set.getValue().trim());
			}
			catch (Exception e){
				ParamUtils.logger.error(e);
			}
		}

		set = SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, CHECK_MAIL_FAIL_DELAY_CONFIG);
		if(set != null){
			try{
				ParamUtils.CHECK_MAIL_FAIL_DELAY=Integer.valueOf(set.getValue().trim());
			}
			catch (Exception e){
				ParamUtils.logger.error(e);
			}
		}

		// A missing setting and a present one both overwrite the name, so a refresh always
		// replaces it.
		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "PDTSENDFROM");
		if (set != null) {
			MAIL_SEND_NAME = set.getValue();
			MAIL_SEND_NAME = MAIL_SEND_NAME != null ? MAIL_SEND_NAME.replace(" ","") : null;
		} else {
			MAIL_SEND_NAME = "SIRM";
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "COMPANYNAME");
		if (set != null) {
			COMPANYNAME = set.getValue();
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "PDFPASSWORD");
		if (set != null) {
			PDF_PASSWORD = set.getValue();
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "SEND_DOC_CHECK_INDCODE");
		if(set!=null){
			try{
				DOC_SEND_CHECK_IND_RULE = Integer.valueOf(set.getValue());
			}
			catch (Exception e){
				logger.error("加载是否检查负责行业规则配置出错!",e);
			}
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "THREADCOUNT");
		// A value such as " 4" with spaces also throws here, because no trim is applied.
		if (set != null) {
			THREAD_NUM =  Integer.valueOf(set.getValue());
		}

		// This flag is read before NOCHECK_PDFTIME on purpose: the window parse below may clear
		// it, and reading the flag afterwards would undo that.
		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "CHECK_PDFTIME_STATUS");
		if (set != null) {
			CHECK_TIME_FLAG =  Integer.valueOf(set.getValue());
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "BATCHSENDSWITCH");
		if (set != null) {
			BATCH_SEND_SWITCH =  Integer.valueOf(set.getValue());
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "MAXBATCHSENDAMOUNT");
		if (set != null) {
			MAX_BATCH_AMOUNT =  Integer.valueOf(set.getValue());
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "ENCRYPTION_PDF_SWITCH");
		if (set != null) {
			ENCRYPTION_PDF_SWITCH =  Integer.valueOf(set.getValue());
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "NOCHECK_PDFTIME");
		if (set != null) {
			String timeStr =  set.getValue();
			if(StringUtils.isNotEmpty(timeStr)){
				try{
					// Given "08:00" with no dash, times has one element, so both begin values are
					// set to 8 and 0 before times[1] throws. The catch then clears the flag but
					// keeps those begin values.
					String[] times = timeStr.split("-");
					BEGIN_HOUR = Integer.valueOf(times[0].split("\\:")[0]);
					BEGIN_MINUTE = Integer.valueOf(times[0].split("\\:")[1]);
					END_HOUR = Integer.valueOf(times[1].split("\\:")[0]);
					END_MINUTE = Integer.valueOf(times[1].split("\\:")[1]);

				}
				catch (Exception e){
					CHECK_TIME_FLAG = 0;
					logger.error("加载不加密打水印时间段发生错误");
				}
			}
			else{
				// An empty window string turns the time check off instead of leaving bounds of
				// 0:00-0:00.
				CHECK_TIME_FLAG = 0;
			}
		}

		set= CommonServiceFactory.getSettingService().getSetting("CRM",SEND_CENTER_PORT_SETTING);
		if (set != null) {
			try{
				CENTER_CMD_SERVER_PORT =  Integer.valueOf(set.getValue());

			}
			catch (Exception e){
				logger.error(e);
			}
		}

		set= CommonServiceFactory.getSettingService().getSetting("CRM",CHECK_EMAIL_FAIL_CONFIG);
		if (set != null) {
			try{
				// equalsIgnoreCase returns false for a null value, so a missing value leaves the
				// flag unchanged without reaching the catch.
				if("1".equalsIgnoreCase(set.getValue()))
				{
					CHECK_EMAIL_FAIL =  true;
				}

			}
			catch (Exception e){
				logger.error(e);
			}
		}

		// Read in the middle of the initializer, so a failure here stops the three settings below
		// from loading and fails class initialization.
		DOC_SEND_PRODUCT_ID=SendCenterServiceFactory.getCrmService().getReportProductId();

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, ParamUtils.QUEUE_THREAD_COUNT_PNAME);
		if (set != null) {
			String strVal= set.getValue();
			if(StringUtils.isNotEmpty(strVal)){
				try{
					// Integer.valueOf is applied without trimming, so "2 " falls into the catch
					// and yields 1.
					QUEUE_THREAD_COUNT=Integer.valueOf(strVal);
				}
				catch (Exception e){
					QUEUE_THREAD_COUNT = 1;
					logger.error("加载发送线程数量上线参数出错!");
				}
			}
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, ParamUtils.MAIL_SEND_FORMAT_PNAME);
		if (set != null) {
			String strVal= set.getValue();
			if(StringUtils.isNotEmpty(strVal)){
				try{
					MAIL_SEND_FORMAT=Integer.valueOf(strVal);
				}
				catch (Exception e){
					MAIL_SEND_FORMAT = 1;
					logger.error("加载邮件发送格式参数出错!");
				}
			}
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, ParamUtils.MAIL_DEFAULT_CHARSET_PNAME);
		if (set != null) {
			String strVal= set.getValue();
			if(StringUtils.isNotEmpty(strVal)){
				try{
					MAIL_DEFAULT_CHARSET=Integer.valueOf(strVal);
				}
				catch (Exception e){
					MAIL_DEFAULT_CHARSET = 1;
					logger.error("加载邮件发送默认编码参数出错!");
				}
			}
		}


	}

	/**
	 * Re-reads every setting the static block reads, in the same order except that the product id
	 * comes last. Fields are assigned one at a time, so a concurrent reader can see a mix of old
	 * and new values. An exception from an unguarded parse stops the refresh there and leaves the
	 * later fields at their old values.
	 */
	public static void updateGlobalParam() {
		ISetting set = SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, QUEUE_DELAY_TIME_CONFIG);
		if(set != null){
			try{
				ParamUtils.QUEUE_INTER_VAL=Integer.valueOf(set.getValue().trim());
			}
			catch (Exception e){
				ParamUtils.logger.error(e);
			}
		}

		set = SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, SEND_DELAY_TIME_CONFIG);
		if(set != null){
			try{
				ParamUtils.SEND_INTER_VAL=Integer.valueOf(set.getValue().trim());
			}
			catch (Exception e){
				ParamUtils.logger.error(e);
			}
		}

		set = SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, CHECK_MAIL_FAIL_DELAY_CONFIG);
		if(set != null){
			try{
				ParamUtils.CHECK_MAIL_FAIL_DELAY=Integer.valueOf(set.getValue().trim());
			}
			catch (Exception e){
				ParamUtils.logger.error(e);
			}
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "PDTSENDFROM");
		if (set != null) {
			MAIL_SEND_NAME = set.getValue();
			MAIL_SEND_NAME = MAIL_SEND_NAME != null ? MAIL_SEND_NAME.replace(" ","") : null;
		}
		else
		{
			MAIL_SEND_NAME = "SIRM";
		}


		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "COMPANYNAME");
		if (set != null) {
			COMPANYNAME = set.getValue();
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "PDFPASSWORD");
		if (set != null) {
			PDF_PASSWORD = set.getValue();
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "SEND_DOC_CHECK_INDCODE");
		if(set!=null){
			try{
				DOC_SEND_CHECK_IND_RULE = Integer.valueOf(set.getValue());
			}
			catch (Exception e){
				logger.error("加载是否检查负责行业规则配置出错!",e);
			}
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "THREADCOUNT");
		if (set != null) {
			THREAD_NUM =  Integer.valueOf(set.getValue());
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "CHECK_PDFTIME_STATUS");
		if (set != null) {
			CHECK_TIME_FLAG =  Integer.valueOf(set.getValue());
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "BATCHSENDSWITCH");
		if (set != null) {
			BATCH_SEND_SWITCH =  Integer.valueOf(set.getValue());
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "MAXBATCHSENDAMOUNT");
		if (set != null) {
			MAX_BATCH_AMOUNT =  Integer.valueOf(set.getValue());
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "ENCRYPTION_PDF_SWITCH");
		if (set != null) {
			ENCRYPTION_PDF_SWITCH =  Integer.valueOf(set.getValue());
		}

		// Same window parsing as at load; a partial parse failure can leave the begin values
		// updated while the end values keep their old ones.
		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, "NOCHECK_PDFTIME");
		if (set != null) {
			String timeStr =  set.getValue();
			if(StringUtils.isNotEmpty(timeStr)){
				try{
					String[] times = timeStr.split("-");
					BEGIN_HOUR = Integer.valueOf(times[0].split("\\:")[0]);
					BEGIN_MINUTE = Integer.valueOf(times[0].split("\\:")[1]);
					END_HOUR = Integer.valueOf(times[1].split("\\:")[0]);
					END_MINUTE = Integer.valueOf(times[1].split("\\:")[1]);

				}
				catch (Exception e){
					CHECK_TIME_FLAG = 0;
					logger.error("加载不加密打水印时间段发生错误");
				}
			}
			else{
				CHECK_TIME_FLAG = 0;
			}
		}

		set= CommonServiceFactory.getSettingService().getSetting("CRM",SEND_CENTER_PORT_SETTING);
		if (set != null) {
			try{
				CENTER_CMD_SERVER_PORT =  Integer.valueOf(set.getValue());

			}
			catch (Exception e){
				logger.error(e);
			}
		}

		// As at load, this branch can only set the flag to true and never back to false.
		set= CommonServiceFactory.getSettingService().getSetting("CRM",CHECK_EMAIL_FAIL_CONFIG);
		if (set != null) {
			try{
				if("1".equalsIgnoreCase(set.getValue()))
				{
					CHECK_EMAIL_FAIL =  true;
				}

			}
			catch (Exception e){
				logger.error(e);
			}
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, ParamUtils.QUEUE_THREAD_COUNT_PNAME);
		if (set != null) {
			String strVal= set.getValue();
			if(StringUtils.isNotEmpty(strVal)){
				try{
					QUEUE_THREAD_COUNT=Integer.valueOf(strVal);
				}
				catch (Exception e){
					QUEUE_THREAD_COUNT = 1;
					logger.error("加载发送线程数量上线参数出错!");
				}
			}
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, ParamUtils.MAIL_SEND_FORMAT_PNAME);
		if (set != null) {
			String strVal= set.getValue();
			if(StringUtils.isNotEmpty(strVal)){
				try{
					MAIL_SEND_FORMAT=Integer.valueOf(strVal);
				}
				catch (Exception e){
					MAIL_SEND_FORMAT = 1;
					logger.error("加载邮件发送格式参数出错!");
				}
			}
		}

		set=SendCenterServiceFactory.getSetService().getGlobalConfigByCatalogAndName(ParamUtils.MODEL_CATALOG, ParamUtils.MAIL_DEFAULT_CHARSET_PNAME);
		if (set != null) {
			String strVal= set.getValue();
			if(StringUtils.isNotEmpty(strVal)){
				try{
					MAIL_DEFAULT_CHARSET=Integer.valueOf(strVal);
				}
				catch (Exception e){
					MAIL_DEFAULT_CHARSET = 1;
					logger.error("加载邮件发送默认编码参数出错!");
				}
			}
		}

		// Fetched last, so an exception from an earlier unguarded parse skips this refresh of the
		// product id.
		DOC_SEND_PRODUCT_ID=SendCenterServiceFactory.getCrmService().getReportProductId();
	}


	public static int getDocSendProductId() {
		return DOC_SEND_PRODUCT_ID;
	}

	/**
	 * Ids of zero or below are ignored and the current id is kept; for example,
	 * updateDocSendProductId(0) changes nothing. The next refresh overwrites any id set here with
	 * the service's value.
	 */
	public static void updateDocSendProductId(int id) {
		if(id>0){
			DOC_SEND_PRODUCT_ID=id;
		}
	}


	/**
	 * The productId argument is not used; every product gets the same sender name, which may be
	 * null as described for MAIL_SEND_NAME.
	 */
	public static String getMailSendName(int productId) {
		return MAIL_SEND_NAME;
	}

	/**
	 * Returns "" when no COMPANYNAME setting has been found.
	 */
	public static String getCompanyName() {
		return COMPANYNAME;
	}

	/**
	 * Returns "" when no PDFPASSWORD setting has been found.
	 */
	public static String getPdfPassword() {
		return PDF_PASSWORD;
	}


}
