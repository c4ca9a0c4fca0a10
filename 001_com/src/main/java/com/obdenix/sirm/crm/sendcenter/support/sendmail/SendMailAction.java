/*
 * Sends the mail files prepared for one product send queue, then settles the queue's status.
 * processMail reads the queue id from the directory name and follows the queue to its product
 * config, send config and send server to build a MailSender. It sends each .json file whose path
 * contains each_ or batch_ through sendEachMail or sendBatchMail. Those methods parse the file,
 * send to one receiver or to a bcc list, and mark the file's queue detail ids 100 on success or
 * 200 on failure. Once no detail is left outside those two statuses, the queue gets a final status
 * and leftover files move to the history directory.
 */
package com.obdenix.sirm.crm.sendcenter.support.sendmail;

import com.obdenix.sirm.busin.crm.entity.IProductSendConfig;
import com.obdenix.sirm.busin.crm.entity.IProductSendQueue;
import com.obdenix.sirm.busin.crm.entity.ISendConfig;
import com.obdenix.sirm.busin.crm.entity.ISendServer;
import com.obdenix.sirm.common.utils.IOUtil;
import com.obdenix.sirm.common.utils.NumberTool;
import com.obdenix.sirm.common.utils.StringUtil;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendMailInfo;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueueDetail;
import com.obdenix.sirm.crm.sendcenter.service.ICrmService;
import com.obdenix.sirm.crm.sendcenter.service.ISendQueueService;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.support.QueueSettingManager;
import com.obdenix.sirm.crm.sendcenter.util.MailSender;
import com.obdenix.sirm.crm.sendcenter.util.ParamUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendMailAction {
    private static Logger LOGGER = Logger.getLogger(SendMailAction.class);

    //mail路径，用于解析队列id
    private String dirpath = "";
    //发送消息服务器
    private ISendServer sendServer = null;
    /**
     * Built by processMail and reused by both send methods, which rely on processMail having set
     * it; each send changes its send type.
     */
    private MailSender mailSender = null;
    //发件人
    private String sendFrom = "";

    //处理每个邮件队列
    public void processMail(File dir) {
        this.dirpath = dir.getAbsolutePath();
        //CrmService,SendQueueService
        ICrmService crmService = SendCenterServiceFactory.getCrmService();
        ISendQueueService sendQueueService = SendCenterServiceFactory.getSendQueueService();

        //获取路径最后的产品队列id
        int mark = 0;
        while (true) {
            // The system's separator is searched for, so the id is read from the name of the last
            // folder of the path.
            int temp = dirpath.indexOf(File.separator, mark);
            if (temp == -1) {
                break;
            }
            mark = temp + 1;
        }
        // Example: for a directory /data/send/357, mark ends just after the last separator, so the
        // name 357 is parsed; 0 is passed as the fallback for a name that is not a number.
        int productSendQueueId = NumberTool.safeToInteger(dirpath.substring(mark), 0);
        // Each lookup uses an id from the previous one: queue, then product config, then send
        // config, then send server.
        IProductSendQueue productSendQueue = (IProductSendQueue) crmService.getEntityByTypeAndId("PRODUCTSENDQUEUE", productSendQueueId);
        IProductSendConfig productSendConfig = (IProductSendConfig) crmService.getEntityByTypeAndId("PRODUCTSENDCONFIG", productSendQueue.getConfigId());
        ISendConfig sendConfig = (ISendConfig) crmService.getEntityByTypeAndId("SENDCONFIG", productSendConfig.getSendConfigId());
        sendServer = (ISendServer) crmService.getEntityByTypeAndId("SENDSERVER", sendConfig.getSendServerId());

        String _host = sendServer.getName();
        // Port 25 is used when the server has no port set.
        Integer port = (sendServer.getPort() != null) ? sendServer.getPort().intValue() : 25;
        String userName = sendServer.getUserName();
        String password = sendServer.getPassword();
        sendFrom = QueueSettingManager.getPdtSendFrom();
        //MailSender
        mailSender = new MailSender(_host, port, userName, password);
        mailSender.setTextEncode(ParamUtils.MAIL_DEFAULT_CHARSET);

        // The send home and the history home, each with the queue id appended; files move from the
        // first tree to the same relative place in the second.
        String publicpath = IOUtil.combinePath(new String[]{QueueSettingManager.getSendMailDataHome(), "" + productSendQueueId});
        String publicpath2 = IOUtil.combinePath(new String[]{QueueSettingManager.getHistoryMailDataHome(), "" + productSendQueueId});
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            Thread tc = Thread.currentThread();
            // Checked before each file; an interrupt returns at once, leaving the remaining files
            // in place and the queue status unchanged.
            if (tc.isInterrupted()) return;
            if (!files[i].isDirectory()) {
                String path = files[i].getAbsolutePath();
                // Only .json files are handled; a .json path containing neither each_ nor batch_
                // is not sent but is still moved below.
                if (path.endsWith(".json")) {
                    if (path.indexOf("each_") >= 0) {
                        sendEachMail(files[i]);
                    } else if (path.indexOf("batch_") >= 0) {
                        sendBatchMail(files[i]);
                    }

                    // Example: publicpath /send/357 and path /send/357/each_1.json leave
                    // /each_1.json, which is placed under the history path for queue 357. This
                    // relies on dir's absolute path starting with the send home plus the queue id.
                    int headmark = publicpath.length();
                    try {
                        File file2 = new File(IOUtil.combinePath(new String[]{publicpath2, path.substring(headmark)}));
                        FileUtils.moveFile(files[i], file2);
                    } catch (IOException e) {
                        // The file is moved whether or not sending worked; if the move fails it is
                        // deleted, so a later run over this directory cannot send it again.
                        LOGGER.info("文件" + path + "移动失败");
                        if (files[i] != null) {
                            files[i].delete();
                            LOGGER.info("删除文件" + path);
                        }
                    }

                }
            }
        }

        //查看ProductSendQueueDetail是否全部发送
        int legacyNum = sendQueueService.getSizeOfSendQueueDetailsByNotStatus(productSendQueueId, new int[]{100, 200});
        if (legacyNum == 0) {
            //重置ProductSendQueue状态

            int failureNum = sendQueueService.getSizeOfSendQueueDetailsByStatus(productSendQueueId, new int[]{200});
            int successNum = sendQueueService.getSizeOfSendQueueDetailsByStatus(productSendQueueId, new int[]{100});
            LOGGER.info("队列" + productSendQueueId + "成功发送" + successNum + "封，失败发送" + failureNum + "封");
            // Example: 8 sent and 2 failed gives 50; 10 sent and none failed gives 100; none sent
            // and 10 failed gives 200. With no details at all, failureNum is 0 and the status is
            // 100.
            int status = 0;
            if (failureNum == 0) {
                status = 100;
            } else if (successNum == 0) {
                status = 200;
            } else {
                status = 50;
            }
            sendQueueService.updateSendQueueStatus(new Integer[]{productSendQueueId}, status);

            //将剩余文件移至历史目录，删除目录
            List<String> filelist = sendQueueService.getFileList(publicpath);
            for (int i = 0; i < filelist.size(); i++) {
                String filename = filelist.get(i);
                int headmark = publicpath.length();
                File file1 = null;
                try {
                    file1 = new File(filename);
                    // Directories in the list are deleted, and File.delete removes only empty
                    // ones; every other entry is moved under the history path in the same way as
                    // sent files.
                    if (file1.isDirectory()) {
                        file1.delete();
                        continue;
                    }
                    File file2 = new File(IOUtil.combinePath(new String[]{publicpath2, filename.substring(headmark)}));
                    FileUtils.moveFile(file1, file2);
                } catch (IOException e) {
                    LOGGER.info("文件" + filename + "移动失败");
                    if (file1 != null) {
                        file1.delete();
                        LOGGER.info("删除文件" + filename);
                    }
                }
            }
        } else {
            LOGGER.info("队列" + productSendQueueId + "还有" + legacyNum + "封未发送");
        }
    }

    //发送文件至各个投资者的each
    private void sendEachMail(File file) {
        String showFilename = file.getName();
        ProductSendMailInfo mailinfo = this.fileToProductSendMailInfo(file);
        String contentType = mailinfo.getContentType();
        // Set on every call because the sender is shared: 2 for html content, 1 for anything else,
        // including the empty type left by a file that failed to parse.
        if ("html".equals(contentType)) {
            mailSender.setSendType(2);
        } else {
            mailSender.setSendType(1);
        }
        String title = mailinfo.getTitle();
        String content = mailinfo.getContent();
        List<String> sFiles = mailinfo.getFiles();
        List<File> cFiles = new ArrayList<File>();
        List<String> cFileNames = new ArrayList<String>();
        for (int i = 0; i < sFiles.size(); i++) {
            String sFile = sFiles.get(i);
            File cFile = new File(sFile);
            if (cFile != null) {
                cFiles.add(cFile);
                int mark = 0;
                while (true) {
                    int temp = sFile.indexOf(File.separator, mark);
                    if (temp == -1) {
                        break;
                    } else {
                        mark = temp + 1;
                    }
                }
                // The attachment's display name is the text after its last separator, so
                // /data/att/report.pdf gives report.pdf.
                String cFileName = sFile.substring(mark);
                cFileNames.add(cFileName);
            } else {
                LOGGER.info("文件" + sFile + "不存在");
            }
        }
        String receiver = mailinfo.getReceiver();
        int status = 0;
        try {
            // Any exception from sending counts as a failure for every detail id listed in the
            // file.
            mailSender.sendMail(sendFrom, receiver, title, content, cFiles, cFileNames);
            LOGGER.info("队列" + mailinfo.getQueueId() + " each发送成功（" + showFilename + "）");
            status = 100;
        } catch (Exception e) {
            LOGGER.info("队列" + mailinfo.getQueueId() + " each发送失败（" + showFilename + "）：" + e);
            status = 200;
        }
        //queueDetail
        List<Integer> detaillist = mailinfo.getQueueDetail();
        Integer[] detailids = new Integer[detaillist.size()];
        for (int i = 0; i < detaillist.size(); i++) {
            detailids[i] = detaillist.get(i);
        }
        // A file that lists no detail ids updates nothing.
        if (detaillist.size() > 0) {
            SendCenterServiceFactory.getSendQueueService().updateQueueDetailStatus(detailids, status);
        }
    }

    //按密送名单批量发送
    private void sendBatchMail(File file) {
        // Works like sendEachMail, except that the mail goes to the file's bcc list instead of a
        // single receiver.
        String showFilename = file.getName();
        ProductSendMailInfo mailinfo = this.fileToProductSendMailInfo(file);
        String contentType = mailinfo.getContentType();
        if ("html".equals(contentType)) {
            mailSender.setSendType(2);
        } else {
            mailSender.setSendType(1);
        }
        String title = mailinfo.getTitle();
        String content = mailinfo.getContent();
        List<String> sFiles = mailinfo.getFiles();
        List<File> cFiles = new ArrayList<File>();
        List<String> cFileNames = new ArrayList<String>();
        for (int i = 0; i < sFiles.size(); i++) {
            String sFile = sFiles.get(i);
            File cFile = new File(sFile);
            if (cFile != null) {
                cFiles.add(cFile);
                int mark = 0;
                while (true) {
                    int temp = sFile.indexOf(File.separator, mark);
                    if (temp == -1) {
                        break;
                    } else {
                        mark = temp + 1;
                    }
                }
                String cFileName = sFile.substring(mark);
                cFileNames.add(cFileName);
            } else {
                LOGGER.info("文件" + sFile + "不存在");
            }
        }
        List<String> bcc = mailinfo.getBcc();
        int status = 0;
        try {
            // The whole bcc list goes out in one send, so a single status covers all the detail
            // ids in the file.
            mailSender.sendMail(sendFrom, bcc, title, content, cFiles, cFileNames);
            LOGGER.info("队列" + mailinfo.getQueueId() + " batch发送成功（" + showFilename + "）");
            status = 100;
        } catch (Exception e) {
            LOGGER.info("队列" + mailinfo.getQueueId() + " batch发送失败（" + showFilename + "）：" + e);
            status = 200;
        }
        //queueDetail
        List<Integer> detaillist = mailinfo.getQueueDetail();
        Integer[] detailids = new Integer[detaillist.size()];
        for (int i = 0; i < detaillist.size(); i++) {
            detailids[i] = detaillist.get(i);
        }
        if (detaillist.size() > 0) {
            SendCenterServiceFactory.getSendQueueService().updateQueueDetailStatus(detailids, status);
        }
    }

    //文件信息转换成productSendMailInfo
    private ProductSendMailInfo fileToProductSendMailInfo(File file) {
        ProductSendMailInfo mailinfo = new ProductSendMailInfo();
        try {
            // The file is read as UTF-8 and its lines are joined without line breaks; JSON allows
            // no raw line break inside a string, so the parsed values are unchanged.
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            br.close();
            JSONObject json = new JSONObject(sb.toString());
            //content
            String content = StringUtil.safeToString(json.getString("content"), "");
            mailinfo.setContent(content);
            //files
            JSONArray files = (json.getJSONArray("files") == null) ? new JSONArray() : json.getJSONArray("files");
            List<String> filenames = new ArrayList<String>();
            int size = files.length();
            for (int i = 0; i < size; i++) {
                String filename = StringUtil.safeToString(files.getString(i), "");
                filenames.add(filename);
            }
            mailinfo.setFiles(filenames);
            //title
            String title = StringUtil.safeToString(json.getString("title"), "");
            mailinfo.setTitle(title);
            //receiver
            String receiver = StringUtil.safeToString(json.getString("receiver"), "");
            mailinfo.setReceiver(receiver);
            //queueid
            int queueid = NumberTool.safeToInteger(json.getInt("queueId"), 0);
            mailinfo.setQueueId(queueid);
            //queuedetail
            JSONArray queueDetailJs = (json.getJSONArray("queueDetail") == null) ? new JSONArray() : json.getJSONArray("queueDetail");
            int size1 = queueDetailJs.length();
            for (int i = 0; i < size1; i++) {
                Integer detailid = NumberTool.safeToInteger(queueDetailJs.getInt(i), 0);
                mailinfo.addQueueDetail(detailid);
            }
            //bcc
            JSONArray bccJs = (json.getJSONArray("bcc") == null) ? new JSONArray() : json.getJSONArray("bcc");
            int size2 = bccJs.length();
            for (int i = 0; i < size2; i++) {
                String bcc = StringUtil.safeToString(bccJs.getString(i), "");
                mailinfo.addBcc(bcc);
            }
            //contenttype
            String contentType = StringUtil.safeToString(json.getString("contentType"), "");
            mailinfo.setContentType(contentType);

        } catch (Exception e) {
            LOGGER.info("文件" + file.getAbsolutePath() + "转邮件失败：" + e);
        }
        // Returned even after an error, holding only the fields set before the failure.
        return mailinfo;
    }

    private void updateSendQueueDetail(ProductSendQueueDetail detail) {
        SendCenterServiceFactory.getSendQueueService().saveProductSendQueueDetail(detail);
    }

}
