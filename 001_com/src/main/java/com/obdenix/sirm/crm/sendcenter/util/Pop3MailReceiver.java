/*
 * Reads mail from a POP3 server through JavaMail, keeping one connected Store and one open INBOX
 * folder in fields that are created lazily on first use. The message getters call connection() and
 * getInBox() themselves when these are still null, and on any failure they log and return an empty
 * array instead of throwing. Messages can be marked for deletion, and closeReceiver(true) then
 * commits those marks when the folder is closed. Static helpers format a message's sender and pull
 * distinct e-mail addresses out of raw text.
 */
package com.obdenix.sirm.crm.sendcenter.util;

import com.obdenix.spirit.logger.LoggerFactory;
import com.sun.mail.pop3.POP3Folder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.search.SearchTerm;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class Pop3MailReceiver implements Serializable {
	private static final Log logger = LoggerFactory.getLogger(Pop3MailReceiver.class);

	/**邮件已经处理标志*/
	private static final String DEAL_FLAG = "sirm_check";
	
	/**
	 * host名称
	 */
	private String host;
	/**
	 * 端口
	 */
	private Integer port = 110;

	/**
	 * 用户名
	 */
	private String userName;

	/**
	 * 密码
	 */
	private String password;

	/**
	 * 协议
	 */
	private String protocol = "pop3";

	/**
	 * Cached connection; once set, connection() does not connect again.
	 */
	private Store store;

	/**
	 * Cached open folder shared by the message getters, getUid and closeReceiver.
	 */
	private Folder inBox;

	/**
	 * 如果搜索邮件可以填写搜索内容
	 */
	private SearchTerm searchTeam;

	public Pop3MailReceiver() {
	}

	public Pop3MailReceiver(String host, String username, String password) {
		this.host = host;
		this.userName = username;
		this.password = password;
	}

	public Pop3MailReceiver(String host, Integer port, String username, String password) {
		this.host = host;
		this.port = port;
		this.userName = username;
		this.password = password;
	}

	/**
	 * Returns false and logs when creating or connecting the store throws; returns true without
	 * doing anything when a store already exists.
	 */
	public boolean connection() {
		boolean success = true;
		// 连接邮件服务器
		try {
			if (store == null) {
				Properties p = new Properties();
				//设置超时时间,防止长时间阻塞
				p.put("mail.pop3.timeout",180000);
				p.put("mail.pop3.connectiontimeout",120000);
				// getDefaultInstance returns the JVM-wide default session, so these properties
				// apply only if this call is the one that first creates it.
				Session session = Session.getDefaultInstance(p, null);
				this.store = session.getStore(protocol);
				logger.debug("connecting");
				this.store.connect(this.host, this.port,this.userName, this.password);
				logger.debug("connected successfully");
			}
		} catch (Exception ex) {
			success = false;
			logger.error(ex);
		}
		return success;
	}

	/**
	 * Returns null when no store is connected; the folder is opened READ_WRITE so that DELETED
	 * flags set on its messages can be committed on close.
	 */
	public Folder getInBox() {
		if (this.store != null) {
			// 获得收件箱（有可能是垃圾箱）
			try {
				if (this.inBox == null) {
					this.inBox = store.getFolder("INBOX");
					// 打开收件箱
					this.inBox.open(Folder.READ_WRITE);
				}
			} catch (Exception e) {
				logger.error(e);
			}
		}
		return this.inBox;

	}

	// 获得邮箱内的邮件信息
	public Message[] getAllMessages() {
		// Starting from an empty array means callers get zero messages, never null, when
		// connecting or opening fails.
		Message[] result = new Message[0];
		if (store == null) {
			connection();
		}
		if (inBox == null) {
			getInBox();
		}
		if (this.inBox != null) {
			try {
				result = this.inBox.getMessages();
			} catch (Exception e) {
				logger.error(e);
			}
		}

		return result;
	}

	/**
	 * 获取搜索条件的邮件
	 * @return
	 */
	public Message[] getSearchMail() {
		Message[] result = new Message[0];
		if (store == null) {
			connection();
		}
		if (inBox == null) {
			getInBox();
		}
		if (this.inBox != null) {
			try {
				// With no search term set this behaves like getAllMessages.
				if (this.searchTeam != null) {
					result = this.inBox.search(searchTeam);
				} else {
					result = this.inBox.getMessages();
				}

			} catch (Exception e) {
				logger.error(e);
			}
		}

		return result;
	}

	public String getUid(Message msg) {
		String uid = "";
		try {
			// The cast requires the folder to come from a POP3 store and getInBox to have run; a
			// MessagingException yields "".
			uid = ((POP3Folder) inBox).getUID(msg);
		} catch (MessagingException e) {
			logger.error(e);
		}
		return uid;
	}

	public void deleteMessage(Message msg) {
		if (msg != null) {
			try {
				// 删除邮件
				msg.setFlag(Flags.Flag.DELETED, true);
			} catch (MessagingException e) {
				logger.error(e);
			}
		}
	}

	public void closeReceiver(boolean commitChange) {
		try {
			// 关闭收件箱和邮件服务器，true表示删除邮件
			this.inBox.close(commitChange);
			this.store.close();
		} catch (MessagingException e) {
			logger.error(e);
		}
	}

	/**
	 * 获得发件人的邮箱和姓名
	 */
	public static String getFrom(Message mimeMessage) throws Exception {
		String fromMail = "";
		if (mimeMessage != null) {
			InternetAddress[] address =  (InternetAddress[])mimeMessage.getFrom();
			if (address.length > 0){
				String from = address[0].getAddress();
				if (from == null)
					from = "";
				String personal = address[0].getPersonal();
				if (personal == null) {
					fromMail = from;
				} else {
					// The result has the form name<address>, or just the address when no personal
					// name is present; it is "" for a null message or no sender.
					fromMail = personal + "<" + from + ">";
				}
			}
		}

		return fromMail;
	}
	
	public static List<String> getMailAddressFormContent(String content){
		List<String> aList = new ArrayList<String>();
		Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		if(StringUtils.isNotEmpty(content)){
			Map<String,String> mails = new HashMap<String,String>();
			// Only text before the first DKIM-Signature header is scanned; a header at index 0
			// leaves the content uncut.
			int cIndex = content.indexOf("DKIM-Signature:");
			if(cIndex > 0){
				content = content.substring(0,cIndex);
			}
			Matcher matcher = pattern.matcher(content);
			while(matcher.find()){
				int startIndex = matcher.start();
				int endIndex = matcher.end();
				String mail = content.substring(startIndex,endIndex);
				// Using the address as its own map key drops duplicates, so the returned list
				// holds each address once, in HashMap order rather than text order.
				mails.put(mail,mail);
			}
			aList.addAll(mails.values());
		}
		return aList;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getProtocol() {
		return protocol;
	}

	public SearchTerm getSearchTeam() {
		return searchTeam;
	}

	public void setSearchTeam(SearchTerm searchTeam) {
		this.searchTeam = searchTeam;
	}

}
