// Stand-in for the outside bid-file comparison panel: one supplier's file panel that follows the main window's file and factor.
package com.gx.tools.composite;

import java.io.File;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import com.gx.obe.common.file.entity.EvaluationPoint;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.tools.listener.LocationBidFileListener;

/**
 * 文件对比面板：一家供应商的投标文件，随主窗口选中的因素自动定位（可关闭）。
 */
public class FileOpenComposite extends BidFileComposite implements LocationBidFileListener {
	private boolean autoLocation = true;

	/**
	 * @param evaluationStep 所在评审步骤，这里不需要
	 */
	public FileOpenComposite(Composite parent, int style, TenderProjectEntity tenderProject, Supplier supplier,
			EvaluationStep evaluationStep) {
		super(parent, style);
		refresh(tenderProject, supplier, null, null);
	}

	@Override
	public void openAndLocationBidFile(File bidFile, String bookmark, int pageNumber) {
		if (!isDisposed()) {
			showFile(bidFile, bookmark, pageNumber);
		}
	}

	@Override
	public void selectSupplierAndFactorAction(EvaluationFactor evaluationFactor) {
		if (!autoLocation || isDisposed() || evaluationFactor == null) {
			return;
		}
		List<EvaluationPoint> points = evaluationPoints(evaluationFactor);
		if (!points.isEmpty()) {
			EvaluationPoint point = points.get(0);
			showFile(point.getBidFile(), point.getBookmark(), point.getPageNo());
		}
	}

	@Override
	public void setAutoLocation(boolean autoLocation) {
		this.autoLocation = autoLocation;
	}
}
