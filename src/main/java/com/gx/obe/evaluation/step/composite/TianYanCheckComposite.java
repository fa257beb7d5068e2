/*
 * Builds an SWT screen where the current expert marks each supplier in an evaluation step as pass
 * ("01") or fail ("02"), beside a guidance PDF and two lookup links. The constructor lays out the
 * widgets and reads project, step and expert from the parent's data. It then calls init(), which
 * records the expert's step status, loads the PDF, works out whether this expert is the leader and
 * calls refreshAction(). refreshAction reloads suppliers, fills contentArray on one worker thread
 * and rebuilds the KTable on the UI thread from a second thread. contentArray is the shared store:
 * table edits write into it, and saveResult, passAllAction and submitEvaluationResultAction read
 * it.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.enumeration.EvaluationFactorEnum;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.dialog.CreditChinaDialog;
import com.gx.obe.evaluation.step.inter.ITianYanCheckComposite;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.Keys;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.ScreenUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.CheckResultService;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.gx.tools.ole.DocumentFactory;
import com.gx.tools.ole.DocumentLoader;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.editors.KTableCellEditorGRadio;
import de.kupzog.ktable.editors.KTableCellEditorMultilineWrapText;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 天眼查检查页面
 *
 */
public class TianYanCheckComposite extends Composite implements ITianYanCheckComposite {
	private SupplierService supplierService;
	private TenderProjectService tenderProjectService;
	private ExpertEvaluationResultService expertEvaluationResultService;
	private ExpertService expertService;
	private EvaluationStepService evaluationStepService;
	private ExpertEvaluationStepService expertEvaluationStepService;
	private CheckResultService checkResultService;

	/**
	 * Display labels for the codes "01" and "02"; they are used in the header, the one-click
	 * button text, the cell text and the confirm message.
	 */
	private String EVAL_ACCESSMENT_YES = "符合";
	private String EVAL_ACCESSMENT_NO = "不符合";

	/**
	 * Suppliers in table order: supplierList.get(i) belongs to contentArray row i + 1.
	 * refreshAction replaces this list on every refresh.
	 */
	private List<Supplier> supplierList = new ArrayList<Supplier>();
	/**
	 * Keyed by "row_col", for example "2_1"; the foreground renderer looks up content cells here,
	 * and a missing key yields null.
	 */
	private Map<String, Color> contentBackgroundMap = new HashMap<String, Color>();

	private ExpertEvaluationListener expertEvaluationListener;

	private Composite contentComposite;
	private Composite left_tool_composite;
	private Composite featureEvaluationResultComposite;
	private Composite loadComposite;
	private String supplierName;
	private String expertUserId;
	/**
	 * Handed to the service on save; initKtableContent replaces it with a new empty list on each
	 * load.
	 */
	private List<CheckResult> checkResultList;
	private EButton init_default_btn;
	private EButton save_result_btn;
	/**
	 * Backing grid of [supplier count + 1][3]. Row 0 is the header; in each data row, column 0 is
	 * the numbered name, column 1 the opinion and column 2 the pass/fail code.
	 */
	private Object[][] contentArray;
	private KTable resultKTable;
	private CommonKtableCModel commKTableModel;

	private TenderProjectEntity tenderProject;
	private EvaluationStep evaluationStep;
	/**
	 * Taken from the parent's "expert" data; init copies its user id into expertUserId, which keys
	 * every result query and save.
	 */
	private Expert CURRENT_EXPERT;
	private ProjectRuleService projectRuleService = new ProjectRuleService();
	private String BIDOPENING_STAGE = "00";
	private ScreenUtils util = new ScreenUtils();
	private Composite pdfLoadComposite;
	/**
	 * Viewer type for the guidance PDF, read from property "pdfActiveType" with "ADOBE_PDF" as the
	 * default.
	 */
	private String pdfType;
	/**
	 * Point size given to both cell renderers on each render call.
	 */
	private int fontSize = 9;
	private Text evaluationOpinionText;
	/**
	 * Recomputed by saveResult: true when any row holds "02". The action methods read it after a
	 * failed save to pick the error text.
	 */
	boolean hasFailSupplier = false;
	/**
	 * True only when the project leader returned by the service has this expert's user id. It
	 * enables the opinion box and makes an opinion mandatory when a supplier fails.
	 */
	private boolean isLeader;
	private boolean hasOpen;

