/*
 * Shows evaluation-step review results for the experts and suppliers of one tender project, with a
 * clickable button per expert, an optional summary button, a status message and a results table.
 * The constructor reads the project, rule, step, expert and hiding flag from the parent's data,
 * builds the layout and calls init. init loads experts and suppliers, creates the buttons and
 * simulates a click on the first one. A click runs slectExpertAction, which rebuilds the message
 * and draws either one expert's table or the summary table inside load_composite.
 * refreshExpertEvaluationStatus then marks finished experts with an icon and can notify the
 * registered listener.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.evaluation.step.dialog.ViewBoqDialog;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.SupplierEvaluationStepService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.RectangleRadioButton;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * 天眼实时检查结果展示 视图界面
 * 
 */
public class TianYanCheckResultComposite extends Composite {

	/**
	 * These context fields come from the parent's data in the constructor. Only projectRule gets a
	 * fallback (an empty entity in init). tenderProject and evaluationStep are dereferenced
	 * without checks, so the parent must supply them before construction.
	 */
	private TenderProjectEntity tenderProject;
	private TenderProjectRuleEntity projectRule;
	private EvaluationStep evaluationStep;
	/**
	 * When non-null, init creates a button only for this expert, and refreshExpertEvaluationStatus
	 * returns at once, so no status icons are shown.
	 */
	private Expert CURRENT_EXPERT;
	/**
	 * Disposed by the dispose listener registered in the constructor.
	 */
	private ImageResolver imageResolver = new ImageResolver();

	private SupplierService supplierService;
	private ExpertService expertService;
	private ExpertEvaluationResultService expertEvaluationResultService = new ExpertEvaluationResultService();
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	private SupplierEvaluationStepService supplierEvaluationStepService = new SupplierEvaluationStepService();

	/**
	 * After init neither list is null or empty: an empty result is replaced by a single
	 * placeholder entry, so tables always have at least one content row.
	 */
	private List<Expert> expertList;
	private List<Supplier> supplierList;
	private KTable resultKTable;
	private CommonKtableCModel commKTableModel;
	/**
	 * Holds the per-expert table text: row 0 is the header and rows 1..n the suppliers, in three
	 * columns (name, check result, conclusion). The content render reads it at paint time, so it
	 * must stay matched to the table currently shown.
	 */
	private Object[][] contentArray;
	/** SWT.COLOR_DARK_GREEN */
	private Color lightGreenColor = SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
	/** SWT.COLOR_RED */
	private Color lightRedColor = SWTResourceManager.getColor(SWT.COLOR_RED);
	/**
	 * Keys are "row_col" strings, for example "3_2" for row 3, column 2. The foreground render
	 * returns these colors, so they tint the text of the conclusion cells.
	 */
	private Map<String, Color> contentBackgroundMap = new HashMap<String, Color>();
	/**
	 * Localized supplier label for the tender type, used in the header cell and in the rule
	 * message.
	 */
	private String supplierName;
	private String EVAL_QUALIFIED = I18N.getString("qualified");
	private String EVAL_UNQUALIFIED = I18N.getString("unqualified");

	private Composite tabItem_composite;
	private Composite expert_list_composite;
	private Label message_label;
	/**
	 * Button currently selected. init points it at the first expert button it creates, and
	 * slectExpertAction moves it to the clicked button.
	 */
	private RectangleRadioButton curExpert;

	private Composite load_composite;

	/**
	 * Keyed by expert user id, plus the key "totalExpert" for the summary button.
	 * refreshExpertEvaluationStatus uses it to find the buttons that need icons.
	 */
	private Map<String, RectangleRadioButton> expertEvaluationBtnMap;

	/**
	 * Notified only when refreshExpertEvaluationStatus changes an icon and every expert step is
	 * finished.
	 */
	private ExpertEvaluationListener expertEvaluationListener;
	/**
	 * Kept only when the logged-in user is CURRENT_EXPERT; otherwise init disposes it, and later
	 * code checks isDisposed before touching it.
	 */
	private ELink applyReEvaluation_link;
	/**
	 * Only null-ness matters: any non-null value suppresses the summary button.
	 */
	private String hiddenResultTable;

