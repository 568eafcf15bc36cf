/*
 * Spring view resolver that builds a JsonView per view name and configures it from a template
 * file. Each non-blank line of the file is a regex for a property path to output. The parent class
 * caches the resulting views.
 */
package com.privilia.framework.springmvc.view.json;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.AbstractCachingViewResolver;

/**
 * json试图解析<br/>
 * 模板文件（prefix + viewName + suffix）每行一个需要输出的属性的正则表达式
 */
public class JsonViewResolver extends AbstractCachingViewResolver {

	private String prefix = "";
	private String suffix = "";

	@Override
	protected View loadView(String viewName, Locale locale) throws Exception {
		JsonView jsonView = createJsonView();
		// getRealPath can return null, for example when the web app is not unpacked, and that is
		// handled below.
		String path = getServletContext().getRealPath(this.prefix + viewName + this.suffix);
		jsonView.setJsonTemplateFile(path);
		File file = path == null ? null : new File(path);
		// A missing path or file yields a view flagged as an error rather than an exception, and
		// that view is cached like any other.
		if (file == null || !file.isFile()) {
			jsonView.setError(true);
			return jsonView;
		}
		List<Pattern> includeProperties = new ArrayList<Pattern>();
		// Lines are trimmed and blank ones skipped. An invalid regex throws PatternSyntaxException
		// out of loadView.
		for (String line : FileUtils.readLines(file, Charset.forName("UTF-8"))) {
			if (StringUtils.isNotBlank(line)) {
				includeProperties.add(Pattern.compile(line.trim()));
			}
		}
		jsonView.setIncludeProperties(includeProperties);
		return jsonView;
	}

	/**
	 * 创建试图
	 * 
	 * @return json试图
	 */
	protected JsonView createJsonView() {
		// Override point so subclasses can supply their own JsonView subtype.
		return new JsonView();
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
}
