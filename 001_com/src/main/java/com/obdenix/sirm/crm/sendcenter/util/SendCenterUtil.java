/*
 * Static helpers that turn database rows, given as Maps, and service entities into the send-center
 * DTOs, fetching related rows through SendCenterServiceFactory and CommonServiceFactory while
 * mapping. Numeric columns go through NumberTool.safeToInteger with default 0, and most string
 * columns through StringUtil.safeToString with default null, while date and Clob columns are cast
 * directly and so must already have those types or be null. Mapping a report also loads its
 * attachments, and mapping a send config also loads its report-type details, so each mapped row
 * can cost one further query. The class also groups collections by a key and writes a mail-info
 * bean to a UTF-8 JSON file.
 */
package com.obdenix.sirm.crm.sendcenter.util;

import com.obdenix.sirm.busin.crm.entity.IProductSendTemplate;
import com.obdenix.sirm.common.CommonServiceFactory;
import com.obdenix.sirm.common.attachment.entity.IAttachment;
import com.obdenix.sirm.common.utils.ClobUtil;
import com.obdenix.sirm.common.utils.NumberTool;
import com.obdenix.sirm.common.utils.StringUtil;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendConfig;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendMailInfo;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueue;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueueDetail;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendTemplate;
import com.obdenix.sirm.crm.sendcenter.dto.ReportAttachment;
import com.obdenix.sirm.crm.sendcenter.dto.ReportProduct;
import com.obdenix.sirm.crm.sendcenter.dto.SendContact;
import com.obdenix.sirm.crm.sendcenter.service.ICrmService;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 重要的实体转换工具类
 *
 */
public class SendCenterUtil {

	/**
	 * 根据id获取研报对象
	 *
	 * @param productId
	 * @return
	 */
	public static ReportProduct getReportProductById(int productId) {
		// Stays null when the document service finds no detail row for the id.
		ReportProduct result = null;
		Map report = SendCenterServiceFactory.getDocService().findDocDetail(productId);
		if (report != null) {
			result = mappingReport(report);
		}

		return result;
	}

	/**
	 * 获取所有有效的文号配置
	 *
	 * @param enddate
	 * @return
	 */
	public static List<ProductSendConfig> findAllProductSendConfigs(Date enddate) {
		List<ProductSendConfig> result = new ArrayList<ProductSendConfig>();
		ICrmService crmService = SendCenterServiceFactory.getCrmService();
		// Each returned row is mapped by mappingProductSendConfig, which runs one more details
		// query per row.
		List sendConfigList = crmService.findSendConfig(enddate, Integer.valueOf(1));
		for (Object o : sendConfigList) {
			result.add(SendCenterUtil.mappingProductSendConfig((Map) o));
		}

		return result;
	}

	/**
	 * 对集合进行分组
	 *
	 * @param property
	 * @param data
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static Map groupBy(String property, @SuppressWarnings("rawtypes") Collection data) {
		// Groups values into ArrayLists in input order; for example rows {type=1}, {type=2},
		// {type=1} grouped by "type" give {1=[row1, row3], 2=[row2]}.
		Map result = new HashMap();
		for (Object obj : data) {
			Object k = null;
			// Map elements are read by key, while any other object is read as a bean property
			// through PropertyUtils.
			if (obj instanceof Map) {
				k = ((Map) obj).get(property);
			} else {
				try {
					k = PropertyUtils.getProperty(obj, property);
				} catch (Exception e) {
					// @todo 打印一个日志
					e.printStackTrace();
					// When a bean property cannot be read, the stack trace is printed and the
					// groups built so far are returned, so later elements are not grouped.
					return result;
				}
			}

			// Elements whose key is null are left out of every group.
			if (k != null) {
				@SuppressWarnings("rawtypes")
				Collection v = null;
				if (!result.containsKey(k)) {
					v = new ArrayList();
					result.put(k, v);
				} else {
					v = (Collection) result.get(k);
				}
				v.add(obj);
			}
		}

		return result;
	}

	/**
	 *
	 * 保存json对象
	 *
	 * @param filename
	 * @param mailInfo
	 * @throws IOException
	 * @throws JSONException
	 */
	public static void saveProduct(String filename, ProductSendMailInfo mailInfo) throws IOException, JSONException {
		File file = new File(filename);
		// Missing parent folders are created first, so the stream below can open the file.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream fout = new FileOutputStream(filename);
		// The JSON is written as UTF-8 and replaces any earlier content of the file.
		OutputStreamWriter fw = new OutputStreamWriter(fout, "UTF-8");
		try {
			// JSONObject builds its fields from the bean's getters.
			new JSONObject(mailInfo).write(fw);
		} finally {
			// Closing the writer flushes the buffered JSON before the underlying stream is closed.
			fw.close();
			fout.close();
		}
	}

