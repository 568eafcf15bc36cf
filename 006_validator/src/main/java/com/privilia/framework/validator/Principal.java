/*
 * Exposes a validated user's identity, names, last-login seconds and availability flag.
 */
package com.privilia.framework.validator;

import java.io.Serializable;

/**
 * 验证用户或用户终端的角色。
 */
public interface Principal {

	Serializable getIdentity();

	Long getLastLoginSeconds();

	String getName();

	String getDisplayName();

	boolean isAvailable();
}
