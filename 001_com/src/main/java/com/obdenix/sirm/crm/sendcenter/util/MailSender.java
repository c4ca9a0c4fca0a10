/*
 * Builds one MIME mail and sends it over SMTP through a new Spring JavaMailSenderImpl on each
 * call. Host, port, credentials, timeouts, charset and body type come from this object's fields,
 * which each call reads afresh. Both sendMail overloads follow the same steps: configure the
 * transport, set recipients, resolve the sender, add a text or HTML body part, attach files, then
 * send. They differ only in how recipients are given: as a comma-separated string or as a list.
 */
package com.obdenix.sirm.crm.sendcenter.util;

import com.obdenix.spirit.logger.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Header;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMailMessage;

public class MailSender {
	private static final Log logger = LoggerFactory.getLogger(MailSender.class);
	public final static int MAIL_TEXT = 1;
	public final static int MAIL_HTML = 2;
	public final static int CHARSET_GB2312 = 1;
	public final static int CHARSET_UTF8 = 2;
	public final static int CHARSET_GBK = 3;

	/**
	 * Maps the CHARSET constants to charset names; only those three ints have an entry.
	 */
	private static Map<Integer, String> encodeMap = new HashMap<Integer, String>();

	static {
		encodeMap.put(CHARSET_GB2312, "GB2312");
		encodeMap.put(CHARSET_UTF8, "UTF-8");
		encodeMap.put(CHARSET_GBK, "GBK");
	}

	private String host;
	private Integer port = 25;
	private String userName;
	private String password;
	/**
	 * Passed as mail.smtp.timeout, which JavaMail reads in milliseconds, so 300000 is five
	 * minutes; the connect timeout of 120000 is two minutes.
	 */
	private Integer timeOutSecond = 300000;
	private Integer connectTimeOutSecond = 120000;
	/**
	 * Looked up in encodeMap on each send, both for the default encoding and for the HTML content
	 * type.
	 */
	private int textEncode = CHARSET_GB2312;
	/**
	 * MAIL_HTML sends the body as text/html; any other value sends it as plain text.
	 */
	private int sendType = MAIL_TEXT;

	public MailSender() {

	}
	public int getSendType() {
	return sendType;
}
	public void setSendType(int sendType) {
	this.sendType = sendType;
}
	public MailSender(String host, String userName, String password) {
		this.host = host;
		this.userName = userName;
		this.password = password;
	}

	public MailSender(String host, Integer port, String userName, String password) {
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}