	/**
	 * 将哈希表映射为ReportProduct对象
	 *
	 * @param data
	 * @return
	 */
	public static ReportProduct mappingReport(Map data) {
		ReportProduct result = new ReportProduct();

		result.setId(NumberTool.safeToInteger(data.get("objid"), 0));
		result.setSendflag(NumberTool.safeToInteger(data.get("sendflag"), 0));
		result.setReporttypeid(NumberTool.safeToInteger(data.get("reporttypeid"), 0));
		result.setBigtype(NumberTool.safeToInteger(data.get("bigtype"), 0));
		result.setIndcode(StringUtil.safeToString(data.get("indcode"), null));
		// The summary column is expected as a Clob and is converted to a String here.
		result.setSummary(ClobUtil.clobToString((Clob) data.get("summary")));
		result.setTitle(StringUtil.safeToString(data.get("title"), null));
		result.setIndname(StringUtil.safeToString(data.get("indname"), null));
		result.setScode(StringUtil.safeToString(data.get("scode"), null));
		result.setStype(NumberTool.safeToInteger(data.get("stype"), 0));
		result.setMktcode(NumberTool.safeToInteger(data.get("mktcode"), 0));
		result.setScodename(StringUtil.safeToString(data.get("scodename"), null));
		result.setRatingtype(NumberTool.safeToInteger(data.get("ratingtype"), 0));
		result.setBondtype(NumberTool.safeToInteger(data.get("bondtype"), 0));
		result.setRatingvalue(NumberTool.safeToInteger(data.get("ratingtype"), 0));
		result.setKeyword(StringUtil.safeToString(data.get("keyword"), null));
		result.setStatus(NumberTool.safeToInteger(data.get("status"), 0));
		result.setSecret(NumberTool.safeToInteger(data.get("secret"), 0));
		result.setImportance(NumberTool.safeToInteger(data.get("importance"), 0));
		result.setTypename(StringUtil.safeToString(data.get("typename"), null));
		// Date columns are cast directly, so a non-Date value throws ClassCastException.
		result.setSubmittime((Date) data.get("submittime"));
		result.setArchivetime((Date) data.get("archivetime"));
		result.setWriteTime2((Date) data.get("writetime2"));
		// Attachments are looked up by type "REPORT" and the id just mapped, so a missing objid
		// queries with id 0.
		List<IAttachment> attachments = CommonServiceFactory.getAttachmentService().findAttachmentList(
				"REPORT", result.getId());
		for (IAttachment attachment : attachments) {
			result.addAttachment(mappingReportAttachment(attachment));
		}
		return result;
	}

	/**
	 * 将IAttachment 转为 ReportAttachment对象
	 */
	public static ReportAttachment mappingReportAttachment(IAttachment data) {
		ReportAttachment result = new ReportAttachment();

		result.setId(data.getId());
		result.setName(data.getName());
		result.setType(data.getType());
		result.setConvertstatus(data.getConvertStatus());
		result.setFiletype(data.getFileType());
		// Numeric attachment fields become 0 when absent or not convertible.
		result.setConvertid(NumberTool.safeToInteger(data.getConvertId(), 0));
		result.setSendflag(NumberTool.safeToInteger(data.getSendFlag(), 0));
		result.setConvertflag(NumberTool.safeToInteger(data.getConvertFlag(), 0));
		result.setConvertresult(data.getConvertResult());

		return result;
	}

