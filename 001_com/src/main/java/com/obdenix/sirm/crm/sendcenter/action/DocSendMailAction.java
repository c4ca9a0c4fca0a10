package com.obdenix.sirm.crm.sendcenter.action;

import com.obdenix.sirm.busin.crm.entity.ISendQueueDetail;
import com.obdenix.sirm.busin.crm.entity.ISendServer;
import com.obdenix.sirm.crm.sendcenter.service.ICrmService;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.util.MailSender;
import com.obdenix.sirm.crm.sendcenter.util.ParamUtils;
import com.obdenix.sirm.crm.sendcenter.util.PdfSecurer;
import com.obdenix.spirit.logger.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.SendFailedException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.mail.MailSendException;

public class DocSendMailAction extends Thread implements CommonAction{
	
	private static final Log logger = LoggerFactory.getLogger(DocSendMailAction.class);
	
	/**
	 * batch groups recipients into shared messages; it is only consulted when encode is false.
	 */
	private boolean batch;
	private int batchSize;
	/**
	 * encode selects per-recipient sending with PDF securing, and it takes precedence over batch.
	 */
	private boolean encode;
	private ISendServer server;
	private List<ISendQueueDetail> details;
	private String title;
	private String content;
	/**
	 * files and fileNames are parallel lists matched by index, so fileNames must have at least as
	 * many entries as files.
	 */
	private List<File> files;
	private List<String> fileNames;
	/**
	 * queueAction is notified through updateThreadNum when this thread finishes or is stopped.
	 */
	private QueueSendAction queueAction;
	/**
	 * An empty sender is replaced in run by the configured sender name for the document-send
	 * product.
	 */
	private String sendFrom = "";
	
	public DocSendMailAction(boolean batch, int batchSize, boolean encode, String title, String content,
			ISendServer server, List<ISendQueueDetail> details, List<File> files, List<String> names, QueueSendAction queueAction){
		this.batch = batch;
		this.batchSize = batchSize;
		this.encode = encode;
		this.server = server;
		this.details = details;
		this.title = title;
		this.content = content;
		this.files = files;
		this.fileNames = names;
		this.queueAction = queueAction;
	}

	/**
	 * The type argument is ignored. The thread is reported to queueAction and then interrupted,
	 * but only if it is alive or marked daemon.
	 */
	@Override
	public void stopThread(int type) {
		if(this.isAlive() || this.isDaemon()){
			logger.info("发送线程停止");
			queueAction.updateThreadNum();
			this.interrupt();
		}
	}

	/**
	 * Nothing to do here; sending begins through Thread.start, which runs run.
	 */
	@Override
	public void startThread() {
		
	}
	
