// Stand-in for the outside licence library's unchecked exception that stops a class that is not licensed.
package com.gx.security;

/**
 * 授权校验失败（非受检），用于在类初始化时中止。
 */
public class SecurityRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SecurityRuntimeException(String message) {
		super(message);
	}

	public SecurityRuntimeException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
