/*
 * Renders a FreeMarker template, found by a filesystem path, as a downloadable text attachment.
 * The download name is a timestamp followed by the request's fileType parameter or the configured
 * suffix. makeContentType builds the content type from mediaType and charset. The FreeMarker
 * Configuration is created lazily unless one was injected, and it is kept in a field that every
 * render reuses and changes.
 */
package com.privilia.framework.springmvc.view.txt;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedWriter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.view.AbstractView;

public class TxtView extends AbstractView {

	public static final String DEFAULT_CONTENT_TYPE = "text/txt;charset=utf-8";

	public static final String CSV_TYPE = "text/csv;charset=utf-8";

	private String templatePath;

	private String charset = "utf-8";

	private String mediaType = "text/txt";

	private String fileSuffix = "txt";

	private Configuration configuration;

	public TxtView() {
		super();
		setContentType(DEFAULT_CONTENT_TYPE);
	}

	@Override
	protected void renderMergedOutputModel(Map<String, Object> model,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// templatePath must be set before rendering; if it is null, the File constructor throws a
		// NullPointerException.
		File templateFile = new File(this.templatePath);
		String fileType = request.getParameter("fileType");
		if (StringUtils.isBlank(fileType)) {
			fileType = fileSuffix;
		}
		// This applies when fileSuffix is blank, for example the resolver's default empty suffix
		// with no fileType parameter, which gives ".txt".
		if (StringUtils.isBlank(fileType)) {
			fileType = ".txt";
		}
		// keep the request value from breaking out of the header's filename
		fileType = fileType.replaceAll("[\\r\\n\"]", "");
		// The suffix is appended to the 14-digit timestamp exactly as given, with no dot added.
		response.setHeader("Content-Disposition",
				"attachment; filename=\""
						+ new SimpleDateFormat("yyyyMMddHHmmss")
								.format(new Date()) + fileType + "\"");
		response.setContentType(getContentType());

		configuration = getConfigurationInstance();
		// The directory is set again on every render because the Configuration is shared; the
		// template name is then resolved against the parent folder of templatePath.
		configuration.setDirectoryForTemplateLoading(templateFile
				.getParentFile());

		Template template = configuration.getTemplate(templateFile.getName());

		BufferedWriter bw = new BufferedWriter(response.getWriter());
		try {
			template.process(model, bw);
			bw.flush();
		} finally {
			// This also closes the response's own writer.
			IOUtils.closeQuietly(bw);
		}
	}

	private Configuration getConfigurationInstance() {
		if (configuration == null) {
			configuration = new Configuration();
			configuration.setDefaultEncoding("utf-8");
			configuration.setLocale(Locale.CHINA);
			// In classic-compatible mode, missing or null model values render as empty text
			// instead of raising an error.
			configuration.setClassicCompatible(true);
		}
		return configuration;
	}

	/**
	 * 
	 * setter for {@link #configuration configuration}
	 * 
	 * @param configuration
	 */
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	/**
	 * 
	 * setter for {@link #templatePath templatePath}
	 * 
	 * @param templatePath
	 */
	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}

	/**
	 * 
	 * setter for {@link #charset charset}
	 * 
	 * @param charset
	 */
	public void setCharset(String charset) {
		this.charset = charset;
		makeContentType();
	}

	/**
	 * 
	 * setter for {@link #mediaType mediaType}
	 * 
	 * @param mediaType
	 */
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
		makeContentType();
	}

	/**
	 * create content-type as "mediaType ;charset=charset"
	 */
	private void makeContentType() {
		// For example, mediaType "text/csv" with charset "utf-8" gives "text/csv ;charset=utf-8",
		// and a null charset leaves just "text/csv".
		String type = "";
		if (null != mediaType) {
			type += mediaType;
		}
		if (null != charset) {
			type += " ;charset=" + charset;
		}
		setContentType(type);
	}

	/**
	 * @param fileSuffix
	 *            the fileSuffix to set
	 */
	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}
}
