/*
 * Drives one send queue from start to finish. It marks the queue with status 21 and exports the
 * product's sendable attachments to a folder for the queue. It then runs a batch or one-by-one
 * process, chosen from the product send config, and sets status 24 if the status is still 21,
 * saving the queue after each change. Workers call back into it: nextQueueDetail and
 * nextQueueDetails load pending details once and hand them out from a shared iterator,
 * getAttachmentPathDetails returns the exported paths, and getSendContactAddressById resolves
 * addresses. processQueue also checks for interruption and deletes the exported files at the end.
 */
package com.obdenix.sirm.crm.sendcenter.support.sendqueue;

import com.obdenix.sirm.common.CommonServiceFactory;
import com.obdenix.sirm.common.attachment.entity.IAttachment;
import com.obdenix.sirm.common.attachment.service.IAttachmentService;
import com.obdenix.sirm.common.utils.IOUtil;
import com.obdenix.sirm.common.utils.NumberTool;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendConfig;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueue;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueueDetail;
import com.obdenix.sirm.crm.sendcenter.dto.ReportAttachment;
import com.obdenix.sirm.crm.sendcenter.dto.ReportProduct;
import com.obdenix.sirm.crm.sendcenter.dto.SendContact;
import com.obdenix.sirm.crm.sendcenter.service.ISendQueueService;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.support.QueueSettingManager;
import com.obdenix.sirm.crm.sendcenter.util.SendCenterUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @desp 每个队列的邮件发送处理
 */
public class SendQueueAction {

  /**
   * Static, so lazy detail loading is serialized across all SendQueueAction instances.
   */
  private static Object lock = new Object();
  
  private static Logger LOGGER = Logger.getLogger(SendQueueAction.class);
 
  // 队列上下文
  private SendQueueContext context = null;
  
  /**
   * Current queue, set by processQueue or resumeProcessQueue; workers read it through getQueue.
   */
  private ProductSendQueue queue = null;
  // 遍历出的待发送队列详情明细
  private Iterator<ProductSendQueueDetail> sendQueueDetails = null;
  // 根据客户分组后的待发送队列详情明细
  private Iterator<List<ProductSendQueueDetail>> batchSendQueueDetails = null;
  
  /**
   * Filled by exportAttachment; stays null if the export fails on the first run.
   */
  private List<String> attachmentPathDetails = null;
  
  private int sendThreadAmount = 0;

  private Object oneByoneLock = new Object();


  public SendQueueAction(SendQueueContext context) {
    this.context = context;
  }

  /**
   * Same steps as processQueue, but without the interruption check and without deleting the
   * exported attachments afterwards.
   */
  public void resumeProcessQueue(ProductSendQueue queue){
    this.queue = queue;
    this.queue.setStatus(21);
    updateSendQueue(this.queue);

    exportAttachment();// 附件导出

    sendQueue();


    // 24 is set only while the status is still 21, so a different status put on this queue object
    // during sending is kept.
    if (this.queue.getStatus() == 21)
      this.queue.setStatus(24);
    updateSendQueue(queue);

  }
  /**
   * 队列邮件发送 处理过程
   * @param queue
   */
  public void processQueue(ProductSendQueue queue) throws InterruptedException {
    this.queue = queue;
    this.queue.setStatus(21);
    updateSendQueue(this.queue);

    exportAttachment();// 附件导出

    sendQueue();
    // If interrupted, the saved status stays 21 and the exported attachments stay on disk.
    Thread tc = Thread.currentThread();
    if (tc.isInterrupted()) {
      throw new InterruptedException();
    }
    if (this.queue.getStatus() == 21)
      this.queue.setStatus(24);
    updateSendQueue(this.queue);
    // Deletes each file getFileList reports under the queue's export folder; files already gone
    // are skipped.
    String publicpath = IOUtil.combinePath(QueueSettingManager.getProductAttachmentDataHome(), "" + queue.getId());
    ISendQueueService sendseiver = SendCenterServiceFactory.getSendQueueService();
    List<String> filelist = sendseiver.getFileList(publicpath);
    for (int i = 0; i < filelist.size(); i++) {
      String filename2 = filelist.get(i);
      File file1 = new File(filename2);
      if (file1.exists())
        file1.delete();
    }
  }

