/*
 * Checks the round trip of a one-time form token. FormTokenTag writes the token into the page as
 * hidden inputs and sets it as a cookie. FormTokenInterceptor accepts a submit only when the
 * request parameter matches the cookie, and it then expires the cookie. The test also checks that
 * the tag library descriptor names the tag class.
 */
package com.privilia.framework.springmvc.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class FormTokenTest {

	private FormTokenInterceptor interceptor = new FormTokenInterceptor();

	@Test
	public void descriptorNamesTheTag() throws Exception {
		String tagClass = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ClassPathResource("META-INF/privilia-token.tld").getInputStream())
				.getElementsByTagName("tag-class").item(0).getTextContent();
		assertEquals(FormTokenTag.class, Class.forName(tagClass));
	}

	/**
	 * A POST carrying the token parameter; a null cookie models a browser that no longer holds it.
	 */
	static MockHttpServletRequest submit(String token, Cookie cookie) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/save");
		request.addParameter(FormTokenInterceptor.TOKEN_NAME, token);
		if (cookie != null) {
			request.setCookies(cookie);
		}
		return request;
	}

	@Test
	public void tokenPassesOnceThenRefused() throws Exception {
		MockHttpServletResponse page = new MockHttpServletResponse();
		MockPageContext pageContext = new MockPageContext(new MockServletContext(), new MockHttpServletRequest(), page);
		// 同一页面的两个表单
		for (int i = 0; i < 2; i++) {
			// Two tags on one page context stand for two forms on the same page; they are expected
			// to share one cookie and one token.
			FormTokenTag tag = new FormTokenTag();
			tag.setPageContext(pageContext);
			tag.doStartTag();
		}
		assertEquals(1, page.getCookies().length);
		Cookie cookie = page.getCookie(FormTokenInterceptor.TOKEN_NAME);
		String token = cookie.getValue();
		assertTrue(token.matches("[a-zA-Z0-9]{8}"));
		assertTrue(page.getContentAsString().startsWith(
				"<input id=\"__token\" type=\"hidden\" name=\"__token\" value=\"" + token + "\">"));
		// A limit of -1 keeps trailing empty parts, so three parts mean the token value appears
		// exactly twice, once per form.
		assertEquals(3, page.getContentAsString().split("value=\"" + token + "\"", -1).length);

		MockHttpServletResponse response = new MockHttpServletResponse();
		assertTrue(interceptor.preHandle(submit(token, cookie), response, null));
		// A max age of 0 expires the cookie, so the browser cannot send the same token again.
		assertEquals(0, response.getCookie(FormTokenInterceptor.TOKEN_NAME).getMaxAge());

		response = new MockHttpServletResponse();
		assertFalse(interceptor.preHandle(submit(token, null), response, null));
		assertEquals("<script type=\"text/javascript\">history.go(-1);</script>", response.getContentAsString());

		response = new MockHttpServletResponse();
		// A cookie holding the real token does not let a mismatched parameter pass.
		assertFalse(interceptor.preHandle(submit("wrong", new Cookie(FormTokenInterceptor.TOKEN_NAME, token)), response, null));
		assertEquals("<script type=\"text/javascript\">history.go(-1);</script>", response.getContentAsString());
	}
}
