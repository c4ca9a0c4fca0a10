/*
 * Prepares, but does not send, one mail per queue detail, pulling details from the shared
 * SendQueueAction. For each detail it copies the exported attachments into a folder for that
 * detail under the ready-mail tree, watermarking PDFs only when the PDF switch is on. It writes a
 * JSON mail description, then moves the copies and the JSON into the send-mail tree and marks the
 * detail with status 24. The attachment paths in the JSON point into the send-mail tree, so they
 * only exist once the move has run. run calls releaseOneByoneLock after process.
 */
package com.obdenix.sirm.crm.sendcenter.support.sendqueue;

import com.obdenix.sirm.common.utils.IOUtil;
import com.obdenix.sirm.common.utils.NumberTool;
import com.obdenix.sirm.common.utils.StringUtil;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendMailInfo;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueue;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueueDetail;
import com.obdenix.sirm.crm.sendcenter.service.ICrmService;
import com.obdenix.sirm.crm.sendcenter.service.ISendQueueService;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.support.QueueSettingManager;
import com.obdenix.sirm.crm.sendcenter.util.PdfSecurer;
import com.obdenix.sirm.crm.sendcenter.util.SendCenterUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.json.JSONException;

/**
 * @desp 每个客户需要按照邮箱一对一发送的处理任务
 * @see Runnable
 */
public class OneByOneSendProcess implements Runnable {
    private static Logger LOGGER = Logger.getLogger(OneByOneSendProcess.class);

    /**
     * Shared action supplying details, exported attachment paths and contact addresses.
     */
    private SendQueueAction context = null;


