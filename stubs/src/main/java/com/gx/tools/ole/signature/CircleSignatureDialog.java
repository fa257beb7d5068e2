// Stand-in for the outside signature program that signs one PDF (CA, handwriting or scan): says that no signing device is present.
package com.gx.tools.ole.signature;

import org.eclipse.swt.widgets.Shell;

import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.tools.dialog.DeviceNoticeDialog;

/**
 * 签署文件（CA、手写或扫码）。需要签名设备及其宿主程序，本机没有：窗口说明情况，不签名。
 */
public class CircleSignatureDialog extends DeviceNoticeDialog {
	private final TenderProjectEntity tenderProject;
	private final AuthUser user;
	private final String signatureType;
	private final String signaturePdf;

	/**
	 * @param signatureType CA、HAND 或 SAOMA
	 * @param signaturePdf 该方式的签名程序
	 */
	public CircleSignatureDialog(Shell parent, TenderProjectEntity tenderProject, AuthUser user, String signatureType,
			String signaturePdf) {
		super(parent, "签名");
		this.tenderProject = tenderProject;
		this.user = user;
		this.signatureType = signatureType;
		this.signaturePdf = signaturePdf;
	}

	@Override
	protected String getMessage() {
		return "项目：" + (tenderProject == null ? "" : tenderProject.getTenderName()) + "\n"
				+ "签名人：" + (user == null ? "" : user.getUserName()) + "\n"
				+ "签名方式：" + signatureType + "\n"
				+ "签名程序：" + (signaturePdf == null || signaturePdf.isEmpty() ? "未设置" : signaturePdf) + "\n\n"
				+ "本机没有签名设备及其程序，文件未签名。";
	}
}
