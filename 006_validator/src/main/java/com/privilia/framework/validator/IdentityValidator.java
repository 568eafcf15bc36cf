/*
 * Declares login, logout and queries for the current visitor and principal, with the
 * AuthenticationProvider set and read through this interface.
 */
package com.privilia.framework.validator;

/**
 * 验证服务
 */
public interface IdentityValidator {

	/**
	 * Interface fields are implicitly public static final, so both keys are shared constants.
	 */
	final String VISITOR = "com.xhbs.validate.visitor";

	final String PRINCIPAL = "com.xhbs.validate.principal";

	boolean isVisited();

	String currentVisitor();

	boolean isLogined();

	Principal currentPrincipal();

	boolean login(Verifier verifier) throws AuthenticationException, AuthorityNotAvailableException ;

	void logout();

	void setAuthenticationProvider(AuthenticationProvider authenticator);

	AuthenticationProvider getAuthenticationProvider();
}
