package com.obdenix.sirm.crm.sendcenter.support.addqueue;

import com.obdenix.sirm.common.utils.ClobUtil;
import com.obdenix.sirm.common.utils.ObjectUtils;
import com.obdenix.sirm.crm.sendcenter.dto.ContactHandIndustry;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendConfig;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueue;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueueDetail;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendTemplate;
import com.obdenix.sirm.crm.sendcenter.dto.ProductTypeMacro;
import com.obdenix.sirm.crm.sendcenter.dto.ReportAttachment;
import com.obdenix.sirm.crm.sendcenter.dto.ReportProduct;
import com.obdenix.sirm.crm.sendcenter.dto.SendContact;
import com.obdenix.sirm.crm.sendcenter.macros.ICommonConvert;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.support.QueueSettingManager;
import com.obdenix.sirm.crm.sendcenter.util.ParamUtils;
import com.obdenix.sirm.crm.sendcenter.util.SendCenterUtil;
import com.obdenix.sirm.crm.sendcenter.util.SendTemplateAnalysisHelper;

import java.sql.Clob;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Turns a report into send-queue records, plus one detail record per qualifying contact.
 * processReport checks that the report and its attachments are ready. Then, for each send
 * configuration of the report's type, it renders the template's subject and body by replacing
 * ##macro## markers with report data, saves a new queue, adds details, and saves the queue again
 * with status 10 moved to 20. resumeProcessQueue runs the same detail step for an existing queue,
 * using only the contacts the context returns as remaining. The current queue and report are held
 * in fields, so one instance works on one queue at a time.
 */
public class AddQueueAction {

    private static Logger LOGGER = Logger.getLogger(AddQueueAction.class);

    /**
     * Must be set before details are built, because checkContact, getContactAddress and
     * createSendQueueDetail read its config id and id.
     */
    private ProductSendQueue queue = null;
    /**
     * Cached report, reloaded only when the current queue's product id differs from it.
     */
    private ReportProduct report = null;
    private AddQueueContext context = null;

    public AddQueueAction(AddQueueContext context) {
        this.context = context;
    }

    public void resumeProcessQueue(ProductSendQueue queue) {
        // Saved with status 10 before any detail is written and moved to 20 only at the end, so an
        // interruption midway leaves the queue at 10.
        queue.setStatus(10);
        this.updateSendQueue(queue);
        this.queue = queue;

        if (report == null || report.getId() != this.queue.getProductId()) {
            report = SendCenterUtil.getReportProductById(this.queue.getProductId());
        }

        // Unlike processQueue, this asks for the remaining contacts by queue id and config id
        // rather than all contacts of the config.
        Collection<SendContact> sendContacts = context.findRemainSendContactsBySendConfigId(this.queue.getId(),this.queue.getConfigId());
        this.createSendQueueDetails(sendContacts);

        // Only status 10 is advanced; any other value is kept as is for the final save.
        if (this.queue.getStatus() == 10) {
            this.queue.setStatus(20);
        }

        this.updateSendQueue(this.queue);
    }

    private void processQueue(ProductSendQueue queue) {
        this.queue = queue;
        if (report == null || report.getId() != this.queue.getProductId()) {
            report = SendCenterUtil.getReportProductById(this.queue.getProductId());
        }

        Collection<SendContact> sendContacts = context.findSendContactsBySendConfigId(this.queue.getConfigId());
        this.createSendQueueDetails(sendContacts);
    }

    public void processReport(ReportProduct report) {
        this.report = report;

        boolean isok = this.canSendDoc();
        if (isok) {
            // Configurations are looked up by the report's type id, not by the report id.
            List<ProductSendConfig> sendConfigs = context.findProductSendConfigByReportId(this.report.getReporttypeid());

            LOGGER.info(report.getReporttypeid() + "发送配置个数为："+sendConfigs.size());

            for (ProductSendConfig sendConfig : sendConfigs) {
                boolean exists = this.existDoc(sendConfig);
                if (!exists) {
                    // A config whose template cannot be found is skipped without creating a queue.
                    ProductSendTemplate sendTemplate = context.getProductSendTemplateById(sendConfig.getTemplateId());
                    if(sendTemplate != null){
                        // createSendQueue saves the queue before processQueue runs, and the
                        // details read its id after that save.
                        ProductSendQueue sendQueue = this.createSendQueue(sendConfig, sendTemplate);
                        this.processQueue(sendQueue);
                        if (sendQueue.getStatus() == 10) {
                            sendQueue.setStatus(20);
                        }
                        this.updateSendQueue(sendQueue);
                    }
                }
            }
        }
    }

