// Stand-in for the outside licence library's certificate: the fields a licence file carries.
package com.gx.security;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 授权证书：签发方、类型、有效期、绑定的主板序列号和 MAC，以及对这些内容的签名（十六进制）。
 * 由 {@link CertUtil#fromXML(String)} 从证书 XML 读出。
 */
public class Cert {

	/** 证书类型 */
	public enum CertType {
		/** 试用版：不绑定设备 */
		TRIAL("TRIAL"),
		/** 正式版：绑定主板序列号和 MAC */
		OFFICIAL("OFFICIAL");

		private final String type;

		CertType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		static CertType of(String type) {
			for (CertType value : values()) {
				if (value.type.equals(type)) {
					return value;
				}
			}
			throw new IllegalArgumentException("未知的证书类型：" + type);
		}
	}

	private CertType certType;
	private String issuer;
	private Date expiresDate;
	private String motherBoardSN;
	private String mac;
	private String signature;

	Cert(CertType certType, String issuer, Date expiresDate, String motherBoardSN, String mac, String signature) {
		this.certType = certType;
		this.issuer = issuer;
		this.expiresDate = expiresDate;
		this.motherBoardSN = motherBoardSN;
		this.mac = mac;
		this.signature = signature;
	}

	public CertType getCertType() {
		return certType;
	}

	public String getIssuer() {
		return issuer;
	}

	public Date getExpiresDate() {
		return expiresDate;
	}

	/** 绑定的主板序列号，可列多个；null 表示不绑定 */
	public String getMotherBoardSN() {
		return motherBoardSN;
	}

	/** 绑定的 MAC，可列多个；null 表示不绑定 */
	public String getMac() {
		return mac;
	}

	/** 签名（十六进制） */
	public String getSignature() {
		return signature;
	}

	/**
	 * 被签名的内容：类型、签发方、有效期（yyyy-MM-dd）、主板序列号、MAC 各占一行（空值为空行），UTF-8。
	 */
	public byte[] getSignnatureData() {
		StringBuilder data = new StringBuilder();
		data.append(certType.getType()).append('\n');
		data.append(nvl(issuer)).append('\n');
		data.append(new SimpleDateFormat(CertUtil.DATE_FORMAT).format(expiresDate)).append('\n');
		data.append(nvl(motherBoardSN)).append('\n');
		data.append(nvl(mac));
		return data.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}
