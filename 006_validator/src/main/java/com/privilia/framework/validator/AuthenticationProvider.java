package com.privilia.framework.validator;

import java.io.Serializable;

/**
 * 用户认证
 */
public interface AuthenticationProvider {

	/**
	 *获取用户信息
	 * @param identity 基本标识
	 * @return 用户信息对象
	 */
	Principal get(Serializable identity);

	/**
	 *通过验证信息，判断当前是否允许用户
	 * @param verifier 验证相关信息
	 * @return 当前用户信息
	 * @throws AuthenticationException 验证失败
	 */
	Principal authenticate(Verifier verifier)
			throws AuthenticationException;
}
