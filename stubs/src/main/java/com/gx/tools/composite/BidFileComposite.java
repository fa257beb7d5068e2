// Stand-in for the outside bid-file viewer panel: lists a supplier's response points (or files) and shows one in the viewer stand-in.
package com.gx.tools.composite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import com.gx.obe.common.file.entity.BidFile;
import com.gx.obe.common.file.entity.EvaluationPoint;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.tools.ole.DocumentFactory;
import com.gx.tools.ole.DocumentLoader;

/**
 * 投标文件面板：上方列出供应商对评审因素的响应点（没有时列出供应商的投标文件），下方的查看器显示所选的一项。
 */
public class BidFileComposite extends Composite {
	private final Combo selector;
	private final Composite viewArea;
	/** 列表中的项：EvaluationPoint 或 BidFile */
	private final List<Object> entries = new ArrayList<>();
	private DocumentLoader loader;
	private String loadedPath;
	protected TenderProjectEntity tenderProject;
	protected Supplier supplier;

	public BidFileComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		selector = new Combo(this, SWT.READ_ONLY);
		selector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		selector.addListener(SWT.Selection, event -> showEntry(selector.getSelectionIndex()));
		viewArea = new Composite(this, SWT.NONE);
		viewArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewArea.setLayout(new FillLayout());
	}

	/**
	 * 显示供应商对评审因素的响应。
	 * @param type 评审类型（商务/技术），响应点按因素取，这里不需要
	 */
	public void refresh(TenderProjectEntity tenderProject, Supplier supplier, EvaluationFactor factor, String type) {
		this.tenderProject = tenderProject;
		this.supplier = supplier;
		entries.clear();
		entries.addAll(evaluationPoints(factor));
		if (entries.isEmpty() && tenderProject != null && supplier != null) {
			List<BidFile> files = BidFile.getSupplierBidFileList(tenderProject.getId(), supplier.getId(), null);
			if (files != null) {
				entries.addAll(files);
			}
		}
		selector.removeAll();
		for (Object entry : entries) {
			selector.add(caption(entry));
		}
		if (entries.isEmpty()) {
			selector.add("没有投标文件");
			selector.select(0);
			closeViewer();
		} else {
			selector.select(0);
			showEntry(0);
		}
		layout(true, true);
	}

	/** 供应商对因素的响应点；因素为空或没有响应点文件时为空列表 */
	protected List<EvaluationPoint> evaluationPoints(EvaluationFactor factor) {
		if (tenderProject == null || supplier == null || factor == null) {
			return new ArrayList<>();
		}
		String path = FileConstants.getBidFilePath(tenderProject.getId(), supplier.getId()).concat(FileConstants.PSD_XML);
		if (!new File(path).isFile()) {
			return new ArrayList<>();
		}
		List<EvaluationPoint> points = BidFile.getBidFileEvaluationPointList(path, factor.getFactorCode());
		return points == null ? new ArrayList<>() : points;
	}

	private static String caption(Object entry) {
		if (entry instanceof EvaluationPoint) {
			EvaluationPoint point = (EvaluationPoint) entry;
			return point.getName() + (point.getBidFile() == null ? "" : "（" + point.getBidFile().getName() + "）");
		}
		BidFile file = (BidFile) entry;
		return file.getSimpleName() != null && !file.getSimpleName().isEmpty() ? file.getSimpleName() : file.getName();
	}

	private void showEntry(int index) {
		if (index < 0 || index >= entries.size()) {
			return;
		}
		Object entry = entries.get(index);
		if (entry instanceof EvaluationPoint) {
			EvaluationPoint point = (EvaluationPoint) entry;
			showFile(point.getBidFile(), point.getBookmark(), point.getPageNo());
		} else {
			showFile((BidFile) entry, null, 0);
		}
	}

	/** 在查看器中打开文件（已打开的不重开），再定位到书签或页 */
	protected void showFile(File file, String bookmark, int pageNumber) {
		if (file == null) {
			return;
		}
		String path = file.getAbsolutePath();
		if (loader != null && path.equals(loadedPath)) {
			locate(loader, bookmark, pageNumber);
			return;
		}
		closeViewer();
		loader = DocumentFactory.getDocumentLoader(path, null);
		loadedPath = path;
		loader.addLoadFileListener(loaded -> {
			if (!isDisposed()) {
				locate(loaded, bookmark, pageNumber);
			}
		});
		loader.openDocument(viewArea, true);
		viewArea.layout(true, true);
	}

	private static void locate(DocumentLoader loader, String bookmark, int pageNumber) {
		if (bookmark != null && !bookmark.isEmpty() && loader.bookmarkLocate(bookmark)) {
			return;
		}
		if (pageNumber > 0) {
			loader.gotoPage(pageNumber);
		}
		loader.activate();
	}

	private void closeViewer() {
		if (loader != null) {
			loader.close();
		}
		loader = null;
		loadedPath = null;
	}
}