	public void sendMail(String from, String to, String subject, String content, List<File> fileAttachments, List<String> sourceFileName) throws Exception {

		JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
		// Authentication and both timeout properties are set only when user name and password are
		// both non-empty; otherwise none of these properties are set.
		if(!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(password)) {
		    Properties p = new Properties();
		    p.put("mail.transport.protocol", "smtp"); // 传输协议
		    p.put("mail.smtp.auth", "true");
			p.put("mail.smtp.timeout", timeOutSecond.toString());
			p.put("mail.smtp.connectiontimeout", connectTimeOutSecond.toString());
			mailSender.setJavaMailProperties(p);
			mailSender.setUsername(userName);
			mailSender.setPassword(password);

		}

		mailSender.setDefaultEncoding(encodeMap.get(textEncode));

		mailSender.setHost(host);
		mailSender.setPort(port);
		logger.info("Set properties complete.");
		MimeMessage message = mailSender.createMimeMessage();

		MimeMailMessage mm = new MimeMailMessage(message);

		//支持邮件抄送机制
		String[] cc = to.split(",");
		// The first comma-separated entry becomes the To address and the rest go to Bcc; for
		// example, three entries give one To and a two-slot Bcc array. A single entry is used
		// untrimmed as the To address.
		String[] bcc=new String[cc.length-1];
		if (cc.length>1)
		{
			// 邮件群发
			for(int i=0;i<cc.length;i++){
				if (i==0)
				{
					to=cc[0].trim(); 	//收件人
				}
				else{
					bcc[i-1]=cc[i].trim();   //密送人	
				}	
			}			
			mm.setBcc(bcc);	
		}					

         // A '<' after position 0 plus a '>' split the value into a display name and an address.
         // If '<' is at index 8, the address is the trimmed text from index 9 up to '>', and the
         // name is the trimmed first 8 characters.
         int nIndex = from.indexOf("<");
         if(nIndex>0)
         {
             int eIndex = from.indexOf(">");
        	 if(eIndex>0)
        	 {
        		 InternetAddress fromAddress=new InternetAddress(from.substring(nIndex+1,eIndex).trim());
        		 fromAddress.setPersonal(from.substring(0, nIndex).trim());
        		 message.setFrom(fromAddress);
        	 }
        	 else{
        		 // With '<' but no '>', the whole value is handed over unchanged as the sender.
        		 mm.setFrom(from);
        	 }
         }
         else{
                //判断from中包含@字符，不处理,否则跳过
                 if(from.indexOf("@")>0)
                 {
                     mm.setFrom(from);
                 }
                 else{
                    //否则获取要发送线程对应的ID
                    String mailFrom =  ParamUtils.getMailSendName(ParamUtils.getDocSendProductId());                   
                    if(StringUtils.isNotEmpty(mailFrom))
                    {
                        InternetAddress fromAddress=new InternetAddress(mailFrom);
                        fromAddress.setPersonal(from);
                        message.setFrom(fromAddress);
                    }
                       
                 }
         } 
		
		mm.setTo(to);
		mm.setSubject(subject);

		// The body is always the first part of the multipart, ahead of any attachments.
		Multipart mp = new MimeMultipart();
		MimeBodyPart mbp1 = new MimeBodyPart();
		if (sendType==MAIL_HTML)
		{
			mbp1.setContent(content, "text/html;charset=" + encodeMap.get(textEncode));
			mp.addBodyPart(mbp1);
		}
		else{
			mbp1.setText(content);
			mp.addBodyPart(mbp1);
		}
		logger.info("Set MimeMailMessage complete.");
		// Counts only non-null attachments, so sourceFileName must give one name per non-null
		// file, in the same order; too few names throws an IndexOutOfBoundsException.
		int i=0;
		if(fileAttachments != null) {
			for(File Attachment : fileAttachments) {
				if(Attachment != null) {
					// A missing file aborts the whole call before sending, so no partial mail goes
					// out.
					if(! Attachment.exists())
						throw new IOException("File Not Exists:" + Attachment.getAbsolutePath());

					mbp1 = new MimeBodyPart();
					DataSource source = new FileDataSource(Attachment);
					mbp1.setDataHandler(new DataHandler(source));
					// The attachment name comes from sourceFileName, not from the file on disk,
					// and is encoded so non-ASCII names survive in the header.
					mbp1.setFileName(MimeUtility.encodeText(sourceFileName.get(i)));
					i++;
					logger.info(mbp1.getFileName());
					// Logs every header of the attachment part for tracing.
					Enumeration e = mbp1.getAllHeaders();
					while (e.hasMoreElements()) {
						Header header = (Header) e.nextElement();
						logger.info(header.getName() + "->" + header.getValue());
					}
					mp.addBodyPart(mbp1);
				}
			}
		}
		message.setContent(mp);
		// Sends synchronously; transport errors reach the caller as exceptions.
		mailSender.send(message);
		logger.info("email sent to:" + to);

	}
	