    //检查报告是否可进行发送
    private boolean canSendDoc() {
        String logid = "检查报告["+report.getId()+"]";

        LOGGER.info(logid+"是否可发送.sendflag:" + report.getSendflag());
        boolean isok = false;
        if (report.getSendflag() == 1) {
            List<ReportAttachment> attachments = report.getAttachments();

            LOGGER.info(logid+".附件数量:" + attachments.size());

            // A report with send flag 1 and no attachments is sendable.
            if (attachments.size() > 0) {
                boolean match = true;
                for (ReportAttachment attach : attachments) {
                    int cStatus = attach.getConvertstatus();
                    int sStatus = attach.getSendflag();
                    int convertFlag = attach.getConvertflag();
                    int convertresult = attach.getConvertresult();

                    LOGGER.info(logid+".附件:convertstatus:"+cStatus+",sendflag:"+ sStatus+",convertflag:"+convertFlag+",convertresult"+convertresult);
                    // Only attachments with convertstatus 0, sendflag 1 and convertflag 1 are
                    // checked, and each of those must have convertresult 1. For example, one such
                    // attachment with result 0 makes the report unsendable, while an attachment
                    // with convertflag 0 is not checked at all.
                    if (cStatus == 0 && sStatus == 1 && convertFlag == 1) {

                        match = (convertresult == 1);
                    }

                    // Once a checked attachment fails, the loop stops and match stays false.
                    if (!match) break;
                }
                isok = match;
            } else {
                isok = true;
            }
        }

        LOGGER.info(logid+"是否可发送."+isok);

        return isok;
    }

    //检查报告是否已存在于加工队列中，目前始终视为不存在
    private boolean existDoc(ProductSendConfig sendConfig) {
        boolean isexist = false;
        return isexist;
    }


    private ProductSendQueue createSendQueue(ProductSendConfig sendConfig, ProductSendTemplate sendTemplate) {

        String templateTitle = sendTemplate.getSubject();
        String templateContent = sendTemplate.getContent();

        // The report's fields become the data map that the template macros read from.
        Map docData = ObjectUtils.toMap(this.report);

        String title = this.analysisDocTemplateText(templateTitle, docData);
        String content = this.analysisDocTemplateText(templateContent, docData);

        ProductSendQueue result = new ProductSendQueue();
        result.setTitle(title);
        result.setContent(content);
        result.setStatus(10);
        result.setConfigId(sendConfig.getId());
        result.setEnterTime(new Date());
        result.setProductTypeId(ParamUtils.getDocSendProductId());
        result.setProductId(report.getId());
        result.setNeedPdfProcess(sendConfig.getNeedPdfProcess());

        Calendar cCal = Calendar.getInstance();
        // Send time is now plus the config's delay in minutes. For example, a delay of 30 at 09:00
        // gives 09:30, and a delay of 0 means now.
        cCal.add(Calendar.MINUTE, sendConfig.getDelay());

        result.setSendTime(cCal.getTime());

        SendCenterServiceFactory.getSendQueueService().saveProductSendQueue(result);

        return result;
    }

    private void updateSendQueue(ProductSendQueue queue) {
        SendCenterServiceFactory.getSendQueueService().saveProductSendQueue(queue);
    }

    private void createSendQueueDetails(Collection<SendContact> contacts){
        // A contact that fails checkContact gets no detail record.
        for (SendContact contact: contacts) {
            boolean isok = this.checkContact(contact);
            if(isok){
                this.createSendQueueDetail(contact);
            }
        }
    }

    private void createSendQueueDetailsExist(Collection<SendContact> contacts){
        for (SendContact contact: contacts) {
            boolean isok = this.checkContact(contact);
            if(isok){
                boolean isexist = SendCenterServiceFactory.getSendQueueService().checkExistSendDetail(this.queue.getId(),contact.getId());
                if(!isexist) {
                    this.createSendQueueDetail(contact);
                }
            }
        }
    }


    private ProductSendQueueDetail createSendQueueDetail(SendContact contact) {
        ProductSendQueueDetail result = new ProductSendQueueDetail();
        result.setContactId(contact.getId());
        // Each detail starts with 0 tries and status 5, addressed according to the config's send
        // method.
        result.setTryTimes(0);
        result.setQueueId(queue.getId());
        result.setSendAddress(this.getContactAddress(contact));
        result.setStatus(5);

        SendCenterServiceFactory.getSendQueueService().saveProductSendQueueDetail(result);

        return result;
    }

