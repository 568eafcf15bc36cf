/*
 * Drives SessionIdentityValidator through a mock request bound to the thread, with a stub
 * provider. Account serves as both the credentials and the user, and its name is its identity. The
 * tests check login and logout, the session id change, the two ways a login is refused, and the
 * visitor mark.
 */
package com.privilia.framework.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Serializable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SessionIdentityValidatorTest {

	/**
	 * Both the credentials given to login and the principal that comes back; the identity stored
	 * in the session is the name.
	 */
	static class Account implements Principal, Verifier {
		final String name;
		final boolean available;

		Account(String name, boolean available) {
			this.name = name;
			this.available = available;
		}

		public Serializable getIdentity() { return name; }
		public Long getLastLoginSeconds() { return 0L; }
		public String getName() { return name; }
		public String getDisplayName() { return name; }
		public boolean isAvailable() { return available; }
	}

	/** 验证信息即用户本身，名字为 nobody 时拒绝；get 按名字取回用户 */
	static class Provider implements AuthenticationProvider {
		/**
		 * Rebuilds an available account from the stored name, so currentPrincipal returns a new
		 * object, never the one that logged in.
		 */
		public Principal get(Serializable identity) {
			return new Account((String) identity, true);
		}

		/**
		 * Hands back the same object it was given, so its availability flag reaches the
		 * validator's check.
		 */
		public Principal authenticate(Verifier verifier) throws AuthenticationException {
			if ("nobody".equals(((Account) verifier).name)) {
				throw new AuthenticationException("bad password");
			}
			return (Account) verifier;
		}
	}

	private MockHttpServletRequest request = new MockHttpServletRequest();

	private SessionIdentityValidator validator = new SessionIdentityValidator();

	@Before
	public void bind() {
		// The validator reads the session through this binding; without it every call fails.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		validator.setAuthenticationProvider(new Provider());
	}

	@After
	public void unbind() {
		// Clears the thread binding so the next test's request does not see this one.
		RequestContextHolder.resetRequestAttributes();
	}

	@Test
	public void loginThenLogout() throws Exception {
		Account alice = new Account("alice", true);
		assertFalse(validator.isLogined());
		String before = request.getSession().getId();
		assertTrue(validator.login(alice));
		// The session id before login must no longer be current.
		assertNotEquals(before, request.getSession().getId());
		assertTrue(validator.isLogined());
		// The session holds only the identity, here the name, not the Account object.
		assertEquals("alice", request.getSession().getAttribute(IdentityValidator.PRINCIPAL));
		Principal current = validator.currentPrincipal();
		// A different object shows the principal came from the provider rather than from the
		// session.
		assertNotSame(alice, current);
		assertEquals("alice", current.getName());
		validator.logout();
		assertFalse(validator.isLogined());
		assertNull(validator.currentPrincipal());
	}

	@Test
	public void refusedAndUnavailableLoginsKeepNoPrincipal() throws Exception {
		try {
			validator.login(new Account("nobody", true));
			fail();
		} catch (AuthenticationException e) {
			assertEquals("bad password", e.getMessage());
		}
		try {
			validator.login(new Account("bob", false));
			fail();
		} catch (AuthorityNotAvailableException e) {
			// The unavailable user was authenticated but must not be stored as logged in.
			assertFalse(validator.isLogined());
		}
	}

	@Test
	public void visitorMarkIsTheSessionId() {
		assertFalse(validator.isVisited());
		assertEquals(request.getSession().getId(), validator.currentVisitor());
		assertTrue(validator.isVisited());
		// The second call returns the stored mark, which still equals the unchanged session id.
		assertEquals(request.getSession().getId(), validator.currentVisitor());
	}
}
