// Stand-in for the outside licence library's algorithm names (JDK names for the DSA key and signature).
package com.gx.security;

/**
 * 授权证书使用的算法名称。
 */
public final class CertEnum {
	/** 公钥算法（KeyFactory） */
	public static final String KEY_INIT_CODE = "DSA";
	/** 签名算法（Signature） */
	public static final String SIGN_RNG_NAME = "SHA1withDSA";

	private CertEnum() {
	}
}
