/*
 * Shows one bid-clearing check step's results as a summary line, a supplier table and a list of
 * the rules that were checked, and forwards "view details" and "re-check" requests to a single
 * listener. showCheckResult stores the project, step, dictionary entry and checker list in fields,
 * counts failures for the summary, and then calls initKtableContent and showCheckContent.
 * initKtableContent filters the checkers by the selected radio button into tableCheckerList and
 * fills contentArray, and drawKtable rebuilds the KTable from that array. The table's render
 * callbacks read contentArray, tableCheckerList and the column-index fields when they are called,
 * so these must stay in step with the table that was last drawn.
 */
package com.gx.obe.evaluation.step.composite.clear;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.checker.ArithmeticErrorChecker;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.editors.KTableCellEditorButton;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.ButtonCellRenderer;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellEventActionRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.ELabel;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 清标结果检查项目对比分析
 * <p>
 * Title:BusinessClearTenderItemResultComposite.java
 * <p>
 * Description: 根据不同清标检查项目（业务步骤）对与之相关的IChecker
 * 进行清标检查结果的展示及针对 Supplier做进一步的检查（查看详情）
 * </p>
 */
@SuppressWarnings("restriction")
public class BusinessClearTenderItemResultComposite extends Composite {
	// 评标步骤
	private EvaluationStep evaluationStep;
	// 招标项目实体
	private TenderProjectEntity tenderProject;
	// 清标表格内容数组
	private Object[][] contentArray;
	// 根据特殊清标检查项目传入特殊字典(tbase_checker 字典类型)
	private DictionaryValue dictionaryValue;
	// 浅红 算术错误
	private Color lightRedColor = SWTResourceManager.getColor(SWT.COLOR_RED);
	// 浅绿 无算术错误
	private Color lightGreenColor = SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);

	// 清标检查表格
	private KTable resultKTable;
	// 控制Ktable单元格的渲染 编辑渲染 颜色渲染
	private CommonKtableCModel commKTableModel;
	// 清标结果展示父面板(不含检查内容)
	private Composite contentComposite;

	// 监听事件
	public ClickButtonListener listener;
	// 业务清标检查项目检查结果列表
	private List<IChecker> checkerList;
	// 表格循环内容列表
	private List<IChecker> tableCheckerList;
	// 清标检查项目名称
	private CLabel cleanTenderStepName;
	// 检查结果汇总信息
	private Label messageLabel;
	// 重新检查按钮
	private EButton button;
	// 检查内容composite
	private Composite checkContentComposite;
	// 主要展示按钮
	private Composite composite;
	// 展示全部按钮
	private Button showAllBtn;
	// 只展示检查通过项按钮
	private Button showPassYesOnlyBtn;
	// 只展示检查不通过项按钮
	private Button showPassNoOnlyBtn;

	// 错误数列索引
	private int errorNumIndex = 2;
	// 提示信息列索引
	private int checkResultIndex = 3;
	// 根据不同的dictionaryValue添加检查结果
	private int checkOpinionIndex = 4;
	// 操作列索引
	private int operateIndex = 5;

	/**
	 * Builds all widgets once: a header row, a separator, the table host, a second separator and
	 * the check-content panel. No data is shown until showCheckResult is called.
	 */
	public BusinessClearTenderItemResultComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(BusinessClearTenderItemResultComposite.class);

		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);

		// The header uses four columns, one each for the step-name label, the wrapping summary
		// label, the radio group and the re-check button.
		Composite headComposite = new Composite(this, SWT.NONE);
		GridLayout headLayout = new GridLayout(4, false);
		headLayout.horizontalSpacing = 0;
		headComposite.setLayout(headLayout);
		GridData headLayoutData = new GridData(GridData.FILL, GridData.FILL, true, false, 3, 1);
		headComposite.setLayoutData(headLayoutData);

		cleanTenderStepName = new CLabel(headComposite, SWT.NONE);
		cleanTenderStepName.setLayoutData(
				new GridData(SWT.LEFT, GridData.FILL, false, true, 1, 1));
		cleanTenderStepName.setFont(
				SWTResourceManager.getFont("微软雅黑", 10, SWT.NONE));
		cleanTenderStepName.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons",
				"icons/tips_blue.png"));

		messageLabel = new Label(headComposite, SWT.WRAP);
		messageLabel.setFont(
				SWTResourceManager.getFont("微软雅黑", 10, SWT.NONE));
		messageLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
		messageLabel.setText("");

		composite = new Composite(headComposite, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));
		GridLayout showTypeLayout = new GridLayout(3, false);
		showTypeLayout.marginHeight = 0;
		composite.setLayout(showTypeLayout);

		// The radio data values "all", "yes" and "no" are what initKtableContent reads back
		// through WidgetUtils.getRadioVal to pick the filter. "all" starts selected.
		showAllBtn = new Button(composite, SWT.RADIO);
		showAllBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				changeResultShowTypeAction();
			}
		});
		showAllBtn.setText("显示全部");
		showAllBtn.setData("all");
		showAllBtn.setSelection(true);

		showPassYesOnlyBtn = new Button(composite, SWT.RADIO);
		showPassYesOnlyBtn.setText("只显示正确项");
		showPassYesOnlyBtn.setData("yes");
		showPassYesOnlyBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				changeResultShowTypeAction();
			}
		});

		showPassNoOnlyBtn = new Button(composite, SWT.RADIO);
		showPassNoOnlyBtn.setText("只显示错误项");
		showPassNoOnlyBtn.setData("no");
		showPassNoOnlyBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				changeResultShowTypeAction();
			}
		});

		button = new EButton(headComposite, SWT.NONE);
		button.setText("重新检查");
		button.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons",
				"icons/btn/blue/refresh.png"));
		// The re-check action is wired to mouseUp and passes true to refresh. It does nothing
		// while no listener has been added.
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (listener != null) {
					listener.refresh(true);
				}
			}
		});

		ESepator esepator = new ESepator(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		esepator.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		esepator.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

		// Only the KTable lives here, and the FillLayout stretches it to the whole area.
		// drawKtable disposes it and creates a new one on every redraw.
		this.contentComposite = new Composite(this, SWT.NONE);
		FillLayout contentLayout = new FillLayout(SWT.HORIZONTAL);
		contentLayout.marginWidth = 0;
		this.contentComposite.setLayout(contentLayout);
		this.contentComposite
				.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));

		esepator = new ESepator(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		esepator.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		esepator.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

		// addCheckItem appends a label to this panel for each rule, below the "检查内容" title.
		checkContentComposite = new Composite(this, SWT.NONE);
		checkContentComposite.setBackground(SWTResourceManager.getColor(252, 252, 238));
		checkContentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		checkContentComposite
				.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
		checkContentComposite.setLayout(new GridLayout(1, false));

		CLabel checkTitleLabel = new CLabel(checkContentComposite, SWT.NONE);
		checkTitleLabel
				.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
		checkTitleLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons",
				"icons/btn/blue/open.png"));
		checkTitleLabel.setFont(
				SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		checkTitleLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		checkTitleLabel.setText("检查内容");

	}

	/**
	 * 显示清标检查结果
	 * 
	 * @param checkerList
	 */
	public void showCheckResult(TenderProjectEntity tenderProject, EvaluationStep evaluationStep,
			DictionaryValue dictionaryValue, List<IChecker> checkerList) {
		// These fields are kept because the radio-button handlers later rebuild the table from
		// them without taking any arguments.
		this.checkerList = checkerList;
		this.tenderProject = tenderProject;
		this.dictionaryValue = dictionaryValue;
		this.evaluationStep = evaluationStep;

		// The summary and the radio enabling are updated only for a non-empty list. With a null or
		// empty list the label keeps its earlier text.
		if (checkerList != null && checkerList.size() > 0) {
			// 未通过检查的数量
			int errorNum = 0;
			for (int i = 0; i < checkerList.size(); i++) {
				IChecker checker = checkerList.get(i);
				if (checker != null) {
					CheckResult checkResult = checker.getCheckResult();
					// Only an assessment of "02" counts as a failure here, so null checkers and
					// null results are counted as passes. For example, 5 checkers with two at "02"
					// give "[3]家无错误，[2]家有错误".
					if (checkResult != null && ObjectUtils.equals("02",
							checkResult.getAccessment())) {
						errorNum++;
					}
				}
			}

			StringBuilder msg = new StringBuilder();
			msg.append("共对[");
			msg.append(checkerList.size());
			msg.append("]家");
			msg.append(I18N.getString("supplierName", tenderProject.getTenderType()));
			msg.append("进行");
			msg.append(dictionaryValue.getDictValueName()); // 设置步骤名称
			if (errorNum == 0) {
				msg.append("，全部通过检查。");
			} else {
				msg.append("，其中[");
				msg.append(checkerList.size() - errorNum);
				msg.append("]家无错误，[");
				msg.append(errorNum);
				msg.append("]家有错误。");
			}

			messageLabel.setText(msg.toString());
			// When every checker passes or every checker fails, both filter options would either
			// repeat "all" or show nothing, so they are disabled. Nothing in this class enables
			// them again.
			if (errorNum == 0 || errorNum == checkerList.size()) {
				// 当只有全部通过或者全部存在问题时,禁用 只显示检查通过项按钮 和 只显示检查不通过项按钮
				showPassNoOnlyBtn.setEnabled(false);
				showPassYesOnlyBtn.setEnabled(false);
			}

		}
		// The table and the rule list are built only when a dictionary entry is given, because the
		// rule text is chosen from its code.
		if (dictionaryValue != null) {
			// 初始化检查结果表
			initKtableContent();
			showCheckContent();
		}

		// The layout has to be redone because the summary text and the number of check-item labels
		// may have changed.
		layout();
	}

	/**
	 * 重设显示表内数据
	 */
	private void changeResultShowTypeAction() {
		// Rebuilds the table from the stored list using the radio value that is now selected. SWT
		// sends selection events both to the radio losing selection and to the one gaining it, so
		// this can run twice for one switch, and each run gives the same result. contentComposite
		// must be laid out again so that the new KTable gets a size.
		initKtableContent();
		contentComposite.layout();
	}

	/**
	 * 添加检查内容
	 */
	private void showCheckContent() {
		// Codes "01", "05", "06" and "07" set this flag, which adds one extra line after their own
		// items describing the calculation-error threshold.
		boolean showCalculationMsg = false;
		if (dictionaryValue != null) {
			// Both total-price lines depend on the same static flag, so they are shown or hidden
			// together. The unit-price line is always shown for code "01".
			if (dictionaryValue.getDictValueCode().equals("01")) {
				if (ArithmeticErrorChecker.tempCheckTotalPrice) {
					addCheckItem("工程总报价=单项工程报价之和");
				}
				if (ArithmeticErrorChecker.tempCheckTotalPrice) {
					addCheckItem("单项工程报价=单位工程报价之和");
				}
				addCheckItem("清单合价=清单单价*清单工程量");
				showCalculationMsg = true;
			} else if (dictionaryValue.getDictValueCode().equals("00")) {
				addCheckItem("分部分项、单价措施清单、其他项目(除计时工)：名称、计量单位和工程量是否与招标文件规定一致");
				addCheckItem("分部分项、其他项目(除计日工)：与招标文件清单相比是否存在增项或漏项");
				addCheckItem("单价措施清单：与招标文件清单相比是否存在漏项");
			} else if (dictionaryValue.getDictValueCode().equals("05")) {
				addCheckItem("每个单位工程下的规费是否按照规定的费率计取");
				showCalculationMsg = true;
			} else if (dictionaryValue.getDictValueCode().equals("06")) {
				addCheckItem("每个单位工程下的安全文明施工费是否按照规定的费率计取");
				showCalculationMsg = true;
			} else if (dictionaryValue.getDictValueCode().equals("07")) {
				// A description of "unit" switches the wording to per-unit-project. Any other
				// value, including null, uses the per-single-project wording.
				if (dictionaryValue.getDictValueDesc() != null
						&& dictionaryValue.getDictValueDesc().equals("unit")) {
					addCheckItem("每个单位工程下的销项税额是否按照9%费率计取");
					addCheckItem("每个单位工程下的附加税费是否按照规定的费率计取");
				} else {
					addCheckItem("每个单项工程下的销项税额是否按照9%费率计取");
					addCheckItem("每个单项工程下的附加税费是否按照规定的费率计取");
				}

				showCalculationMsg = true;
			} else if (dictionaryValue.getDictValueCode().equals("02")) {
				addCheckItem("与定额单价相比，清单报价是否过高或过低");
				if (this.evaluationStep != null) {
					StringBuilder msg = new StringBuilder();
					msg.append("其中");
					// 大于0
					BigDecimal priceRateMaxRate = (BigDecimal) evaluationStep
							.getEvaluationParamByKey("maxDifferenceRate", BigDecimal.class);
					// A missing or non-positive upper rate falls back to 25. For example, a
					// configured 0 is shown as "[25%]".
					if (priceRateMaxRate == null || priceRateMaxRate.compareTo(BigDecimal.ZERO) <= 0) {
						priceRateMaxRate = BigDecimal.valueOf(25L);
					}
					// 小于0
					BigDecimal priceRateMinRate = (BigDecimal) evaluationStep
							.getEvaluationParamByKey("minDifferenceRate", BigDecimal.class);
					// A missing or non-negative lower rate falls back to -25. For example, a
					// configured 10 is shown as "[-25%]".
					if (priceRateMinRate == null || priceRateMinRate.compareTo(BigDecimal.ZERO) >= 0) {
						priceRateMinRate = BigDecimal.valueOf(-25L);
					}
					msg.append("差额率大于[");
					msg.append(priceRateMaxRate);
					msg.append("%]为过高，小于[");
					msg.append(priceRateMinRate);
					msg.append("%]为过低！");

					addCheckItem(msg.toString());
				}
			} else if (dictionaryValue.getDictValueCode().equals("03")) {
				addCheckItem("与组成材料报价相比，材料报价是否过高或过低");
				if (this.evaluationStep != null) {
					StringBuilder msg = new StringBuilder();
					msg.append("其中");
					// 大于0
					BigDecimal priceRateMaxRate = (BigDecimal) evaluationStep
							.getEvaluationParamByKey("maxDifferenceRate", BigDecimal.class);
					if (priceRateMaxRate == null || priceRateMaxRate.compareTo(BigDecimal.ZERO) <= 0) {
						priceRateMaxRate = BigDecimal.valueOf(25L);
					}
					// 小于0
					BigDecimal priceRateMinRate = (BigDecimal) evaluationStep
							.getEvaluationParamByKey("minDifferenceRate", BigDecimal.class);
					if (priceRateMinRate == null || priceRateMinRate.compareTo(BigDecimal.ZERO) >= 0) {
						priceRateMinRate = BigDecimal.valueOf(-25L);
					}
					msg.append("差额率大于±");
					msg.append(priceRateMaxRate);
					msg.append("%为过高，小于");
					msg.append(priceRateMinRate);
					msg.append("%为过低！");

					addCheckItem(msg.toString());
				}
			} else if (dictionaryValue.getDictValueCode().equals("04")) {
				addCheckItem("规费和税金费率是否与招标文件规定费率相同");
			}

			// The threshold line is added only when the step is known, because its parameters are
			// read from the step.
			if (showCalculationMsg && this.evaluationStep != null) {
				StringBuilder msg = new StringBuilder();
				msg.append("其中");

				String calculationError = (String) evaluationStep.getEvaluationParamByKey("calculationError");
				// The "calculationError" parameter chooses the mode. Only the exact value
				// "calculationErrorRate" uses a percentage, and anything else, including null,
				// uses the fixed 0.5 rate difference plus an amount threshold.
				if (ObjectUtils.equals(calculationError, "calculationErrorRate")) {
					BigDecimal rate = (BigDecimal) evaluationStep.getEvaluationParamByKey("calculationErrorRate",
							BigDecimal.class);
					// Only null or zero is replaced by 5, so a negative configured rate is shown
					// as it is.
					if (rate == null || rate.compareTo(BigDecimal.ZERO) == 0) {
						rate = BigDecimal.valueOf(5L);
					}
					msg.append("差额率超过[±");
					msg.append(rate);
					msg.append("%]为算术错误！");
				} else {
					BigDecimal value = (BigDecimal) evaluationStep.getEvaluationParamByKey("calculationErrorValue",
							BigDecimal.class);
					if (value == null || value.compareTo(BigDecimal.ZERO) == 0) {
						// As with the rate, only null or zero falls back to 20 yuan.
						value = BigDecimal.valueOf(20); // 默认20元
					}

					msg.append("费率差超过[±0.5");
					msg.append("]%、");
					msg.append("金额差额超过[±");
					msg.append(value);
					msg.append("]元");
					msg.append("为算术错误！");
				}
				addCheckItem(msg.toString());
			}
		}
	}

	/**
	 * 添加检查项
	 * 
	 * @param checkContent 检查内容
	 */
	private void addCheckItem(String checkContent) {
		// Each call adds a new label and nothing here removes earlier ones. The caller then has to
		// lay out again for the label to appear.
		ELabel checkConLabel = new ELabel(checkContentComposite, SWT.WRAP);
		checkConLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		checkConLabel.setFont(
				SWTResourceManager.getFont("微软雅黑", 10, SWT.NONE));
		checkConLabel.setLeftMargin(30);
		checkConLabel
				.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
		checkConLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons",
				"icons/point.png"));
		checkConLabel.setText(checkContent);
	}

	/**
	 * 初始化ktable内容
	 */
	private void initKtableContent() {
		// 1.设置表格数据 判断是否有普通数据列初始化
		if (tableCheckerList == null) {
			this.tableCheckerList = new ArrayList<>();
		} else {
			this.tableCheckerList.clear();
		}

		// This is the data of the selected radio button. Any value other than "yes" or "no" means
		// showing all checkers.
		Object showType = WidgetUtils.getRadioVal(composite);
		if (showType == null || (!showType.equals("yes") && !showType.equals("no"))) {
			// 未指定显示类型(为全部) 则加载全部列表内容
			this.tableCheckerList.addAll(checkerList);
		} else {
			for (IChecker checker : checkerList) {
				// A checker whose assessment is neither "01" nor "02" appears only in the "all"
				// view. This branch calls getCheckResult on each checker without a null check.
				CheckResult checkResult = checker.getCheckResult();
				if (showType.equals("yes")
						&& ObjectUtils.equals("01", checkResult.getAccessment())) {
					this.tableCheckerList.add(checker);
				} else if (showType.equals("no") && ObjectUtils.equals("02",
						checkResult.getAccessment())) {
					this.tableCheckerList.add(checker);
				}
			}
		}
		// 不显示检查结果列
		checkOpinionIndex = -1;
		int length = tableCheckerList.size();
		// 初始化表数据
		int rowSize = length + 1;
		// With checkResultIndex above 0 and checkOpinionIndex at -1, this is 4 + 1 + 0 = 5
		// columns. For example, 3 filtered checkers give a 4×5 array that includes the header row.
		int colSize = 4 + (checkResultIndex > 0 ? 1 : 0) + (checkOpinionIndex > 0 ? 1 : 0);
		this.contentArray = new Object[rowSize][colSize];

		this.contentArray[0][0] = "序号";
		this.contentArray[0][1] = I18N.getString("supplierName", tenderProject.getTenderType()) + "名称";
		this.contentArray[0][errorNumIndex] = "错误数";
		// Columns after the error count are numbered in sequence from here, so turning on an
		// optional column shifts the columns that follow it.
		int column_num = errorNumIndex;
		if (checkResultIndex > 0) {
			// This reassigns checkResultIndex to 3, the same value it starts with, so it stays
			// stable across calls.
			this.contentArray[0][checkResultIndex = ++column_num] = "提示信息";
		}
		if (checkOpinionIndex > 0) {
			this.contentArray[0][checkOpinionIndex = ++column_num] = dictionaryValue.getDictValueName()
					+ "结果";
		}
		// operateIndex becomes 4 here, not its initial 5, because the opinion column is skipped.
		// Every later reader sees 4.
		this.contentArray[0][operateIndex = ++column_num] = "操作";
		// 添加普通数据列
		int row = 1;
		for (IChecker checker : this.tableCheckerList) {
			Supplier supplier = checker.getSupplier();
			CheckResult checkResult = checker.getCheckResult();
			// Column 0 holds the 1-based position in the filtered list, not the position in the
			// full list.
			contentArray[row][0] = row;
			contentArray[row][1] = supplier.getSupplierName();
			contentArray[row][errorNumIndex] = checkResult.getErrorNum();
			if (checkResultIndex > 0) {
				// 检查结果不为不通过即视为合理
				contentArray[row][checkResultIndex] = !ObjectUtils.equals("02",
						checkResult.getAccessment());
			}
			if (checkOpinionIndex > 0) {
				contentArray[row][checkOpinionIndex] = ObjectUtils.getObjString(checkResult.getCheckResult());
			}
			contentArray[row][operateIndex] = "查看详情";
			row++;
		}
		// 填充获取的数据至Ktable
		drawKtable();
	}

	/**
	 * 填充表格数据
	 */
	private void drawKtable() {
		// The previous table is disposed so that contentComposite's FillLayout holds only the new
		// one.
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}
		resultKTable = new KTable(contentComposite, 1073809152);
		// The model is sized from the number of filtered rows and from the header width minus two.
		commKTableModel = new CommonKtableCModel(resultKTable, 1, 2, this.tableCheckerList.size(),
				this.contentArray[0].length - 2);
		commKTableModel.setContentRowHeight(30);
		// 设置列宽
		commKTableModel.setColumnWidth(0, 60);
		commKTableModel.setColumnMaxWidth(0, 60);
		// 供应商名称最小宽度150
		commKTableModel.setColumnMinWidth(1, 150);
		// These width limits follow the indices computed in initKtableContent, so drawKtable must
		// run after it.
		commKTableModel.setColumnMaxWidth(errorNumIndex, 50);
		if (checkResultIndex > 0) {
			commKTableModel.setColumnMaxWidth(checkResultIndex, 60);
		}
		if (checkOpinionIndex > 0) {
			commKTableModel.setColumnMinWidth(checkOpinionIndex, 250);
			commKTableModel.setColumnMaxWidth(checkOpinionIndex, 300);
		}

		commKTableModel.setColumnMaxWidth(operateIndex, 60);
		// 内容渲染
		CellContentRender contentRender = new CellContentRender() {
			// Header cells are shown as strings. In content rows, column 0 is recomputed from the
			// row, and the check-result column maps the stored Boolean to "清单检查合理" or "清单检查不合理".
			public Object receiveContent(int row, int col) {
				Object value = contentArray[row][col];
				if (row == 0) {
					return ObjectUtils.getObjString(value);
				}
				if (col == 0) {
					return row + "";
				} else if (col == checkResultIndex) {
					return (boolean) contentArray[row][col] ? "清单检查合理" : "清单检查不合理";
				} else {
					return ObjectUtils.getObjString(value);
				}
			}
		};
		commKTableModel.setCellContentRender(contentRender);
		// 单元格实现
		ButtonCellRenderer buttonCellRenderer = new ButtonCellRenderer();
		CellRender cellRender = new CellRender() {
			public Object receiveCellRender(int row, int col) {
				// Fixed cells get the wrapping fixed renderer. Only the operation column gets a
				// button, and all other cells wrap text.
				if (commKTableModel.isFixedCell(col, row)) {
					return new FixedWrapCellRenderer();
				}

				if (col == operateIndex) {
					// A single button renderer instance is shared by every operation cell and
					// re-enabled each time it is handed out.
					buttonCellRenderer.setEnable(true);
					return buttonCellRenderer;
				}
				return new TextWrapCellRenderer();
			}
		};
		commKTableModel.setCellRender(cellRender);
		// 表单元格编辑器渲染
		CellEditorRender cellEditorRender = new CellEditorRender() {
			public Object receiveCellEditor(int row, int col) {
				// Only operation cells get an editor, a button whose action loads the details.
				// Every other cell returns null, which leaves it without an editor.
				if (col == operateIndex) {
					return new KTableCellEditorButton(resultKTable,
							new CellEventActionRender() {
								public void receiveAction(int row, int col) {
									// Subtracting the fixed row count maps a table row back to
									// tableCheckerList. This depends on the header being the only
									// fixed row, so that content row r lines up with list index
									// r-1.
									IChecker checker = tableCheckerList.get(
											row - commKTableModel.getFixedRowCount());
									if (listener != null) {
										listener.loadDetail(checker);
									}
								}
							});
				}
				return null;
			}
		};
		commKTableModel.setCellEditorRender(cellEditorRender);
		// 表格内容对齐方式
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			public int receiveCellAlignment(int row, int col) {
				// Header rows and most content cells share one alignment constant. The name column
				// gets another, and the opinion-column test never matches while that index is -1.
				if (row < commKTableModel.getFixedRowCount()) {
					return 55;
				}
				if (col == 1 || col == checkOpinionIndex) {
					return 49;
				}
				return 55;
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);
		// 前景色渲染
		CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			// Only content cells in the error-count and check-result columns are coloured. An
			// error count above 0 turns red, and a false check result turns red while true turns
			// dark green. Any other cell returns null.
			public Color receiveCellForeground(int row, int col) {
				// 修改为红色
				if (!commKTableModel.isFixedCell(col, row)
						&& (col == errorNumIndex || col == checkResultIndex)) {
					if (col == errorNumIndex && (contentArray[row][col] != null)) {
						// The count is parsed from its string form, so this expects an
						// integer-valued error count.
						if (Integer.parseInt(contentArray[row][col].toString()) > 0) {
							return lightRedColor;
						}
					} else if (col == checkResultIndex) {
						if ((contentArray[row][col] != null) && !(boolean) contentArray[row][col]) {
							return lightRedColor;
						} else {
							return lightGreenColor;
						}
					}
				}
				return null;
			}
		};
		commKTableModel.setCellForegroundRender(cellForegroundRender);
		// The model is attached after all its renders are set, so the first paint uses them.
		resultKTable.setModel(commKTableModel);
	}

	public ClickButtonListener getListener() {
		return listener;
	}

	/**
	 * 监听事件：查看详情及重新检查
	 */
	interface ClickButtonListener {
		/**
		 * 加载详情
		 * 
		 * @param checker
		 */
		void loadDetail(IChecker checker);

		/**
		 * 检查方法 初始化 刷新清标信息
		 * 
		 */
		void refresh(boolean showTips);
	}

	/**
	 * Only one listener is held, so each call replaces the previous one.
	 */
	public void addListener(ClickButtonListener listener) {
		this.listener = listener;
	}

	/**
	 * The empty override turns off SWT's subclassing check for this widget.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * 重新调整表格大小
	 */
	public void refreshTableSize() {
		// Column widths are recomputed only while a table exists and is not disposed, so calling
		// this before showCheckResult does nothing.
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.resizeColumnOptimal();// 刷新表格
		}
	}
}
