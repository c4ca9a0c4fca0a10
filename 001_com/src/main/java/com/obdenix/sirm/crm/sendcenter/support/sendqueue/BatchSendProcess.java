/*
 * Turns a send queue into batched mail jobs. For each chunk of details it copies the queue's
 * attachments, watermarking PDFs when the PDF switch is on. It then builds one blind-copy mail per
 * 100 recipients and saves each mail as JSON in the queue's ready directory. Next it moves the
 * finished files into the queue's send directory, which SendMailManager scans. Last it marks the
 * chunk's details with status 24, so files reach the send directory only after they are written.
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
 * 批量发送
 * 每100个收件人生成一个密送邮件任务
 */
public class BatchSendProcess {
    private static Logger LOGGER = Logger.getLogger(BatchSendProcess.class);

    public void process(SendQueueAction context) {
        ISendQueueService _sendseiver = SendCenterServiceFactory.getSendQueueService();
        ICrmService crmService = SendCenterServiceFactory.getCrmService();
        ProductSendQueue queue = context.getQueue();
        // publicpath is the per-queue staging area where everything is written first; publicpath2
        // is the matching per-queue folder in the scanned send directory.
        String publicpath = IOUtil.combinePath(QueueSettingManager.getReadyMailDataHome(), queue.getId() + "");
        String publicpath2 = IOUtil.combinePath(QueueSettingManager.getSendMailDataHome(), queue.getId() + "");
        boolean jiami = QueueSettingManager.getPdfSwitch();
        List<ProductSendQueueDetail> details = null;
        // The loop ends when the context returns null or an empty list, or when the thread is
        // interrupted.
        while ((details = context.nextQueueDetails()) != null) {
            Thread tc = Thread.currentThread();
            if (tc.isInterrupted()) return;
            if (details.size() == 0) return;

            // 放置附件（有密码pdf）
            List<String> filenames = context.getAttachmentPathDetails();
            List<String> filenames2 = new ArrayList<String>();
            String companyName = QueueSettingManager.getCompanyName();
            String password = QueueSettingManager.getPdfPassword();
            //批量发送只需要一个customerId
            int customerId = NumberTool.safeToInteger(details.get(0).getCustomerId(), -1);
            List<Map<String, Object>> cInfo = crmService.getInfoByContactId(details.get(0).getContactId());
            String copyRight = "";
            if (cInfo.size() > 0) {
                String othername = StringUtil.safeToString(cInfo.get(0).get("custname"), "");
                if (othername.length() == 0) {
                    othername = StringUtil.safeToString(cInfo.get(0).get("simplename"), "");
                }
                if (othername.length() == 0) {
                    copyRight = companyName + "版权所有";
                } else {
                    copyRight = companyName + "版权所有,发送给" + othername;
                }
            }
            for (int i = 0; i < filenames.size(); i++) {
                String filename = filenames.get(i);
                boolean encrypt = filename.endsWith(".pdf");

                int mark = 0;
                // Takes the base name after the last separator. For "a/b/c.pdf", mark moves to 2,
                // then 4, and no further separator gives "c.pdf".
                while (true) {
                    int temp = filename.indexOf(File.separator, mark);
                    if (temp < 0) {
                        String filename2 = IOUtil.combinePath(publicpath, "attachment", "batch_" + customerId, filename.substring(mark));
                        // filename2 is where the copy is written now; filename3 is where that same
                        // file will sit after the move below, and that path is what the mail
                        // records.
                        String filename3 = IOUtil.combinePath(publicpath2, "attachment", "batch_" + customerId, filename.substring(mark));
                        // A PDF is secured only when the switch is on. If securing fails, the
                        // original is copied instead, so the mail still carries the attachment.
                        if (encrypt && jiami) {
                            File file = new File(filename);
                            try {
                                PdfSecurer _pdfSecurer = new PdfSecurer();
                                File backFile = _pdfSecurer.securePDF(file, queue.getTitle(), "", companyName, copyRight, password,
                                        Integer.valueOf(200), Integer.valueOf(400), Integer.valueOf(45), Integer.valueOf(60));
                                _sendseiver.copyFile(backFile.getPath(), filename2);
                            } catch (Exception e) {
                                LOGGER.info("队列" + queue.getId() + "附件" + filename + "打水印失败");
                                _sendseiver.copyFile(filename, filename2);
                            }
                        } else {
                            _sendseiver.copyFile(filename, filename2);
                        }
                        // The same filenames2 list is shared by every mail built for this chunk.
                        filenames2.add(filename3);
                        break;
                    } else {
                        mark = temp + 1;
                    }
                }
            }

            // 每100条收件人信息，生成一个邮件发送任务
            List<ProductSendMailInfo> mails = new ArrayList<ProductSendMailInfo>();
            ProductSendMailInfo mailInfo = null;
            int size = details.size();
            for (int i = 0; i < size; i++) {
                ProductSendQueueDetail detail = details.get(i);
                // A new mail starts at indexes 0, 100, 200 and so on. For example, 250 details
                // give three mails carrying 100, 100 and 50 Bcc addresses.
                if (i % 100 == 0) {
                    mailInfo = new ProductSendMailInfo();
                    mailInfo.setContent(queue.getContent());
                    mailInfo.setContentType("html");
                    mailInfo.setQueueId(queue.getId());
                    mailInfo.setTitle(queue.getTitle());
                    mailInfo.setFiles(filenames2);
                    mails.add(mailInfo);
                }
                String address = context.getSendContactAddressById(detail.getContactId());
                mailInfo.addBcc(address);
                mailInfo.addQueueDetail(detail.getId());
            }

            // 生成队列保存到邮件缓冲池
            int size1 = mails.size();
            for (int i = 0; i < size1; i++) {
                // Files are named batch_<customerId>_<mail index>.json inside the staging folder.
                String filename = IOUtil.combinePath(publicpath, "batch_" + customerId + "_" + i + ".json");
                try {
                    SendCenterUtil.saveProduct(filename, mails.get(i));
                } catch (IOException e) {
                    LOGGER.info(filename + " IO失败：" + e);
                } catch (JSONException e) {
                    LOGGER.info(filename + " JSON失败：" + e);
                }
            }

            // 将完成的队列信息从发送区移动到邮件缓冲池
            List<String> filelist = _sendseiver.getFileList(publicpath);
            for (int i = 0; i < filelist.size(); i++) {
                String filename = filelist.get(i);
                // Stripping the staging prefix keeps the file's relative path. For example,
                // /ready/7/batch_3_0.json ends up under /send/7 with the same remainder.
                int headmark = publicpath.length();
                File file1 = null;
                try {
                    file1 = new File(filename);
                    if (file1.isDirectory()) {
                        // Directory entries are deleted rather than moved; File.delete removes
                        // only empty directories.
                        file1.delete();
                    } else {
                        File file2 = new File(IOUtil.combinePath(publicpath2, filename.substring(headmark)));
                        FileUtils.moveFile(file1, file2);
                    }
                }
                catch (IOException e) {
                    LOGGER.info("文件" + filename + "移动失败");
                    // A file that cannot be moved is deleted from staging instead of being left
                    // there.
                    if (file1 != null) {
                        file1.delete();
                        LOGGER.info("删除文件" + filename);
                    }
                }
            }

            // 更新detail的状态
            Thread tc2 = Thread.currentThread();
            // If the thread was interrupted, the details are left without their status update.
            if (tc2.isInterrupted()) return;
            int size2 = details.size();
            // Ids are updated in groups of at most 100; 250 details give groups of 100, 100 and
            // 50, each set to status 24.
            for (int i = 0; i < size2; i = i + 100) {
                int maxsize = (size2 - i >= 100 ? 100 : size2 - i);
                Integer[] detailids = new Integer[maxsize];
                for (int j = 0; j < maxsize; j++) {
                    ProductSendQueueDetail detail = details.get(i + j);
                    detailids[j] = detail.getId();
                }
                _sendseiver.updateQueueDetailStatus(detailids, 24);
            }
        }
    }
}