	public TianYanCheckResultComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(TianYanCheckResultComposite.class);

		// Releases the image resolver and clears the shared list and map when the widget is
		// disposed.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
				if (expertList != null)
					expertList.clear();
				contentBackgroundMap.clear();
			}
		});
		// These keys must be set on the parent before construction, because init runs at the end
		// of this constructor and uses them directly.
		projectRule = (TenderProjectRuleEntity) parent.getData("projectRule");
		tenderProject = (TenderProjectEntity) parent.getData("tenderProject");
		evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		CURRENT_EXPERT = (Expert) parent.getData("expert");
		hiddenResultTable = (String) parent.getData("hiddenResultTable");

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		setLayout(gridLayout);

		tabItem_composite = new Composite(this, SWT.NONE);
		tabItem_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_tabItem_composite = new GridLayout(1, false);
		gl_tabItem_composite.marginTop = 5;
		gl_tabItem_composite.verticalSpacing = 0;
		gl_tabItem_composite.marginWidth = 0;
		gl_tabItem_composite.marginHeight = 0;
		tabItem_composite.setLayout(gl_tabItem_composite);

		expert_list_composite = new Composite(tabItem_composite, SWT.NONE);
		expert_list_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		RowLayout rl_expert_list_composite = new RowLayout(SWT.HORIZONTAL);
		rl_expert_list_composite.marginLeft = 0;
		rl_expert_list_composite.marginBottom = 0;
		rl_expert_list_composite.spacing = 5;
		expert_list_composite.setLayout(rl_expert_list_composite);

		// Layout placeholder only; init disposes every child of expert_list_composite before
		// creating the real buttons.
		RectangleRadioButton label = new RectangleRadioButton(expert_list_composite, SWT.NONE);
		label.setText("张三");

		ESepator expert_tab = new ESepator(tabItem_composite, SWT.NONE);
		expert_tab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		expert_tab.setBackground(ColorConstants.SKIN_BG);
		expert_tab.setLineWidth(2);

		// Three-column row: the stretching message label, the re-evaluation link, and an empty
		// right-aligned label.
		Composite message_composite = new Composite(this, SWT.NONE);
		GridLayout gl_composite_6 = new GridLayout(3, false);
		message_composite.setLayout(gl_composite_6);
		message_composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		message_label = new Label(message_composite, SWT.NONE);
		message_label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		message_label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NONE));
		message_label.setForeground(ColorConstants.NOTE_TIPS_COLOR);

		applyReEvaluation_link = new ELink(message_composite, SWT.NONE);
		applyReEvaluation_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
		applyReEvaluation_link.setText("申请退回");
		applyReEvaluation_link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				applyReEvaluationAction();
			}
		});
		Label changeAxisBtn = new Label(message_composite, SWT.NONE);
		changeAxisBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		changeAxisBtn.setText("");

		Composite composite_2 = new Composite(this, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite_2.setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.marginHeight = 1;
		gl_composite_2.marginWidth = 1;
		composite_2.setLayout(gl_composite_2);

		// Container for the results table. Each selection disposes its children and creates a new
		// KTable here.
		load_composite = new Composite(composite_2, SWT.NONE);
		// 背景保存
		load_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		load_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_load_composite = new GridLayout(1, false);
		gl_load_composite.verticalSpacing = 0;
		gl_load_composite.horizontalSpacing = 0;
		gl_load_composite.marginHeight = 0;
		gl_load_composite.marginWidth = 0;
		load_composite.setLayout(gl_load_composite);
		load_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Must run last, because it uses the link, the button row and load_composite, all created
		// above.
		init();

	}

	/** 初始化数据 */
	private void init() {

		supplierName = I18N.getString("supplierName", tenderProject.getTenderType());

		if (projectRule == null) {
			projectRule = new TenderProjectRuleEntity();
		}

		expertService = new ExpertService();
		supplierService = new SupplierService();

		expertList = expertService.getEvaluationStepExpertList(tenderProject.getId(), evaluationStep);
		supplierList = supplierService.getEvaluationStepSupplierList(tenderProject.getId(), evaluationStep);

		// The link is offered only when the logged-in user is the expert this view is fixed to;
		// its caption is extended with the step name.
		if (CURRENT_EXPERT != null && Constants.USER.getId().equals(CURRENT_EXPERT.getUserId())) {
			applyReEvaluation_link.setText(new StringBuilder("申请退回[").append(evaluationStep.getStepName()).append("]").toString());
		} else {
			applyReEvaluation_link.dispose();
		}

		// A placeholder Expert with no user gets the label "专家1" and a null user id, which HashMap
		// accepts as a key.
		if (expertList == null || expertList.size() == 0) {
			expertList = new ArrayList<Expert>();
			Expert expert = new Expert();
			expertList.add(expert);
		}
		if (supplierList == null || supplierList.size() == 0) {

			supplierList = new ArrayList<Supplier>();
			Supplier tempSupplier = new Supplier();
			// A blank-named placeholder supplier keeps the table at one header row plus one
			// content row.
			tempSupplier.setSupplierName("                    ");
			supplierList.add(tempSupplier);
		}

		// Removes the layout placeholder button, or buttons from an earlier build.
		for (Control control : expert_list_composite.getChildren()) {
			control.dispose();
		}

		if (expertList != null && expertList.size() > 0) {

			expertEvaluationBtnMap = new HashMap<String, RectangleRadioButton>();
			int count = 0;
			for (final Expert _expert : expertList) {
				AuthUser user = _expert.getUser();
				// With a fixed expert, every other expert is skipped; the comparison tolerates
				// null user ids.
				if (CURRENT_EXPERT != null && !ObjectUtils.equals(CURRENT_EXPERT.getUserId(), _expert.getUserId())) {
					continue;
				}
				final RectangleRadioButton label = new RectangleRadioButton(expert_list_composite, SWT.NONE);
				label.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseUp(MouseEvent e) {
						slectExpertAction(label, _expert);
					}
				});

				// Expert type "01" shows the bare user name. Any other type appends the type's
				// Chinese name in full-width brackets, for example a name N with type text T gives
				// "N（T）".
				if (user != null && user.getUserName() != null) {
					label.setText(new StringBuilder(String.valueOf(user.getUserName())).append(!"01".equals(_expert.getExpertType()) ? new StringBuilder("（").append(_expert.getExpertTypeCN()).append("）").toString() : "").toString());
				} else {
					label.setText("专家" + (count + 1));
				}
				expertEvaluationBtnMap.put(_expert.getUserId(), label);
				// count grows only for buttons actually created, so the first visible expert
				// becomes the default selection and fallback labels number consecutively.
				if (count++ == 0) {
					curExpert = label;
				}
			}

			// 未隐藏结果表时添加【XXX汇总】页签
			if (hiddenResultTable == null) {
				final RectangleRadioButton label = new RectangleRadioButton(expert_list_composite, SWT.NONE);
				label.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseUp(MouseEvent e) {
						slectExpertAction(label, null);
					}
				});
				label.setText(new StringBuilder(String.valueOf(evaluationStep.getStepName())).append("汇总").toString());
				expertEvaluationBtnMap.put("totalExpert", label);
			}

			// 默认选中第一个 ...
			if (curExpert != null) {
				// Fires a synthetic mouse-up so the default button goes through the same listener
				// as a real click. If filtering left no expert button, curExpert stays null and
				// nothing is drawn until a click.
				curExpert.notifyListeners(SWT.MouseUp, null);
			}
		}
	}

	/**
	 * 填充评审结果
	 */
	private void drawEvaluationTable(String userId) {

		// One header row plus one row per supplier; for example 4 suppliers give a 5 x 3 array.
		int rowCount = supplierList.size() + 1;
		int colcount = 3;

		// Cleared so colors from the previously shown expert do not carry over to rows with no
		// result.
		contentBackgroundMap.clear();
		contentArray = new Object[rowCount][colcount];

		contentArray[0][0] = new StringBuilder(String.valueOf(supplierName)).append("名称").toString();
		// With three columns, these offsets address column 1 (check result) and column 2
		// (conclusion).
		contentArray[0][contentArray[0].length - 2] = "检查结果";
		contentArray[0][contentArray[0].length - 1] = "结论";

		int row = 1;
		for (Supplier supplier : supplierList) {

			contentArray[row][0] = supplier.getSupplierName();

			// One service lookup per supplier for this expert's result.
			ExpertEvaluationResult memberSupplierResult = expertEvaluationResultService.getExpertEvaluationResult(tenderProject.getId(), evaluationStep.getId(), supplier.getId(), userId);

			if (memberSupplierResult != null) {

				// Only "01" and "02" fill the conclusion cell and give it a color; any other value
				// leaves the cell unset and uncolored.
				if (memberSupplierResult.getAccessment() != null) {
					if (memberSupplierResult.getAccessment().equals("01")) {
						contentBackgroundMap.put(new StringBuilder(String.valueOf(row)).append("_").append(contentArray[0].length - 1).toString(), lightGreenColor);
						contentArray[row][contentArray[0].length - 1] = EVAL_QUALIFIED;

					} else if (memberSupplierResult.getAccessment().equals("02")) {
						contentBackgroundMap.put(new StringBuilder(String.valueOf(row)).append("_").append(contentArray[0].length - 1).toString(), lightRedColor);
						contentArray[row][contentArray[0].length - 1] = EVAL_UNQUALIFIED;
					}
				}

				contentArray[row][contentArray[0].length - 2] = memberSupplierResult.getSupplierOpinion();

			}
			row++;
		}

		// slectExpertAction has already disposed load_composite's children; this check covers
		// calls that arrive with the old table still alive.
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}

		resultKTable = new KTable(load_composite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		commKTableModel = new CommonKtableCModel(resultKTable, 1, 1, supplierList.size(), 2);

		commKTableModel.setContentRowHeight(30);

		commKTableModel.setColumnWidth(commKTableModel.getColCount() - 1, 70);
		commKTableModel.setColumnWidth(commKTableModel.getColCount() - 2, 200);

		commKTableModel.setColumnMinWidth(commKTableModel.getColCount() - 2, 250);
		commKTableModel.setColumnMinWidth(0, 150);

		// Reads the contentArray field when the cell is painted, not a copy, so the field must not
		// be reassigned while this table is shown.
		CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				return ObjectUtils.getObjString(contentArray[row][col]);
			}
		};
		commKTableModel.setCellContentRender(contentRender);

		CellRender cellRender = new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				// isFixedCell takes the column first, then the row.
				if (commKTableModel.isFixedCell(col, row))
					return new FixedWrapCellRenderer();

				return new TextWrapCellRenderer();
			}
		};
		commKTableModel.setCellRender(cellRender);

		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				// Header cells and the conclusion column share one alignment value; the name and
				// check-result columns use another.
				if (row < commKTableModel.getFixedRowCount())
					return 55;

				if (col == 0 || col == commKTableModel.getColCount() - 2)
					// 第1列、第2列
					return 49;

				return 55;
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			@Override
			public Color receiveCellForeground(int row, int col) {
				if (!commKTableModel.isFixedCell(col, row)) {
					// Looks up the color by the "row_col" key; cells without an entry return null.
					Color bgColor = contentBackgroundMap.get(new StringBuilder(String.valueOf(row)).append("_").append(col).toString());
					return bgColor;
				}
				return null;
			}
		};
		commKTableModel.setCellForegroundRender(cellForegroundRender);

		resultKTable.setModel(commKTableModel);
	}

	/**
	 * 汇总评审结果
	 */
	private void drawEvaluationResultTable() {

		// These locals shadow the fields of the same names, so the resultKTable, model, content
		// and color fields keep their per-expert values. This table is removed only when
		// slectExpertAction disposes load_composite's children.
		KTable resultKTable = new KTable(load_composite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		CommonKtableCModel commKTableModel = new CommonKtableCModel(resultKTable, 1, 1, supplierList.size(), 2);

		// Sized from the model's own row and column counts; the code below writes columns 0 to 2
		// of each row.
		String[][] contentArray = new String[commKTableModel.getRowCount()][commKTableModel.getColCount()];

		Map<String, Color> contentBackgroundMap = new HashMap<>();

		// Step conclusions for all suppliers are fetched once and matched to suppliers by id
		// below.
		List<SupplierEvaluationStep> supplierEvaluationStepList = supplierEvaluationStepService.getSupplierEvaluationStepByTenderIdAndStepId(tenderProject.getId(), evaluationStep.getId());

		contentArray[0][0] = new StringBuilder(String.valueOf(supplierName)).append("名称").toString();
		contentArray[0][1] = "评审统计";
		contentArray[0][2] = "结论";

		for (int row = commKTableModel.getFixedRowCount(); row < commKTableModel.getFixedRowCount() + supplierList.size(); row++) {

			Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());

			contentArray[row][0] = supplier.getSupplierName();
			SupplierEvaluationStep supplierEvaluationStep = null;

			if (supplierEvaluationStepList != null && supplierEvaluationStepList.size() > 0) {

				// No break, so if several entries share a supplier id, the last one wins.
				for (SupplierEvaluationStep querySupplierEvaluationStep : supplierEvaluationStepList) {
					if (ObjectUtils.equals(querySupplierEvaluationStep.getSupplierId(), supplier.getId())) {
						supplierEvaluationStep = querySupplierEvaluationStep;
					}
				}

			}

			// 专家评审结论
			List<String> memberSupplierResutlList = expertEvaluationResultService.getSupplierStepAllExpertEvaluationAccessmentList(tenderProject.getId(), evaluationStep.getId(), supplier.getId());

			if (memberSupplierResutlList != null && memberSupplierResutlList.size() > 0) {

				StringBuilder msg = new StringBuilder();

				int accessYesCount = 0;
				int accessNoCount = 0;

				// Every value other than "02", including null, counts as qualified. For example
				// ["01","02","01"] gives "2位专家评审" plus the qualified text, "；", "1位专家评审" plus the
				// unqualified text, and "。".
				for (Object accessmentObj : memberSupplierResutlList) {

					if (ObjectUtils.equals(ObjectUtils.getObjString(accessmentObj), "02")) {
						accessNoCount++;
					} else {
						accessYesCount++;
					}
				}

				if (accessYesCount > 0) {
					msg.append(accessYesCount);
					msg.append("位专家评审");
					msg.append(EVAL_QUALIFIED);
				}

				if (accessNoCount > 0) {
					if (accessYesCount > 0) {
						msg.append("；");
					}
					msg.append(accessNoCount);
					msg.append("位专家评审");
					msg.append(EVAL_UNQUALIFIED);
				}

				msg.append("。");

				contentArray[row][1] = msg.toString();
			}

			// Only "01" yields qualified in green. Any other accessment, including null, shows
			// unqualified in red. Suppliers with no step record keep an empty conclusion cell.
			if (supplierEvaluationStep != null) {

				if (ObjectUtils.equals(supplierEvaluationStep.getAccessment(), "01")) {
					contentArray[row][2] = EVAL_QUALIFIED;
					contentBackgroundMap.put(new StringBuilder(String.valueOf(row)).append("_").append(2).toString(), SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
				} else {
					contentArray[row][2] = EVAL_UNQUALIFIED;
					contentBackgroundMap.put(new StringBuilder(String.valueOf(row)).append("_").append(2).toString(), SWTResourceManager.getColor(SWT.COLOR_RED));
				}
			}

		}

		CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				// Unfilled cells, such as rows with no expert results, are drawn as empty strings.
				if (contentArray[row][col] != null)
					return contentArray[row][col];
				return "";
			}
		};
		commKTableModel.setCellContentRender(contentRender);

		CellRender cellRender = new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				if (commKTableModel.isFixedCell(col, row))
					return new FixedWrapCellRenderer();

				return new TextWrapCellRenderer();
			}
		};
		commKTableModel.setCellRender(cellRender);

		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {

				if (row < commKTableModel.getFixedRowCount()) {
					return 55;
				}

				if (col == 0) {
					return 49;
				} else {
					return 55;
				}
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			@Override
			public Color receiveCellForeground(int row, int col) {
				if (!commKTableModel.isFixedCell(col, row)) {

					Color bgColor = contentBackgroundMap.get(new StringBuilder(String.valueOf(row)).append("_").append(col).toString());
					return bgColor;
				}
				return null;
			}
		};
		commKTableModel.setCellForegroundRender(cellForegroundRender);

		resultKTable.setModel(commKTableModel);
	}

	private void slectExpertAction(RectangleRadioButton label, Expert expert) {

		// Removes the previous table before a new one is built in load_composite.
		for (Control control : load_composite.getChildren()) {
			control.dispose();
		}

		for (Control control : load_composite.getChildren()) {
			control.dispose();
		}

		if (curExpert != null && !curExpert.isDisposed()) {
			curExpert.setSelection(false);
		}

		curExpert = label;
		curExpert.setSelection(true);

		// Hidden by default and shown again below only when the selected expert's step has status
		// "02".
		if (!applyReEvaluation_link.isDisposed()) {
			applyReEvaluation_link.setVisible(false);
		}

		StringBuilder msg = new StringBuilder();

		// A non-null expert means a per-expert view; null comes from the summary button.
		if (expert != null) {

			String expertUserId = expert.getUserId();

			// With no step record, the expert has not started, and the message says so.
			ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProject.getId(), evaluationStep.getId(), expertUserId);

			if (expertEvaluationStep != null) {

				msg.append("[");
				msg.append(evaluationStep.getStepName());
				msg.append("]评标开始时间：");
				msg.append(expertEvaluationStep.getStartTime() != null ? DateUtils.getTimestampFormat(expertEvaluationStep.getStartTime()) : "");
				msg.append("---");

				// 已结束
				if (ObjectUtils.equals(expertEvaluationStep.getStepStatus(), "02")) {

					msg.append("评标结束时间：");
					msg.append(expertEvaluationStep.getEndTime() != null ? DateUtils.getTimestampFormat(expertEvaluationStep.getEndTime()) : "");
					if (!applyReEvaluation_link.isDisposed()) {
						applyReEvaluation_link.setVisible(true);
						// Stores the finished step on the link so applyReEvaluationAction can pass
						// it to the dialog.
						applyReEvaluation_link.setData("expertEvaluationStep", expertEvaluationStep);
					}

				} else {
					msg.append("[");
					msg.append(evaluationStep.getStepName());
					msg.append("]进行中...   ");
				}

			} else {
				msg.append("未开始[");
				msg.append(evaluationStep.getStepName());
				msg.append("]！");
			}

			drawEvaluationTable(expertUserId);

			// Refreshes the status icons after each per-expert selection; the summary branch does
			// not.
			refreshExpertEvaluationStatus();

		} else {

			// Uses the overall step status: "02" reads as finished, "01" as in progress, anything
			// else as not started.
			if (evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("02")) {
				msg.append("已完成[");
				msg.append(evaluationStep.getStepName());
				msg.append("]！   ");
			} else if (evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("01")) {
				msg.append("[");
				msg.append(evaluationStep.getStepName());
				msg.append("]进行中...   ");
			} else {
				msg.append("未开始[");
				msg.append(evaluationStep.getStepName());
				msg.append("]！");
			}

			// Filter type "01" appends a rule saying suppliers concluded unqualified cannot
			// advance; pass type "01" names majority rule, any other value names the one-vote
			// veto. Other filter types say all suppliers advance.
			if (ObjectUtils.equals(evaluationStep.getFilterType(), "01")) {

				msg.append("   评标规则：");

				if (ObjectUtils.equals(evaluationStep.getPassType(), "01")) {
					msg.append("“少数服从多数”");
				} else {
					msg.append("“一票否决”；");
				}

				msg.append("  结论为“");
				msg.append(EVAL_UNQUALIFIED);
				msg.append("”的");
				msg.append(supplierName);
				msg.append("不能入围下一评标环节！");
			} else {
				msg.append("评标规则：所有");
				msg.append(supplierName);
				msg.append("全部入围下一评标环节！");
			}

			drawEvaluationResultTable();
		}

		message_label.setText(msg.toString());

		if (expert != null) {
			// The selected button's data holds the expert id, or null when the summary is shown.
			curExpert.setData(expert.getId());
		} else {
			curExpert.setData(null);
		}

		// Lays out load_composite again so the newly created table gets its size.
		load_composite.layout();
	}

	/**
	 * 刷新专家评标状态
	 */
	public void refreshExpertEvaluationStatus() {

		// A view fixed to one expert shows no status icons.
		if (CURRENT_EXPERT != null) {
			return;
		}

		List<ExpertEvaluationStep> expertEvaluationStepList = expertEvaluationStepService.getEvaluationStepListByStepId(tenderProject.getId(), evaluationStep.getId());
		// 专家评标环节状态

		if (expertEvaluationStepList != null && expertEvaluationStepList.size() > 0 && expertEvaluationBtnMap != null) {

			// Starts true only when every expert in the list has a step record, and any unfinished
			// record then clears it. For example, 3 experts with 3 records, one not "02", gives
			// false.
			boolean complate = expertList.size() == expertEvaluationStepList.size();

			boolean refresh = false;

			for (ExpertEvaluationStep expertEvaluationStep : expertEvaluationStepList) {

				RectangleRadioButton expertStepBtn = expertEvaluationBtnMap.get(expertEvaluationStep.getUserId());

				if (expertStepBtn != null && !expertStepBtn.isDisposed()) {

					if (ObjectUtils.equals(expertEvaluationStep.getStepStatus(), "02")) {
						// Images are changed, and refresh set, only when the icon state actually
						// differs, so unchanged buttons cause no relayout or listener call.
						if (expertStepBtn.getImage() == null) {
							expertStepBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/green/ok.png"));
							refresh = true;
						}
					} else {
						complate = false;
						if (expertStepBtn.getImage() != null) {
							expertStepBtn.setImage(null);
							refresh = true;
						}
					}
				}
			}

			RectangleRadioButton totalExpertBtn = expertEvaluationBtnMap.get("totalExpert");

			if (totalExpertBtn != null && !totalExpertBtn.isDisposed()) {

				if (complate) {
					if (totalExpertBtn.getImage() == null) {
						totalExpertBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/green/ok.png"));
						refresh = true;
					}
				} else {
					if (totalExpertBtn.getImage() != null) {
						totalExpertBtn.setImage(null);
						refresh = true;
					}
				}
			}

			// Relayout happens only after a change, and the listener is notified only once all
			// steps are complete.
			if (refresh) {
				if (expertEvaluationListener != null && complate)
					expertEvaluationListener.refresh();
				expert_list_composite.layout();
			}

		}

	}

	public void ViewBoqAction() {
		ViewBoqDialog dialog = new ViewBoqDialog(getShell(), tenderProject, null, evaluationStep);
		dialog.open();
	}

	/**
	 * Acts only after a per-expert selection has stored a finished step on the link, and only
	 * while the link is enabled.
	 */
	private void applyReEvaluationAction() {
		if (applyReEvaluation_link.getEnabled() && applyReEvaluation_link.getData("expertEvaluationStep") != null) {

			ExpertEvaluationStep expertEvaluationStep = (ExpertEvaluationStep) applyReEvaluation_link.getData("expertEvaluationStep");

			if (expertEvaluationStep != null) {
				ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(getShell(), evaluationStep, expertEvaluationStep);
				applyReEvaluationDialog.open();
			}
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Holds a single listener; a later call replaces the earlier one.
	 */
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener) {
		this.expertEvaluationListener = expertEvaluationListener;
	}
}
