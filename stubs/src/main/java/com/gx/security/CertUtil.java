// Stand-in for the outside licence library's codec: Base64, hex and certificate XML (real decoding).
package com.gx.security;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 授权证书的编码工具。
 * <p>
 * 证书 XML：
 * <pre>
 * &lt;cert&gt;
 *   &lt;certType&gt;TRIAL|OFFICIAL&lt;/certType&gt;
 *   &lt;issuer&gt;签发方&lt;/issuer&gt;
 *   &lt;expiresDate&gt;yyyy-MM-dd&lt;/expiresDate&gt;
 *   &lt;motherBoardSN&gt;可省略&lt;/motherBoardSN&gt;
 *   &lt;mac&gt;可省略&lt;/mac&gt;
 *   &lt;signature&gt;对 Cert#getSignnatureData() 的签名，十六进制&lt;/signature&gt;
 * &lt;/cert&gt;
 * </pre>
 */
public final class CertUtil {

	static final String DATE_FORMAT = "yyyy-MM-dd";

	private CertUtil() {
	}

	/**
	 * Base64 解码为 UTF-8 文本。
	 * @throws IllegalArgumentException 不是 Base64
	 */
	public static String decodeBase64(String base64) {
		if (base64 == null) {
			throw new IllegalArgumentException("没有 Base64 内容");
		}
		return new String(Base64.getMimeDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
	}

	/**
	 * 十六进制文本解码为字节。
	 * @throws IllegalArgumentException 长度为奇数或含非十六进制字符
	 */
	public static byte[] decodeHex(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			throw new IllegalArgumentException("十六进制内容长度无效");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("不是十六进制字符：" + hex.substring(2 * i, 2 * i + 2));
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	/**
	 * 解析证书 XML。
	 * @throws CertificateException XML 无效、缺少必需项或日期格式不对
	 */
	public static Cert fromXML(String xml) throws CertificateException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(xml)));
			Element root = document.getDocumentElement();
			String certType = required(root, "certType");
			String issuer = text(root, "issuer");
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
			format.setLenient(false);
			return new Cert(Cert.CertType.of(certType), issuer, format.parse(required(root, "expiresDate")),
					text(root, "motherBoardSN"), text(root, "mac"), required(root, "signature"));
		} catch (CertificateException e) {
			throw e;
		} catch (ParseException e) {
			throw new CertificateException("证书有效期格式无效", e);
		} catch (Exception e) {
			throw new CertificateException("证书内容无效", e);
		}
	}

	private static String required(Element root, String name) throws CertificateException {
		String value = text(root, name);
		if (value == null || value.isEmpty()) {
			throw new CertificateException("证书缺少 " + name);
		}
		return value;
	}

	/** 子元素文本（去首尾空白），没有该元素时为 null */
	private static String text(Element root, String name) {
		NodeList nodes = root.getElementsByTagName(name);
		if (nodes.getLength() == 0) {
			return null;
		}
		return nodes.item(0).getTextContent().trim();
	}
}