    public OneByOneSendProcess(SendQueueAction context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            process(this.context);
        } catch (InterruptedException e) {
            LOGGER.debug("线程结束："+e);
        }
        context.releaseOneByoneLock();
    }

    /**
     * 邮件发送处理进程
     *
     * @param context
     */
    public void process(SendQueueAction context) throws InterruptedException {
        ISendQueueService _sendseiver = SendCenterServiceFactory.getSendQueueService();
        ICrmService crmService = SendCenterServiceFactory.getCrmService();
        ProductSendQueue queue = context.getQueue();
        // Ready and send roots for this queue, e.g. <ready>/42 and <send>/42; files are written to
        // the first and moved to the second under the same relative path.
        String publicpath = IOUtil.combinePath(QueueSettingManager.getReadyMailDataHome(), "" + queue.getId());
        String publicpath2 = IOUtil.combinePath(QueueSettingManager.getSendMailDataHome(), "" + queue.getId());
        // Global PDF switch: when off, PDFs are copied like any other file, without a watermark.
        boolean jiami = QueueSettingManager.getPdfSwitch();
        ProductSendQueueDetail detail = null;
        while ((detail = context.nextQueueDetail()) != null) {
            Thread tc = Thread.currentThread();
            if (tc.isInterrupted()) {
                throw new InterruptedException();
            }
            List<String> filenames = context.getAttachmentPathDetails();
            List<String> filenames2 = new ArrayList<String>();
            List<String> filenames3 = new ArrayList<String>();
            String companyName = QueueSettingManager.getCompanyName();
            String password = QueueSettingManager.getPdfPassword();
            // An unconvertible detail id becomes -1, giving the folder each_-1.
            int detailId = NumberTool.safeToInteger(detail.getId(), -1);
            String address = context.getSendContactAddressById(detail.getContactId());
            List<Map<String, Object>> cInfo = crmService.getInfoByContactId(detail.getContactId());
            String copyRight = "";
            if (cInfo.size() > 0) {
                // Customer name falls back to simplename; when both are empty the "sent to" part
                // is left out, e.g. company C, receiver R, address a gives C版权所有(R:a).
                String othername=StringUtil.safeToString(cInfo.get(0).get("custname"),"");
                String receivename=StringUtil.safeToString(cInfo.get(0).get("name"),"");

                if (othername.length() == 0) othername=StringUtil.safeToString(cInfo.get(0).get("simplename"),"");
                if (othername.length() == 0){
                    copyRight = companyName + "版权所有" + "(" + receivename + ":" + address + ")";
                }else {
                    copyRight = companyName + "版权所有,"+ "发送给" + othername + "("+ receivename + ":" + address + ")";
                }
            }
            for (int i = 0; i < filenames.size(); i++) {
                String filename = filenames.get(i);

                boolean encrypt = filename.endsWith(".pdf");
                int mark = 0;
                while (true) {
                    // Same last-separator scan as in the other process, but on the platform
                    // separator, e.g. /x/y/r.pdf on Unix moves mark to 1, 3, then 5 and yields
                    // r.pdf.
                    int temp = filename.indexOf(File.separator, mark);
                    if (temp < 0) {
                        // filename2 is where the copy is written now; filename3 is where it will
                        // sit after the move below, and only filename3 goes into the mail info.
                        String filename2 = IOUtil.combinePath(publicpath, "attachment", "each_" + detailId, filename.substring(mark));
                        String filename3 = IOUtil.combinePath(publicpath2, "attachment", "each_" + detailId, filename.substring(mark));
                        if (encrypt && jiami) {
                            //如果是PDF文件, 进行加密处理
                            File file = new File(filename);
                            try {
                                PdfSecurer _pdfSecurer = new PdfSecurer();
                                File backFile = _pdfSecurer.securePDF(
                                        file, queue.getTitle(), "", companyName,
                                        copyRight, password, Integer.valueOf(200),
                                        Integer.valueOf(400), Integer.valueOf(45), Integer.valueOf(60));
                                _sendseiver.copyFile(backFile.getPath(), filename2);
                                filenames3.add(filename2);
                            } catch (Exception e) {
                                this.LOGGER.info("队列" + queue.getId() + "附件" + filename + "打水印失败");
                                //如果某个PDF文件无法加密,也允许继续执行邮件发送
                                _sendseiver.copyFile(filename, filename2);
                                filenames3.add(filename2);
                            }
                        } else {
                            //不是PDF文件或未开启加密, 直接复制文件
                            _sendseiver.copyFile(filename, filename2);
                            filenames3.add(filename2);
                        }
                        filenames2.add(filename3);
                        break;
                    }
                    mark = temp + 1;
                }
            }
            //每封邮件的内容都相同
            ProductSendMailInfo mailInfo = new ProductSendMailInfo();
            mailInfo.setContent(queue.getContent());
            // Content type is always html here, and every detail shares the queue's title and
            // content.
            mailInfo.setContentType("html");
            mailInfo.setReceiver(address);
            mailInfo.addQueueDetail(detail.getId());
            mailInfo.setQueueId(queue.getId());
            mailInfo.setFiles(filenames2);
            mailInfo.setTitle(queue.getTitle());
            // The JSON description sits directly in the queue's ready folder as
            // each_<detailId>.json.
            String filename = IOUtil.combinePath(publicpath, "each_" + detail.getId() + ".json");
            try {
                // A save failure is only logged; the move below then fails for this path and the
                // detail is still marked 24.
                SendCenterUtil.saveProduct(filename, mailInfo);
            } catch (IOException e) {
                this.LOGGER.info(filename + " IO失败：" + e);
            } catch (JSONException e) {
                this.LOGGER.info(filename + " JSON失败：" + e);
            }
            String attachmentpath = IOUtil.combinePath(publicpath, "attachment", "each_" + detail.getId());
            // The folder is added after its files, so it is already empty when deleted;
            // File.delete removes only empty directories. It is added only when files were copied.
            if (filenames3.size() > 0)
                filenames3.add(attachmentpath);
            filenames3.add(filename);
            for (int i = 0; i < filenames3.size(); i++) {
                String filename2 = filenames3.get(i);
                // The part after publicpath is kept under publicpath2, e.g.
                // <ready>/42/attachment/each_7/r.pdf moves to <send>/42/attachment/each_7/r.pdf.
                int headmark = publicpath.length();
                File file1 = null;
                File file2 = null;
                try {
                    file1 = new File(filename2);
                    if (file1.isDirectory()) {
                        file1.delete();
                    } else {
                        file2 = new File(IOUtil.combinePath(publicpath2, filename2.substring(headmark)));
                        // moveFile throws an IOException when the target exists or the move fails;
                        // the source is then deleted so it does not stay in the ready tree.
                        FileUtils.moveFile(file1, file2);
                    }
                } catch (IOException e) {
                    this.LOGGER.info("文件" + filename2 + "移动失败");
                    if (file1 != null) {
                        file1.delete();
                        this.LOGGER.info("删除文件" + filename2);
                    }
                }
            }
            Thread tc2 = Thread.currentThread();
            if (tc2.isInterrupted()) {
                throw new InterruptedException();
            }
            Integer[] detailids = new Integer[1];
            detailids[0] = detailId;
            // Status 24 marks this single detail once its files are prepared and moved; an
            // interrupt just above leaves it unmarked.
            _sendseiver.updateQueueDetailStatus(detailids, 24);
        }

    }


}
