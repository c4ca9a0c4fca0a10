/*
 * Filters JavaMail messages. A message matches only if its sender, as read by
 * Pop3MailReceiver.getFrom, contains the from field and its subject starts with the title field.
 */
package com.obdenix.sirm.crm.sendcenter.util;

import com.obdenix.spirit.logger.LoggerFactory;

import javax.mail.Message;
import javax.mail.search.SearchTerm;

import org.apache.commons.logging.Log;

public class BackMailSearchTerm extends SearchTerm  {
	private static final Log logger = LoggerFactory.getLogger(BackMailSearchTerm.class);
	private String title;
	private String from;

	/**
	 * A null message, or any exception while reading it (including a null subject), counts as no
	 * match; exceptions are logged.
	 */
	public boolean match(Message message) {
		if(message != null) {
			try {
				String from = Pop3MailReceiver.getFrom(message);
				if(! from.contains(this.from)) {
					return false;
				}
				String msgTitle = message.getSubject();
				if(! msgTitle.startsWith(title))
					return false;
			} catch (Exception e) {
				logger.error(e);
				return false;
			}
			return true;
		}
		return false;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

}
