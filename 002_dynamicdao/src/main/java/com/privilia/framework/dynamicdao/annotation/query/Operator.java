/*
 * Pairs each connective with its lowercase keyword, "and" or "or".
 */
package com.privilia.framework.dynamicdao.annotation.query;

public enum Operator {

	AND("and"), OR("or");
	
	private String key;

	Operator(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
