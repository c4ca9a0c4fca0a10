/*
 * Worker that takes queue details one at a time from a shared SendQueueAction and prepares a mail
 * for each recipient. PDF attachments are watermarked with the recipient's name and address. For
 * each detail it launches an external batch script with the recipient address and logs progress to
 * a per-queue, per-thread text file. process sets the mailSender and sendFrom fields, which
 * sendEachMail uses to send a prepared mail and record its status, so process must run first.
 */
package com.obdenix.sirm.crm.sendcenter.support.sendqueue;

import com.obdenix.sirm.busin.crm.entity.IProductSendConfig;
import com.obdenix.sirm.busin.crm.entity.ISendConfig;
import com.obdenix.sirm.busin.crm.entity.ISendServer;
import com.obdenix.sirm.common.utils.IOUtil;
import com.obdenix.sirm.common.utils.NumberTool;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendMailInfo;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueue;
import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueueDetail;
import com.obdenix.sirm.crm.sendcenter.service.ICrmService;
import com.obdenix.sirm.crm.sendcenter.service.ISendQueueService;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.support.QueueSettingManager;
import com.obdenix.sirm.crm.sendcenter.util.MailSender;
import com.obdenix.sirm.crm.sendcenter.util.ParamUtils;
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
 * 逐条发送，为每个收件人单独生成带水印附件的邮件
 */
public class OneByOneMailProcess implements Runnable {
	private static Logger LOGGER = Logger.getLogger(OneByOneMailProcess.class);
	private SendQueueAction context = null;
	/**
	 * Number given by the creator; it keeps each worker's log file and log lines apart.
	 */
	private int threadnum = 0;

	private ISendServer sendServer = null;

	private MailSender mailSender = null;

	private String sendFrom = "";

	public OneByOneMailProcess(SendQueueAction context, int num) {
		this.context = context;
		this.threadnum = num;
	}

	@Override
	public void run() {
		try {
			process(context);
		} catch (InterruptedException e) {
			LOGGER.debug("线程结束：" + e);
		}
		// 释放同步锁
		context.releaseOneByoneLock();
	}

