package com.obdenix.sirm.crm.sendcenter.support.sendqueue;

import com.obdenix.sirm.busin.crm.entity.IProductSendConfig;
import com.obdenix.sirm.busin.crm.entity.ISendConfig;
import com.obdenix.sirm.busin.crm.entity.ISendServer;
import com.obdenix.sirm.busin.crm.service.MailSender;
import com.obdenix.sirm.common.utils.IOUtil;
import com.obdenix.sirm.common.utils.NumberTool;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendMailInfo;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueue;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueueDetail;
import com.obdenix.sirm.crm.sendcenter.service.ICrmService;
import com.obdenix.sirm.crm.sendcenter.service.ISendQueueService;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.support.QueueSettingManager;
import com.obdenix.sirm.crm.sendcenter.util.PdfSecurer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @desp 每个客户需要按照邮箱一对一发送的处理任务
 * @see Runnable
 */
public class OneByOneMailProcess2 implements Runnable {
    private static Logger LOGGER = Logger.getLogger(OneByOneMailProcess2.class);

    /**
     * Shared action that supplies queue details one at a time, the exported attachment paths and
     * contact addresses.
     */
    private SendQueueAction context = null;

    /**
     * Worker number used in log lines and in the log file name, so each worker writes its own
     * file.
     */
    private int threadnum = 0;

    private ISendServer sendServer = null;

    /**
     * Created in process; sendEachMail uses it too, so it is null until process has run.
     */
    private MailSender mailSender = null;

    /**
     * Sender address set in process and passed to every sendMail call.
     */
    private String sendFrom = "";

    public OneByOneMailProcess2(SendQueueAction context,int num) {
        this.context = context;
        this.threadnum = num;
    }

    @Override
    public void run() {
        try {
            process(this.context);
        } catch (InterruptedException e) {
            LOGGER.debug("线程结束："+e);
        }
        // Reached after process returns or throws InterruptedException; a runtime exception from
        // process skips it.
        context.releaseOneByoneLock();
    }

    /**
     * 邮件发送处理进程
     *
     * @param context
     */
    public void process(SendQueueAction context) throws InterruptedException {
        int marknum = 0;
        ISendQueueService _sendseiver = SendCenterServiceFactory.getSendQueueService();
        ICrmService crmService = SendCenterServiceFactory.getCrmService();
        ProductSendQueue productSendQueue  = context.getQueue();
        // Each lookup uses an id from the previous record: queue config id to product send config,
        // then send config, then send server; a missing record ends process here, before any file
        // or mail work.
        IProductSendConfig productSendConfig = (IProductSendConfig) crmService.getEntityByTypeAndId("PRODUCTSENDCONFIG", productSendQueue.getConfigId());
        ISendConfig sendConfig = (ISendConfig) crmService.getEntityByTypeAndId("SENDCONFIG", productSendConfig.getSendConfigId());
        this.sendServer = (ISendServer) crmService.getEntityByTypeAndId("SENDSERVER", sendConfig.getSendServerId());

        String smtpServer = sendServer.getName();
        // Port falls back to 25 when the server record has none.
        Integer smtpPort = (sendServer.getPort() != null) ? sendServer.getPort() : 25;
        String smtpUser = sendServer.getUserName();
        String smtpPassword = sendServer.getPassword();
        this.sendFrom  = "user01@mail.example";
        this.mailSender = new MailSender();
        mailSender.setSmtpServer("192.168.1.160");
        mailSender.setSmtpUser("user01@mail.example");
        mailSender.setSmtpPassword("<smtp-password>");

        ProductSendQueue queue = context.getQueue();
        // Ready-mail folder for this queue, e.g. <home>/42 for queue 42; copies go under
        // <home>/42/attachment/each_<detailId>.
        String publicpath = IOUtil.combinePath(QueueSettingManager.getReadyMailDataHome(), "" + queue.getId());
        try {
            // Log file name joins queue id and worker number, e.g. queue 42 on worker 3 writes
            // 42_3.txt.
            String path ="D:\\data1\\" + queue.getId() +"_"+ threadnum+".txt";
            //判断目标文件所在的目录是否存在
            File _file = new File(path);
            if (!_file.getParentFile().exists()) {
                //如果目标文件所在的目录不存在，则创建父目录
                _file.getParentFile().mkdirs();
            }
            //判断目标文件是否存在
            if (!_file.exists()) {
                //如果目标文件不存在，则创建文件
                _file.createNewFile();
            }
            // Opening without append truncates the file, so a rerun of the same queue and worker
            // replaces the old log.
            FileOutputStream fos = new FileOutputStream(path);
            OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF-8");
            ProductSendQueueDetail detail = null;
            while ((detail = context.nextQueueDetail()) != null) {
                Thread tc = Thread.currentThread();
                // Interruption is checked before each detail and after each send, so a worker
                // stops between mails rather than inside one.
                if (tc.isInterrupted()) {
                    throw new InterruptedException();
                }

                marknum ++;
                LOGGER.info("线程号："+threadnum+" 执行数："+marknum);
                osw.write(new Date().toString()+"线程号："+threadnum+" 执行数："+marknum+"\r\n");
                osw.flush();


                // The attachment list is the same for every detail; only the copies and the
                // watermark text differ per contact.
                List<String> filenames = context.getAttachmentPathDetails();
                List<String> filenames3 = new ArrayList<String>();
                String companyName = QueueSettingManager.getCompanyName();
                String password = QueueSettingManager.getPdfPassword();

                // A detail id that cannot be converted becomes -1, giving the folder each_-1.
                int detailId = NumberTool.safeToInteger(detail.getId(), -1);
                String address = context.getSendContactAddressById(detail.getContactId());
                List<Map<String, Object>> cInfo = crmService.getInfoByContactId(detail.getContactId());
                String copyRight = "";
                if (cInfo.size() > 0) {
                    copyRight = companyName + "版权所有,发送给" + cInfo.get(0).get("custname").toString() + "(" + cInfo.get(0).get("name") + ":" + address + ")";
                }
                for (int i = 0; i < filenames.size(); i++) {
                    String filename = filenames.get(i);

                    // Only names ending in lowercase .pdf are watermarked; the test is
                    // case-sensitive.
                    boolean encrypt = filename.endsWith(".pdf");
                    int mark = 0;
                    while (true) {
                        // Scans for the last backslash to cut the bare file name, e.g. D:\a\b.pdf:
                        // backslashes at 2 and 4 move mark to 3 then 5, none is found after that,
                        // and substring(5) gives b.pdf.
                        int temp = filename.indexOf("\\", mark);
                        if (temp < 0) {
                            String filename2 = IOUtil.combinePath(publicpath, "attachment", "each_" + detailId, filename.substring(mark));
                            if (encrypt) {
                                //如果是PDF文件, 进行加密处理
                                File file = new File(filename);
                                try {
                                    PdfSecurer _pdfSecurer = new PdfSecurer();
                                    File backFile = _pdfSecurer.securePDF(
                                            file, queue.getTitle(), "", companyName,
                                            copyRight, password, Integer.valueOf(200),
                                            Integer.valueOf(400), Integer.valueOf(45), Integer.valueOf(60));
                                    _sendseiver.copyFile(backFile.getPath(), filename2);
                                } catch (Exception e) {
                                    this.LOGGER.info("队列" + queue.getId() + "附件" + filename + "打水印失败");
                                    //如果某个PDF文件无法加密,也允许继续执行邮件发送
                                    _sendseiver.copyFile(filename, filename2);
                                }
                            } else {
                                //不是PDF文件可以直接转移文件
                                _sendseiver.copyFile(filename, filename2);
                            }
                            // The copied path is recorded whichever branch ran, so the mail
                            // attaches the per-detail copies rather than the exported files.
                            filenames3.add(filename2);
                            break;
                        }
                        mark = temp + 1;
                    }
                }
                //每封邮件的内容都相同
                mailSender.sendMail(this.sendFrom, address, queue.getTitle(), queue.getContent(), filenames3, filenames3);
                Thread tc2 = Thread.currentThread();
                if (tc2.isInterrupted()) {
                    throw new InterruptedException();
                }
            }
            osw.close();
            fos.close();

        } catch (Exception e) {
            // Every exception in the loop, including the InterruptedException thrown there, ends
            // up here, so process then returns normally to run.
            e.printStackTrace();
        }

    }


