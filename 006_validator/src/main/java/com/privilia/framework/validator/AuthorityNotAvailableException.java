/*
 * Checked exception carrying only a message, signalling that a user is not available.
 */
package com.privilia.framework.validator;

/**
 * 用户不可用
 */
public class AuthorityNotAvailableException extends Exception {

	private static final long serialVersionUID = -3906225390186418352L;

	public AuthorityNotAvailableException(String message) {
		super(message);
	}
}
