/*
 * Differs from JsonViewResolver only in handing out JsonpView instances from its view factory
 * method.
 */
package com.privilia.framework.springmvc.view.json;

/**
 * jsonp试图解析
 */
public class JsonpViewResolver extends JsonViewResolver {
	
	@Override
	protected JsonView createJsonView() {
		return new JsonpView();
	}
}