	/**
	 * The parent must carry "tenderProject", "evaluationStep" and "expert" data before
	 * construction, because init() at the end dereferences all three. The root grid has three
	 * columns: left toolbar, vertical separator and loadComposite.
	 */
	public TianYanCheckComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(TianYanCheckComposite.class);
		supplierService = new SupplierService();
		tenderProjectService = new TenderProjectService();
		expertEvaluationResultService = new ExpertEvaluationResultService();
		expertService = new ExpertService();
		evaluationStepService = new EvaluationStepService();
		expertEvaluationStepService = new ExpertEvaluationStepService();
		checkResultService = new CheckResultService();

		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		// These casts run before any widget is built; a missing key leaves the field null, and
		// init() then fails on it.
		tenderProject = (TenderProjectEntity) parent.getData("tenderProject");
		evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		CURRENT_EXPERT = (Expert) parent.getData("expert");// 当前评审专家

		// Left toolbar: the back button notifies the listener, and the refresh button reloads
		// suppliers and redraws the table.
		left_tool_composite = new Composite(this, SWT.NONE);
		left_tool_composite.setBackground(EvalLeftButton.BG);
		left_tool_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		left_tool_composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		GridLayout gl_left_tool_composite = new GridLayout(1, false);
		left_tool_composite.setLayout(gl_left_tool_composite);

