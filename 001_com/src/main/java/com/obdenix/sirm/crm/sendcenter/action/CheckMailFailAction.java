/*
 * Detects bounced mail for each sending account and freezes the addresses that bounced. When the
 * global switch is on and no stop is pending, run starts one thread per send server that needs
 * bounce checking. Each thread searches that server's POP3 mailbox for messages matching the
 * configured return title and sender. It skips messages whose UID is already recorded, pulls the
 * failed addresses out of the bounce text, and creates or reactivates freeze records for the
 * matching contacts. stopThread and startThread share the stop flag with run, and stopThread also
 * interrupts every thread that run has started.
 */
package com.obdenix.sirm.crm.sendcenter.action;

import com.obdenix.base.metadb.IMetaObjectImpl;
import com.obdenix.sirm.busin.crm.entity.FreezeMailImpl;
import com.obdenix.sirm.busin.crm.entity.IContact;
import com.obdenix.sirm.busin.crm.entity.IFreezeMail;
import com.obdenix.sirm.busin.crm.entity.IReturnMail;
import com.obdenix.sirm.busin.crm.entity.ISendServer;
import com.obdenix.sirm.busin.crm.entity.ReturnMailImpl;
import com.obdenix.sirm.crm.sendcenter.service.ICrmService;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.util.BackMailSearchTerm;
import com.obdenix.sirm.crm.sendcenter.util.ParamUtils;
import com.obdenix.sirm.crm.sendcenter.util.Pop3MailReceiver;
import com.obdenix.spirit.logger.LoggerFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 退信检测线程
 */
public class CheckMailFailAction implements java.lang.Runnable, CommonAction{

	private static final Log logger = LoggerFactory.getLogger(CheckMailFailAction.class);
	/**
	 * Holds each thread started by run so that stopThread can reach them to interrupt them.
	 */
	private List<Thread> threads = new ArrayList<Thread>();
	/**
	 * Set by stopThread and cleared by startThread; run reads it before starting any worker
	 * threads.
	 */
	private boolean stop = false;

	/**
	 * The type argument is ignored; the flag is set after the interrupts, so any later call to run
	 * starts no new threads until startThread is called.
	 */
	@Override
	public void stopThread(int type) {
		for (Thread thread:threads){
			if(thread != null && thread.isAlive()){
				try {
					thread.interrupt();
				} catch (Exception ex) {
					logger.error(ex);
				}
			}
		}
		stop = true;
	}

	/**
	 * Only clears the stop flag; checking resumes on the next call to run.
	 */
	@Override
	public void startThread() {
		stop = false;
	}

	@Override
	public void run() {
		// 判断是否需要检测邮件退信
		if(ParamUtils.CHECK_EMAIL_FAIL){
			if(stop){
				logger.info("队列被设定为停止状态");
			}else{
				// Each server is checked on its own thread, so the accounts are processed
				// concurrently rather than one after another.
				final ICrmService crmService = SendCenterServiceFactory.getCrmService();
				List<ISendServer> serverList = crmService.findCheckMailFailSendServer();
				for(ISendServer server: serverList){
					//需要增加一个线程，对不同的server账号进行退信检测
					Thread temp = new Thread(){
						public void run(){
							// Thread was built without a Runnable target, so super.run() does
							// nothing and the real work is checkFailMail.
							super.run();
							checkFailMail(server);
						}
					};
					threads.add(temp);
					temp.start();
				}
			}
		}else{
			logger.info("退信检测开关没有打开，不进行检测！");
		}
	}

