package com.privilia.framework.validator;

/**
 * <p>
 * 用户验证的参数，用于将用户在验证过程中需要用到的参数传递给服务提供者{@link AuthenticationProvider}。
 * </p>
 */
public interface Verifier {

}