	//适合群发邮件
	public void sendMail(String from, List<String> to, String subject, String content, List<File> fileAttachments, List<String> sourceFileName) throws Exception {

		JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
		if(!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(password)) {
		    Properties p = new Properties();
		    p.put("mail.transport.protocol", "smtp"); // 传输协议
		    p.put("mail.smtp.auth", "true");
			p.put("mail.smtp.timeout", timeOutSecond.toString());
			p.put("mail.smtp.connectiontimeout", connectTimeOutSecond.toString());
			mailSender.setJavaMailProperties(p);
			mailSender.setUsername(userName);
			mailSender.setPassword(password);

		}

		mailSender.setDefaultEncoding(encodeMap.get(textEncode));

		mailSender.setHost(host);
		mailSender.setPort(port);
		logger.info("Set properties complete.");
		MimeMessage message = mailSender.createMimeMessage();

		MimeMailMessage mm = new MimeMailMessage(message);

        // Two or more recipients all go to Bcc and no To header is set; exactly one becomes To; an
        // empty list returns without sending anything.
        String[] bcc=new String[to.size()];
        if(to.size()>1)
        {
           for(int i=0;i<to.size();i++)
           {
        	  bcc[i]=to.get(i);
           }
           mm.setBcc(bcc);
        }
        else if(to.size()==1)
        {        	 
        	 mm.setTo(to.get(0));
        }else{
        	return;
        }
        						

         // Same sender resolution as in the single-string overload.
         int nIndex = from.indexOf("<");
         if(nIndex>0)
         {
             int eIndex = from.indexOf(">");
        	 if(eIndex>0)
        	 {
        		 InternetAddress fromAddress=new InternetAddress(from.substring(nIndex+1,eIndex).trim());
        		 fromAddress.setPersonal(from.substring(0, nIndex).trim());
        		 message.setFrom(fromAddress);
        	 }
        	 else{
        		 mm.setFrom(from);
        	 }
         }
         else{
                //判断from中包含@字符，不处理,否则跳过
                 if(from.indexOf("@")>0)
                 {
                     mm.setFrom(from);
                 }
                 else{
                    //否则获取要发送线程对应的ID
                     String mailFrom =  ParamUtils.getMailSendName(ParamUtils.getDocSendProductId());
                     if(StringUtils.isNotEmpty(mailFrom))
                     {
                         InternetAddress fromAddress=new InternetAddress(mailFrom);
                         fromAddress.setPersonal(from);
                         message.setFrom(fromAddress);
                     }
                       
                 }
         } 
		
		mm.setSubject(subject);

		Multipart mp = new MimeMultipart();
		MimeBodyPart mbp1 = new MimeBodyPart();
		if (sendType==MAIL_HTML)
		{
			mbp1.setContent(content, "text/html;charset=" + encodeMap.get(textEncode));
			mp.addBodyPart(mbp1);
		}
		else{
			mbp1.setText(content);
			mp.addBodyPart(mbp1);
		}
		logger.info("Set MimeMailMessage complete.");
		int i=0;
		if(fileAttachments != null) {
			for(File Attachment : fileAttachments) {
				if(Attachment != null) {
					if(! Attachment.exists())
						throw new IOException("File Not Exists:" + Attachment.getAbsolutePath());

					mbp1 = new MimeBodyPart();
					DataSource source = new FileDataSource(Attachment);
					mbp1.setDataHandler(new DataHandler(source));
					// Names in sourceFileName are matched to non-null attachments in order, as
					// above.
					mbp1.setFileName(MimeUtility.encodeText(sourceFileName.get(i)));
					i++;
					logger.info(mbp1.getFileName());
					Enumeration e = mbp1.getAllHeaders();
					while (e.hasMoreElements()) {
						Header header = (Header) e.nextElement();
						logger.info(header.getName() + "->" + header.getValue());
					}
					mp.addBodyPart(mbp1);
				}
			}
		}
		message.setContent(mp);
		// Reached only when the list held at least one recipient.
		mailSender.send(message);
		logger.info("email sent to:" + to);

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

	public Integer getTimeOutSecond() {
		return timeOutSecond;
	}

	public void setTimeOutSecond(Integer timeOutSecond) {
		this.timeOutSecond = timeOutSecond;
	}

	public Integer getConnectTimeOutSecond() {
		return connectTimeOutSecond;
	}

	public void setConnectTimeOutSecond(Integer connectTimeOutSecond) {
		this.connectTimeOutSecond = connectTimeOutSecond;
	}

	public int getTextEncode() {
		return textEncode;
	}

	/**
	 * Values other than the CHARSET constants have no encodeMap entry.
	 */
	public void setTextEncode(int textEncode) {
		this.textEncode = textEncode;
	}

}
