/*
 * Checks, before a handler runs, that a posted __token parameter equals the __token cookie set
 * when the form was rendered, and deletes the cookie after a match so the same post cannot pass
 * twice. Requests without the parameter pass unchecked. A mismatch or a missing cookie writes a
 * script that sends the browser back one page and stops the handler.
 */
package com.privilia.framework.springmvc.token;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * form中的token拦截器
 */
public class FormTokenInterceptor extends HandlerInterceptorAdapter {
	
	public static final String TOKEN_NAME = "__token";

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		String tokenValue = request.getParameter(TOKEN_NAME);
		if(tokenValue != null){
			//存在__token时，才验证
			Cookie tokenCookie = getTokenCookie(request);
			if(tokenCookie == null || !tokenCookie.getValue().equals(tokenValue)){
				//不一致时，发送错误
				sendError(request, response, handler);
				return false;
			}
			if(tokenCookie != null){
				//验证成功后，移除cookie
				removeTokenCookie(tokenCookie, response);
			}
		}
		return super.preHandle(request, response, handler);
	}
	
	/**
	 * 获得token的cookie
	 * @param request
	 * @return
	 */
	public static Cookie getTokenCookie(HttpServletRequest request){
		Cookie[] cookies = request.getCookies();
		if(cookies != null){
			for(Cookie cookie : cookies){
				if(cookie.getName().equals(TOKEN_NAME)){
					return cookie;
				}
			}
		}
		return null;
	}

	private void removeTokenCookie(Cookie tokenCookie, HttpServletResponse response) {
		// Max age 0 tells the browser to delete the cookie, and path / matches the path
		// FormTokenTag used when setting it, so the same cookie is the one removed.
		tokenCookie.setPath("/");
		tokenCookie.setMaxAge(0);
		response.addCookie(tokenCookie);
	}

	private void sendError(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws IOException {
		// No status code is set, so the response keeps its default status while carrying only this
		// script.
		response.getWriter().write("<script type=\"text/javascript\">history.go(-1);</script>");
	}

}
