/*
 * JSON view variant that wraps the serialized model in a call to the function named by the
 * request's callback parameter. Without that parameter it sends plain JSON, still under the
 * JavaScript content type.
 */
package com.privilia.framework.springmvc.view.json;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * jsonp试图
 */
class JsonpView extends JsonView{
	
	private static final String DEFAULT_CONTENT_TYPE = "application/javascript;charset=UTF-8";
	private static final String CALLBACK = "callback";
	
	public JsonpView() {
		super.setContentType(DEFAULT_CONTENT_TYPE);
	}
	
	/* (non-Javadoc)
	 * 增加callback(.....)
	 * @see com.privilia.framework.springmvc.view.json.JsonView#createJsonString(java.util.Map, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected String createJsonString(Map<String, Object> model, HttpServletRequest request,HttpServletResponse response) {
		String callback = request.getParameter(CALLBACK);
		if (callback != null) {
			// 只保留可作为js函数名的字符
			callback = callback.replaceAll("[^\\w$.]", "");
		}
		String json = super.createJsonString(model, request, response);
		// 没有callback时只输出json
		return callback == null ? json : callback + "(" + json + ")";
	}
}
