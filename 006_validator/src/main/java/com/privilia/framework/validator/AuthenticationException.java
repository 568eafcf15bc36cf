/*
 * Checked exception carrying only a message, signalling that an authentication check failed.
 */
package com.privilia.framework.validator;

/**
 * 验证失败
 */
public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 2719436150426538441L;

	public AuthenticationException(String message) {
		super(message);
	}
}
