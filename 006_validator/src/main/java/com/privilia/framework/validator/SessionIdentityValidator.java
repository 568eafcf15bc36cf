/*
 * Keeps the visitor mark and the logged-in user's identity as session attributes of the request
 * bound to the current thread. Only the identity is stored; currentPrincipal asks the provider for
 * the full principal on each call. login authenticates, refuses unavailable users, stores the
 * identity, then changes the session id.
 */
package com.privilia.framework.validator;

import java.io.Serializable;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 验证服务的实现，状态保存在当前请求的HTTP session中
 */
public class SessionIdentityValidator implements IdentityValidator {

	/**
	 * Must be set before login or currentPrincipal, which use it without a null check.
	 */
	private AuthenticationProvider authenticationProvider;

	private static RequestAttributes attributes() {
		// RequestContextHolder throws when no request is bound to the thread, so each method here
		// needs a request context.
		return RequestContextHolder.currentRequestAttributes();
	}

	private static Object get(String name) {
		return attributes().getAttribute(name, RequestAttributes.SCOPE_SESSION);
	}

	@Override
	public boolean isVisited() {
		return get(VISITOR) != null;
	}

	/**
	 * 当前访客标识，首次访问时为session的id
	 */
	@Override
	public String currentVisitor() {
		String visitor = (String) get(VISITOR);
		if (visitor == null) {
			// The first session id is stored, so later calls return it even after login changes
			// the session id.
			visitor = attributes().getSessionId();
			attributes().setAttribute(VISITOR, visitor, RequestAttributes.SCOPE_SESSION);
		}
		return visitor;
	}

	@Override
	public boolean isLogined() {
		return get(PRINCIPAL) != null;
	}

	/**
	 * 当前登录用户，由session中保存的用户标识向{@link AuthenticationProvider}获取
	 */
	@Override
	public Principal currentPrincipal() {
		Serializable identity = (Serializable) get(PRINCIPAL);
		// The provider is asked for a new principal on each call; nothing but the identity is kept
		// in the session.
		return identity == null ? null : authenticationProvider.get(identity);
	}

	@Override
	public boolean login(Verifier verifier) throws AuthenticationException, AuthorityNotAvailableException {
		Principal principal = authenticationProvider.authenticate(verifier);
		// Availability is checked before anything is stored, so an unavailable user leaves the
		// session unchanged.
		if (!principal.isAvailable()) {
			throw new AuthorityNotAvailableException(String.format("user [%s] is not available", principal.getName()));
		}
		attributes().setAttribute(PRINCIPAL, principal.getIdentity(), RequestAttributes.SCOPE_SESSION);
		// 登录后更换session的id，登录前他人可能已知的id不再有效
		((ServletRequestAttributes) attributes()).getRequest().changeSessionId();
		// Every failure throws, so a normal return is always true.
		return true;
	}

	@Override
	public void logout() {
		// Only the principal is removed; the visitor mark stays in the session.
		attributes().removeAttribute(PRINCIPAL, RequestAttributes.SCOPE_SESSION);
	}

	@Override
	public void setAuthenticationProvider(AuthenticationProvider authenticator) {
		this.authenticationProvider = authenticator;
	}

	@Override
	public AuthenticationProvider getAuthenticationProvider() {
		return authenticationProvider;
	}
}