	/**
	 * The per-server worker: it connects over POP3, filters by title and sender, and handles each
	 * message in its own try block, so one bad message does not stop the rest.
	 */
	public void checkFailMail(ISendServer server){
		logger.info("开始服务器<" + server.getName() + ">退信检测");
		try {
			final ICrmService crmService = SendCenterServiceFactory.getCrmService();
			String host = server.getPop3Name();
			Integer port = server.getPop3port();
			String userName = server.getUserName();
			String pass = server.getPassword();
			String title = server.getReturnTitle();
			String backMail = server.getReturnEmail();
			// Both the return title and the return address are required as search criteria;
			// otherwise the server is skipped without connecting. The title must be non-blank,
			// while the address only has to be non-empty.
			if(StringUtils.isNotBlank(title) && StringUtils.isNotEmpty(backMail)){
				Pop3MailReceiver receiver = new Pop3MailReceiver(host, port, userName, pass);
				BackMailSearchTerm term = new BackMailSearchTerm();
				term.setTitle(title);
				term.setFrom(backMail);
				receiver.setSearchTeam(term);
				Message[]msgList = receiver.getSearchMail();
				for (Message msg: msgList){
					try {
						String uid = receiver.getUid(msg);
						//过滤已经处理过的退信
						IReturnMail existReturn = crmService.getReturnMailByUidAndServer(uid, backMail);
						if(existReturn==null){
							Date sendTime = msg.getSentDate();
							//获取退信内容
							String mailContent = "";
							//获取原邮件标题
							String mailTitle = "";
							// For a multipart bounce, the first part is the bounce text, and the
							// first later part that is an embedded MimeMessage supplies the
							// original subject.
							if(msg.getContent() instanceof MimeMultipart){
								MimeMultipart mp = (MimeMultipart) msg.getContent();
								mailContent = mp.getBodyPart(0).getContent().toString();//实际退信信息
								if(mp.getCount()>1){
									for(int i = 1; i < mp.getCount(); i++){
										if(mp.getBodyPart(i).getContent() instanceof MimeMessage){
											MimeMessage sendMsg = (MimeMessage) mp.getBodyPart(i).getContent();
											mailTitle=sendMsg.getSubject();
											break;
										}
									}
								}
							}else if(msg.getContent() instanceof String){
								mailContent = msg.getContent().toString();
								//解析退信包含的标题
								Pattern pattern = Pattern.compile("Subject:(\\p{Space})+([\\p{Print}\\u00FF-\\uffff])*\\n");
								Matcher matcher = pattern.matcher(mailContent);
								if(matcher.find()){
									String subContent = mailContent.substring(matcher.start(), matcher.end());
									int splitIndex = subContent.indexOf(":");
									if(splitIndex > 0){
										mailTitle = subContent.substring(splitIndex+1).trim();
									}
								}
							}
							logger.info("开始处理退信，UID："+uid);
							logger.info("退信内容:"+mailContent);
							// If the content was neither multipart nor a string, mailContent stays
							// empty and no addresses are found, but the return record below is
							// still saved.
							List<String> failMails = Pop3MailReceiver.getMailAddressFormContent(mailContent);
							for(String mail:failMails){
								//保存退信冻结对象
								List<IFreezeMail> freezeMailList = crmService.findFreezeMail(mail, null);
								// With no freeze record for the address yet, one record with
								// status 0 is created per contact using that email; if no contact
								// matches, nothing is saved for that address.
								if (freezeMailList.size() == 0) {
									List<IContact> contacts = crmService.findContactByEmail(mail);
									for (IContact contact : contacts) {
										IFreezeMail freezeMail = new FreezeMailImpl();
										freezeMail.setProductTitle(mailTitle);
										freezeMail.setCustomerId(contact.getCustomerID());
										freezeMail.setContactId(contact.getId());
										freezeMail.setSendTime(sendTime);
										freezeMail.setStatus(0);
										freezeMail.setSendAddress(mail);
	
										crmService.saveEntity(freezeMail);
									}
								} else {
									//退信状态变更
									for (IFreezeMail fMail : freezeMailList) {
										// Existing records with status 1 are reset to 0 and given
										// the new send time; records in any other status are left
										// unchanged.
										if (fMail.getStatus() == 1) {
											fMail.setStatus(0);
											fMail.setSendTime(sendTime);
											crmService.saveEntity(fMail);
										}
									}
								}
							}
							// The return record is saved only after all addresses are handled. If
							// an exception occurs earlier, no record is written, so the same UID
							// is tried again on the next run.
							IReturnMail returnMail = new ReturnMailImpl();
							returnMail.setEmail(backMail);
							returnMail.setEmailUid(uid);
							returnMail.setReturnTime(sendTime);
							crmService.saveEntity((IMetaObjectImpl) returnMail);

							logger.info("退信处理完,UID:"+uid);
						}
					} catch (Exception ex) {
						logger.error(ex);
					}
				}
				//关闭连接
				receiver.closeReceiver(true);
			}
		} catch (Exception ex) {
			logger.error("退信检测发送错误:"+server.getName(), ex);
		}
		logger.info("服务器<" + server.getName() + ">退信检测结束");
	}
}
