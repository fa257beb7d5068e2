/*
 * Shows, for each supplier of a tender project, the result of one bill check whose kind comes from
 * the dictionary value, in a full-screen dialog. createDialogArea builds a stack of panels, and
 * init fills the supplier combo. loadCleanTenderDetail then either reuses a checker cached in
 * checkerMap under the supplier id, or shows a waiting message and runs the check on a worker
 * thread. That thread caches the checker and passes it to the UI thread through syncExec. There
 * loadCheckDetail updates the navigation links and summary text, lazily creates one list composite
 * and shows the items. The combo, the previous/next links and the errors-only box all go back
 * through these two methods.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.evaluation.step.checker.BaseChecker;
import com.gx.obe.evaluation.step.composite.clear.ArithmeticErrorItemListComposite;
import com.gx.obe.evaluation.step.composite.clear.ErrorLeakItemListComposite;
import com.gx.obe.evaluation.step.composite.clear.InventoryPriceItemListComposite;
import com.gx.obe.evaluation.step.composite.clear.MaterialPriceItemListComposite;
import com.gx.obe.evaluation.step.composite.clear.UnCompeteItemListComposite;
import com.gx.obe.evaluation.step.inter.BillCheckerCache;
import com.gx.obe.evaluation.step.inter.IBoqChecker;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.evaluation.step.utils.BillCheckerCacheUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.utils.SwtUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.ECombo;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 查看特征码检查详细信息
 */
public class ViewCleanTenderDetailDialog extends EDialog {

	private SupplierService supplierService = new SupplierService();
	private TenderProjectEntity tenderProject;
	private Supplier supplier;
	private EvaluationStep evaluationStep;
	/**
	 * Suppliers in the same order as the combo items, so a combo selection index is also an index
	 * into this list.
	 */
	private List<Supplier> supplierList;

	private Composite staticComposite;
	private Composite messageComposite;// 信息Composite
	private CLabel messageLabel;

	private Composite cleanTenderResultComposite;
	/**
	 * Fixed for the life of the dialog: its name is the title, and its code picks the list
	 * composite and the threshold text in loadCheckDetail.
	 */
	private DictionaryValue dictionaryValue;

	private Composite cleanTenderDetailComposite;

	// 切换Composite使用
	private StackLayout sl_staticComposite = new StackLayout();

	private Composite composite_supplier;
	private Composite detailLoadComposite;

	private ELink preSupplierBtn;
	private ELink nextSupplierBtn;
	private ECombo supplierCombo;
	private Button showErrorOnlyBtn;
	/**
	 * Created on the first result shown and then reused for every supplier; its concrete type
	 * depends only on the dictionary code.
	 */
	private IBoqChecker boqChecker;
	private CLabel errorNumLabel;
	private EButton viewBoqBtn;

	/**
	 * Checkers keyed by supplier id, filled by the worker thread after startCheck. A null checker
	 * is stored too, so that supplier misses the cache again on its next selection and is checked
	 * anew.
	 */
	private Map<String, IChecker> checkerMap = new HashMap<String, IChecker>();
	/**
	 * One cache shared by all suppliers in this dialog; each checker gets it as a listener and
	 * reads the supplier's construct project from it.
	 */
	private BillCheckerCache billCheckerCache = BillCheckerCacheUtils.createBillCheckerCache();

