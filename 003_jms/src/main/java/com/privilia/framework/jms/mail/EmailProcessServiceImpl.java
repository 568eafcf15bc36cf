/*
 * Sends a mail message through an injected sender, choosing the sender's template from the message
 * type.
 */
package com.privilia.framework.jms.mail;

import com.privilia.framework.jms.mail.executor.BaseMailSend;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EmailProcessServiceImpl implements EmailProcessService {

	protected static final Log log = LogFactory
			.getLog(EmailProcessServiceImpl.class);

	private BaseMailSend baseMailSend;

	public void setBaseMailSend(BaseMailSend baseMailSend) {
		this.baseMailSend = baseMailSend;
	}

	public void processMail(MailMessage mailMessage) {
		try {
			log.info(mailMessage.getTo());
			// The template is set before sendMail so this message is rendered with its own type's
			// template.
			baseMailSend.setTemplateName(mailMessage.getType());
			baseMailSend.sendMail(mailMessage.getTo(), mailMessage.getSubject(),
					mailMessage.getModel());

		} catch (Exception e) {
			// Exceptions are printed and not rethrown, so callers get no signal that sending
			// failed.
			e.printStackTrace();
		}
	}
}
