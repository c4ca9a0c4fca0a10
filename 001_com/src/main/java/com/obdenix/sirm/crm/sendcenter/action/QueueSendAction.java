/*
 * Polls send-queue records at statuses 20 and 30 and, for each record it manages to claim, mails
 * the record's document attachments to its recipients using parallel DocSendMailAction threads. A
 * record moves from its original status to 10 when claimed, and to 100 when finished, or to 0 if
 * an exception occurs. The recipient list is split into per-thread sublists. One set of temp-file
 * copies of the attachments is shared by every thread. run then polls the shared counter
 * RUN_THREAD_NUM until it reaches zero before moving to the next record. stopThread and
 * startThread control the loop from outside through QUEUE_STOP.
 */
package com.obdenix.sirm.crm.sendcenter.action;

import com.obdenix.sirm.busin.crm.entity.IProductSendConfig;
import com.obdenix.sirm.busin.crm.entity.IProductSendQueue;
import com.obdenix.sirm.busin.crm.entity.ISendConfig;
import com.obdenix.sirm.busin.crm.entity.ISendQueueDetail;
import com.obdenix.sirm.busin.crm.entity.ISendServer;
import com.obdenix.sirm.common.CommonServiceFactory;
import com.obdenix.sirm.common.attachment.service.IAttachmentService;
import com.obdenix.sirm.crm.sendcenter.service.ICrmService;
import com.obdenix.sirm.crm.sendcenter.service.IDocService;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.util.ParamUtils;
import com.obdenix.spirit.logger.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class QueueSendAction implements CommonAction, Runnable {

	public static final Log logger = LoggerFactory.getLogger(QueueSendAction.class);

	//发送线程数
	public static final String THREAD_NUM_SETTING = "THREADCOUNT";
	//执行检查发送时间段
	public static final String CHECK_TIME_STATUS_SETTING = "CHECK_PDFTIME_STATUS";
	//不执行处理pdf时间段
	public static final String NO_CHECK_TIME_SETTING = "NOCHECK_PDFTIME";
	//是否批量发送
	public static final String BATCH_SEND_SWITCH_SETTING = "BATCHSENDSWITCH";
	//批量量
	public static final String MAX_BATCH_AMOUNT_SETTING = "MAXBATCHSENDAMOUNT";
	// 是否加密PDF
	public static final String ENCRYPTION_PDF_SWITCH_SETTING = "ENCRYPTION_PDF_SWITCH";
	
	
	
	/**
	 * Set by stopThread and cleared by startThread; run checks it before each record, so the
	 * record in progress always finishes.
	 */
	private boolean QUEUE_STOP = false;
	/**
	 * Counts sender threads started for the current record: run increments it before each start,
	 * updateThreadNum decrements it, and stopThread(1) zeroes it.
	 */
	private Integer RUN_THREAD_NUM = 0;
	
	private List<Thread> threadList = new ArrayList<Thread>();
	
	/**
	 * Floors the count at zero, so a call that arrives after stopThread(1) has reset it cannot
	 * drive it negative.
	 */
	public synchronized void updateThreadNum(){
		if(RUN_THREAD_NUM>0){
			RUN_THREAD_NUM--;
		}
	}
	public QueueSendAction() {
		
	}

	public void run() {
		logger.info("发送队列开始轮询...");
		ICrmService crmService = SendCenterServiceFactory.getCrmService();
		IDocService docService = SendCenterServiceFactory.getDocService();
		IAttachmentService attachmentService = CommonServiceFactory.getAttachmentService();
		// Records at status 30 are treated as resends further down.
		List<IProductSendQueue> queueList = crmService.findQueueByStatus(new int[]{
						20,
						30 
		});
		logger.info("本次队列共有"+queueList.size()+"条记录待处理");
		boolean dealPdf = true;
		//校验PDF加密的执行时间段
		if(ParamUtils.CHECK_TIME_FLAG == 1){
			Calendar cal = Calendar.getInstance();
			int cHour = cal.get(Calendar.HOUR_OF_DAY);
			int cMinute = cal.get(Calendar.MINUTE);
			int cAllMin = cHour*60+cMinute;

			if(cAllMin >= (ParamUtils.BEGIN_HOUR*60 + ParamUtils.BEGIN_MINUTE) && cAllMin <= (ParamUtils.END_HOUR*60 + ParamUtils.END_MINUTE)){
				dealPdf = false;
			}
		}
		
		for(IProductSendQueue queue : queueList){
			// Checked only between records; a stop request never cuts a record short.
			if(QUEUE_STOP){
				logger.info("轮询队列及停止,退出轮询");
				return;
			}

			logger.info("开始处理队列:"+queue.getId());
			//记录进入处理前的队列状态,用于判断是否重发
			int originalStatus = queue.getStatus();
			// Claims the record by moving it from its read status to 10. A result of 0 counts as
			// success; any other result means the record was not taken, and it is skipped without
			// being saved.
			if(crmService.updateQueueDoingStatus(queue.getId(), queue.getStatus(), 10)==0){
				queue.setStatus(10);
			} else {
				//如果本条记录取不到,处理下一条记录
				continue;
			}
			try{
				IProductSendConfig productSendConfig = (IProductSendConfig)crmService.getEntityByTypeAndId("PRODUCTSENDCONFIG",
						queue.getConfigId());
				// A continue here still runs finally, which moves the claimed status 10 to 100.
				if(productSendConfig==null){
					logger.error("产品发送配置不存在,不作处理");
					continue;
				}
				ISendConfig sendConfig = (ISendConfig)crmService.getEntityByTypeAndId("SENDCONFIG",
						productSendConfig.getSendConfigId());
				if(sendConfig==null){
					logger.error("发送配置不存在,不作处理");
					continue;
				}
				//获取SendServer
				ISendServer sendServer = (ISendServer)crmService.getEntityByTypeAndId("SENDSERVER", 
						sendConfig.getSendServerId());
				if(sendServer==null){
					logger.error("发送服务器配置实例不存在,不作处理");
					continue;
				}
				//仅处理邮件发送方式
				if(sendConfig.getSendMethod()==1){
					//设置是否批量发送
					boolean batchFlag = ParamUtils.BATCH_SEND_SWITCH ==1 ? true : false;

					//设置是否加密pfd
					boolean encryPdf = (ParamUtils.ENCRYPTION_PDF_SWITCH == 1 && sendConfig.getNeedPdfProcess() == 1) ? true : false;
					//确定是否加密pfd
					boolean queueDealPdf = dealPdf & encryPdf;

					//用于判断服务配置上的是否批量发送
					boolean batchFlag1 = sendConfig.getBatchSend() == 1 ? true: false;

					//如果服务器配置是非批量发送，就将之前确定的批量发送设为否
					batchFlag = batchFlag & batchFlag1;

					//如果加密了pfd 就只能为非批量发送！
					batchFlag = batchFlag & !queueDealPdf;

					
					List<ISendQueueDetail> details = crmService.findQueueDetailByQueueId(queue.getId());
					
					// For a resend, only details with status 30 or 5 are kept. The loop walks
					// backwards so that each removal cannot shift indices not yet visited.
					if(originalStatus == 30){
						for(int i=details.size();i>0;i--){
							ISendQueueDetail detail = details.get(i-1);
							if(detail.getStatus() != 30 && detail.getStatus() != 5){
								details.remove(i-1);
							}
						}
					}
					
					if(details.size()>0){
						if(queue.getProductTypeId()==ParamUtils.getDocSendProductId()){
							List<List<ISendQueueDetail>> distributeList = new ArrayList<List<ISendQueueDetail>>();
							int index = 0;
							//分配用户列表
							if(batchFlag){
								int i = 0;
								while(index< details.size()){
									List<ISendQueueDetail> subDetail ;
									if(i>=distributeList.size()){
										subDetail = new ArrayList<ISendQueueDetail>();
										distributeList.add(subDetail);
									} else {
										subDetail = distributeList.get(i);
									}
									subDetail.addAll(details.subList(index, index+ParamUtils.MAX_BATCH_AMOUNT>details.size() ? details.size() : index+ParamUtils.MAX_BATCH_AMOUNT));
									index+=ParamUtils.MAX_BATCH_AMOUNT;

									i=i%ParamUtils.THREAD_NUM;
									i++;
								}
							} else {
								//如果非批量发送,则按照发送线程数进行分配
								int userSize = Double.valueOf(Math.ceil((details.size()*1.0/ParamUtils.THREAD_NUM))).intValue();
								while(index< details.size()){
									distributeList.add(details.subList(index, index+userSize>details.size() ? details.size() : index+userSize));
									index+=userSize;
								}
							}

							List<Map<String, Object>> attachList = docService.findAttachInfoByDocId(queue.getProductId());
							List<File> files = new ArrayList<File>();
							List<String> fileNames = new ArrayList<String>();
							for(Map<String, Object> attach : attachList){
								int attachId = ((Number)attach.get("objid")).intValue();
								Number cStatus = (Number)attach.get("convertstatus");
								Number sStatus = (Number)attach.get("sendflag");
								Number convertFlag = (Number)attach.get("convertflag");
								String name = (String)attach.get("name");
								String fileType = (String)attach.get("filetype");
								String fileName = name+"."+fileType;
								boolean sendFile = false;
								// An attachment is sent if convertstatus is 1, or if sendflag is 1
								// and convertflag is 0. All others are skipped.
								if(cStatus!=null && cStatus.intValue()==1){//新产品
									sendFile = true;
								} else if(sStatus!=null && sStatus.intValue()==1){//历史数据
									if(convertFlag!=null && convertFlag.intValue()==0){//附件
										sendFile = true;
									}
								}
								if(!sendFile){
									continue;
								}
								fileNames.add(fileName);
								InputStream in = attachmentService.getAttachmentAsInputStreamById(attachId);
								// The copy is removed at JVM exit, not after sending. files and
								// fileNames stay index-aligned because both are appended only when
								// an attachment is copied.
								File file = File.createTempFile("doc_"+attachId, "."+fileType);
								file.deleteOnExit();
								FileOutputStream out = new FileOutputStream(file);
								int buffLen = 0;
								byte[] buff = new byte[1024*4];
								while((buffLen = in.read(buff))>0){
									out.write(buff, 0, buffLen);
								}
								out.close();
								in.close();
								files.add(file);
							}
							
							// Each sublist gets its own thread, with the same file lists and this
							// instance passed in. The counter is raised before start so the wait
							// loop below cannot see zero too early.
							for(List<ISendQueueDetail> sub : distributeList){
								DocSendMailAction sendThread = new DocSendMailAction(
										batchFlag, ParamUtils.MAX_BATCH_AMOUNT,
										queueDealPdf, queue.getTitle(), queue.getContent(),
										sendServer, sub, files, fileNames, this);
								sendThread.setSendFrom(sendConfig.getFromUser()!=null? sendConfig.getFromUser().replace(" ", ""):null);
								RUN_THREAD_NUM++;
								sendThread.start();
							}
							
							//等待发送线程结束
							while(RUN_THREAD_NUM > 0){
								Thread.sleep(500);
							}
							threadList.clear();

						}
					}
					
				}
				
			}catch(Exception ex){
				// Marks the record 0 and saves it. Because the status is no longer 10, finally
				// leaves it at 0 and saves it again with the process time.
				logger.info("处理队列:"+queue.getId()+" 发生异常", ex);
				queue.setStatus(0);
				crmService.saveEntity(queue);
			}finally{
				// Every claimed record, including skipped and unsent ones, leaves here with 100
				// unless an exception set 0.
				if(queue.getStatus()==10){
					queue.setStatus(100);
				}
				queue.setProcessTime(new Date());
				crmService.saveEntity(queue);
				threadList.clear();
				logger.info("队列:"+queue.getId()+"处理结束");
			}
		}
		logger.info("发送队列轮询结束...");
		
	}

	/**
	 * Type 2 only stops the loop after the current record. Type 1 interrupts live threads in
	 * threadList, zeroes the counter so run's wait ends at once, and then stops the loop. Other
	 * values do nothing.
	 */
	@Override
	public void stopThread(int stopType) {
		//1 强制结束 2非强制结束
		if(stopType==2){
			QUEUE_STOP = true;
		} else if(stopType==1){
			for(Thread th : threadList){
				if(th!=null && th.isAlive()){
					th.interrupt();
				}
			}
			synchronized (RUN_THREAD_NUM) {
				RUN_THREAD_NUM=0;
			}
			
			QUEUE_STOP = true;
		}
		
	}

	/**
	 * Only clears the stop flag; it does not start polling itself.
	 */
	@Override
	public void startThread() {
		QUEUE_STOP = false;
	}

}
