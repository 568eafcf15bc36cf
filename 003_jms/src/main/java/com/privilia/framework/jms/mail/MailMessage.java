/*
 * Serializable carrier for a mail request: recipient, subject, template name and template data.
 */
package com.privilia.framework.jms.mail;

import java.io.Serializable;
import java.util.Map;

/**
 * 邮件消息，经JMS传递
 */
public class MailMessage implements Serializable {

	/**
	 * Fixed so serialized instances stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 4652931733960219311L;

	/** 收件人 */
	private String to;

	/** 主题 */
	private String subject;

	/** 邮件模板名 */
	private String type;

	/** 模板数据 */
	private Map<String, Object> model;

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String, Object> getModel() {
		return model;
	}

	/**
	 * All values in the map must themselves be serializable, or serializing the message throws
	 * NotSerializableException.
	 */
	public void setModel(Map<String, Object> model) {
		this.model = model;
	}
}
