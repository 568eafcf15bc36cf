/*
 * Spring MVC view that serializes the model with JsonWriter, limited to property names matching
 * includeProperties, and writes it as UTF-8 JSON. When the error flag has been set, it instead
 * logs the template name and answers 404 with no body. createJsonString is the hook JsonpView
 * overrides to wrap the output.
 */
package com.privilia.framework.springmvc.view.json;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.view.AbstractView;

/**
 * json试图
 */
class JsonView extends AbstractView {

	private static final String DEFAULT_CONTENT_TYPE = "application/json;charset=UTF-8";
	private static final Log LOG = LogFactory.getLog(JsonView.class);
	/**
	 * Patterns matched against property names to choose which ones are written.
	 */
	private Collection<Pattern> includeProperties;
	private String jsonTemplateFile;
	private boolean error;

	/**
	 * Default constructor.
	 */
	public JsonView() {
		super.setContentType(DEFAULT_CONTENT_TYPE);
	}

	@Override
	protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// error is set only through setError; jsonTemplateFile is used nowhere but in this log
		// message.
		if(error){
			LOG.warn("The json template file [" + jsonTemplateFile + "] not found");
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}else{
			// getContentType returns the type set in the constructor, so a JsonpView sends
			// application/javascript here.
			response.setContentType(getContentType());
			response.getWriter().write(createJsonString(model, request, response));
			// flushBuffer commits the status, headers and body at once.
			response.flushBuffer();
		}
	
	}

	protected String createJsonString(Map<String, Object> model, HttpServletRequest request,
			HttpServletResponse response) {
		return new JsonWriter().write(model, null, includeProperties, false);
	}

	/**
	 * Sets the regex pattern of property names to include.
	 * 
	 * @param includeProperties
	 *            the pattern of property names to include
	 */
	public void setIncludeProperties(Collection<Pattern> includeProperties) {
		this.includeProperties = includeProperties;
	}

	public void setJsonTemplateFile(String jsonTemplateFile) {
		this.jsonTemplateFile = jsonTemplateFile;
	}

	public void setError(boolean error) {
		this.error = error;
	}
}
