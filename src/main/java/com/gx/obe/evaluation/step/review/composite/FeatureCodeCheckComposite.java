/*
 * Shows one expert's feature-code check step: it loads the tender, its suppliers and its feature
 * check items, reads each supplier's feature file, and flags every code value that more than one
 * supplier shares. The results go into a KTable with a checkbox conclusion per supplier, which the
 * expert can set to all pass, save or submit. Loading runs off the UI thread in a chain: fetch
 * data, build contentArray and checkResultList, wait, then draw on the UI thread, with the
 * volatile refreshing flag blocking overlapping refreshes. The table, saving and submitting all
 * read the shared contentArray, supplierList and dictionaryList, so these must come from one
 * completed refresh before the buttons are used.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.common.widget.button.EvaluationButton;
import com.gx.obe.common.widget.composite.TipsComposite;
import com.gx.obe.common.widget.thread.MyRunnable;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.util.utils.XmlUtils;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.listener.WebListener;
import com.gx.obe.web.service.BaseDictionaryValueService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.utils.ActionLogUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.editors.KTableCellEditorCheckbox2;
import de.kupzog.ktable.editors.KTableCellEditorMultilineWrapText;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.CheckableCellRenderer;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 特征码检查
 */
public class FeatureCodeCheckComposite extends Composite {

	/**
	 * supplierService and evaluationStepService are created at the start of the constructor,
	 * tenderProjectService just before init(), expertEvaluationStepService inside init(), and
	 * dictionaryValueService lazily on the first background refresh.
	 */
	private SupplierService supplierService;
	private TenderProjectService tenderProjectService;
	private EvaluationStepService evaluationStepService;
	private BaseDictionaryValueService dictionaryValueService;
	private ExpertEvaluationStepService expertEvaluationStepService;
 
	/**
	 * Display labels only, used in button text and tips; the codes actually stored for a pass or a
	 * fail are "01" and "02", set in initKtableContent and saveResult.
	 */
	private String EVAL_ACCESSMENT_YES = Messages.Qualified;
	private String EVAL_ACCESSMENT_NO = Messages.Unqualified;

	// 投标供应商列表
	private List<Supplier> supplierList = new ArrayList<Supplier>();

	// 用于存放 背景颜色
	private Map<String, Color> contentBackgroundMap = new HashMap<String, Color>();
	// 浅红色
	private Color lightRedColor = SWTResourceManager.getColor(SWT.COLOR_RED);
	// 布局控制
	private StackLayout stackLayout = new StackLayout();

	// 专家标准评审步骤监听
	private ExpertEvaluationListener expertEvaluationListener;

	// 内容 容器 Composite
	private Composite contentComposite;
	// 左侧 Composite
	private Composite left_tool_composite;
	// 消息 Composite
	private Composite messageComposite;
	// 特征码检查结果 Composite
	private Composite featureEvaluationResultComposite;
	// 加载页面容器
	private Composite loadComposite;

	// 供应商名称
	private String supplierName;
	// 专家的用户Id
	private String expertUserId;

	// 提示
	private TipsComposite noteMessageLabel;
	// 消息提示
	private CLabel messageLabel;

	// 特征码检查结果
	private List<CheckResult> checkResultList;
	// 字典值
	private List<DictionaryValue> dictionaryList;
	// 全部通过
	private EvaluationButton init_default_btn;
	// 保存评审结果
	private EvaluationButton save_result_btn;

	// 表格内容数组
	private Object[][] contentArray;
	// 结果表格
	private KTable resultKTable;
	// ktable 通用模型
	private CommonKtableCModel commKTableModel;

	// 当前投标项目
	private TenderProjectEntity tenderProject;
	// 当前投标规则实体
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	// 当前评审步骤
	private EvaluationStep evaluationStep;
	// 当前专家
	private Expert CURRENT_EXPERT;

	// 存在未评审完成的筛选步骤(只记录第一个)
	private EvaluationStep noComplateFilterStep = null;

