/*
 * Renders one FreeMarker template with the caller's data into an HTML body and sends it as a UTF-8
 * MIME message from the configured sender. All four setters must be called before sendMail.
 */
package com.privilia.framework.jms.mail.executor;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;

/**
 * 用FreeMarker模板生成HTML邮件并发送
 */
public class BaseMailSend {

	private static final String ENCODING = "UTF-8";

	/** 邮件发送器 */
	private JavaMailSender mailSender;

	/** FreeMarker配置 */
	private Configuration configuration;

	/** 发件人地址 */
	private String from;

	/** 模板名 */
	private String templateName;

	/**
	 * 以模板生成邮件内容并发送
	 * 
	 * @param to
	 *            收件人
	 * @param subject
	 *            主题
	 * @param model
	 *            模板数据
	 * @throws Exception
	 *             模板或发送异常
	 */
	public void sendMail(String to, String subject, Map<String, Object> model) throws Exception {
		// The template name is fixed per instance, so every call renders the same template and
		// only the model varies; the template is read as UTF-8.
		Template template = configuration.getTemplate(templateName, ENCODING);
		String text = FreeMarkerTemplateUtils.processTemplateIntoString(template, model);
		MimeMessage message = mailSender.createMimeMessage();
		// Passing only an encoding makes the helper build a non-multipart message.
		MimeMessageHelper helper = new MimeMessageHelper(message, ENCODING);
		helper.setFrom(from);
		helper.setTo(to);
		helper.setSubject(subject);
		// true marks the text as HTML, not plain text.
		helper.setText(text, true);
		// Any template or mail failure propagates to the caller unwrapped.
		mailSender.send(message);
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public void setMailSender(JavaMailSender mailSender) {
		this.mailSender = mailSender;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
