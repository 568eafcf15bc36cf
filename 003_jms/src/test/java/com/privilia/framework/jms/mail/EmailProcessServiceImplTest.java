/*
 * Sends mail through EmailProcessServiceImpl to a GreenMail SMTP server started fresh for each
 * test. A JavaMailSenderImpl points at the server's port, and a FreeMarker configuration loads
 * templates from /mail on the classpath. Both are handed to a BaseMailSend that the service uses.
 * Tests then inspect what the server received.
 */
package com.privilia.framework.jms.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.privilia.framework.jms.mail.executor.BaseMailSend;

import freemarker.template.Configuration;

import java.util.HashMap;
import java.util.Map;

import javax.mail.Message.RecipientType;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mail.javamail.JavaMailSenderImpl;

public class EmailProcessServiceImplTest {

	/**
	 * A dynamic port avoids clashing with another server bound to the default test port.
	 */
	private GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

	private EmailProcessServiceImpl service = new EmailProcessServiceImpl();

	@Before
	public void start() {
		greenMail.start();
		JavaMailSenderImpl sender = new JavaMailSenderImpl();
		sender.setHost("127.0.0.1");
		sender.setPort(greenMail.getSmtp().getPort());
		Configuration configuration = new Configuration(Configuration.VERSION_2_3_23);
		// A message's type names the template file looked up here, such as welcome.ftl.
		configuration.setClassForTemplateLoading(getClass(), "/mail");
		BaseMailSend baseMailSend = new BaseMailSend();
		baseMailSend.setMailSender(sender);
		baseMailSend.setConfiguration(configuration);
		baseMailSend.setFrom("noreply@privilia.com");
		service.setBaseMailSend(baseMailSend);
	}

	@After
	public void stop() {
		greenMail.stop();
	}

	static MailMessage message(String to, String type, String name) {
		MailMessage message = new MailMessage();
		message.setTo(to);
		message.setSubject("欢迎 " + name);
		message.setType(type);
		Map<String, Object> model = new HashMap<String, Object>();
		model.put("name", name);
		// code is the name's length, so Alice gives 5, which the body check below expects.
		model.put("code", name.length());
		message.setModel(model);
		return message;
	}

	@Test
	public void processMailSendsEachMessage() throws Exception {
		service.processMail(message("alice@example.com", "welcome.ftl", "Alice"));
		service.processMail(message("bob@example.com", "welcome.ftl", "Bob"));

		MimeMessage[] received = greenMail.getReceivedMessages();
		// One message is expected per processMail call, in the order they were sent.
		assertEquals(2, received.length);
		assertEquals("bob@example.com", received[1].getRecipients(RecipientType.TO)[0].toString());
		assertEquals("noreply@privilia.com", received[1].getFrom()[0].toString());
		assertEquals("欢迎 Bob", received[1].getSubject());
		assertTrue(received[1].getContentType().startsWith("text/html"));
		assertTrue(received[0].getContent().toString().contains("Alice，欢迎注册，您的编号是 5。"));
	}

	@Test
	public void unknownTemplateSendsNothing() {
		// The test declares no exception, so it expects processMail to return normally as well as
		// to send nothing.
		service.processMail(message("alice@example.com", "missing.ftl", "Alice"));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
