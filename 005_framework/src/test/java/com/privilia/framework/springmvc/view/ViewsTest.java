/*
 * Renders the JSON, JSONP, text and Excel views with mock servlet objects and compares the output
 * with hand-written expectations. model() supplies the same nested maps to each view. The
 * templates are read from the views folder on the classpath or, for Excel, from a workbook the
 * test writes to a temp file. Each view is also expected to answer 404 when its template is
 * missing.
 */
package com.privilia.framework.springmvc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privilia.framework.springmvc.view.excel.ExcelView;
import com.privilia.framework.springmvc.view.json.JsonViewResolver;
import com.privilia.framework.springmvc.view.json.JsonpViewResolver;
import com.privilia.framework.springmvc.view.txt.TxtViewResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindingResult;
import org.springframework.web.servlet.View;

public class ViewsTest {

	/**
	 * Templates are loaded from here; user.json and report.ftl must exist there, and missing.json
	 * must not.
	 */
	private MockServletContext servletContext = new MockServletContext("classpath:views");

	private MockHttpServletRequest request = new MockHttpServletRequest();

	/**
	 * Replaced before every second render, because the mock response keeps all content already
	 * written to it.
	 */
	private MockHttpServletResponse response = new MockHttpServletResponse();

	/**
	 * The user map holds a password entry that no template lists, which lets the tests check that
	 * unlisted properties are left out.
	 */
	static Map<String, Object> model() {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("name", "alice");
		user.put("password", "secret");
		Map<String, Object> model = new LinkedHashMap<String, Object>();
		model.put("user", user);
		model.put("list", Arrays.asList(Collections.singletonMap("id", 1), Collections.singletonMap("id", 2)));
		model.put("title", "报表");
		return model;
	}

	/**
	 * Renders into the shared response, so a test must create a new response before it reuses
	 * this.
	 */
	String render(View view, Map<String, Object> model) throws Exception {
		view.render(model, request, response);
		return response.getContentAsString();
	}

	@Test
	public void jsonKeepsTemplateProperties() throws Exception {
		JsonViewResolver resolver = new JsonViewResolver();
		resolver.setServletContext(servletContext);
		resolver.setSuffix(".json");
		// 模板未列出的属性不被转换，即使 Jackson 无法序列化它
		Map<String, Object> model = model();
		// The binding result is a model entry that the template does not list.
		model.put(BindingResult.MODEL_KEY_PREFIX + "user", new BeanPropertyBindingResult(model.get("user"), "user"));
		// Only user.name and list are written; password, title and the binding result are absent.
		assertEquals("{\"user\":{\"name\":\"alice\"},\"list\":[{\"id\":1},{\"id\":2}]}",
				render(resolver.resolveViewName("user", Locale.CHINA), model));
		assertTrue(response.getContentType().startsWith("application/json"));

		response = new MockHttpServletResponse();
		render(resolver.resolveViewName("missing", Locale.CHINA), model());
		assertEquals(404, response.getStatus());
	}

	@Test
	public void jsonpWrapsInCallback() throws Exception {
		JsonpViewResolver resolver = new JsonpViewResolver();
		resolver.setServletContext(servletContext);
		resolver.setSuffix(".json");
		request.addParameter("callback", "show");
		// The callback parameter's value wraps the same JSON that the plain JSON view produces.
		assertEquals("show({\"user\":{\"name\":\"alice\"},\"list\":[{\"id\":1},{\"id\":2}]})",
				render(resolver.resolveViewName("user", Locale.CHINA), model()));
	}

	@Test
	public void txtRendersTemplateAsAttachment() throws Exception {
		TxtViewResolver resolver = new TxtViewResolver();
		resolver.setServletContext(servletContext);
		resolver.setSuffix(".ftl");
		resolver.setMediaType("text/csv");
		resolver.setCharset("UTF-8");
		resolver.setFileSuffix(".csv");
		Map<String, Object> model = model();
		model.put("rows", Arrays.asList("a,1", "b,2"));
		// The template writes the title line, then one line per row.
		assertEquals("报表\na,1\nb,2\n", render(resolver.resolveViewName("report", Locale.CHINA), model));
		assertTrue(response.getContentType().startsWith("text/csv"));
		assertEquals("UTF-8", response.getCharacterEncoding());
		// The attachment name is fourteen digits followed by the file suffix set above.
		assertTrue(response.getHeader("Content-Disposition").matches("attachment; filename=\"\\d{14}\\.csv\""));
	}

	@Test
	public void excelFillsTemplate() throws Exception {
		HSSFWorkbook template = new HSSFWorkbook();
		HSSFSheet sheet = template.createSheet("report");
		// Placeholders in the template cells are replaced from the model, including the nested
		// path user.name.
		sheet.createRow(0).createCell(0).setCellValue("${title}");
		sheet.createRow(1).createCell(0).setCellValue("${user.name}");
		File file = File.createTempFile("report", ".xls");
		file.deleteOnExit();
		OutputStream out = new FileOutputStream(file);
		template.write(out);
		out.close();

		ExcelView view = new ExcelView();
		view.setExcelTemplatePath(file.getPath());
		view.render(model(), request, response);
		byte[] body = response.getContentAsByteArray();
		HSSFSheet result = new HSSFWorkbook(new ByteArrayInputStream(body)).getSheetAt(0);
		assertEquals("报表", result.getRow(0).getCell(0).getStringCellValue());
		assertEquals("alice", result.getRow(1).getCell(0).getStringCellValue());
		assertEquals("application/vnd.ms-excel", response.getContentType());
		// 响应中只有一个工作簿：OLE2 文件头只出现在开头
		assertEquals(-1, new String(body, "ISO-8859-1").indexOf("\u00D0\u00CF\u0011\u00E0", 1));

		response = new MockHttpServletResponse();
		// A template path that does not exist must give 404 and write no bytes.
		view.setExcelTemplatePath(file.getPath() + ".missing");
		view.render(model(), request, response);
		assertEquals(404, response.getStatus());
		assertEquals(0, response.getContentAsByteArray().length);
	}
}
