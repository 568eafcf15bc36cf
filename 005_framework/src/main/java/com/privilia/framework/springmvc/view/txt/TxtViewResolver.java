package com.privilia.framework.springmvc.view.txt;

import java.util.Locale;

import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.AbstractCachingViewResolver;

/**
 * Maps a view name to the template file prefix + name + suffix under the servlet context root.
 */
public class TxtViewResolver extends AbstractCachingViewResolver {

	private String prefix = "";
	private String suffix = "";
	private String mediaType = "text/txt";
	private String charset = "utf-8";
	private String fileSuffix = "";
	
	@Override
	protected View loadView(String viewName, Locale locale) throws Exception {
		TxtView txtView = new TxtView();
		txtView.setMediaType(mediaType);
		// Each setter rebuilds the content type, so after both calls it holds both values.
		txtView.setCharset(charset);
		txtView.setFileSuffix(fileSuffix);
		// getRealPath returns null when the container cannot map the path to a file.
		txtView.setTemplatePath((getServletContext().getRealPath(this.prefix
				+ viewName + this.suffix)));
		return txtView;
	}
	
	
	/**
	 * @param viewName
	 * @param locale
	 * @return
	 * @see org.springframework.web.servlet.view.AbstractCachingViewResolver#getCacheKey(java.lang.String, java.util.Locale)
	 */
	@Override
	protected Object getCacheKey(String viewName, Locale locale) {
		// Locale is ignored, so one cached view serves every locale for a name.
		return viewName;
	}

	/**
	 * 
	 * setter for {@link #prefix prefix}
	 *
	 * @param prefix
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * 
	 * setter for {@link #suffix suffix}
	 *
	 * @param suffix
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * 
	 * setter for {@link #mediaType mediaType}
	 *
	 * @param mediaType
	 */
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * 
	 * setter for {@link #charset charset}
	 *
	 * @param charset
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * @param fileSuffix the fileSuffix to set
	 */
	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

}