    /**
     * 邮件每个客户邮箱一封邮件发送
     *
     * @param mailInfo
     */
    private void sendEachMail(ProductSendMailInfo mailInfo) {
        // Needs mailSender and sendFrom from process; sends one mail with the info's files, then
        // records status 100 on success or 200 on failure for every detail id it carries.
        String contentType = mailInfo.getContentType();
        String title = mailInfo.getTitle();
        String content = mailInfo.getContent();
        List<String> sFiles = mailInfo.getFiles();
        List<File> cFiles = new ArrayList<File>();
        List<String> cFileNames = new ArrayList<String>();
        File cFile;
        // Each path is attached as a File and named by the text after its last backslash, the same
        // scan as in process.
        for (int i = 0; i < sFiles.size(); i++) {
            String sFile = (String) sFiles.get(i);
            cFile = new File(sFile);
            if (cFile != null) {
                cFiles.add(cFile);
                int mark = 0;
                while (true) {
                    int temp = sFile.indexOf("\\", mark);
                    if (temp == -1) {
                        String cFileName = sFile.substring(mark);
                        cFileNames.add(cFileName);
                        break;
                    }
                    mark = temp + 1;
                }

            } else {
                LOGGER.info("文件" + sFile + "不存在");
            }
        }
        List<Integer> detaillist = mailInfo.getQueueDetail();
        // The ids are copied into an array because updateQueueDetailStatus takes an Integer array.
        Integer[] detailids = new Integer[detaillist.size()];
        for (int i = 0; i < detaillist.size(); i++) {
            detailids[i] = detaillist.get(i);
        }
        String receiver = mailInfo.getReceiver();
        int status = 0;
        try {
            mailSender.sendMail(this.sendFrom, receiver, title, content, cFiles, cFileNames);
            LOGGER.info("队列" + mailInfo.getQueueId() + " each发送成功（" + Arrays.toString(detailids) + "）");
            status = 100;
        } catch (Exception e) {
            LOGGER.info("队列" + mailInfo.getQueueId() + " each发送失败（" + Arrays.toString(detailids) + "）：" + e);
            status = 200;
        }
        // No status update when the info carries no detail ids.
        if (detaillist.size() > 0)
            SendCenterServiceFactory.getSendQueueService().updateQueueDetailStatus(detailids, status);
    }
}