	public ViewCleanTenderDetailDialog(Shell parentShell,
			TenderProjectEntity tenderProject, Supplier supplier,
			EvaluationStep evaluationStep, DictionaryValue dictionaryValue) {
		super(parentShell);
		this.tenderProject = tenderProject;
		this.dictionaryValue = dictionaryValue;
		this.supplier = supplier;
		this.evaluationStep = evaluationStep;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The stack shows one child at a time, and nothing is visible until loadCleanTenderDetail
		// or loadCheckDetail sets topControl.
		staticComposite = (Composite) super.createDialogArea(parent);
		staticComposite.setLayout(sl_staticComposite);

		cleanTenderDetailComposite = new Composite(staticComposite, SWT.NONE);
		GridLayout gl_cleanTenderDetailComposite = new GridLayout(1, false);
		gl_cleanTenderDetailComposite.verticalSpacing = 0;
		gl_cleanTenderDetailComposite.marginHeight = 0;
		gl_cleanTenderDetailComposite.marginWidth = 0;
		cleanTenderDetailComposite.setLayout(gl_cleanTenderDetailComposite);

		composite_supplier = new Composite(cleanTenderDetailComposite, SWT.NONE);
		composite_supplier.setBackgroundMode(SWT.INHERIT_FORCE);

		GridLayout gl_composite_supplier = new GridLayout(7, false);
		composite_supplier.setLayout(gl_composite_supplier);
		composite_supplier.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));

		supplierCombo = new ECombo(composite_supplier, SWT.NONE);
		GridData gd_selectCaType_combo_combo = new GridData(SWT.LEFT,
				SWT.CENTER, false, false, 1, 1);
		gd_selectCaType_combo_combo.widthHint = 300;
		supplierCombo.setBorderColor(SWTResourceManager.getColor(60, 138, 226));
		supplierCombo.setLayoutData(gd_selectCaType_combo_combo);
		supplierCombo.setText("");
		supplierCombo.setHintText("--请选择供应商--");
		supplierCombo.setDownArrowImage(ResourceManager.getPluginImage(
				"com.gx.obe.common.icons", "icons/btn/blue/arrow_down_simp.png"));
		supplierCombo
				.addSelectionListener(new ECombo.ComboSelectoinListener() {

					@Override
					public void itemSelectoin(String text, Object value,
							int index) {
						// The index maps straight into supplierList because init added the combo
						// items in list order.
						loadCleanTenderDetail(supplierList.get(index));
					}
				});

		preSupplierBtn = new ELink(composite_supplier, SWT.NONE);
		preSupplierBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// A step of -1 moves to the previous supplier; viewNextSupplier ignores a step
				// that would leave the list.
				viewNextSupplier(-1);
			}
		});
		preSupplierBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));
		preSupplierBtn.setImage(ResourceManager.getPluginImage(
				"com.gx.obe.common.icons", "icons/btn/blue/arrow_up.png"));
		preSupplierBtn.setText("上一家");

		nextSupplierBtn = new ELink(composite_supplier, SWT.NONE);
		nextSupplierBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				viewNextSupplier(1);
			}
		});
		nextSupplierBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));
		nextSupplierBtn.setImage(ResourceManager.getPluginImage(
				"com.gx.obe.common.icons", "icons/btn/blue/arrow_down.png"));
		nextSupplierBtn.setText("下一家");

		errorNumLabel = new CLabel(composite_supplier, SWT.NONE);
		errorNumLabel.setAlignment(SWT.CENTER);
		errorNumLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		// This label takes the spare width, which pushes the checkbox and the view button to the
		// right end of the row.
		errorNumLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		errorNumLabel.setText("");

		showErrorOnlyBtn = new Button(composite_supplier, SWT.CHECK);
		showErrorOnlyBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// 重新加载当前供应商的检查结果
				int index = supplierCombo.getSelectionIndex();
				// The guard covers no selection (index -1). If that supplier's check has not
				// finished yet, checkerMap gives null and loadCheckDetail returns without changing
				// anything.
				if (supplierList != null && index >= 0
						&& index < supplierList.size()) {
					loadCheckDetail(checkerMap.get(supplierList.get(index)
							.getId()));
				}
			}
		});
		showErrorOnlyBtn.setText("只显示错误项");

		viewBoqBtn = new EButton(composite_supplier, SWT.NONE);
		viewBoqBtn.setText("查看工程量清单");
		viewBoqBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons",
				"icons/btn/blue/view.png"));
		viewBoqBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				viewBoqAction();
			}
		});

		ESepator sep = new ESepator(cleanTenderDetailComposite, SWT.SEPARATOR
				| SWT.HORIZONTAL);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		detailLoadComposite = new Composite(cleanTenderDetailComposite,
				SWT.NONE);
		detailLoadComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		detailLoadComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1));

		// The worker thread checks whether this composite is disposed, which happens with the
		// dialog, before it touches any widget.
		cleanTenderResultComposite = new Composite(staticComposite, SWT.NONE);
		cleanTenderResultComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

		messageComposite = new Composite(staticComposite, SWT.NONE);
		messageComposite.setLayout(new GridLayout(1, false));
		messageLabel = new CLabel(messageComposite, SWT.NONE);
		messageLabel.setImage(ResourceManager.getPluginImage(
				"com.gx.obe.common.icons", "icons/hourglass.png"));
		messageLabel.setFont(SWTResourceManager
				.getFont("微软雅黑", 20, SWT.BOLD));
		messageLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		messageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
				true, 1, 1));
		messageLabel.setText("正在进行特征码检查，请稍等...");

		// init runs last because it fills the combo and may show results, so every widget above
		// must already exist.
		init();
		return staticComposite;
	}

	/**
	 * 初始化检查结果
	 */
	private void init() {
		setTitle(dictionaryValue.getDictValueName());
		messageLabel.setText(new StringBuilder().append("正在加载")
				.append(dictionaryValue.getDictValueName()).append("结果，请稍等...")
				.toString());
		supplierList = supplierService.getEvaluationStepSupplierList(
				tenderProject.getId(), evaluationStep);
		supplierList = supplierService.getEvaluationStepSupplierList(
				tenderProject.getId(), evaluationStep);
		supplierCombo.removeAll();
		if (supplierList != null) {
			for (Supplier _supplier : supplierList) {
				supplierCombo.addItem(_supplier.getSupplierName(),
						_supplier.getId());
			}
		}
		// The preselection by id must happen before loading, because loadCheckDetail sets the
		// links from the combo's selection index.
		if (supplier != null) {
			supplierCombo.setSelectionValue(supplier.getId());
		}
		loadCleanTenderDetail(supplier);
	}

	/**
	 * 读取特征码检查详细信息
	 * 
	 * @param curSupplier
	 */
	private void loadCleanTenderDetail(Supplier curSupplier) {

		final Supplier curSupplier1 = curSupplier;
		// A cache hit shows the stored result at once, with no worker thread and no waiting
		// message.
		IChecker curChecker = curSupplier != null ? checkerMap
				.get(curSupplier.getId()) : null;
		if (curChecker != null) {
			loadCheckDetail(curChecker);
		} else {
			// The waiting message stays on top until loadCheckDetail switches to the detail panel.
			sl_staticComposite.topControl = messageComposite;
			staticComposite.layout();
			Thread drawKTableThread = new Thread(new Runnable() {
				@Override
				public void run() {
					final IChecker checker = BaseChecker.getCleanTenderChecker(
							tenderProject, evaluationStep, dictionaryValue,
							curSupplier1);
					// check() only prepares the checker: the items are checked by startCheck, as in the review
					if (checker != null) {
						checker.addBillItemCacheListener(billCheckerCache);
						// The cache is added as a listener before startCheck, so it is attached
						// for the whole check run.
						checker.startCheck(billCheckerCache.getSupplierConstructProject(tenderProject.getId(), curSupplier1.getId()));
					}
					checkerMap.put(curSupplier1.getId(), checker);

					try {
						// Waits half a second before handing off to the UI thread; an interrupt is
						// ignored and the update still happens.
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}

					// syncExec runs the update on the UI thread and blocks this worker thread
					// until it is done, since SWT widgets may only be touched from the UI thread.
					Display.getDefault().syncExec(new Runnable() {

						@Override
						public void run() {
							// If the dialog closed while the check ran, the result stays cached
							// but nothing is drawn.
							if (cleanTenderResultComposite != null
									&& !cleanTenderResultComposite
											.isDisposed()) {
								loadCheckDetail(checker);
							}
						}
					});

				}

			});
			drawKTableThread.start();
		}

	}

	/**
	 * 加载检查结果
	 * 
	 * @param checker
	 */
	private void loadCheckDetail(IChecker checker) {
		// A null checker leaves the panels as they are, so the waiting message can stay shown.
		if (checker == null) {
			return;
		}
		// With 3 suppliers: at index 0 previous is off and next is on (3 > 1); at index 2 next is
		// off and previous is on; at index 1 both are on. With a single supplier, index 0 turns
		// both off.
		if (supplierCombo.getSelectionIndex() == 0) {
			preSupplierBtn.setEnabled(false);
			nextSupplierBtn.setEnabled(supplierCombo.getItemCount() > 1);
		} else {
			if (supplierCombo.getSelectionIndex() == (supplierCombo
					.getItemCount() - 1)) {
				nextSupplierBtn.setEnabled(false);
			} else {
				nextSupplierBtn.setEnabled(true);
			}
			preSupplierBtn.setEnabled(true);
		}
		StringBuilder message = new StringBuilder();
		// The errors-only box is enabled only when there is something to filter.
		if (checker.getErrorCount() > 0) {
			showErrorOnlyBtn.setEnabled(true);
			message.append(new StringBuilder().append("共[")
					.append(checker.getErrorCount()).append("]处错误。  ")
					.toString());
		} else {
			message.append("无错误。 ");
			showErrorOnlyBtn.setEnabled(false);
		}
		// Codes "01", "02" and "03" also append threshold text to the summary; "00" and "04" only
		// choose the list composite.
		if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "01")) {
			// The dictionary value never changes, so each call takes the same branch, and the
			// composite is built only once.
			if (boqChecker == null) {
				boqChecker = new ArithmeticErrorItemListComposite(
						detailLoadComposite, SWT.NONE);
			}
			String calculationError = (String) evaluationStep
					.getEvaluationParamByKey("calculationError");
			// The step parameter picks between a percentage threshold and an absolute amount
			// threshold.
			if (ObjectUtils.equals(calculationError, "calculationErrorRate")) {
				BigDecimal rate = (BigDecimal) evaluationStep
						.getEvaluationParamByKey("calculationErrorRate",
								BigDecimal.class);
				// A missing or zero rate falls back to 5, so the text reads with ±5%.
				if (rate == null || rate.compareTo(BigDecimal.ZERO) == 0) {
					rate = BigDecimal.valueOf(5);
				}
				message.append("差额率超过[±");
				message.append(rate);
				message.append("%]为算术错误。");
			} else {
				BigDecimal value = (BigDecimal) evaluationStep
						.getEvaluationParamByKey("calculationErrorValue",
								BigDecimal.class);
				// A missing or zero amount falls back to 20.
				if (value == null || value.compareTo(BigDecimal.ZERO) == 0) {
					value = BigDecimal.valueOf(20);
				}
				message.append("差额超过[±");
				message.append(value);
				message.append("]元为算术错误。");
			}

		} else if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "00")) {
			if (boqChecker == null) {
				boqChecker = new ErrorLeakItemListComposite(
						detailLoadComposite, SWT.NONE);
			}
		} else if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "04")) {
			if (boqChecker == null) {
				boqChecker = new UnCompeteItemListComposite(
						detailLoadComposite, SWT.NONE);
			}
		} else if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "02")) {
			if (boqChecker == null) {
				boqChecker = new InventoryPriceItemListComposite(
						detailLoadComposite, SWT.NONE);
			}
			BigDecimal priceRateMaxRate = (BigDecimal) evaluationStep
					.getEvaluationParamByKey("maxDifferenceRate",
							BigDecimal.class);
			// The upper rate must be positive; null, 0 or -3 becomes 25.
			if (priceRateMaxRate == null
					|| priceRateMaxRate.compareTo(BigDecimal.ZERO) <= 0) {
				priceRateMaxRate = BigDecimal.valueOf(25);
			}
			BigDecimal priceRateMinRate = (BigDecimal) evaluationStep
					.getEvaluationParamByKey("minDifferenceRate",
							BigDecimal.class);
			// The lower rate must be negative; a stored 10 or 0 becomes -25, while -15 is kept.
			if (priceRateMinRate == null
					|| priceRateMinRate.compareTo(BigDecimal.ZERO) >= 0) {
				priceRateMinRate = BigDecimal.valueOf(-25);
			}
			message.append("差额率大于[");
			message.append(priceRateMaxRate);
			message.append("%]为过高，小于[");
			message.append(priceRateMinRate);
			message.append("%]为过低。");

		} else if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "03")) {
			if (boqChecker == null) {
				boqChecker = new MaterialPriceItemListComposite(
						detailLoadComposite, SWT.NONE);
			}
			BigDecimal priceRateMaxRate = (BigDecimal) evaluationStep
					.getEvaluationParamByKey("maxDifferenceRate",
							BigDecimal.class);
			if (priceRateMaxRate == null
					|| priceRateMaxRate.compareTo(BigDecimal.ZERO) <= 0) {
				priceRateMaxRate = BigDecimal.valueOf(25);
			}
			BigDecimal priceRateMinRate = (BigDecimal) evaluationStep
					.getEvaluationParamByKey("minDifferenceRate",
							BigDecimal.class);
			if (priceRateMinRate == null
					|| priceRateMinRate.compareTo(BigDecimal.ZERO) >= 0) {
				priceRateMinRate = BigDecimal.valueOf(-25);
			}
			message.append("差额率大于±");
			message.append(priceRateMaxRate);
			message.append("%为过高，小于");
			message.append(priceRateMinRate);
			message.append("%为过低。");
		}
		// Both calls fill the same reused composite with the current checker's items, either all
		// of them or only the failing ones.
		if (showErrorOnlyBtn.getSelection()) {
			boqChecker.listErrorOnlyCheckDetail(checker);
		} else {
			boqChecker.listCheckDetail(checker);
		}

		errorNumLabel.setText(message.toString());
		// The inner panel is laid out before the stack, so the freshly filled list is sized inside
		// it.
		sl_staticComposite.topControl = cleanTenderDetailComposite;
		detailLoadComposite.layout();
		staticComposite.layout();
	}

	/**
	 * 查看上下一家
	 * 
	 * @param preOrNext
	 */
	private void viewNextSupplier(int preOrNext) {
		// With 3 suppliers at index 2, a step of +1 gives 3, which is not below the size, so
		// nothing happens. The combo is moved first, and then the supplier is loaded explicitly.
		int selectIndex = supplierCombo.getSelectionIndex();
		if ((selectIndex + preOrNext) >= 0
				&& (selectIndex + preOrNext) < supplierList.size()) {
			supplierCombo.select(selectIndex + preOrNext);
			loadCleanTenderDetail(supplierList.get(selectIndex + preOrNext));
		}
	}

	/**
	 * 查看供应商所选制工程量清单
	 */
	private void viewBoqAction() {
		// Opens the bill view for the supplier currently selected in the combo; with no selection
		// the click does nothing.
		if (supplierCombo.getSelectionIndex() >= 0
				&& supplierCombo.getSelectionIndex() < supplierList.size()) {
			ViewBoqDialog dialog = new ViewBoqDialog(getShell(),
					tenderProject, supplierList.get(supplierCombo
							.getSelectionIndex()), evaluationStep);
			dialog.open();
		}
	}

	@Override
	protected Point getInitialSize() {
		// The dialog starts at the full screen size reported by SwtUtils.
		return new Point(SwtUtils.SCREEN_WIDTH, SwtUtils.SCREEN_HEIGHT);
	}

}