  /**
   * 附件导出
   */
  private void exportAttachment() {
    String basepath = QueueSettingManager.getProductAttachmentDataHome();
    try {
      //每个队列的附件存放在同一路径
      String attachmentpath = basepath + File.separator + queue.getId() + File.separator;
      ReportProduct report = SendCenterUtil.getReportProductById(queue.getProductId());
      List<String> pathlist = new ArrayList<String>();
      List<ReportAttachment> attachments = report.getAttachments();
      IAttachmentService attservice = CommonServiceFactory.getAttachmentService();
      LOGGER.info("报告"+queue.getId()+"附件数："+attachments.size());

        for (int i = 0; i < attachments.size(); i++) {
            ReportAttachment attachment = attachments.get(i);
            if (attachment == null)
                continue;
            // Attachments with send flag 0 are skipped, and so are those with convert flag 1.
            if (NumberTool.safeToInteger(Integer.valueOf(attachment.getSendflag()), Integer.valueOf(0)).intValue() == 0)
                continue;
            int _attachmentid =0;
            if (NumberTool.safeToInteger(Integer.valueOf(attachment.getConvertflag()), Integer.valueOf(0)).intValue() == 1)
                continue;

            // An id of 0, or one that cannot be converted, skips the attachment.
            _attachmentid = NumberTool.safeToInteger(attachment.getId(), 0);

            if (_attachmentid != 0) {
                IAttachment iattachment = attservice.getAttachmentById(_attachmentid);
                if (iattachment != null) {
                    String path = attachmentpath + iattachment.getName() + "." + iattachment.getFileType();
                    // Rejects names that resolve outside the queue folder, such as one containing
                    // ../.
                    if (!isWithinFolder(attachmentpath, path)) {
                        LOGGER.info(queue.getId() + "附件" + _attachmentid + "路径无效");
                        continue;
                    }
                    File file = new File(path);
                    //判断目标文件所在的目录是否存在
                    if (!file.getParentFile().exists()) {
                        //如果目标文件所在的目录不存在，则创建父目录
                        file.getParentFile().mkdirs();
                    }
                    //判断目标文件是否存在
                    if (!file.exists()) {
                        //如果目标文件不存在，则创建文件
                        file.createNewFile();
                    }
                    InputStream fis = iattachment.getContent().getInputStream();
                    FileOutputStream fos = new FileOutputStream(path);
                    //读取原文件输入流
                    //每次只读取一个字节
                    int b = fis.read();
                    while (b != -1) {
                        //将读取的字节写入到输出流
                        fos.write(b);
                        b = fis.read();
                    }
                    fis.close();
                    fos.close();
                    pathlist.add(path);
                }
            }
        }
      // Assigned only after the whole loop; any exception skips this and is only logged, so
      // sending goes on with the earlier value.
      attachmentPathDetails = pathlist;
    } catch (Exception e) {
      LOGGER.info(queue.getId()+"附件导出失败");
    }
  }
  /**
   * Compares canonical paths and is true only for a path strictly inside basePath: base /d/42 with
   * /d/42/r.pdf has next '/', true; /d/421/r.pdf starts with /d/42 but next is '1', false; /d/42
   * itself fails the length test.
   */
  private static boolean isWithinFolder(String basePath, String path) throws java.io.IOException {
    String base = new File(basePath).getCanonicalPath();
    String target = new File(path).getCanonicalPath();
    if (!target.startsWith(base) || target.length() == base.length())
      return false;
    char last = base.charAt(base.length() - 1);
    char next = target.charAt(base.length());
    return last == '\\' || last == '/' || next == '\\' || next == '/';
  }

  /**
   * 分单个每个邮箱分别邮件发送 或批量发送
   */
  private void sendQueue() {
    boolean batch = enableBatch();
    if (batch) {

      new BatchSendProcess().process(this);

    } else {
      // run is called directly, so one-by-one sending happens on the calling thread and finishes
      // before sendQueue returns.
      new OneByOneSendProcess(this).run();
    }
  }

  public void releaseOneByoneLock() {
  }

  private boolean enableBatch() {
    boolean batchFlag = false;
    // Batch mode only when batchsend is exactly 1; any other value sends one by one.
    ProductSendConfig sendConfig = context.getProductSendConfigById(this.queue.getConfigId());
    if (sendConfig.getBatchsend() == 1)
      batchFlag = true;
    return batchFlag;
  }

  public ProductSendConfig getProductSendConfigById(int id) {
    return context.getProductSendConfigById(id);
  }

  public String getSendContactAddressById(int contactId) {
    SendContact contact = this.context.getSendContactById(contactId, this.queue.getId());
    // Null when the contact is not found for this queue; otherwise the contact's getEmail_1 value.
    return contact == null ? null : contact.getEmail_1();
  }

  /**
   * 下一批待发送队列详情明细（按客户分组，一个客户一个list）
   * @return
   */
  public List<ProductSendQueueDetail> nextQueueDetails() {
    // Checked again under the lock so a caller that waited on it does not reload the details.
    if (this.batchSendQueueDetails == null)
      synchronized (lock) {
        if (this.batchSendQueueDetails == null) {
          List<ProductSendQueueDetail> details = findSendQueueDetails();
          // Grouped by customerId, so each call returns all pending details of one customer.
          Map map = SendCenterUtil.groupBy("customerId", details);
          this.batchSendQueueDetails = map.values().iterator();
        }
      }
    return this.batchSendQueueDetails.hasNext() ? this.batchSendQueueDetails.next() : null;
  }

  /**
   * 下一个待发送队列详情明细（一个邮箱多个邮箱为多个detail）
   * @return
   */
  public ProductSendQueueDetail nextQueueDetail() {
    if (this.sendQueueDetails == null)
      synchronized (lock) {
        if (this.sendQueueDetails == null) {
          this.sendQueueDetails = findSendQueueDetails().iterator();
        }
      }
    // Returns null once every detail has been handed out.
    return this.sendQueueDetails.hasNext() ? this.sendQueueDetails.next() : null;
  }

  public ProductSendQueue getQueue() {
    return this.queue;
  }

  public List<String> getAttachmentPathDetails(){
      return this.attachmentPathDetails;
  }

  /**
   * 查询待发送队列详情明细
   * @return
   */
  private List<ProductSendQueueDetail> findSendQueueDetails() {
    return SendCenterServiceFactory.getSendQueueService().findQueueDetailsByQueueId(this.queue.getId(), 5);
  }

  /**
   * 更新队列状态
   * @param queue
   */
  private void updateSendQueue(ProductSendQueue queue) {
    SendCenterServiceFactory.getSendQueueService().saveProductSendQueue(queue);
  }
}
