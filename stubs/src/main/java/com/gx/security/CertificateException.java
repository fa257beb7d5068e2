// Stand-in for the outside licence library's checked exception: the licence is missing or not valid.
package com.gx.security;

/**
 * 授权校验未通过。
 */
public class CertificateException extends Exception {
	private static final long serialVersionUID = 1L;

	public CertificateException(String message) {
		super(message);
	}

	public CertificateException(String message, Throwable cause) {
		super(message, cause);
	}
}
