/*
 * One row of the rank table: a left cell with the rank caption and a right cell with the chosen
 * supplier, select and delete links, and an opinion box. The parent either calls addTitle to turn
 * the row into a column header or calls addParameter to bind a rank, a supplier and an opinion.
 * The supplier pool list is shared with the other rows. Holding a supplier removes it from the
 * pool, and replacing or deleting it puts it back, so the selection dialog only offers suppliers
 * that no row holds. The parent reads the row back through the ISupplierRecommoned getters.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.dialog.RecommendRankSupplierSelectedDialog;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.inter.ISupplierRecommoned;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.NumericChineseUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.listener.TextHintListener;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * 排名及供应商推荐评审结果明细Composite
 * </p>
 */
public class RecommendRankEvaluationTableTdComposite extends Composite implements ISupplierRecommoned {
	
	private CLabel titleLabel;
	private CLabel contentLabel;

	/**
	 * Rank shown by this row; it stays 0 for a header row, which keeps the placeholder caption.
	 */
	private int sortNo = 0;
	private Supplier curSupplier;
	private TenderProjectEntity tenderProjectEntity;
	/**
	 * Shared pool of unheld suppliers; every row of a table holds the same instance.
	 */
	private List<Supplier> selectSupplierList;
	/**
	 * Tender-type term for supplier; it stays empty until addParameter supplies a project.
	 */
	private String supplierName = "";
	private ELink selectLink;
	private ELink deleteLink;
	private Text supplierOpinionText;
	private Composite valueComposite;

	public RecommendRankEvaluationTableTdComposite(Composite parent, int style) {
		super(parent, style);
		setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 1;
		gridLayout.horizontalSpacing = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Composite titleComposite = new Composite(this, SWT.NONE);
		titleComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		titleComposite.setLayout(new GridLayout(1, false));
		GridData gd_titleComposite = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_titleComposite.widthHint = 200;
		titleComposite.setLayoutData(gd_titleComposite);

		titleLabel = new CLabel(titleComposite, SWT.NONE);
		titleLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		titleLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		titleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		titleLabel.setText("第一名");

		valueComposite = new Composite(this, SWT.NONE);
		valueComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		valueComposite.setLayout(new GridLayout(3, false));
		GridData gd_valueComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_valueComposite.widthHint = 500;
		valueComposite.setLayoutData(gd_valueComposite);

		contentLabel = new CLabel(valueComposite, SWT.NONE);
		contentLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		contentLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		contentLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		// The run of spaces gives the label a starting width until init sets the real text.
		contentLabel.setText("                                 ");

		selectLink = new ELink(valueComposite, SWT.NONE);
		selectLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/query.png"));
		selectLink.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		selectLink.setText("选择");
		selectLink.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				selectAction();
			}
		});

		deleteLink = new ELink(valueComposite, SWT.NONE);
		deleteLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/delete.png"));
		deleteLink.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		deleteLink.setText(Messages.Button_delete);

		supplierOpinionText = new Text(valueComposite, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		supplierOpinionText.addPaintListener(new TextHintListener("请输入评审意见（500字以内）"));
		GridData gd_text = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd_text.heightHint = 40;
		// The limit matches the 500-character hint set above.
		supplierOpinionText.setTextLimit(500);
		supplierOpinionText.setLayoutData(gd_text);

		deleteLink.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				deleteAction();
			}
		});

	}

	/**
	 * Turns the row into a header. The value cell's label, links and opinion box are disposed and
	 * replaced by one centred caption, so this row cannot hold a supplier. Null arguments fall
	 * back to default captions.
	 */
	public void addTitle(String title, String valueTitle) {
		titleLabel.setText(title != null ? title : Messages.SortNo);

		for (Control control : valueComposite.getChildren()) {
			control.dispose();
		}

		CLabel valueLabel = new CLabel(valueComposite, SWT.NONE);
		valueLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		valueLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		valueLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		valueLabel.setText(valueTitle != null ? valueTitle : "供应商");

		layout();
	}

	/**
	 * Must be called before the links are used, because selectAction and deleteAction rely on the
	 * pool and the supplier name set here.
	 */
	public void addParameter(TenderProjectEntity tenderProjectEntity,
			List<Supplier> selectSupplierList, int sortNo, Supplier supplier, String supplierOpinion) {
		this.tenderProjectEntity = tenderProjectEntity;
		this.selectSupplierList = selectSupplierList;
		this.sortNo = sortNo;
		this.curSupplier = supplier;
		// Set before init, because init clears this text again when there is no supplier.
		supplierOpinionText.setText(supplierOpinion != null ? supplierOpinion : "");
		init();
	}

	private void init() {
		if (tenderProjectEntity != null) {
			supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		}

		// Rank 0 leaves the current caption in place.
		if (sortNo != 0) {
			titleLabel.setText(
					new StringBuilder("第").append(NumericChineseUtils.getChinese(sortNo)).append("名").toString());
		}

		if (curSupplier == null) {
			contentLabel.setText(new StringBuilder(String.valueOf(Messages.Tips_select)).append(supplierName).toString());
			contentLabel.setForeground(SWTResourceManager.getColor(220, 220, 220));
			supplierOpinionText.setText("");
			supplierOpinionText.setEnabled(false);
		} else {
			contentLabel.setText(curSupplier.getSupplierName());
			contentLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
			// Removes the held supplier from the shared pool, matched by equals, so the other
			// rows' dialogs no longer offer it.
			selectSupplierList.remove(curSupplier);
			supplierOpinionText.setEnabled(true);
		}

		valueComposite.layout();
	}

	/**
	 * Closing the dialog without a choice keeps the current supplier. Otherwise the old supplier
	 * goes back to the pool before the new one leaves it. Example: the row holds A and the pool is
	 * {B, C}; choosing B gives the pool {C, A}, and the row holds B. The typed opinion is kept.
	 */
	protected void selectAction() {
		RecommendRankSupplierSelectedDialog dialog = new RecommendRankSupplierSelectedDialog(getShell(), selectSupplierList,
				supplierName);
		dialog.open();

		Supplier supplier = dialog.getSupplier();
		if (supplier == null) {
			return;
		}

		if (curSupplier != null) {
			selectSupplierList.add(curSupplier);
		}

		curSupplier = supplier;
		selectSupplierList.remove(curSupplier);
		contentLabel.setText(curSupplier.getSupplierName());
		contentLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		supplierOpinionText.setEnabled(true);
		valueComposite.layout();
	}

	/**
	 * Clears the row and returns its supplier to the pool; on an empty row the pool is unchanged.
	 */
	protected void deleteAction() {
		contentLabel.setText(new StringBuilder(String.valueOf(Messages.Tips_select)).append(supplierName).toString());
		contentLabel.setForeground(SWTResourceManager.getColor(220, 220, 220));
		supplierOpinionText.setText("");
		supplierOpinionText.setEnabled(false);
		valueComposite.layout();

		if (curSupplier != null) {
			selectSupplierList.add(curSupplier);
		}

		curSupplier = null;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public int getSupplierSortNo() {
		return sortNo;
	}

	@Override
	public Supplier getSupplier() {
		return curSupplier;
	}

	@Override
	public String getSupplierOpinion() {
		// An opinion counts only while a supplier is held. It is returned trimmed, and without a
		// supplier null is returned.
		if (curSupplier != null) {
			return supplierOpinionText.getText().trim();
		}
		return null;
	}
}
