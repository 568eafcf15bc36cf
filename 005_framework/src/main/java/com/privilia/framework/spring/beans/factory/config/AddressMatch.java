/*
 * Tests a dotted address against comma-separated patterns in which a "*" segment stands for any
 * numeric segment.
 */
package com.privilia.framework.spring.beans.factory.config;

import org.apache.commons.lang.StringUtils;

/**
 * 地址匹配<br/>
 * 规则为逗号分隔的多个地址，地址中的*匹配任意一段数字，如：192.168.1.*,10.0.*.1
 */
public class AddressMatch {

	/**
	 * 地址是否与规则匹配
	 * 
	 * @param address
	 *            本机地址
	 * @param pattern
	 *            地址规则，为空时不匹配
	 * @return 是否匹配
	 */
	public static boolean isMatch(String address, String pattern) {
		// A null address or blank pattern never matches.
		if (address == null || StringUtils.isBlank(pattern)) {
			return false;
		}
		// Segments are compared positionally.
		String[] parts = address.split("\\.");
		for (String item : pattern.split(",")) {
			// Spaces around each comma-separated item are removed.
			String[] patternParts = item.trim().split("\\.");
			// An item with a different segment count is skipped.
			if (patternParts.length != parts.length) {
				continue;
			}
			boolean match = true;
			for (int i = 0; i < parts.length && match; i++) {
				match = "*".equals(patternParts[i]) ? StringUtils.isNumeric(parts[i]) : patternParts[i].equals(parts[i]);
			}
			if (match) {
				return true;
			}
		}
		return false;
	}
}
