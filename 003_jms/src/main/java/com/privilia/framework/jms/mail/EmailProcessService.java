/*
 * Defines the single operation that accepts a mail message for processing.
 */
package com.privilia.framework.jms.mail;

public interface EmailProcessService {

	void processMail(MailMessage mailMessage);
	
}
