// Stand-in for the outside batch signature program (CA or handwriting device): says that no signing device is present.
package com.gx.tools.dialog;

import org.eclipse.swt.widgets.Shell;

import com.gx.obe.web.entity.tender.TenderProjectEntity;

/**
 * 批量签名（手写或 CA）。需要签名设备及其宿主程序，本机没有：窗口说明情况，不签名。
 */
public class BatchSignatureDialog extends DeviceNoticeDialog {
	private final TenderProjectEntity tenderProject;
	private final boolean handSign;
	private final String signaturePdf;

	/**
	 * @param handSign true 为手写签名，false 为 CA 签名
	 * @param signaturePdf 设置中的签名程序（handSignaturePdf / caSignaturePdf）
	 */
	public BatchSignatureDialog(Shell parent, TenderProjectEntity tenderProject, boolean handSign, String signaturePdf) {
		super(parent, handSign ? "批量手写签名" : "批量CA签名");
		this.tenderProject = tenderProject;
		this.handSign = handSign;
		this.signaturePdf = signaturePdf;
	}

	@Override
	protected String getMessage() {
		return "项目：" + (tenderProject == null ? "" : tenderProject.getTenderName()) + "\n"
				+ "签名方式：" + (handSign ? "手写签名" : "CA签名") + "\n"
				+ "签名程序：" + (signaturePdf == null || signaturePdf.isEmpty() ? "未设置" : signaturePdf) + "\n\n"
				+ "本机没有签名设备及其程序，文件未签名。";
	}
}