	@Override
	public void run() {
		try {
			ICrmService crmService = SendCenterServiceFactory.getCrmService();
			PdfSecurer pdfSecurer = new PdfSecurer();
			//读取发送账号信息
			String host = server.getName();
			// Falls back to the standard SMTP port 25 when the server has no port set.
			Integer port = server.getPort()!=null? server.getPort():25;
			String userName = server.getUserName();
			String password = server.getPassword();
			
			MailSender mailSender = new MailSender(host, port, userName, password);
			mailSender.setSendType(ParamUtils.MAIL_SEND_FORMAT);
			mailSender.setTextEncode(ParamUtils.MAIL_DEFAULT_CHARSET);
			//发件人
			if(StringUtils.isEmpty(sendFrom)){
				sendFrom = ParamUtils.getMailSendName(ParamUtils.getDocSendProductId());
			}
			if(encode){
				String companyName = ParamUtils.getCompanyName();
				//单发需要区分PDF加密
				for(ISendQueueDetail queueDetail: details){
					// Each detail starts as sent (100) and drops to failed (200) on any exception.
					// The finally block always counts the attempt and saves the detail.
					int cStatus = 100;
					try{
						List<Map<String,Object>> cInfo = crmService.getInfoByContactId(queueDetail.getContactId());
						String copyRight = companyName+" 版权所有,发送给 ";
						if(cInfo.size()>0){
							copyRight +=cInfo.get(0).get("custname").toString()+"("+cInfo.get(0).get("name")+")";
						}
						List<File>cFiles = new ArrayList<File>();
						List<String> cFileNames = new ArrayList<String>();
						int i = 0;
						//文件区分PDF,如果是PDF则转换
						for(File file: files){
							String fileName = fileNames.get(i++);
							cFileNames.add(fileName);
							// The extension check ignores case. A PDF is swapped for its secured
							// copy, and a null result leaves that file out of the attachments.
							if(fileName.toLowerCase().endsWith(".pdf")){
								File backFile = pdfSecurer.securePDF(file, title, "", companyName, copyRight, ParamUtils.getPdfPassword(), 200, 400, 45, 60);
								if(backFile!=null){
									cFiles.add(backFile);
								}
							}else{
								cFiles.add(file);
							}
						}
						//在发给信息中加上客户信息
						mailSender.sendMail(sendFrom, queueDetail.getSendAddress(), title, content, cFiles, cFileNames);
					}catch(Exception ex){
						logger.error("发送报告客户联系人："+queueDetail.getContactId()+"发生错误!", ex);
						cStatus = 200;
					}finally{
						queueDetail.setTryTimes(queueDetail.getTryTimes()!=null?queueDetail.getTryTimes()+1:1);
						queueDetail.setStatus(cStatus);
						crmService.saveEntity(queueDetail);
					}
				}
			}else{
				if(batch){
					//批量发送则合并邮件发送
					List<String> to = new ArrayList<String>();
					Map<String, ISendQueueDetail> keyDetailMap = new HashMap<String,ISendQueueDetail>();
					// i counts the details seen. For example, with batchSize 3 and 7 details,
					// messages go out after the 3rd and 6th, and the remaining one is sent by the
					// tail block below because 7 % 3 = 1. batchSize must be positive, because zero
					// makes the modulo throw.
					int i = 0;
					for(ISendQueueDetail queueDetail: details){
						to.add(queueDetail.getSendAddress());
						// The map is keyed by address, so if two details share an address in one
						// batch, only the last one gets a status update.
						keyDetailMap.put(queueDetail.getSendAddress(), queueDetail);
						i++;
						if(i%batchSize == 0){
							try{
								mailSender.sendMail(sendFrom, to, title, content, files, fileNames);
								for(String key:keyDetailMap.keySet()){
									ISendQueueDetail qDetail = keyDetailMap.get(key);
									qDetail.setTryTimes(qDetail.getTryTimes()!=null? qDetail.getTryTimes()+1 : 1);
									qDetail.setStatus(100);
									crmService.saveEntity(qDetail);
								}
								to.clear();
							}catch(Exception ex){
								logger.error("批量发送发生错误!", ex);
								// The class is compared exactly, so subclasses of
								// MailSendException fall to the branch that fails the whole batch.
								if(ex.getClass().equals(MailSendException.class)){
									//防止单个错误邮箱导致全部邮件无法发送
									Map mapFailedMessages = ((MailSendException)ex).getFailedMessages();
									Object[] colMessages = mapFailedMessages.values().toArray();
									//获取所有非法的地址
									for(Object obj: colMessages){
										// Failed entries are recognised as invalid-address
										// failures by their text and then cast. Each rejected
										// address is marked 200 and removed from the map, so the
										// loop below marks only the rest as sent. For example,
										// with a, b and c where b is rejected, b gets 200 and a
										// and c get 100.
										if(obj.toString().indexOf("javax.mail.SendFailedException: Invalid Addresses;")>=0){
											for(int iInvalid=0;iInvalid<((SendFailedException)obj).getInvalidAddresses().length;iInvalid++){
												String inValidMail = ((SendFailedException)obj).getInvalidAddresses()[iInvalid].toString().trim();
												//设置队列状态为发送错误
												ISendQueueDetail qDetail = keyDetailMap.get(inValidMail);
												if(qDetail!=null){
													qDetail.setTryTimes(qDetail.getTryTimes()!=null? qDetail.getTryTimes()+1 : 1);
													qDetail.setStatus(200);
													crmService.saveEntity(qDetail);
													keyDetailMap.remove(inValidMail);
												}
											}
										}
									}
									for(String key:keyDetailMap.keySet()){
										ISendQueueDetail qDetail = keyDetailMap.get(key);
										qDetail.setTryTimes(qDetail.getTryTimes()!=null? qDetail.getTryTimes()+1 : 1);
										qDetail.setStatus(100);
										crmService.saveEntity(qDetail);
									}
								}else{
									// Any other exception marks every detail in the batch as
									// failed.
									for(String key:keyDetailMap.keySet()){
										ISendQueueDetail qDetail = keyDetailMap.get(key);
										qDetail.setTryTimes(qDetail.getTryTimes()!=null? qDetail.getTryTimes()+1 : 1);
										qDetail.setStatus(200);
										crmService.saveEntity(qDetail);
									}
								}
							}finally{
								// Both collections are emptied after every full batch, whether it
								// succeeded or not, so the next batch starts clean.
								to.clear();
								keyDetailMap.clear();
							}
						}
					}
					// Sends the details left over after the last full batch, with the same
					// per-address handling. It is skipped when the count is an exact multiple of
					// batchSize, including when there are no details.
					if(i%batchSize>0){
						try{
							mailSender.sendMail(sendFrom, to, title, content, files, fileNames);
							for(String key:keyDetailMap.keySet()){
								ISendQueueDetail qDetail = keyDetailMap.get(key);
								qDetail.setTryTimes(qDetail.getTryTimes()!=null? qDetail.getTryTimes()+1 : 1);
								qDetail.setStatus(100);
								crmService.saveEntity(qDetail);
							}
						}catch(Exception ex){
							logger.error("批量发送发生错误", ex);
							if(ex.getClass().equals(MailSendException.class)){
								//防止单个错误邮箱导致全部邮件无法发送
								Map mapFailedMessages = ((MailSendException)ex).getFailedMessages();
								Object[] colMessages = mapFailedMessages.values().toArray();
								//获取所有非法的地址
								for(Object obj: colMessages){
									if(obj.toString().indexOf("javax.mail.SendFailedException: Invalid Addresses;")>=0){
										for(int iInvalid=0;iInvalid<((SendFailedException)obj).getInvalidAddresses().length;iInvalid++){
											String inValidMail = ((SendFailedException)obj).getInvalidAddresses()[iInvalid].toString().trim();
											//设置队列状态为发送错误
											ISendQueueDetail qDetail = keyDetailMap.get(inValidMail);
											if(qDetail!=null){
												qDetail.setTryTimes(qDetail.getTryTimes()!=null? qDetail.getTryTimes()+1 : 1);
												qDetail.setStatus(200);
												crmService.saveEntity(qDetail);
												keyDetailMap.remove(inValidMail);
											}
										}
									}
								}
								for(String key:keyDetailMap.keySet()){
									ISendQueueDetail qDetail = keyDetailMap.get(key);
									qDetail.setTryTimes(qDetail.getTryTimes()!=null? qDetail.getTryTimes()+1 : 1);
									qDetail.setStatus(100);
									crmService.saveEntity(qDetail);
								}
							}else{
								for(String key:keyDetailMap.keySet()){
									ISendQueueDetail qDetail = keyDetailMap.get(key);
									qDetail.setTryTimes(qDetail.getTryTimes()!=null? qDetail.getTryTimes()+1 : 1);
									qDetail.setStatus(200);
									crmService.saveEntity(qDetail);
								}
							}
						}finally{
							to.clear();
							keyDetailMap.clear();
						}
					}
				}else{
					// Non-batch mode sends one mail per address with the shared attachments, using
					// the same status and try-count pattern as the encode mode.
					for(ISendQueueDetail queueDetail: details){
						int cStatus = 100;
						try{
							mailSender.sendMail(sendFrom, queueDetail.getSendAddress(), title, content, files, fileNames);
						}catch(Exception ex){
							logger.error("发送报告客户联系人："+queueDetail.getContactId()+"发生错误!", ex);
							cStatus = 200;
						}finally{
							queueDetail.setTryTimes(queueDetail.getTryTimes()!=null?queueDetail.getTryTimes()+1:1);
							queueDetail.setStatus(cStatus);
							crmService.saveEntity(queueDetail);
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error("发送线程发生异常", ex);
		} finally{
			// Runs on every exit path, so queueAction always learns that this thread has finished.
			queueAction.updateThreadNum();
		}
	}

	public String getSendFrom() {
		return sendFrom;
	}

	/**
	 * Must be set before the thread starts to override the configured sender name.
	 */
	public void setSendFrom(String sendFrom) {
		this.sendFrom = sendFrom;
	}
}