	/**
	 * 将数据库的待发送ProductSendQueue 对象映射为实体
	 */
	public static ProductSendQueue mappingProductSendQueue(Map data) {
		ProductSendQueue result = new ProductSendQueue();
		result.setConfigId(NumberTool.safeToInteger(data.get("configid"), 0));
		// Unlike the other mappers, missing content and title become "" here rather than null.
		result.setContent(StringUtil.safeToString(data.get("content"), ""));
		result.setId(NumberTool.safeToInteger(data.get("id"), 0));
		result.setStatus(NumberTool.safeToInteger(data.get("status"), 0));
		result.setTitle(StringUtil.safeToString(data.get("title"), ""));
		result.setEnterTime((Date) data.get("entertime"));
		result.setNeedPdfProcess(NumberTool.safeToInteger(data.get("needpdfprocess"), 0));
		result.setProcessTime((Date) data.get("processtime"));
		result.setProductId(NumberTool.safeToInteger(data.get("productid"), 0));
		result.setProductTypeId(NumberTool.safeToInteger(data.get("producttypeid"), 0));
		result.setSendTime((Date) data.get("sendtime"));
		return result;
	}

	/**
	 * 把数据库的发送配置 ProductSendConfig映射为实体.
	 *
	 * @param data
	 * @return
	 */
	public static ProductSendConfig mappingProductSendConfig(Map data) {
		ProductSendConfig result = new ProductSendConfig();
		// The config id is read from the "configid" column and is then used to load this config's
		// "reporttypeid" details below.
		result.setId(NumberTool.safeToInteger(data.get("configid"), 0));
		result.setDelay(NumberTool.safeToInteger(data.get("delay"), 0));
		result.setNeedPdfProcess(NumberTool.safeToInteger(data.get("needpdfprocess"), 0));
		result.setTemplateId(NumberTool.safeToInteger(data.get("templateid"), 0));
		result.setSendmethod(NumberTool.safeToInteger(data.get("sendmethod"), 0));
		result.setBatchsend(NumberTool.safeToInteger(data.get("batchsend"), 0));

		List details = SendCenterServiceFactory.getCrmService().findSendConfigDetails(result.getId(),
				"reporttypeid");
		for (Object o : details) {
			Map m = (Map) o;
			int reportTypeId = NumberTool.safeToInteger(m.get("integervalue"), 0);
			// A detail whose integervalue is missing or not a number maps to 0 and is skipped, so
			// only positive report type ids are added.
			if (reportTypeId > 0) {
				result.addReportId(reportTypeId);
			}
		}
		return result;
	}

	/**
	 * 映射模版
	 *
	 * @param template
	 * @return
	 */
	public static ProductSendTemplate mappingProductSendTemplate(IProductSendTemplate template) {
		// Copies id, content and subject straight from the entity, with no defaults applied.
		ProductSendTemplate result = new ProductSendTemplate();

		result.setId(template.getId());
		result.setContent(template.getContent());
		result.setSubject(template.getSubject());

		return result;
	}

	/**
	 * 映射联系人
	 *
	 * @param map
	 * @return
	 */
	public static SendContact mappingSendContact(Map map) {
		SendContact sc = new SendContact();
		// The contact id comes from "objid"; email and mobile stay null when absent.
		sc.setId(NumberTool.safeToInteger(map.get("objid"), 0));
		sc.setEmail_1(StringUtil.safeToString(map.get("email_1"), null));
		sc.setMobile_1(StringUtil.safeToString(map.get("mobile_1"), null));
		sc.setHasDimission(NumberTool.safeToInteger(map.get("hasdimission"), 0));
		sc.setPdtSendSwitch(NumberTool.safeToInteger(map.get("pdtsendswitch"), 0));
		return sc;
	}

	/**
	 *
	 * 将hashmap信息映射成ProductSendQueueDetail对象
	 *
	 * @param map
	 * @return
	 */
	public static ProductSendQueueDetail mappingProductSendQueueDetail(Map map) {
		ProductSendQueueDetail result = new ProductSendQueueDetail();
		// The detail id comes from "objid"; counters and status fall back to 0, and processtime is
		// cast directly to Date.
		result.setId(NumberTool.safeToInteger(map.get("objid"), 0));
		result.setContactId(NumberTool.safeToInteger(map.get("contactid"), 0));
		result.setTryTimes(NumberTool.safeToInteger(map.get("trytimes"), 0));
		result.setQueueId(NumberTool.safeToInteger(map.get("queueid"), 0));
		result.setSendAddress(StringUtil.safeToString(map.get("sendaddress"), null));
		result.setStatus(NumberTool.safeToInteger(map.get("status"), 0));
		result.setCustomerId(NumberTool.safeToInteger(map.get("customerid"), 0));
		result.setProcessTime((Date) map.get("processtime"));
		return result;
	}

}