    private String getContactAddress(SendContact contact) {
        String result = null;
        ProductSendConfig sendConfig = context.getProductSendConfigById(this.queue.getConfigId());

        if(sendConfig != null){
            int sendmethod = sendConfig.getSendmethod();
            // Method 1 uses the first email and method 2 the first mobile; any other method, or a
            // missing config, leaves the address null.
            if (sendmethod == 1) {
                result = contact.getEmail_1();
            } else if (sendmethod == 2) {
                result = contact.getMobile_1();
            }
        }

        return result;
    }

    private boolean checkContact(SendContact contact){
        boolean result = false;
        // A contact with dimission flag 1, or with a send switch other than 1, is rejected before
        // the config is read.
        if(contact.getHasDimission() != 1 && contact.getPdtSendSwitch() == 1){

            ProductSendConfig sendConfig = context.getProductSendConfigById(this.queue.getConfigId());

            if(sendConfig != null) {
                int sendmethod = sendConfig.getSendmethod();
                // Email needs a non-blank address that the context does not report as frozen. Any
                // method other than 1 or 2 rejects the contact.
                if (sendmethod == 1) {
                    if (StringUtils.isNotBlank(contact.getEmail_1())) {
                        result = !context.isFreezeMail(contact.getEmail_1());  /* 被冻结的邮箱不发送 */
                    }
                } else if (sendmethod == 2) {
                    result = StringUtils.isNotBlank(contact.getMobile_1());
                }

                if (result) {
                    String indCode = this.report.getIndcode();
                    // The industry filter applies only when the setting is 1, the report has an
                    // industry code, and its bigtype is 2.
                    boolean isok = QueueSettingManager.getDocSendCheckIndcode() == 1 && StringUtils.isNotEmpty(indCode);
                    if(isok && this.report.getBigtype() == 2){     //按行业订阅才会进入
                        List<ContactHandIndustry> indList = context.findContactHandIndustrysByContactId(contact.getId());

                        // A contact with no industries listed still passes. A contact with a list
                        // passes only if one code equals the report's code, ignoring case.
                        if(indList.size() > 0){
                            result = false;
                            for (ContactHandIndustry ind: indList) {
                                if(ind.getIndCode().equalsIgnoreCase(indCode)){
                                    result = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    private String analysisDocTemplateText(String macro, Map docData) {
        CaseInsensitiveMap map = new CaseInsensitiveMap(docData);
        String fix = "##";
        // Markers are macro names wrapped in ##, for example ##title## in the text "Report
        // ##title##".
        String[] macroList = SendTemplateAnalysisHelper.getAllMacro(macro, fix, false);
        for (String m : macroList) {
            ProductTypeMacro macroEntity = context.getProductTypeMacro(QueueSettingManager.getReportProductId(), m);
            // A macro with no entity for the report product id stays in the text unchanged.
            if (macroEntity != null) {
                String className = macroEntity.getParseClase();
                String mName = macroEntity.getPropertyName();
                String content = "";

                if (StringUtils.isNotEmpty(className)) {
                    try {
                        // A configured parse class is created by reflection for each macro. If
                        // loading or converting throws, the error is logged and the marker is
                        // replaced with empty text.
                        ICommonConvert convert = (ICommonConvert) Class.forName(className).newInstance();
                        if (convert != null) {
                            content = convert.convert(mName, map);
                        }
                    } catch (Exception ex) {
                        LOGGER.error("convert macro failed.[classname:"+className+",macroname:"+mName+"]",ex);
                    }
                }else {
                    // Without a parse class, the property name is read from the report map
                    // ignoring case. Clob values are read out as text, and a missing value gives
                    // empty text.
                    Object data = ((Map) map).get(mName);
                    if(data != null) {
                        if(data instanceof Clob){
                            content = ClobUtil.clobToString((Clob)data);
                        }else{
                            content = data.toString();
                        }
                    }
                }
                // The marker is used as a regex pattern, while quoteReplacement keeps $ and
                // backslashes in the value literal. For example, ##title## with the value "A$1"
                // becomes "A$1".
                macro = macro.replaceAll(fix + m + fix, content == null ? "" : Matcher.quoteReplacement(content));
            }
        }

        return macro;
    }


}
