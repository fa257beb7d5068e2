/*
 * Builds a company page address from a configured base plus two encoded query parameters and shows
 * it in a modal dialog that holds one browser. action computes the address once, before the dialog
 * exists. The anonymous dialog's createDialogArea passes the address to showPage, which falls back
 * to read-only text showing the address when no browser can be created.
 */
package com.gx.obe.bidata.action;

import com.gx.obe.config.utils.PropertiesUtils;
import com.swtdesigner.SWTResourceManager;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 第三方企业数据：在浏览器中打开企业信息页。地址由设置 {@value #URL_KEY} 给出，
 * 加上 orgId、companyName 两个参数。
 */
public class BidDataAction {
	/** 企业信息页地址的设置项 */
	public static final String URL_KEY = "bidataUrl";
	/** 设置项默认值 */
	public static final String DEFAULT_URL = "https://ebid.example/portal/bidataController.do?companyInfo";

	/**
	 * 打开企业信息窗口（模态，关闭后返回）
	 */
	public static void action(Shell shell, String orgId, String companyName) {
		final String url = getCompanyUrl(orgId, companyName);
		EDialog dialog = new EDialog(shell) {
			@Override
			protected Control createDialogArea(Composite parent) {
				Composite container = (Composite) super.createDialogArea(parent);
				container.setLayout(new FillLayout());
				showPage(container, url);
				return container;
			}

			@Override
			protected Point getInitialSize() {
				return new Point(1000, 700);
			}
		};
		dialog.setTitle("企业信息 - " + (companyName == null ? "" : companyName));
		dialog.setOperator(SWT.CLOSE | SWT.MAX);
		dialog.open();
	}

	/** 企业信息页地址 */
	static String getCompanyUrl(String orgId, String companyName) {
		String base = PropertiesUtils.getProperty(URL_KEY, DEFAULT_URL);
		return base + (base.contains("?") ? "&" : "?") + "orgId=" + encode(orgId) + "&companyName=" + encode(companyName);
	}

	/** 在容器中用浏览器显示页面；没有可用的浏览器时显示地址 */
	static void showPage(Composite container, String url) {
		try {
			Browser browser = new Browser(container, SWT.NONE);
			browser.setUrl(url);
		} catch (SWTError e) {
			Text text = new Text(container, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
			text.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
			text.setText("无法创建浏览器（" + e.getMessage() + "），请在浏览器中打开：\n" + url);
		}
	}

	private static String encode(String value) {
		// A null parameter becomes an empty value rather than the text "null"; form encoding turns
		// spaces into "+".
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
