/*
 * Checked exception for invalid router configuration and for a version update that changed no
 * rows.
 */
package com.privilia.framework.loadbalance.exception;

public class LoadbalanceException extends Exception {
	private static final long serialVersionUID = -4110921859795805119L;

	public LoadbalanceException() {
	}

	public LoadbalanceException(String msg) {
		super(msg);
	}
}