		EvalLeftButton goto_back = new EvalLeftButton(left_tool_composite, SWT.NONE);
		goto_back.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		goto_back.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/back.png"));
		goto_back.setToolTipText("返回");
		goto_back.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				goBackAction();
			}
		});

		EvalLeftButton refresh_evaluation = new EvalLeftButton(left_tool_composite, SWT.NONE);
		refresh_evaluation.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/refresh.png"));
		refresh_evaluation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		refresh_evaluation.setToolTipText("刷新");
		refresh_evaluation.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				refreshAction();
			}
		});

		ESepator menu_sep1 = new ESepator(left_tool_composite, SWT.NONE);
		menu_sep1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		ESepator toolv_sepator = new ESepator(this, SWT.VERTICAL);// 垂直
		toolv_sepator.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		toolv_sepator.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		// Two columns: a thin separator and the result area that fills the remaining width.
		loadComposite = new Composite(this, SWT.NONE);
		loadComposite.setLayout(new GridLayout(2, false));
		loadComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		ESepator toolv_sepator1 = new ESepator(loadComposite, SWT.VERTICAL);// 垂直
		toolv_sepator1.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		toolv_sepator1.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		featureEvaluationResultComposite = new Composite(loadComposite, SWT.NONE);
		featureEvaluationResultComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_featureEvaluationResultComposite = new GridLayout(1, false);
		gl_featureEvaluationResultComposite.marginHeight = 0;
		gl_featureEvaluationResultComposite.marginWidth = 0;
		gl_featureEvaluationResultComposite.verticalSpacing = 0;
		featureEvaluationResultComposite.setLayout(gl_featureEvaluationResultComposite);

		// 创建标题
		{
			// Header row, right-aligned, holding the relationship lookup and the credit lookup
			// links.
			Composite composite_6 = new Composite(featureEvaluationResultComposite, SWT.NONE);
			composite_6.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1));
			GridLayout gl_composite_6 = new GridLayout(2, false);
			gl_composite_6.horizontalSpacing = 0;
			composite_6.setLayout(gl_composite_6);
			composite_6.setBackgroundMode(SWT.INHERIT_FORCE);

			ELink button = new ELink(composite_6, SWT.NONE);
			button.setImage(ResourceManager.getPluginImage("com.gx.obe.common", "icons/btn/blue/view.png"));
			button.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					openTianYanCha();
				}
			});
			button.setText("幕后关联关系查询   ");

			ELink loserButton = new ELink(composite_6, SWT.NONE);
			loserButton.setImage(ResourceManager.getPluginImage("com.gx.obe.common", "icons/btn/blue/view.png"));
			loserButton.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					openCreditChina();
				}
			});
			loserButton.setText("失信被执行人查询");
		}
		ESepator topSep = new ESepator(featureEvaluationResultComposite, SWT.NONE);
		topSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		topSep.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		// FillLayout splits the width evenly between the PDF composite created here and the KTable
		// that drawKtable adds later as a second child.
		contentComposite = new Composite(featureEvaluationResultComposite, SWT.NONE);
		contentComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		pdfLoadComposite = new Composite(contentComposite, SWT.NONE);
		pdfLoadComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

		ESepator sep = new ESepator(featureEvaluationResultComposite, SWT.HORIZONTAL | SWT.SEPARATOR);// 水平
		sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		// 评审意见回填
		Composite composite_1 = new Composite(featureEvaluationResultComposite, SWT.NONE);
		composite_1.setBackgroundMode(SWT.INHERIT_FORCE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		composite_1.setLayout(new GridLayout(3, false));

		// 负责人评审意见显示
		Composite composite = new Composite(composite_1, SWT.NONE);
		// Opinion area spans all three columns of composite_1 and has a height hint of 100 px.
		// init() enables its text box only for the leader.
		composite.setLayout(new GridLayout(1, false));
		GridData gd_composite1 = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		gd_composite1.heightHint = 100;
		composite.setLayoutData(gd_composite1);
		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
		label.setText("评审意见录入：");
		evaluationOpinionText = new Text(composite, SWT.BORDER | SWT.WRAP);
		evaluationOpinionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite composite_2 = new Composite(composite_1, SWT.NONE);
		composite_2.setLayout(new GridLayout(3, false));
		composite_2.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false, 3, 1));

		// Sets every row to "01" on screen only; nothing is saved until the save or submit button
		// is used.
		init_default_btn = new EButton(composite_2, SWT.WRAP);
		init_default_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		GridData gd_init_default_btn = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_init_default_btn.widthHint = 100;
		init_default_btn.setText("一键" + EVAL_ACCESSMENT_YES);
		init_default_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/select_all.png"));
		gd_init_default_btn.heightHint = 30;
		init_default_btn.setLayoutData(gd_init_default_btn);
		init_default_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				passAllAction();
			}
		});

		// Saves the current grid without submitting, so the expert can return and keep editing.
		save_result_btn = new EButton(composite_2, SWT.CHECK);
		save_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		save_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/save.png"));
		save_result_btn.setText("暂存结果");
		GridData gd_save_result_btn = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_save_result_btn.widthHint = 100;
		gd_save_result_btn.heightHint = 30;
		save_result_btn.setLayoutData(gd_save_result_btn);
		save_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				saveEvaluationResultAction();
			}
		});

		// Saves first, then checks earlier steps, asks for confirmation and submits.
		EButton submit_result_btn = new EButton(composite_2, SWT.CHECK);
		submit_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		GridData gd_submit_result_btn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_submit_result_btn.widthHint = 100;
		gd_submit_result_btn.heightHint = 30;
		submit_result_btn.setLayoutData(gd_submit_result_btn);
		submit_result_btn.setText("完成评审");
		submit_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/submit.png"));
		submit_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
			}
		});
		// Called last so that every widget init() and refreshAction() touch already exists.
		init();
	}

	/**
	 * The dialog receives whatever supplierList holds at click time, which is the list from the
	 * latest refresh.
	 */
	protected void openCreditChina() {
		CreditChinaDialog creditChinaDialog = new CreditChinaDialog(getShell(), tenderProject, supplierList);
		creditChinaDialog.open();
	}

	/**
	 * Runs on construction and again from refresh(). Each run rebuilds the two services and writes
	 * status "01" for this expert and step before loading anything.
	 */
	private void init() {
		this.expertEvaluationStepService = new ExpertEvaluationStepService();
		this.expertEvaluationResultService = new ExpertEvaluationResultService();
		this.expertUserId = CURRENT_EXPERT.getUserId();
		// 更新当前阶段专家评审状态
		expertEvaluationStepService.updateExpertEvaluationStatus("01", tenderProject.getId(), evaluationStep, this.expertUserId);
		// 获取供应商显示名称
		supplierName = I18N.getString("supplierName", tenderProject.getTenderType());
		// supplierName is the display word for suppliers, chosen by tender type; it is used in the
		// header and in the submit message.
		pdfType = PropertiesUtils.getProperty("pdfActiveType", "ADOBE_PDF");

		// 打开说明文件到视图
		String filePath = FileConstants.PRODUCT_ROOT + File.separator + FileConstants.RESOURCE_FOLDER + File.separator + "TIANYAN_CHECK_NOTE.pdf";
		// The guidance PDF is resolved under the product root's resource folder and opened inside
		// pdfLoadComposite.
		File biddingFile = new File(filePath);
		DocumentLoader bidFileDocumentLoader = DocumentFactory.getDocumentLoader(biddingFile.getAbsolutePath(), pdfType);
		bidFileDocumentLoader.openDocument(pdfLoadComposite, new boolean[] { true });

		// If no leader is returned, isLeader keeps its previous value, which is false on first
		// construction.
		Expert expert = expertService.getExpertLeader(tenderProject.getId());
		if (expert != null)
			isLeader = expertUserId.equals(expert.getUserId());
		evaluationOpinionText.setEnabled(isLeader);
		// Loads the supplier rows and draws the table asynchronously, so the constructor returns
		// before the table appears.
		refreshAction();
	}

	/**
	 * 提示
	 */
	private void showTips() {
		StringBuilder noteMsg = new StringBuilder();
		noteMsg.append("红色文字表示该项特征码存在雷同情况，您可录入或修改评审见，");
		noteMsg.append("并在最后一列选择是否").append(EVAL_ACCESSMENT_YES).append("。");
		// Re-lays out loadComposite. refreshAction calls this before the table threads start.
		loadComposite.layout();
	}

	private void initKtableContent() {
		// 头部
		int rowCount = supplierList.size() + 1;
		int colcount = 3;
		contentArray = new Object[rowCount][colcount];
		contentArray[0][0] = supplierName + "名称";
		contentArray[0][contentArray[0].length - 2] = "检查意见";
		contentArray[0][contentArray[0].length - 1] = "是否" + EVAL_ACCESSMENT_YES;

		// 内容
		int row = 1;
		Map<String, String> supplierRsult = new HashMap<String, String>();
		boolean hasFailSupplier = false;
		// Runs on a worker thread. Saved results for this expert and step are mapped supplierId →
		// code, and empty codes are skipped so that those rows fall back to the default.
		List<ExpertEvaluationResult> expertEvaluationResultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProject.getId(), evaluationStep.getId(), expertUserId);
		if (expertEvaluationResultList != null && expertEvaluationResultList.size() > 0)
			for (ExpertEvaluationResult expertEvaluationResult : expertEvaluationResultList) {
				if (StringUtils.isNotEmpty(expertEvaluationResult.getAccessment())) {
					supplierRsult.put(expertEvaluationResult.getSupplierId(), expertEvaluationResult.getAccessment());
					if (expertEvaluationResult.getAccessment().equals("02"))
						hasFailSupplier = true;
				}
			}
		// The stored step opinion is shown only when some saved code is "02". syncExec is needed
		// because SWT widgets may only be touched on the UI thread, and it blocks this worker
		// until the text is set.
		if (hasFailSupplier && StringUtils.isNotEmpty(evaluationStep.getEvaluationOpinion())) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					evaluationOpinionText.setText(evaluationStep.getEvaluationOpinion());
				}
			});
		}

		// Names are numbered from 1, for example "1、Supplier A". A supplier with no saved code
		// starts as "01". The opinion column of data rows is left null here.
		for (Supplier supplier : supplierList) {
			contentArray[row][0] = row + "、" + supplier.getSupplierName();
			if (StringUtils.isNotEmpty(supplierRsult.get(supplier.getId())))
				contentArray[row][contentArray[0].length - 1] = supplierRsult.get(supplier.getId());
			else {
				String checkPass = "01";// 默认是
				contentArray[row][contentArray[0].length - 1] = checkPass;
			}
			row++;
		}
		if (this.checkResultList != null)
			this.checkResultList.clear();
		// A fresh empty list is what saveResult later passes to the service.
		this.checkResultList = new ArrayList<CheckResult>();
	}

	/**
	 * 初始化kTable
	 */
	private void drawKtable() {
		// 清除之前画的数据
		if (resultKTable != null && !resultKTable.isDisposed()) {
			// Disposes the previous table so that repeated refreshes do not stack tables inside
			// contentComposite.
			resultKTable.dispose();
		}

		// 创建ktable其他数据初始化
		resultKTable = new KTable(contentComposite, 1073809152);
		// 冻结列和列头
		commKTableModel = new CommonKtableCModel(resultKTable, 1, 1, supplierList.size(), 2);
		commKTableModel.setContentRowHeight(40);
		commKTableModel.setColumnWidth(commKTableModel.getColCount() - 1, 70);
		commKTableModel.setColumnWidth(commKTableModel.getColCount() - 2, 200);
		commKTableModel.setColumnMinWidth(commKTableModel.getColCount() - 2, 250);
		commKTableModel.setColumnMinWidth(0, 150);

		// 加载内容
		CellContentRender contentRender = new CellContentRender() {
			// Header cells show their text as stored. In the code column, "01" shows the pass
			// label and any other value shows the fail label, so "02" becomes 不符合. All other cells
			// show the string form of their value.
			public Object receiveContent(int row, int col) {
				if (row == 0)
					return ObjectUtils.getObjString(contentArray[row][col]);
				if (col == commKTableModel.getColCount() - 1) {
					if (contentArray[row][col] != null && contentArray[row][col].equals("01")) {
						return EVAL_ACCESSMENT_YES;
					} else if (contentArray[row][col].equals("02")) {
						return EVAL_ACCESSMENT_NO;
					} else {
						return EVAL_ACCESSMENT_NO;
					}
				}
				return ObjectUtils.getObjString(contentArray[row][col]);
			}
		};
		commKTableModel.setCellContentRender(contentRender);

		// 自适应单元格渲染器
		final FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
		final TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();
		// Fixed (header) cells get the fixed wrap renderer and the rest get the text wrap
		// renderer. Both instances are shared across cells, so the font is reset on every call.
		CellRender cellRender = new CellRender() {
			public Object receiveCellRender(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					fixedWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", fontSize, SWT.NONE));
					return fixedWrapCellRenderer;
				}
				textWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", fontSize, SWT.NONE));
				return textWrapCellRenderer;
			}
		};
		commKTableModel.setCellRender(cellRender);

		// 单选多选
		final KTableCellEditorGRadio radio = new KTableCellEditorGRadio();
		radio.setSingleClickEdit(true);
		radio.addItem(EvaluationFactorEnum.getEvalPassTypeCN("01"), "01");
		radio.addItem(EvaluationFactorEnum.getEvalPassTypeCN("02"), "02");
		// 多行文本
		final KTableCellEditorMultilineWrapText text = new KTableCellEditorMultilineWrapText();
		text.setSingleClickEdit(true);
		CellEditorRender cellEditorRender = new CellEditorRender() {
			@SuppressWarnings("static-access")
			public Object receiveCellEditor(int row, int col) {
				// The code column edits with the radio, and the opinion column edits with wrapped
				// text limited to 200 characters. Returning null leaves the name column read-only.
				if (col == commKTableModel.getColumnCount() - 1) {
					radio.setItem(0, EvaluationFactorEnum.getEvalPassTypeCN("01"), "01");
					radio.setItem(1, EvaluationFactorEnum.getEvalPassTypeCN("02"), "02");
					return radio;
				}
				if (col == commKTableModel.getColumnCount() - 2) {
					text.setTextLimit(200);
					return text;
				}
				return null;
			}
		};
		commKTableModel.setCellEditorRender(cellEditorRender);

		// 编辑文字内容转譯
		CellEditContentRender editContentRender = new CellEditContentRender() {
			public void receiveContent(int row, int col, Object content) {
				// Edited values go straight into contentArray, which is the only store saveResult
				// reads. An edit still open is pushed here by closeCellEditor().
				contentArray[row][col] = content;
			}
		};
		commKTableModel.setCellEditContentRender(editContentRender);

		// 表格单元格对齐方式
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			public int receiveCellAlignment(int row, int col) {
				// The header row and the code column share one alignment value; the name and
				// opinion columns use the other.
				if (row < commKTableModel.getFixedRowCount())
					return 55;
				if (col == 0 || col == commKTableModel.getColCount() - 2)
					return 49;
				else
					return 55;
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		// 渲染器
		CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			// 获取单元格的将要绘制的前景颜色
			public Color receiveCellForeground(int row, int col) {
				// Content cells take their text colour from contentBackgroundMap under "row_col";
				// header cells return null.
				if (!commKTableModel.isFixedCell(col, row)) {
					Color bgColor = contentBackgroundMap.get(row + "_" + col);
					return bgColor;
				} else {
					// 头部
					return null;
				}
			}
		};
		commKTableModel.setCellForegroundRender(cellForegroundRender);

		// Setting the model makes the table render, and layout() sizes it next to the PDF.
		resultKTable.setModel(commKTableModel);
		contentComposite.layout();
	}

	/**
	 * 所有通过按钮响应event
	 */
	private void passAllAction() {
		// Starts at row 1 to skip the header and overwrites only the code column, so opinions stay
		// untouched. resultKTable must already exist, which means the first draw must have
		// finished.
		for (int row = 1; row < contentArray.length; row++) {
			Object[] contentRowArray = contentArray[row];
			contentRowArray[contentRowArray.length - 1] = "01";
		}
		resultKTable.redraw();
	}

	/**
	 * 保存结果
	 * 
	 * @return boolean
	 */
	private boolean saveResult() {
		// Closing the editor first commits an in-progress edit into contentArray; without it, the
		// last edited cell would be lost.
		resultKTable.closeCellEditor();
		List<ExpertEvaluationResult> expertEvaluationResultList = new ArrayList<ExpertEvaluationResult>();
		// Data rows start after the fixed header row, so row 1 pairs with the first supplier in
		// supplierList.
		int row = commKTableModel.getFixedRowCount();
		hasFailSupplier = false;
		for (Supplier supplier : supplierList) {
			String supplierOpinion = (String) contentArray[row][contentArray[0].length - 2];
			String accessment = ObjectUtils.getObjString(contentArray[row][contentArray[0].length - 1]);
			// Reuses the stored record for this supplier when one exists; otherwise a new one is
			// created with a fresh id. Empty opinions are saved as null.
			ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultService.getExpertEvaluationResult(tenderProject.getId(), evaluationStep.getId(), supplier.getId(),
					expertUserId);
			if (expertEvaluationResult == null) {
				expertEvaluationResult = initExpertEvaluationResult();
			}
			expertEvaluationResult.setSupplierId(supplier.getId());
			expertEvaluationResult.setSupplierOpinion(StringUtils.isNotEmpty(supplierOpinion) ? supplierOpinion : null);
			expertEvaluationResult.setAccessment(accessment);
			if (StringUtils.isNotEmpty(accessment) && "02".equals(accessment))
				hasFailSupplier = true;
			expertEvaluationResultList.add(expertEvaluationResult);
			row++;
		}
		// A leader with any failed supplier must have typed an opinion. For example, one row at
		// "02" with an empty box returns false before anything is saved, and hasFailSupplier stays
		// true for the caller's message. Every other case stores the fixed text "关联关系评审无异常" as the
		// step opinion.
		if (isLeader && hasFailSupplier) {
			String value = evaluationOpinionText.getText();
			if (StringUtils.isEmpty(value)) {
				return false;
			}
			evaluationStep.setEvaluationOpinion(value);
		} else
			evaluationStep.setEvaluationOpinion("关联关系评审无异常");
		// Results, the step and checkResultList are passed to a single service call, whose boolean
		// becomes this method's result.
		return expertEvaluationStepService.saveFeatureEvaluationResult(tenderProject.getId(), expertUserId, evaluationStep, this.checkResultList, expertEvaluationResultList);
	}

	/**
	 * 保存评审结果
	 */
	private boolean saveEvaluationResultAction() {
		// When saving fails, hasFailSupplier selects between the "enter an opinion" message and
		// the general failure message.
		boolean saveSuccess = saveResult();
		if (saveSuccess) {
			MessageDialog.openShortMessage(evaluationStep.getStepName() + "结果暂存成功！");
		} else {
			if (hasFailSupplier) {
				MessageDialog.openError(getShell(), "当前" + evaluationStep.getStepName() + "有废标供应商，请输入评审意见！");
			} else {
				MessageDialog.openError(getShell(), evaluationStep.getStepName() + "结果暂存失败！");
			}
		}
		return saveSuccess;
	}

	private void submitEvaluationResultAction() {
		// Submission always saves first; a failed save shows the same messages as the save button
		// and stops here.
		if (!saveResult()) {
			if (hasFailSupplier) {
				MessageDialog.openError(getShell(), "当前" + evaluationStep.getStepName() + "有废标供应商，请输入评审意见！");
			} else {
				MessageDialog.openError(getShell(), evaluationStep.getStepName() + "结果暂存失败！");
			}
			return;
		}
		// 是否有未完成阶段
		List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateStepList(tenderProject.getId(), evaluationStep.getSortNo());
		if (evaluationStepList != null && evaluationStepList.size() > 0) {
			MessageDialog.openWarning(getShell(), "[" + evaluationStepList.get(0).getStepName() + "]还未完成评审，请先完成！");
			return;
		}

		// 统计不符合的供应商
		StringBuilder noAccessment = new StringBuilder();
		int noAccessmentCount = 0;
		// Collects every data row whose code is not "01" and lists its numbered name cell, for
		// example "    2、Supplier B", so the expert sees who fails before confirming.
		for (int row = commKTableModel.getFixedRowCount(); row < contentArray.length; row++) {
			Object[] rowArray = contentArray[row];
			if (!rowArray[rowArray.length - 1].equals("01")) {
				noAccessment.append("    ");
				noAccessment.append(rowArray[0]);
				noAccessment.append("\r\n");
				noAccessmentCount++;
			}
		}
		// 初始化消息内容
		StringBuilder msg = new StringBuilder();
		msg.append("完成评审后将不能再对当前评标结果进行修改，");
		if (noAccessmentCount > 0) {
			msg.append("其中以下").append(noAccessmentCount).append("家").append(supplierName).append(evaluationStep.getStepName()).append(EVAL_ACCESSMENT_NO).append("：\r\n");
			msg.append(noAccessment.toString());
		}
		msg.append("确认完成[").append(evaluationStep.getStepName()).append("]的评审操作吗？");

		// The service submit runs only after confirmation. On success, the listener is notified to
		// leave the screen.
		if (MessageDialog.openConfirm(getShell(), msg.toString())) {
			if (expertEvaluationStepService.submitFeatureEvaluationResult(tenderProject.getId(), expertUserId, evaluationStep, supplierList)) {
				goBackAction();
			} else {
				MessageDialog.openError(getShell(), "操作失败！");
			}
		}
	}

	/**
	 * Fills only the id (a new UUID), project, step and user; saveResult sets supplier, opinion
	 * and code afterwards.
	 */
	private ExpertEvaluationResult initExpertEvaluationResult() {
		ExpertEvaluationResult expertEvaluationResult = new ExpertEvaluationResult();
		expertEvaluationResult.setId(UuidUtils.getUUID());
		expertEvaluationResult.setTenderId(tenderProject.getId());
		expertEvaluationResult.setStepId(evaluationStep.getId());
		expertEvaluationResult.setUserId(expertUserId);
		return expertEvaluationResult;
	}

	/**
	 * Does nothing when no listener has been registered.
	 */
	private void goBackAction() {
		if (expertEvaluationListener != null)
			expertEvaluationListener.complete();
	}

	private void refreshAction() {
		// 当前标书重新获取
		tenderProject = tenderProjectService.getById(tenderProject.getId());
		// 供应商重新获取
		supplierList = this.supplierService.getEvaluationStepSupplierList(tenderProject.getId(), evaluationStep);
		showTips();
		// 加载内容
		final Thread initKtableContentThread = new Thread(new Runnable() {
			public void run() {
				initKtableContent();
			}
		});
		initKtableContentThread.start();
		Thread drawKTableThread = new Thread(new Runnable() {
			public void run() {
				try {
					// After the join, the thread waits a further 500 ms. An interrupt during
					// either wait is ignored and drawing goes ahead anyway.
					initKtableContentThread.join();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				} catch (InterruptedException e) {
				}
				// 控件创建线程
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// The composite may be disposed while the threads run, for example if the
						// screen is closed, so drawing is skipped in that case.
						if (contentComposite != null && !contentComposite.isDisposed()) {
							drawKtable();
							loadComposite.layout();
						}
					}
				});
			}
		});
		drawKTableThread.start();
	}

	private void openTianYanCha() {
		String stageId = tenderProject.getStageId();
		// Opens a separate top-level shell with an embedded browser. If the platform cannot create
		// a browser (SWTError), the shell is disposed and nothing is shown.
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setText("天眼查幕后关系");
		Browser browser;
		try {
			browser = new Browser(shell, SWT.NONE);
		} catch (SWTError e) {
			shell.dispose();
			return;
		}
		// The page address is the "serverUrl" property plus the controller path and the project's
		// stageId.
		String serverUrl = PropertiesUtils.getProperty("serverUrl", "https://ebid.example/portal/");
		browser.setUrl(serverUrl + "tianyanchaController.do?queryBehindRelationlist&stageId=" + stageId);
		shell.open();
	}

	@Override
	public void refresh(TenderProjectEntity tenderProjectEntity, Expert expert, EvaluationStep evaluationStep, List<Supplier> supplierList) {
		// Replaces project, expert and step, then init() runs, which itself calls refreshAction,
		// and refreshAction runs again. The supplierList passed in is overwritten by the reload
		// inside refreshAction.
		this.supplierList = supplierList;
		this.tenderProject = tenderProjectEntity;
		this.CURRENT_EXPERT = expert;
		this.evaluationStep = evaluationStep;
		init();
		refreshAction();
	}

	@Override
	public boolean saveEvaluationResult() {
		// Returns false without saving; the buttons call saveResult through their own action
		// methods.
		return false;
	}

	@Override
	public boolean submitEvaluationResult() {
		// Returns false without submitting; the submit button uses submitEvaluationResultAction
		// instead.
		return false;
	}

	/**
	 * Holds a single listener; a later call replaces the earlier one. goBackAction is its only
	 * caller here.
	 */
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener) {
		this.expertEvaluationListener = expertEvaluationListener;
	}

	/**
	 * Returns null when submission may go ahead, otherwise a message. Results are queried for
	 * this step alone. First, the number of distinct users who have results must reach the expert
	 * count for this step; for example, 3 experts with results from only 2 users fails.
	 */
	public String checkSubmit() {
		int expertCount = expertService.getEvaluationStepExpertCount(tenderProject.getId(), evaluationStep);
		List<ExpertEvaluationResult> expertEvaluationResultList = expertEvaluationResultService.getStepAllExpertEvaluationResultList(tenderProject.getId(), evaluationStep.getId());
		Map<String, List<ExpertEvaluationResult>> useridMap = CollectionUtils.toArrayListHashMap(expertEvaluationResultList, new CollectionUtils.NewMap<String, ExpertEvaluationResult>() {
			public String getKey(ExpertEvaluationResult t) {
				return t.getUserId();
			}
		}, new HashMap<String, List<ExpertEvaluationResult>>());
		if (expertCount > useridMap.size()) {
			return "还有专家未进行评审，请等待其他专家保存评审结果，并验证一致性评审项的评审结果一致时才能进行此操作！";
		}
		// 环节所有一致性评审项评审结果Map
		Map<Keys, List<ExpertEvaluationResult>> evaluationFactorResultListMap = CollectionUtils.toArrayListHashMap(expertEvaluationResultList, new CollectionUtils.NewMap<Keys, ExpertEvaluationResult>() {
			public Keys getKey(ExpertEvaluationResult t) {
				return new Keys(new Object[] { t.getSupplierId() });
			}
		}, new HashMap<Keys, List<ExpertEvaluationResult>>());
		for (Keys key : evaluationFactorResultListMap.keySet()) {
			List<ExpertEvaluationResult> factorResultList = evaluationFactorResultListMap.get(key);
			String evaluationResult = null;
			for (ExpertEvaluationResult expertEvaluationResult : factorResultList) {
				String result = expertEvaluationResult.getAccessment();

				// The first null code ends the check with the "not yet evaluated" message.
				if (result == null)
					return "还有专家未对一致性评审项进行评审，请等待其他专家保存评审结果，并验证一致性评审项的评审结果一致时才能进行此操作！";

				if (evaluationResult == null) {
					evaluationResult = result;
				} else {
					// Each code is compared with the first one seen for that supplier. For
					// example, codes "01", "01", "02" return the mismatch message at the third.
					if (!(evaluationResult.equals(result))) {
						return "您与其他专家存在一致性评审项的评审结果不一致，待所有专家对一致性评审项的评审结果一致时才能进行此操作！";
					}
				}
			}
		}
		// Reached only when every supplier's codes agree; with no results and an expert count of
		// 0, it is also reached.
		return null;
	}

	/**
	 * Empty override turns off SWT's subclass check so that this class can extend Composite.
	 */
	@Override
	protected void checkSubclass() {
	}
}
