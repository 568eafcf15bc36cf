/*
 * Spring MVC view that fills an Excel template with the model through jXLS and streams the
 * resulting workbook as a download. The template is read from the filesystem path in
 * excelTemplatePath on every render. When that file cannot be opened, the view answers 404 with no
 * body.
 */
package com.privilia.framework.springmvc.view.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jxls.transformer.XLSTransformer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.web.servlet.view.AbstractView;

/**
 * excel试图
 */
public class ExcelView extends AbstractView {

	private static final String DEFAULT_CONTENT_TYPE = "application/vnd.ms-excel";
	private static final Log LOG = LogFactory.getLog(ExcelView.class);
	private String excelTemplatePath;
	private boolean error;

	public ExcelView() {
		super.setContentType(DEFAULT_CONTENT_TYPE);
	}

	@Override
	protected boolean generatesDownloadContent() {
		return true;
	}

	@Override
	protected void renderMergedOutputModel(Map<String, Object> map, HttpServletRequest rquest,
			HttpServletResponse response) throws Exception {
		InputStream in = null;
		try {
			in = getTemplateSource(excelTemplatePath);
			// The file name is the current epoch milliseconds plus .xls, so two downloads in the
			// same millisecond get the same name.
			response.setHeader("Content-Disposition", "attachment; filename=\"" + System.currentTimeMillis() + ".xls\"");
			// We need a local Variable inside the Method to be threadsafe
			XLSTransformer transformer = new XLSTransformer();

			// The model map supplies the values jXLS substitutes into the template.
			HSSFWorkbook workbook = transformer.transformXLS(in, map);

			// The content type is set only after the transform succeeds, just before bytes are
			// written.
			response.setContentType(getContentType());
			OutputStream out = response.getOutputStream();
			workbook.write(out);
			out.flush();

		} catch (FileNotFoundException e) {
			LOG.warn("The excel template file [" + excelTemplatePath + "] not found");
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		} finally {
			// Closes the template stream on every path; the response output stream is left to the
			// container.
			if (in != null)
				in.close();
		}
	}

	private InputStream getTemplateSource(String url) throws Exception {
		return new FileInputStream(new File(url));
	}

	public String getExcelTemplatePath() {
		return excelTemplatePath;
	}

	public void setExcelTemplatePath(String excelTemplatePath) {
		this.excelTemplatePath = excelTemplatePath;
	}
	

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}
}