	public void process(SendQueueAction context) throws InterruptedException {
		int marknum = 0;
		ISendQueueService _sendseiver = SendCenterServiceFactory.getSendQueueService();
		ICrmService crmService = SendCenterServiceFactory.getCrmService();

		// 初始化发货邮件发信邮件服务器
		ProductSendQueue productSendQueue = context.getQueue();
		IProductSendConfig productSendConfig = (IProductSendConfig) crmService.getEntityByTypeAndId("PRODUCTSENDCONFIG", productSendQueue.getConfigId());
		ISendConfig sendConfig = (ISendConfig) crmService.getEntityByTypeAndId("SENDCONFIG", productSendConfig.getSendConfigId());

		sendServer = (ISendServer) crmService.getEntityByTypeAndId("SENDSERVER", sendConfig.getSendServerId());

		String host = sendServer.getName();
		// The port falls back to 25 when the server entity has none.
		Integer port = sendServer.getPort() != null ? sendServer.getPort().intValue() : 25;
		String username = sendServer.getUserName();
		String password = sendServer.getPassword();
		sendFrom = "sender@mail.example";
		mailSender = new MailSender("192.168.1.160", 25, "sender@mail.example", "<SMTP_PASSWORD>");
		mailSender.setTextEncode(ParamUtils.MAIL_DEFAULT_CHARSET);

		ProductSendQueue queue = context.getQueue();
		String publicpath = IOUtil.combinePath(QueueSettingManager.getReadyMailDataHome(), queue.getId() + "");
		try {
			// The queue id and thread number in the path give each concurrent worker its own log
			// file.
			String path = "D:\\data1\\" + queue.getId() + "_" + threadnum + ".txt";
			File _file = new File(path);
			if (!_file.getParentFile().exists()) {
				_file.getParentFile().mkdirs();
			}

			if (!_file.exists()) {
				_file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(path);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			ProductSendQueueDetail detail = null;
			// Runs until the context has no detail left. The interrupt checks throw
			// InterruptedException, which the outer catch(Exception) prints before process returns
			// normally.
			while ((detail = context.nextQueueDetail()) != null) {
				Thread tc = Thread.currentThread();
				if (tc.isInterrupted()) throw new InterruptedException();
				marknum++;
				LOGGER.info("线程号：" + threadnum + " 执行数：" + marknum);
				osw.write(new Date().toString() + "线程号：" + threadnum + " 执行数：" + marknum + "\r\n");
				osw.flush();
				// 放置附件（有密码pdf）
				List<String> filenames = context.getAttachmentPathDetails();
				List<String> filenames3 = new ArrayList<String>();
				String companyName = QueueSettingManager.getCompanyName();
				String password3 = QueueSettingManager.getPdfPassword();
				int detailId = NumberTool.safeToInteger(detail.getId(), -1);
				String address = context.getSendContactAddressById(detail.getContactId());
				List<Map<String, Object>> cInfo = crmService.getInfoByContactId(detail.getContactId());
				String copyRight = "";
				if (cInfo.size() > 0) {
					// For example, company "X", custname "C", name "N" and address "a@b" give
					// "X版权所有,发送给C(N:a@b)".
					copyRight = companyName + "版权所有,发送给" + cInfo.get(0).get("custname").toString() + "(" + cInfo.get(0).get("name") + ":" + address + ")";
				}
				for (int i = 0; i < filenames.size(); i++) {
					String filename = filenames.get(i);
					boolean encrypt = filename.endsWith(".pdf");

					int mark = 0;
					while (true) {
						// Splits on a backslash to get the base name after the last one.
						int temp = filename.indexOf("\\", mark);
						if (temp < 0) {
							// A folder per detail id (each_<id>) keeps each recipient's
							// watermarked copies apart.
							String filename2 = IOUtil.combinePath(publicpath, "attachment", "each_" + detailId, filename.substring(mark));
							// Unlike batch sending, every PDF is secured here whatever the PDF
							// switch says.
							if (encrypt) {
								File file = new File(filename);
								try {
									PdfSecurer _pdfSecurer = new PdfSecurer();
									File backFile = _pdfSecurer.securePDF(file, queue.getTitle(), "", companyName, copyRight, password3, Integer.valueOf(200),
											Integer.valueOf(400), Integer.valueOf(45), Integer.valueOf(60));
									_sendseiver.copyFile(backFile.getPath(), filename2);
								} catch (Exception e) {
									LOGGER.info("队列" + queue.getId() + "附件" + filename + "打水印失败");
									_sendseiver.copyFile(filename, filename2);
								}
							} else {
								_sendseiver.copyFile(filename, filename2);
							}
							filenames3.add(filename2);
							break;
						} else {
							mark = temp + 1;
						}
					}
				}

				// 组装邮件信息
				ProductSendMailInfo mailInfo = new ProductSendMailInfo();
				mailInfo.setContent(queue.getContent());
				mailInfo.setContentType("html");
				mailInfo.setReceiver(address);
				mailInfo.addQueueDetail(detail.getId());
				mailInfo.setQueueId(queue.getId());
				mailInfo.setFiles(filenames3);
				mailInfo.setTitle(queue.getTitle());

				osw.write(new Date().toString() + " 中间时间 " + address + "\r\n");
				osw.flush();
				Runtime rt = Runtime.getRuntime();
				try {
					String file = "D:\\data2\\sendmail.bat";
					// The script receives the address as its only argument. exec returns without
					// waiting for the script, and a failure to launch is only logged.
					rt.exec(new String[] { file, address });
					LOGGER.info("bat 调用成功");
				} catch (Exception e) {
					LOGGER.info("bat 调用失败");
				}

				Thread tc2 = Thread.currentThread();
				if (tc2.isInterrupted()) throw new InterruptedException();
			}
			osw.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 逐条邮箱发送邮件
	 */
	@SuppressWarnings("unused")
	private void sendEachMail(ProductSendMailInfo mailInfo) {
		String contentType = mailInfo.getContentType();
		// Send type 2 is used for html content and 1 for anything else.
		if ("html".equals(contentType)) {
			mailSender.setSendType(2);
		} else {
			mailSender.setSendType(1);
		}

		String title = mailInfo.getTitle();
		String content = mailInfo.getContent();
		List<String> sFiles = mailInfo.getFiles();
		List<File> cFiles = new ArrayList<File>();
		List<String> cFileNames = new ArrayList<>();
		for (int i = 0; i < sFiles.size(); i++) {
			String sFile = sFiles.get(i);
			File cFile = new File(sFile);
			if (cFile != null) {
				cFiles.add(cFile);
				int mark = 0;
				// cFiles and cFileNames stay index-aligned. Each display name is the text after
				// the last backslash in the stored path.
				while (true) {
					int temp = sFile.indexOf("\\", mark);
					if (temp == -1) {
						String cFileName = sFile.substring(mark);
						cFileNames.add(cFileName);
						break;
					} else {
						mark = temp + 1;
					}
				}
			} else {
				LOGGER.info("文件" + sFile + "不存在");
			}
		}
		List<Integer> detaillist = mailInfo.getQueueDetail();
		Integer[] detailids = new Integer[detaillist.size()];
		for (int i = 0; i < detaillist.size(); i++) {
			detailids[i] = detaillist.get(i);
		}

		String receiver = mailInfo.getReceiver();
		int status = 0;
		try {
			// Status becomes 100 when sendMail returns and 200 when it throws. The update is
			// skipped when the mail holds no detail ids.
			mailSender.sendMail(sendFrom, receiver, title, content, cFiles, cFileNames);
			LOGGER.info("队列" + mailInfo.getQueueId() + " each发送成功（" + Arrays.toString(detailids) + "）");
			status = 100;
		} catch (Exception e) {
			LOGGER.info("队列" + mailInfo.getQueueId() + " each发送失败（" + Arrays.toString(detailids) + "）：" + e);
			status = 200;
		}
		if (detaillist.size() > 0) {
			SendCenterServiceFactory.getSendQueueService().updateQueueDetailStatus(detailids, status);
		}
	}
}