	// 刷新进行中
	private volatile boolean refreshing = false;

	/**
	 * Builds a three-column grid (left toolbar, vertical separator, stacked content area) and
	 * reads its context from the parent's data, then calls init(), so the parent must set all four
	 * data keys before constructing this composite.
	 */
	public FeatureCodeCheckComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(FeatureCodeCheckComposite.class);
		supplierService = new SupplierService();
		evaluationStepService = new EvaluationStepService();
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		// 获取参数
		tenderProject = (TenderProjectEntity) parent.getData("tenderProjectEntity");
		// init(), showTips() and the refresh thread dereference these values without null checks,
		// so a missing key surfaces as a NullPointerException during construction.
		tenderProjectRuleEntity = (TenderProjectRuleEntity) parent.getData("tenderProjectRuleEntity");
		evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		CURRENT_EXPERT = (Expert) parent.getData("expert");

		this.left_tool_composite = new Composite(FeatureCodeCheckComposite.this, SWT.NONE);
		left_tool_composite.setBackground(EvalLeftButton.BG);
		left_tool_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridData leftLayoutData = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1);
		left_tool_composite.setLayoutData(leftLayoutData);
		GridLayout gl_left_tool_composite = new GridLayout(1, false);
		left_tool_composite.setLayout(gl_left_tool_composite);

		// 返回
		final EvalLeftButton goto_back = new EvalLeftButton(left_tool_composite, SWT.NONE);
		goto_back.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		goto_back.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/back.png"));
		goto_back.setToolTipText(Messages.Button_return);
		goto_back.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				goBackAction();
			}
		});

		// 刷新
		final EvalLeftButton refresh_evaluation = new EvalLeftButton(left_tool_composite, SWT.NONE);
		refresh_evaluation.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/refresh.png"));
		refresh_evaluation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		refresh_evaluation.setToolTipText(Messages.Button_refresh);
		refresh_evaluation.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				refreshAction();
			}
		});

		ESepator menu_sep1 = new ESepator(left_tool_composite, SWT.NONE);
		menu_sep1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		ESepator toolv_sepator = new ESepator(FeatureCodeCheckComposite.this, SWT.NONE);
		toolv_sepator.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		toolv_sepator.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		// loadComposite uses stackLayout to switch between messageComposite (waiting text) and
		// featureEvaluationResultComposite (tips, table and action buttons); showTips and the draw
		// step of refreshAction set which one is on top.
		loadComposite = new Composite(FeatureCodeCheckComposite.this, SWT.NONE);
		loadComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		loadComposite.setLayout(stackLayout);

		featureEvaluationResultComposite = new Composite(loadComposite, SWT.NONE);
		GridLayout gl_featureEvaluationResultComposite = new GridLayout(1, false);
		gl_featureEvaluationResultComposite.marginHeight = 0;
		gl_featureEvaluationResultComposite.marginWidth = 0;
		gl_featureEvaluationResultComposite.verticalSpacing = 0;
		featureEvaluationResultComposite.setLayout(gl_featureEvaluationResultComposite);

		Composite composite_6 = new Composite(featureEvaluationResultComposite, SWT.NONE);
		final GridData gd_composite_6 = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		composite_6.setLayoutData(gd_composite_6);
		GridLayout gl_composite_6 = new GridLayout(2, false);
		gl_composite_6.horizontalSpacing = 0;
		composite_6.setLayout(gl_composite_6);
		composite_6.setBackgroundMode(SWT.INHERIT_FORCE);

		// 提示
		noteMessageLabel = new TipsComposite(composite_6, SWT.WRAP);
		noteMessageLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		final GridData noteMessageData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		noteMessageLabel.setLayoutData(noteMessageData);

		ESepator topSep = new ESepator(featureEvaluationResultComposite, SWT.NONE);
		topSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		topSep.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		// contentComposite
		contentComposite = new Composite(featureEvaluationResultComposite, SWT.NONE);
		contentComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		ESepator sep = new ESepator(featureEvaluationResultComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		final GridData gd_sep = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		sep.setLayoutData(gd_sep);
		sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		// Holds the three action buttons: set all pass, save, and submit.
		final Composite composite_1 = new Composite(featureEvaluationResultComposite, SWT.NONE);
		composite_1.setBackgroundMode(SWT.INHERIT_FORCE);
		composite_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		composite_1.setLayout(new GridLayout(3, false));

		// 全部设置为合格
		init_default_btn = new EvaluationButton(composite_1, SWT.NONE);
		init_default_btn.setText(MessageFormat.format(Messages.Button_setAllFormat, EVAL_ACCESSMENT_YES));
		init_default_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/select_all.png")); //$NON-NLS-1$ //$NON-NLS-2$
		init_default_btn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		init_default_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				passAllAction();
			}
		});

		// 保存评审结果
		save_result_btn = new EvaluationButton(composite_1, SWT.NONE);
		save_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/save.png"));
		save_result_btn.setText(Messages.Button_saveEvaluationResult);
		save_result_btn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		save_result_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveEvaluationResultAction();
			}
		});

		// 提交评审结果
		final EvaluationButton submit_result_btn = new EvaluationButton(composite_1, SWT.CHECK);
		submit_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		submit_result_btn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		submit_result_btn.setText(Messages.Button_submitEvaluationResult);
		submit_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/submit.png"));
		submit_result_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
			}
		});
		/**********************************上下布局分割线**********************************/

		messageComposite = new Composite(loadComposite, SWT.NONE);
		GridLayout gl_messageComposite = new GridLayout(1, false);
		messageComposite.setLayout(gl_messageComposite);

		// 消息，如提示检查信息
		messageLabel = new CLabel(messageComposite, SWT.NONE);
		messageLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/hourglass.png"));
		messageLabel.setFont(SWTResourceManager.getFont("微软雅黑", 20, SWT.BOLD));
		messageLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		final GridData messageLabelData = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
		messageLabel.setLayoutData(messageLabelData);
		messageLabel.setText("正在进行特征码检查，请稍等...");

		// Created before init() because init() calls refreshAction, whose background fetch uses
		// this service straight away.
		tenderProjectService = new TenderProjectService();
		init();
	}

	/**
	 * Logs entry into the step, passes status "01" for this expert and step to the service, picks
	 * the supplier column label for the tender type through I18N, and then starts the first
	 * refresh.
	 */
	private void init() {
		expertEvaluationStepService = new ExpertEvaluationStepService();
		expertUserId = CURRENT_EXPERT.getUserId();

		ActionLogUtils.addServerLog(tenderProject.getId(), new StringBuilder("进入").append(evaluationStep.getStepName()).toString(), Constants.USER.getUserName());
		// 更新专家评审状态（进入评审）
		expertEvaluationStepService.updateExpertEvaluationStatus("01", tenderProject.getId(), evaluationStep, expertUserId);
		supplierName = I18N.getString("supplierName", tenderProject.getTenderType());
		refreshAction();
	}

	// 显示提示
	private void showTips() {
		StringBuilder noteMsg = new StringBuilder();
		noteMessageLabel.addTips(MessageFormat.format(Messages.Tips_featureCheckResult, Messages.Conclusion, EVAL_ACCESSMENT_YES, EVAL_ACCESSMENT_NO));
		
		if (ObjectUtils.equals(evaluationStep.getFilterType(), "01")) {
			// 判断评审操作规则： 少数服从多数 ， 一票否决
			if (ObjectUtils.equals(evaluationStep.getPassType(), "01")) {
				noteMsg.append(MessageFormat.format(Messages.Tips_evaluationRule_filter, Messages.MinorityObeyMajority, EVAL_ACCESSMENT_NO, supplierName));
			} else {
				noteMsg.append(MessageFormat.format(Messages.Tips_evaluationRule_filter, Messages.OneTicketVeto, EVAL_ACCESSMENT_NO, supplierName));
			}
		} else {
			// 不淘汰
			noteMsg.append(MessageFormat.format(Messages.Tips_evaluationRule_noFilter, supplierName));
		}
		noteMessageLabel.addTips(noteMsg.toString());
		messageLabel.setText(MessageFormat.format(Messages.Tips_progressInAndWait, evaluationStep.getStepName()));
		// Brings the waiting panel to the front so it stays visible until the background chain
		// draws the table and switches back.
		stackLayout.topControl = messageComposite;
		loadComposite.layout();
	}

	// 初始化内容
	private void initKtableContent() {
		// Example: 3 suppliers and 2 check items give a 4 x 5 array, with row 0 as the header,
		// column 0 as the supplier, columns 1-2 as codes, column 3 as the check-result text and
		// column 4 as the Boolean conclusion.
		int rowCount = supplierList.size() + 1;
		int colcount = dictionaryList.size() + 3;
		contentArray = new Object[rowCount][colcount];
		contentArray[0][0] = supplierName; // 0 列有可能是供应商名称, 也可能是供应商编号.
		contentArray[0][contentArray[0].length - 2] = Messages.CheckResult;
		contentArray[0][contentArray[0].length - 1] = Messages.Conclusion;

		Map<String, List<String>> supplierCheckResultMap = new HashMap<String, List<String>>();
		// 投标文件 保存路径
		String tenderPath = FileConstants.getBidFilePath(tenderProject.getId());
		// 从 1 开始
		int row = 1;
		for (Supplier supplier : supplierList) {
			contentArray[row][0] = row + "、" + supplier.getSupplierName();
			// 获取供应商特征码
			Map<String, String> supplierFeatureCode = getSupplierFeatureCodeValue(supplier, tenderPath + supplier.getId() + File.separator + FileConstants.FEATURE_IDENTIFY);
			int col = 1;
			for (DictionaryValue dictionaryValue : dictionaryList) {
				// Item headers are filled only while the first supplier is processed, so with an
				// empty supplier list these header cells stay null.
				if (row == 1) {
					contentArray[0][col] = dictionaryValue.getDictValueName();
				}
				String featureCode = supplierFeatureCode.get(dictionaryValue.getDictValueCode());
				// A missing code leaves the cell null and adds no group entry, so the supplier is
				// never counted as matching anyone for that item.
				if (featureCode != null) {
					if (supplierCheckResultMap.containsKey(dictionaryValue.getDictValueCode() + "_" + featureCode)) {
						List<String> eqSupplier = supplierCheckResultMap.get(dictionaryValue.getDictValueCode() + "_" + featureCode);
						eqSupplier.add(supplier.getSupplierName());// 如 规范_3094_时间,相等的供应商A
						supplierCheckResultMap.put(dictionaryValue.getDictValueCode() + "_" + featureCode, eqSupplier);
					} else {
						List<String> eqSupplier = new ArrayList<String>();
						eqSupplier.add(supplier.getSupplierName());// 如 规范_3094_时间,相等的供应商A
						supplierCheckResultMap.put(dictionaryValue.getDictValueCode() + "_" + featureCode, eqSupplier);
					}
					contentArray[row][col] = featureCode;
				}
				col++;
			}
			row++;
		}

		// 特征码检查结果列表
		if (checkResultList != null) {
			checkResultList.clear();
		}
		checkResultList = new ArrayList<CheckResult>();
		// Row r of contentArray belongs to supplierList.get(r - 1) because the first pass filled
		// rows in list order starting at 1.
		for (row = 1; row < contentArray.length; row++) {
			Supplier supplier = supplierList.get(row - 1);
			// 检查特征码是否有重复
			int col = 1;
			StringBuilder checkOption = new StringBuilder();
			boolean checkPass = true;// 检查是否合格，默认 合格

			for (DictionaryValue dictionaryValue : dictionaryList) {
				String featureCode = (String) contentArray[row][col];
				// For a null cell the key is built with the text null, which the first pass only
				// stored if a supplier's file held that literal value, so a missing code counts as
				// unique.
				List<String> eqSupplier = supplierCheckResultMap.get(dictionaryValue.getDictValueCode() + "_" + featureCode);

				CheckResult checkResult = new CheckResult();
				checkResult.setId(UuidUtils.getUUID());
				checkResult.setTenderId(tenderProject.getId());
				checkResult.setCheckItemId(dictionaryValue.getId());
				checkResult.setStepId(evaluationStep.getId());
				checkResult.setSupplierId(supplier.getId());
				checkResult.setUserId(expertUserId);
				// 特征码内容
				checkResult.setCheckContent(featureCode);

				// 如果特征码相同的供应商 数大于1
				if (eqSupplier != null && eqSupplier.size() > 1) {
					// checkOption gathers one message per duplicated item, and the check-result
					// column is overwritten with the full text so far, so it ends up listing every
					// duplicated item for the row.
					checkOption.append(MessageFormat.format(Messages.Tips_sameFeatureCode, eqSupplier.size(), supplierName, dictionaryValue.getDictValueName()));

					contentArray[row][contentArray[0].length - 2] = checkOption.toString();
					checkPass = false;

					// 标记错误
					contentBackgroundMap.put(row + "_" + col, lightRedColor);

					checkResult.setErrorNum(eqSupplier.size());
					checkResult.setAccessment("02");
				} else {
					// Stores null so a cell that was red on an earlier refresh goes back to the
					// default colour.
					contentBackgroundMap.put(row + "_" + col, null);
					checkResult.setErrorNum(0);
					checkResult.setAccessment("01");
				}
				checkResultList.add(checkResult);
				col++;
			}

			// 如果检查结果为空
			if (checkOption.length() == 0) {
				contentArray[row][contentArray[0].length - 2] = Messages.Tips_notDetectSameFeatureCode;
			}
			
			// 如果不淘汰，则结论为通过
			if (ObjectUtils.equals("00", evaluationStep.getFilterType())) {
				checkPass = true;
			}
			
			// Stored as a Boolean; receiveContent, passAllAction, saveResult and
			// submitEvaluationResultAction all cast this column back to Boolean.
			contentArray[row][contentArray[0].length - 1] = checkPass;
		}
	}

	// 绘制 ktable
	private void drawKtable() {
		// 表格如果不为空,则释放资源
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}
		resultKTable = new KTable(contentComposite, 1073809152);
		commKTableModel = new CommonKtableCModel(resultKTable, 1, 1, supplierList.size(), dictionaryList.size() + 2);
		commKTableModel.setContentRowHeight(30);
		// 结论
		commKTableModel.setColumnWidth(commKTableModel.getColCount() - 1, 70);
		// 检查结果
		commKTableModel.setColumnWidth(commKTableModel.getColCount() - 2, 200);
		commKTableModel.setColumnMinWidth(commKTableModel.getColCount() - 2, 250);
		// 供应商名称列
		commKTableModel.setColumnMinWidth(0, 150);

		// 注入内容
		CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				if (row == 0) {
					return ObjectUtils.getObjString(contentArray[row][col]);
				}
				// 结论列，为 复选框
				if (col == commKTableModel.getColCount() - 1) {
					return (Boolean) contentArray[row][col];
				}
				return ObjectUtils.getObjString(contentArray[row][col]);
			}
		};
		commKTableModel.setCellContentRender(contentRender);

		// 注入渲染器
		CellRender cellRender = new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				// 固定的 , 供应商名称，特征码表头
				if (commKTableModel.isFixedCell(col, row)) {
					return new FixedWrapCellRenderer();
				} else {
					// 如果为结论列 为 复选框
					if (col == commKTableModel.getColumnCount() - 1) {
						return new CheckableCellRenderer();
					}
					return new TextWrapCellRenderer();
				}
			}
		};
		commKTableModel.setCellRender(cellRender);

		// 文本编辑
		final KTableCellEditorMultilineWrapText text = new KTableCellEditorMultilineWrapText();
		text.setSingleClickEdit(true);
		CellEditorRender cellEditorRender = new CellEditorRender() {
			@Override
			public Object receiveCellEditor(int row, int col) {
				// Only the last two columns can be edited: the conclusion through a checkbox
				// editor and the check-result text through one shared multiline editor capped at
				// 200 characters; returning null leaves every other cell read-only.
				if (col == commKTableModel.getColumnCount() - 1) {
					return new KTableCellEditorCheckbox2();
				} else if (col == commKTableModel.getColumnCount() - 2) {
					text.setTextLimit(200);
					return text;
				}
				return null;
			}
		};
		commKTableModel.setCellEditorRender(cellEditorRender);

		// Edits are written back into contentArray only for filter type "01"; for other steps
		// saveResult keeps reading the values computed by initKtableContent.
		if (ObjectUtils.equals("01", evaluationStep.getFilterType())) {
			CellEditContentRender editContentRender = new CellEditContentRender() {
				@Override
				public void receiveContent(int row, int col, Object content) {
					contentArray[row][col] = content;
				}
			};
			commKTableModel.setCellEditContentRender(editContentRender);
		}

		// 对齐注入 ，默认为居中
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				if (row < commKTableModel.getFixedRowCount()) {
					return 55;
				} else {
					// 供应商名称 和 检查结果 (左对齐)
					if (col == 0 || col == commKTableModel.getColCount() - 2) {
						return 49;
					}
					return 55;
				}
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		// ktable 单元格前景色渲染注入
		CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			@Override
			public Color receiveCellForeground(int row, int col) {
				// Cells with a "row_col" entry from initKtableContent get that colour as their
				// foreground; a null entry or a fixed cell returns null, which keeps the default.
				if (!commKTableModel.isFixedCell(col, row)) {
					Color bgColor = contentBackgroundMap.get(row + "_" + col);
					return bgColor;
				}
				return null;
			}
		};
		commKTableModel.setCellForegroundRender(cellForegroundRender);

		// The model is attached only after all renderers are set, and the layout call sizes the
		// newly created table inside contentComposite.
		resultKTable.setModel(commKTableModel);
		contentComposite.layout();
	}

	/**
	 * 获取供应商特征码值列表
	 * 
	 * @param supplier
	 * @param supplierFeaturePath
	 * @return
	 */
	private Map<String, String> getSupplierFeatureCodeValue(Supplier supplier, String supplierFeaturePath) {
		Map<String, String> valueList = new HashMap<String, String>();
		if (supplier != null && supplier.getTenderIP() != null) {
			valueList.put("tenderIP", supplier.getTenderIP());
		}

		Document supplierDoc = XmlUtils.getXmlDocument(supplierFeaturePath);
		if (supplierDoc != null) {
			Element rootElement = supplierDoc.getRootElement();
			// 获取供应商 特征码字段
			for (DictionaryValue dictionaryValue : dictionaryList) {
				// 特征码
				String dictValueCode = dictionaryValue.getDictValueCode();
				// dom4j's elementText returns null when no child with that name exists, so absent
				// items are simply left out of the map.
				String value = rootElement.elementText(dictValueCode);
				if (value != null) {
					valueList.put(dictValueCode, value.trim());
				}
			}
			return valueList;
		}
		return valueList;
	}

	/**
	 * 设置全部通过
	 */
	private void passAllAction() {
		for (int row = 1; row < contentArray.length; row++) {
			Object[] contentRowArray = contentArray[row];
			contentRowArray[contentRowArray.length - 1] = true;
		}
		resultKTable.redraw();
	}

	/**
	 * 保存结果
	 */
	private boolean saveResult() {
		resultKTable.closeCellEditor();

		List<ExpertEvaluationResult> expertEvaluationResultList = new ArrayList<ExpertEvaluationResult>();
		// 跳过表头行
		int row = commKTableModel.getFixedRowCount();
		for (Supplier supplier : supplierList) {
			String supplierOpinion = (String) contentArray[row][contentArray[0].length - 2];
			boolean accessment = ((Boolean) contentArray[row][contentArray[0].length - 1]).booleanValue();

			// 供应商评审意见
			ExpertEvaluationResult expertEvaluationResult = null;
			expertEvaluationResult = initExpertEvaluationResult();

			expertEvaluationResult.setId(UuidUtils.getUUID());
			expertEvaluationResult.setSupplierId(supplier.getId());
			expertEvaluationResult.setSupplierId(supplier.getId());
			expertEvaluationResult.setSupplierOpinion(supplierOpinion);
			expertEvaluationResult.setAccessment(accessment ? "01" : "02");

			expertEvaluationResultList.add(expertEvaluationResult);
			row++;
		}

		return expertEvaluationStepService.saveFeatureEvaluationResult(tenderProject.getId(), expertUserId, evaluationStep, checkResultList, expertEvaluationResultList);
	}

	/**
	 * 保存评审结果
	 */
	private boolean saveEvaluationResultAction() {
		boolean saveSuccess = saveResult();
		if (saveSuccess) {
			MessageDialog.openShortMessage(Messages.Tips_saveEvalResultSuccess);
		} else {
			MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips, Messages.Tips_saveEvalResultFailed);
		}
		return saveSuccess;
	}

	/**
	 * 提交评审结果
	 */
	private void submitEvaluationResultAction() {
		// 保存数据
		if (!saveResult()) {
			MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips, Messages.Tips_saveEvalResultFailed);
			return;
		}
		// 检查所有步骤是否评审完成(先做这个)
		boolean isFreeProgress = ObjectUtils.equals(tenderProjectRuleEntity.getOrderReview(), "04");
		if (isFreeProgress) {
			// Looks up steps not yet complete relative to this step's sortNo; only the first one
			// found is named in the warning.
			List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateStepList(tenderProject.getId(), evaluationStep.getSortNo());
			if (evaluationStepList != null && evaluationStepList.size() > 0) {
				MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips, MessageFormat.format(Messages.Tips_saveAllComplate, evaluationStepList.get(0).getStepName()));
				return;
			}
		}
		
		// 提示检查结果
		if (noComplateFilterStep != null) {
			if (MessageDialog.openConfirm(getShell(), Messages.Dialog_warmTips, MessageFormat.format(Messages.Tips_preStepNotCompletedBeforeEntry, noComplateFilterStep.getStepName()), new String[] { Messages.Button_refresh, Messages.Button_cancel })) {
				// 刷新页面
				refreshAction();
			}
			return;
		} else {
			StringBuilder noAccessment = new StringBuilder();
			int noAccessmentCount = 0;
			for (int row = commKTableModel.getFixedRowCount(); row < contentArray.length; row++) {
				Object[] rowArray = contentArray[row];
				boolean accessment = (Boolean) rowArray[rowArray.length - 1];
				if (!accessment) {
					noAccessment.append("    ");
					noAccessment.append(rowArray[0]);
					noAccessment.append("\r\n");
					noAccessmentCount++;
				}
			}
			
			String message = MessageFormat.format(Messages.Tips_submitEvaluationResult, evaluationStep.getStepName());
			if (!MessageDialog.openConfirm(getShell(), Messages.Button_submitEvaluationResult, message, new String[] { Messages.Button_confirmComplate, Messages.Button_continueEvaluation })) {
				return;
			}

			// Submission passes only the supplier list; the per-supplier results were already
			// saved by saveResult at the start of this method.
			if (expertEvaluationStepService.submitFeatureEvaluationResult(tenderProject.getId(), expertUserId, evaluationStep, supplierList)) {
				goBackAction();
			} else {
				// 提示 操作失败
				MessageDialog.openError(getShell(), Messages.Tips_operateFail);
			}
		}
	}

	/**
	 * 获取前面未评审完成的 筛选步骤
	 */
	private void getNoComplateFilterStep() {
		List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateFilterStepList(tenderProject.getId(), evaluationStep.getSortNo());
		if (evaluationStepList != null && evaluationStepList.size() > 0) {
			noComplateFilterStep = evaluationStepList.get(0);
		} else {
			noComplateFilterStep = null;
		}
	}

	/**
	 * 初始化专家供应商评审实体
	 * 
	 * @return
	 */
	private ExpertEvaluationResult initExpertEvaluationResult() {
		ExpertEvaluationResult expertEvaluationResult = new ExpertEvaluationResult();
		expertEvaluationResult.setTenderId(tenderProject.getId());
		expertEvaluationResult.setStepId(evaluationStep.getId());
		expertEvaluationResult.setUserId(expertUserId);
		return expertEvaluationResult;
	}

	// 返回
	private void goBackAction() {
		if (expertEvaluationListener != null) {
			expertEvaluationListener.complete();
		}
	}

	/**
	 * Fetch stage of the refresh chain: it reloads the tender project by id, the suppliers for
	 * this step and the tender's feature check items, then calls the listener, which builds and
	 * draws the table.
	 */
	class RefreshActionThread extends MyRunnable {

		private WebListener listener;

		public RefreshActionThread(WebListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				tenderProject = tenderProjectService.getById(tenderProject.getId());
				// 获取供应商列表
				supplierList = supplierService.getEvaluationStepSupplierList(tenderProject.getId(), evaluationStep);
				if (dictionaryValueService == null) {
					dictionaryValueService = new BaseDictionaryValueService();
				}
				dictionaryList = dictionaryValueService.getFeatureCheckItemList(tenderProject.getId());

				listener.run();
			} catch (RuntimeException e) {
				refreshing = false;
				throw e;
			}
		}
	}

	/**
	 * 刷新
	 */
	private void refreshAction() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		getNoComplateFilterStep();

		showTips();

		RefreshActionThread RefreshActionThread1 = new RefreshActionThread(new WebListener() {
			@Override
			public void run() {
				// 初始化内容
				final Thread initKtableContentThread = new Thread(new Runnable() {
					@Override
					public void run() {
						initKtableContent();
					}
				});
				initKtableContentThread.start();

				// 等待内容初始化完成后绘制表格
				Thread drawKTableThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// join ensures contentArray, checkResultList and contentBackgroundMap
							// are fully built before the draw reads them; a further 500 ms pause
							// follows, and if either wait is interrupted the draw still goes
							// ahead.
							initKtableContentThread.join();
							try {
								Thread.sleep(500);
							} catch (InterruptedException e2) {
							}
						} catch (InterruptedException e1) {
						}
						try {
							// syncExec runs the drawing on the UI thread and blocks this worker
							// until it finishes, so the finally block below runs only after the
							// draw.
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									// 有可能关闭了
									if (contentComposite != null && !contentComposite.isDisposed()) {
										drawKtable();
										stackLayout.topControl = featureEvaluationResultComposite;
										loadComposite.layout();// 必须要此布局
									}
								}
							});
						} finally {
							// Reset in finally so the refresh button works again even if drawing
							// throws.
							refreshing = false;
						}
					}
				});
				drawKTableThread.start();// 描绘Ktable数据
			}
		});

		RefreshActionThread1.start();
	}

	/**
	 * Keeps a single listener; a later call replaces the earlier one.
	 */
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener) {
		this.expertEvaluationListener = expertEvaluationListener;
	}

	@Override
	protected void checkSubclass() {
	}

}
