/*
 * Custom JSP tag that writes a hidden __token input into a form, followed by a script that reloads
 * the page if the browser's __token cookie does not match that input. The first tag in a request
 * creates a random token with RandomCodeUtils, stores it as a request attribute and sets it as a
 * cookie. Every later form on the same page reuses that value. FormTokenInterceptor later compares
 * the posted field against the cookie.
 */
package com.privilia.framework.springmvc.token;

import com.privilia.framework.util.RandomCodeUtils;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * form中的token taglib标签
 */
public class FormTokenTag extends BodyTagSupport {

	private static final long serialVersionUID = -8835482349162273441L;

	private static final int TOKEN_LENGTH = 8;

	@Override
	public int doStartTag() throws JspException {
		// 同一页面的多个表单共用一个token，cookie与每个输入框一致
		String token = (String) this.pageContext.getRequest().getAttribute(FormTokenInterceptor.TOKEN_NAME);
		// Only the first tag in a request sets the cookie; issuing a new token for each form would
		// overwrite the cookie and leave earlier forms carrying a stale value.
		if (token == null) {
			token = RandomCodeUtils.create((short) 5, TOKEN_LENGTH);
			this.pageContext.getRequest().setAttribute(FormTokenInterceptor.TOKEN_NAME, token);
			writeTokenCookie(token);
		}
		try {
			this.pageContext.getOut().write(
					"<input id=\"" + FormTokenInterceptor.TOKEN_NAME + "\" type=\"hidden\" name=\"" + FormTokenInterceptor.TOKEN_NAME + "\" value=\"" + token + "\">"
			);
			validate(token, (HttpServletRequest)this.pageContext.getRequest());
		} catch (IOException e) {
			throw new JspException(e);
		}
		// The tag has no body; the input and the script are all it outputs.
		return SKIP_BODY;
	}

	private void writeTokenCookie(String token) {
		Cookie cookie = new Cookie(FormTokenInterceptor.TOKEN_NAME, token);
		// Max age -1 keeps the cookie only for the browser session, and path / sends it with every
		// request so the interceptor sees it on any form action.
		cookie.setMaxAge(-1);
		cookie.setPath("/");
		HttpServletResponse response = (HttpServletResponse) this.pageContext.getResponse();
		response.addCookie(cookie);
	}

	@Override
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	/**
	 * The script runs as the page loads. If the cookie is missing or differs from the element with
	 * id __token, for example because the interceptor deleted it after an earlier submit, the page
	 * reloads and the tag issues a fresh token.
	 */
	private void validate(String token, HttpServletRequest httpServletRequest) throws IOException {
		String getCookie = "function getCookie(name){" +
				"var str=document.cookie.split(\";\");" +
				"for(var i=0;i<str.length;i++){" +
				"var str2=str[i].split('=');" +
				"if(trim(str2[0])==name)" +
				"return decodeURIComponent(str2[1]);" +
				"}}";

		String trim = "function trim(str){return str.replace(/(^\\s*)|(\\s*$)/g, \"\");}";

		String js = "<script type=\"text/javascript\">" +
				getCookie +
				trim +
				"var __token = getCookie('" + FormTokenInterceptor.TOKEN_NAME + "');" +
				"if(!__token || __token != document.getElementById('" + FormTokenInterceptor.TOKEN_NAME + "').value){" +
				"window.location.reload();" +
				"}" +
				"</script>";
		this.pageContext.getOut().write(js);
	}

}
