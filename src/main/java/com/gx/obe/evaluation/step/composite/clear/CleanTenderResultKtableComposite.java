/*
 * Shows one expert's clean-tender results for an evaluation step in a KTable, with one row per
 * supplier, error counts per checklist item, an editable opinion and a pass/fail conclusion, and
 * lets the expert save or submit them. The constructor reads the project, step and expert ID from
 * the parent's data, builds a two-pane SashForm and calls init, which loads suppliers and
 * checklist items and then starts a worker thread. That thread fills contentArray from saved
 * opinions and per-item check results, then draws the table on the UI thread; the table's
 * renderers read contentArray and contentBackgroundMap. Saving and submitting read the same array
 * back by row index, so its layout must not change: two header rows, then one row per supplier in
 * supplierList order.
 */
package com.gx.obe.evaluation.step.composite.clear;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.components.core.I18N;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.BaseDictionaryValueService;
import com.gx.obe.web.service.CheckResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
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
import de.kupzog.ktable.renderers.CellImageRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.CheckableCellRenderer;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.converter.core.utils.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * 清标：需要显示错误数和评审意见表格
 */
public class CleanTenderResultKtableComposite extends Composite {
	//供应商服务接口
	private SupplierService supplierService = new SupplierService();
	//数据字典服务接口
	private BaseDictionaryValueService dictionaryValueService = new BaseDictionaryValueService();
	//专家在评审步骤中提交结果等服务接口
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	//供应商清单检查结果服务接口
	private CheckResultService checkResultService = new CheckResultService();
	//专家评审结果服务接口
	private ExpertEvaluationResultService expertEvaluationResultService = new ExpertEvaluationResultService();
	//当前评标项目对象
	private TenderProjectEntity tenderProject;
	//当前评标步骤对象
	private EvaluationStep evaluationStep;
	//供应商列表
	private List<Supplier> supplierList;
	//商务清单数据项列表
	private List<DictionaryValue> dictionaryList;
	//专家在评审步骤中提交结果等对象
	private ExpertEvaluationStep expertEvaluationStep;
	//表格对象
	private KTable resultKTable;
	//表格模型对象
	private CommonKtableCModel commKTableModel;
	//表格内容的二维数组
	private Object[][] contentArray;
	//错误项的背景色
	private Color lightRedColor = SWTResourceManager.getColor(SWT.COLOR_RED);
	//通过项的背景色
	private Color lightGreenColor = SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
	
	/**
	 * Holds the results pane and the loading-message pane; startCleanTender maximizes one of them
	 * at a time, so only one is visible.
	 */
	private SashForm sashForm;
	
	/**
	 * Parent of resultKTable; drawKtable disposes any earlier table and builds a new one here, and
	 * the worker thread checks that this composite still exists before drawing.
	 */
	private Composite contentComposite;
	private Composite messageComposite;
	private CLabel messageLabel;
	private Composite cleanTenderComposite;
	private Label noteMsgLabel;
	private Composite composite_1;
	/**
	 * init disposes this button when the step's filter type is "00", so in that case it must not
	 * be used afterwards.
	 */
	private EButton init_default_btn;

	//保存所有单元格的背景色Map
	private Map<String, Color> contentBackgroundMap = new HashMap<String, Color>(); 
	/**
	 * Notified through complate only after a submit succeeds; it may stay null.
	 */
	private CleanTenderListener listener;
	//专家用户ID
	private String expertUserId;
	//供应商名称别名
	private String supplierName;
	
	//评审结果 合格
	private String EVAL_ACCESSMENT_YES = "合格";
	//评审结果 不合格
	private String EVAL_ACCESSMENT_NO = "不合格";
	
	//是否有检查提示
	private boolean hasCheckResult = false;
	/**
	 * Texts shown in the prompt columns when hasCheckResult is on, picked from each prompt cell's
	 * Boolean value.
	 */
	private String billCheckPass = "清单检查合理";
	private String billCheckFailed = "清单检查不合理";
	private Composite composite;
	
	private EButton save_result_btn;

	/**
	 * 构造方法
	 * @param parent    父组件对象
	 * @param style     样式
	 */
	public CleanTenderResultKtableComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(CleanTenderResultKtableComposite.class);
		setLayout(new FillLayout(SWT.HORIZONTAL));
		//由父组件传递的当前指定的评标项目对象
		tenderProject = (TenderProjectEntity) parent.getData("tenderProject");
		//由父组件传递的当前指定的评标步骤对象
		evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		//由父组件传递的专家用户ID
		expertUserId = (String) parent.getData("expertUserId");
		// Clears the cell color map when the widget is disposed; the colors themselves come from
		// SWTResourceManager and are not disposed here.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				contentBackgroundMap.clear();
			}
		});
		
		// The first child added becomes the results pane and the second becomes the loading
		// message.
		sashForm = new SashForm(this, SWT.VERTICAL);
		
		cleanTenderComposite = new Composite(sashForm, SWT.NONE);
		GridLayout gl_cleanTenderComposite = new GridLayout(1, false);
		gl_cleanTenderComposite.verticalSpacing = 0;
		gl_cleanTenderComposite.horizontalSpacing = 0;
		gl_cleanTenderComposite.marginHeight = 0;
		gl_cleanTenderComposite.marginWidth = 0;
		cleanTenderComposite.setLayout(gl_cleanTenderComposite);
		
		composite = new Composite(cleanTenderComposite, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		CLabel cleanTenderStepName = new CLabel(composite, SWT.NONE);
		GridData gd_cleanTenderStepName = new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1);
		cleanTenderStepName.setLayoutData(gd_cleanTenderStepName);
		cleanTenderStepName.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/tips_blue.png"));
		cleanTenderStepName.setText("");
		
		noteMsgLabel = new Label(composite, SWT.NONE);
		noteMsgLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		noteMsgLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		// Placeholder tip text; showTips replaces it with a shorter wording once init runs.
		noteMsgLabel.setText(new StringBuilder().append("红色数字表示").append(evaluationStep.getStepName()).append("过程中出现的错误数，您可录入或修改评审意见，在最后一列选择”对勾“表示").append(evaluationStep.getStepName()).append("结果").append(EVAL_ACCESSMENT_YES).append("。").toString());
		
		ESepator topsep = new ESepator(cleanTenderComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
		topsep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		topsep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// drawKtable places the KTable here later, and FillLayout makes it fill the whole area.
		contentComposite = new Composite(cleanTenderComposite, SWT.NONE);
		contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		contentComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		ESepator sep = new ESepator(cleanTenderComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
		sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		composite_1 = new Composite(cleanTenderComposite, SWT.NONE);
		composite_1.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gl_composite_1 = new GridLayout(3, true);
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		
		// A mouseUp on this button marks every supplier as passing directly in contentArray and
		// then redraws the table.
		init_default_btn = new EButton(composite_1, 64);
		init_default_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		GridData gd_init_default_btn = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		init_default_btn.setText(new StringBuilder().append("一键").append(EVAL_ACCESSMENT_YES).toString());
		init_default_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/select_all.png"));
		gd_init_default_btn.heightHint = 30;
		init_default_btn.setLayoutData(gd_init_default_btn);
		init_default_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				passAllAction();
			}
		});
		
		// Saves the current table without submitting it, so the expert can keep editing
		// afterwards.
		save_result_btn = new EButton(composite_1, 32);
		save_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		save_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/save.png"));
		save_result_btn.setText("暂存结果");
		GridData gd_save_result_btn = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_save_result_btn.heightHint = 30;
		save_result_btn.setLayoutData(gd_save_result_btn);
		save_result_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveEvaluationResultAction();
			}
		});
		
		// Submitting saves first, then checks the opinions and asks for confirmation before the
		// final submit.
		EButton submit_result_btn = new EButton(composite_1, 32);
		submit_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		GridData gd_submit_result_btn = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_submit_result_btn.heightHint = 30;
		submit_result_btn.setLayoutData(gd_submit_result_btn);
		submit_result_btn.setText("完成评审");
		submit_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/submit.png"));
		submit_result_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
			}
		});
			
		messageComposite = new Composite(sashForm, SWT.NONE);
		GridLayout gl_messageComposite = new GridLayout(1, false);
		messageComposite.setLayout(gl_messageComposite);
		
		messageLabel = new CLabel(messageComposite, SWT.NONE);
		messageLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/hourglass.png"));
		messageLabel.setFont(SWTResourceManager.getFont("微软雅黑", 20, SWT.BOLD));
		messageLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		messageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		messageLabel.setText("正在加载检查结果，请稍等...");
		
		// The equal weights only matter while neither pane is maximized, and startCleanTender
		// maximizes one pane right away.
		sashForm.setWeights(new int[] {1, 1});

		// init makes its service calls synchronously on the UI thread and then hands the table
		// loading to a worker thread.
		init();
	}
	
	/**
	 * 初始化界面数据
	 *
	 */
	private void init() {
		//更新专家评标过程状态
		expertEvaluationStepService.updateExpertEvaluationStatus("01", tenderProject.getId(), evaluationStep, expertUserId);
		//初始化供应商的别名，如投标人或协议供货商等
		supplierName = I18N.getString("supplierName", tenderProject.getTenderType());
		//获取当前评标项目的参与本轮评审步骤的有效供应商列表
		supplierList = supplierService.getEvaluationStepSupplierList(tenderProject.getId(), evaluationStep);
		//获取当前评标项目的商务清单数据项列表
		dictionaryList = dictionaryValueService.getCleanTenderItemList(tenderProject.getId());
		//过滤类型为"00"时，移除一键合格按钮
		if (ObjectUtils.equals("00", evaluationStep.getFilterType())) {
			// Filter type "00" also forces every conclusion to pass in initKtableContent, so
			// pass-all would change nothing.
			init_default_btn.dispose();
		}
		//显示评审步骤的提示信息
		showTips();
		//开始执行评审步骤的清标处理和表格展示
		startCleanTender();
	}
	
	/**
	 * 显示评审步骤的提示信息
	 *
	 */
	private void showTips() {
		// Rebuilds the tip shown above the table from the step name and the pass wording.
		StringBuilder noteMsg = new StringBuilder();
		noteMsg.append("红色数字表示");
		noteMsg.append(evaluationStep.getStepName());
		noteMsg.append("的错误数，您可录入或修改评审见，");
		noteMsg.append("并在最后一列选择是否");
		noteMsg.append(EVAL_ACCESSMENT_YES);
		noteMsg.append("。");
		noteMsgLabel.setText(noteMsg.toString());
		// The loading message names the step while the worker thread runs.
		messageLabel.setText(new StringBuilder().append("正在加载").append(evaluationStep.getStepName()).append("结果，请稍等...").toString());
	}
	
	/**
	 * 开始执行评审步骤的清标处理和表格展示
	 *
	 */
	private void startCleanTender() {
		// The loading pane is shown first, so the user sees the message while the data loads off
		// the UI thread.
		sashForm.setMaximizedControl(messageComposite);
		// The worker runs the per-supplier, per-item service queries of initKtableContent away
		// from the UI thread; only the drawing goes back through syncExec, because SWT widgets may
		// only be touched on the UI thread.
		Thread drawKTableThread = new Thread(new Runnable() {
			public void run() {
				//初始化表格评审结果数据集
				initKtableContent();
				//延迟500毫秒，提升用户体验效果
				try {
					// An interruption is ignored, and drawing continues either way.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				//在界面线程中同步绘制表格评审结果
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// The composite may have been disposed while the worker was loading, and
						// drawing into a disposed parent would throw.
						if (contentComposite==null || contentComposite.isDisposed()) {
							return;
						}
						//绘制表格结果
						drawKtable();
						// Swaps the loading message for the finished table.
						sashForm.setMaximizedControl(cleanTenderComposite);
					}
				});
			}
		});
		drawKTableThread.start();
	}
	/**
	 * 初始化表格评审结果数据集
	 * 表格信息为：序号、供应商名称、商务清单数据项列名、评审意见、是否通过
	 */
	private void initKtableContent() {
		//初始化表格内容（接受数据）区行数（包含标题行数）
		int rowCount = supplierList.size()+2;
		//初始化表格内容（接受数据）区列数
		int colcount = dictionaryList.size()*(hasCheckResult?2:1)+4;
		//初始化表格内容（接受数据）二维数组
		contentArray = new Object[rowCount][colcount];
		//设置表头一编号、设置供应商名称、设置评审意见、设置是否通过
		contentArray[0][0] = "序号";
		contentArray[0][1] = new StringBuilder().append(supplierName).append("名称").toString();
		// The last two columns always hold the opinion and the conclusion. With 4 items and no
		// check-result columns the array is 4+4=8 wide: name at 1, items at 2 to 5, opinion at 6
		// and conclusion at 7. With 3 suppliers it has 3+2=5 rows, of which rows 0 and 1 are
		// headers.
		contentArray[0][contentArray[0].length-2] = "评审意见";
		contentArray[0][contentArray[0].length-1] = "结论";
		
		//获取当前专家已保存的评审结果，如果存在，则在初始化时以这些已保存的评审意见进行覆盖
		List<ExpertEvaluationResult> expertEvaluationResultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProject.getId(), evaluationStep.getId(), expertUserId);
		// Maps supplier ID to saved opinion; if an ID appears twice, the last entry wins. Only the
		// opinion is restored from saved results, while the conclusion is recomputed below from
		// the check results.
		Map<String, String> expertEvaluationResultMap = new HashMap<String, String>();
		if (expertEvaluationResultList!=null) {
			for (ExpertEvaluationResult expertEvaluationResult : expertEvaluationResultList) {
				expertEvaluationResultMap.put(expertEvaluationResult.getSupplierId(), expertEvaluationResult.getSupplierOpinion());
			}
		}
		//设置表体内容区数值
		//行号标识
		int row = 2;
		//供应商序号
		int supplierIndex = 1;
		// Supplier rows start at index 2, matching the model's two fixed rows and the row walk in
		// saveResult.
		for (Supplier supplier : supplierList) {
			//意见
			StringBuilder opinion = new StringBuilder();
			//设置供应商序号
			contentArray[row][0] = new StringBuilder().append(supplierIndex).toString();
			//设置供应商名称
			contentArray[row][1] = supplier.getSupplierName();
			//供应商是否通过，默认为通过(true)
			boolean supplierAccessment = true;
			//列号标识
			int col = 2;
			//循环商务清单数据项
			for (DictionaryValue dictionaryValue : dictionaryList) {
				//当行号为2时，设置清单类型名称
				if (row==2) {
					// Item header texts are written only while the first supplier row is filled,
					// so with no suppliers these header cells stay null and render as empty text.
					contentArray[0][col] = dictionaryValue.getDictValueName();
					contentArray[1][col] = "错误数";
					if (hasCheckResult) {
						contentArray[1][col+1] = "提示信息";
					}
				}
				//错误数，默认为0
				int errorNum = 0;
				//是否通过，默认为通过
				boolean isAccessment = true;
				//查询出供应商在当前评标项目参与评审步骤中对当前清单类型的检查结果
				CheckResult checkResult = checkResultService.getCheckResultByCondition(tenderProject.getId(), expertUserId, supplier.getId(), dictionaryValue.getId(), evaluationStep.getId());
				if (checkResult!=null) {
					//检查结果实例不为空，则用查询结果对错误数、和是否通过两个变量进行设置
					errorNum = checkResult.getErrorNum();
					// An accessment code of "02" marks the item as failed, and any other code
					// passes; when no check result exists, the item counts as zero errors and
					// passing.
					isAccessment = !checkResult.getAccessment().equals("02");
				}
				// Stored as an Integer; the content renderer parses it back from its string form.
				contentArray[row][col] = errorNum;
				if (hasCheckResult) {
					contentArray[row][col+1] = isAccessment;	
				}
				//错误项用红色（RED）高亮显示，通过项用绿色高亮显示
				if (isAccessment) {
					// Keys have the form "row_col", for example "2_3" for the first supplier's
					// second item. Passing cells map to null, so they get no special color, while
					// failing cells map to red.
					contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(col).toString(), null);
					if (hasCheckResult) {
						contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(col+1).toString(), lightGreenColor);	
					}
				} else {
					contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(col).toString(), lightRedColor);
					if (hasCheckResult) {
						contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(col+1).toString(), lightRedColor);	
					}
				}
				//如果当前清单检查结果不通过，置当前供应商总结果为不通过
				if (!isAccessment) {
					supplierAccessment = false;
				}
				//如果错误数大于0，则将错误项信息拼接到评审意见中
				if (errorNum>0) {
					// Example: 2 errors on an item named X add "2项X错误；" to the generated opinion.
					opinion.append(errorNum);
					opinion.append("项");
					opinion.append(dictionaryValue.getDictValueName());
					opinion.append("错误；");
				}
				// Advances one or two columns per item, matching the header layout.
				col+=(hasCheckResult?2:1);
			}
			//如果该供应商已保存过评审意见，则取已保存的评审意见显示在表格中
			String supplierOpinion = expertEvaluationResultMap.get(supplier.getId());
			// A non-empty saved opinion takes precedence over the generated one. With no saved
			// opinion and a parameter other than "01", the cell stays null and renders as empty
			// text.
			if (StringUtils.isNotEmpty(supplierOpinion)) {
				contentArray[row][contentArray[0].length-2] = supplierOpinion;
			} else {
				//评审参数中的”是否使用系统自动生成评清意见“
				String useSystemClearOpinion = (String) evaluationStep.getEvaluationParamByKey("USE_SYSTEM_CLEAR_OPINION");
				if (useSystemClearOpinion!=null && useSystemClearOpinion.equals("01")) {
					//如果评审意见不为空，则将该评审意见显示在表格中
					if (opinion.length()>0) {
						contentArray[row][contentArray[0].length-2] = opinion.toString();
					} else {
						// Shown when generated opinions are enabled but no item has errors.
						contentArray[row][contentArray[0].length-2] = "无错误。";
					}
				}
			}
			//过滤类型为"00"时，供应商结论默认为通过
			if (ObjectUtils.equals("00", evaluationStep.getFilterType())) {
				// Under filter type "00" the conclusion starts as pass whatever the check results
				// are.
				supplierAccessment = true;
			}
			// Always a Boolean, which passAllAction, saveResult and the submit check cast without
			// checking for null.
			contentArray[row][contentArray[0].length-1] = supplierAccessment;
			//换行，并进行下一个对象的设置
			row++;
			supplierIndex++;
		}
	}

	/**
	 * 绘制供应商清标结果Ktable表格
	 */
	private void drawKtable() {
		//如果resultKTable表格对象不为空，则卸载原表格
		if (resultKTable !=null && ! resultKTable.isDisposed()) {
			// The earlier table is removed before a new one is built in the same parent, so
			// repeated draws do not stack tables.
			resultKTable.dispose();
		}
		//创建表格对象
		resultKTable = new KTable(contentComposite, 1073809152);
		//初始化表格通用模型对象
		commKTableModel= new CommonKtableCModel(resultKTable, 2, 2, supplierList.size(), dictionaryList.size()*(hasCheckResult?2:1)+2);
		//设置默认行高
		commKTableModel.setContentRowHeight(30);
		//设置序号列
		commKTableModel.setColumnWidth(0, 60);
		commKTableModel.setColumnMaxWidth(0, 60);
		//设置供应商名称列
		commKTableModel.setColumnMinWidth(1, 200);
		//设置是否通过列（最后一列）
		commKTableModel.setColumnMaxWidth(commKTableModel.getColCount()-1, 50);
		//设置评审意见列（倒数第二列）
		commKTableModel.setColumnMinWidth(commKTableModel.getColCount()-2, 150);
		commKTableModel.setColumnMaxWidth(commKTableModel.getColCount()-2, 200);
		//序号列设置最小列宽为150
		commKTableModel.setColumnMinWidth(0, 150);
		//设置默认合并列（合并标题行区域）
		commKTableModel.addRowSpan(0, 0, 2);
		// The number, name, opinion and conclusion headers each span both header rows, while item
		// columns keep one cell per header row: the item name above 错误数.
		commKTableModel.addRowSpan(0, 1, 2);
		commKTableModel.addRowSpan(0, commKTableModel.getColumnCount()-2, 2);
		commKTableModel.addRowSpan(0, commKTableModel.getColumnCount()-1, 2);
		//循环商务清单中的所有项列，设置各列的列宽
		for (int col=commKTableModel.getFixedColumnCount();col<commKTableModel.getFixedColumnCount()+dictionaryList.size()*(hasCheckResult?2:1);) {
			// With check-result columns, each item gets a narrow count column and a prompt column,
			// and the item-name header spans both.
			if (hasCheckResult) {
				commKTableModel.setColumnWidth(col, 45);
				commKTableModel.addColSpan(0, col, 2);
				commKTableModel.setColumnWidth(col+1, 60);
			} else {
				commKTableModel.setColumnWidth(col, 100);
			}
			col+=(hasCheckResult?2:1);
		}
		//设置单元格内容渲染器方式
		CellContentRender contentRender = new CellContentRender() {
			// Turns each contentArray cell into a typed value: text for headers, a Boolean for the
			// conclusion column, text for the opinion column and integers for item columns. Nulls
			// become "", true, "" and 0 respectively.
			public Object receiveContent(int row, int col) {
				//获取表格内容数组中row和col单个内容对象
				Object content = contentArray[row][col];
				if (commKTableModel.isFixedCell(col, row)) {
					//如果是固定行列（标题区域），则返回内容
					return content!=null?contentArray[row][col]:"";
				} else {
					// A missing value in the conclusion column renders as passing.
					if (col==commKTableModel.getColCount()-1) {
						//如果是最后一列，返回内容为Boolean  型
						return content!=null?(Boolean)content:true;
					} else if (col == commKTableModel.getColCount()-2) {
						//评审意见列
						return content!=null?content:"";
					} else {
						if (hasCheckResult) {
							// Even offsets from the first item column are error counts; odd
							// offsets are prompt cells, shown as the pass or fail text.
							if ((col-commKTableModel.getFixedColumnCount())%2==0) {
								return content!=null?Integer.parseInt(content.toString()):0;
							} else {
								boolean result = content!=null?(Boolean)content:true;
								return result?billCheckPass:billCheckFailed;
							}
						} else {
							//其他列，返回内容为整数型
							return content!=null?Integer.parseInt(content.toString()):0;
						}
					}
				}
			}
		};
		commKTableModel.setCellContentRender(contentRender);
		//设置单元格的显示方式
		//创建固定区和内容区渲染器实例对象
		final FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
		final CheckableCellRenderer checkableCellRenderer = new CheckableCellRenderer();
		final TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();
		final TextCellRenderer textCellRenderer = new TextCellRenderer();
		
		//设置单元格渲染器方法
		CellRender cellRender = new CellRender() {
			// Header cells use the wrapping fixed renderer, the conclusion column a checkbox
			// renderer and the opinion column wrapping text.
			public Object receiveCellRender(int row, int col) {
				//如果是固定区域
				if (commKTableModel.isFixedCell(col, row)) {
					//返回固定区域渲染器
					return fixedWrapCellRenderer;
				} else {
					//如果是最后一列
					if (col==commKTableModel.getColCount()-1) {
						//返回可选择渲染器
						return checkableCellRenderer;
					} else if (col == commKTableModel.getColCount()-2) {
						//评审意见列
						return textWrapCellRenderer;
					} else {
						if (hasCheckResult) {
							if (col-commKTableModel.getFixedColumnCount()%2==0) {
								return textWrapCellRenderer;
							} else {
								return textCellRenderer;
							}
						} else {
							//返回普通文本渲染器
							return textCellRenderer;	
						}
					}
				}
			}
		};
		commKTableModel.setCellRender(cellRender);
		//设置单元格的编辑器
		//创建内容区编辑器实例对象
		final KTableCellEditorMultilineWrapText text = new KTableCellEditorMultilineWrapText();
		final KTableCellEditorCheckbox2 checkBox = new KTableCellEditorCheckbox2();
		// A single click opens the opinion editor, and input is limited to 200 characters.
		text.setSingleClickEdit(true);
		text.setTextLimit(200);
		
		//设置单元格编辑器渲染方式
		CellEditorRender cellEditorRender = new CellEditorRender() {
			// Only the last two columns get editors; every other column returns null and so cannot
			// be edited.
			public Object receiveCellEditor(int row, int col) {
				//如果是最后一列，返回Checkbox编辑器
				if (col==commKTableModel.getColumnCount()-1) {
					return checkBox;
				} else if (col == commKTableModel.getColumnCount()-2) {
					//评审意见列
					return text;
				} else {
					//其他列，返回空（不可编辑）
					return null;
				}
			}
		};
		commKTableModel.setCellEditorRender(cellEditorRender);
		// Only when the filter type is "01" is a callback installed that copies edited values into
		// contentArray, the array that saveResult and the submit check read.
		if (ObjectUtils.equals("01", evaluationStep.getFilterType())) {
			//设置单元格对编辑器所需改变的源数组具体内容的响应方法（即编辑后更新内容的数据源的具体方法）
			CellEditContentRender editContentRender = new CellEditContentRender() {
				// row and col index contentArray directly, using the same coordinates as the
				// model.
				public void receiveContent(int row, int col, Object content) {
					//同时要更新 数据数组内容
					contentArray[row][col] = content;	
				}
			};
			commKTableModel.setCellEditContentRender(editContentRender);
		}
		//单元格对齐渲染器
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			//标题行及一般列居中对齐，供应商名称及评审意见列居左对齐
			public int receiveCellAlignment(int row, int col) {
				//如果是标题行
				if (row < commKTableModel.getFixedRowCount()) {
					//居中对齐
					return 55;
				} else {
					//如果为供应商名称及评审意见列，则居左对齐
					if (col==1
							|| col==commKTableModel.getColCount()-2) {
						return 49;
					} else {
						//其他列为居中对齐
						return 55;
					}
				}
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);
		//评审意见单元格显示图标
		final Image editImage = ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/edit.png");
		CellImageRender cellImageRender = new CellImageRender() {
			public Image receiveCellImage(int row, int col) {
				//如果为评审意见列，则显示编辑图标
				//标题行除外
				if (row>=commKTableModel.getFixedRowCount() && col==commKTableModel.getColCount()-2) {
					return editImage;
				} else {
					return null;
				}
			}
		};
		commKTableModel.setCellImageRender(cellImageRender);
	
		// Colors from contentBackgroundMap are applied as text color, so a failing item's error
		// count shows in red digits as the tip describes; a null entry keeps the default color.
		CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			public Color receiveCellForeground(int row, int col) {
				if (!commKTableModel.isFixedCell(col, row)) {
					Color bgColor = contentBackgroundMap.get(new StringBuilder().append(row).append("_").append(col).toString());
					return bgColor;
				} else {
					return null;
				}
			}
		};
		commKTableModel.setCellForegroundRender(cellForegroundRender);
		//表格应用模型
		resultKTable.setModel(commKTableModel);
	}
	
	/**
	 * 为专家评标过程结果生成ExpertEvaluationResult对象，并返回其对象
	 * @return   ExpertEvaluationResult   专家评标结果实例对象
	 */
	private ExpertEvaluationResult initExpertEvaluationResult() {
		// Each call creates a new random ID, so every save builds fresh result objects.
		ExpertEvaluationResult expertEvaluationResult = new ExpertEvaluationResult();
		//生成唯一ID
		expertEvaluationResult.setId(UuidUtils.getUUID());
		//评标项目Id
		expertEvaluationResult.setTenderId(tenderProject.getId());
		//评审步骤Id
		expertEvaluationResult.setStepId(evaluationStep.getId());
		//专家用户ID
		expertEvaluationResult.setUserId(expertUserId);
		return expertEvaluationResult;
	}
	/**
	 * 一键通过处理方法
	 *
	 */
	private void passAllAction() {
		//循环所有行
		for (int row = 1; row<contentArray.length; row++) {
			//取得行内容
			Object[] contentRowArray = contentArray[row];
			//将结果设置为true
			contentRowArray[contentRowArray.length-1] = true;
		}
		// The values are written straight into contentArray, bypassing the edit callback, so the
		// change applies for any filter type; redraw makes the renderers show the updated
		// checkboxes.
		resultKTable.redraw();
	}
	/**
	 * 保存评审清标的处理结果列表
	 * @return boolean      操作结果：成功返回true，否则返回false
	 */
	private boolean saveResult() {
		// Closes any open cell editor first, so a value still being edited reaches the model
		// before the array is read.
		resultKTable.closeCellEditor();
		//获取表体起始
		int row = commKTableModel.getFixedRowCount();
		//表体信息列表
		List<ExpertEvaluationResult> expertEvaluationResultList = new ArrayList<ExpertEvaluationResult>();
		//循环所有供应商信息
		for (Supplier supplier : supplierList) {
			//供应商的评审意见
			String supplierOpinion = (String) contentArray[row][contentArray[0].length-2];
			//供应商是否通过评审
			boolean accessment = (Boolean) contentArray[row][contentArray[0].length-1];
			//专家清标处理结果对象
			ExpertEvaluationResult expertEvaluationResult = null;
			// The row index advances in step with supplierList, which relies on initKtableContent
			// having filled the rows in the same order.
			expertEvaluationResult = initExpertEvaluationResult();
			expertEvaluationResult.setSupplierId(supplier.getId());
			expertEvaluationResult.setSupplierId(supplier.getId());
			//评审意见
			expertEvaluationResult.setSupplierOpinion(supplierOpinion);
			// The conclusion is stored as "01" for pass and "02" for fail, the same fail code that
			// is read from check results.
			expertEvaluationResult.setAccessment(accessment?"01":"02");
			//将处理结果对象添加至个人清标处理列表中去
			expertEvaluationResultList.add(expertEvaluationResult);
			//行号+1
			row++;
		}
		//保存至相应后台
		boolean saveSuccess = this.expertEvaluationStepService.saveCleanTenderEvaluationResult(tenderProject.getId(), expertUserId, evaluationStep, expertEvaluationResultList);
		// The service call's result decides whether the callers report success.
		return saveSuccess;
	}


	/**
	 * 保存评审结果
	 */
	private boolean saveEvaluationResultAction() {
		// Shows a short success notice or an error dialog; the save button ignores the returned
		// value.
		boolean saveSuccess = saveResult();
		if (saveSuccess) {
			MessageDialog.openShortMessage(new StringBuilder().append(evaluationStep.getStepName()).append("结果暂存成功！").toString());
		} else {
			MessageDialog.openError(getShell(), new StringBuilder().append(evaluationStep.getStepName()).append("结果暂存失败！").toString());
		}
		return saveSuccess;
	}
	/**
	 * 提交评审结果
	 */
	private void submitEvaluationResultAction() {
		// Submitting always saves first, so the stored results match the table before the final
		// submit.
		if (!saveResult()) {
			MessageDialog.openError(getShell(), new StringBuilder().append(evaluationStep.getStepName()).append("结果保存失败！").toString());
			return;
		}
		//不合格提示信息
		StringBuilder noAccessment = new StringBuilder();
		//不合格数量
		int noAccessmentCount = 0;
		//循环所有结果项，如果没有填写不合格原因，则不允许提交
		for (int row = commKTableModel.getFixedRowCount(); row<contentArray.length; row++) {
			//整行内容
			Object[] rowArray = contentArray[row];
			//是否合格
			boolean accessment = (Boolean) rowArray[rowArray.length-1];
			// Each failing supplier is added to the list, and the first one without an opinion
			// stops the submit with a warning; passing suppliers need no opinion.
			if (!accessment) {
				noAccessment.append(rowArray[1]);
				noAccessment.append("\r\n");
				noAccessmentCount++;
				String opinion = (String) contentArray[row][rowArray.length-2];
				if (opinion==null || opinion.length()<1) {
					MessageDialog.openWarning(getShell(), new StringBuilder().append("请为[").append(rowArray[1]).append("]录入评审意见！").toString());
					return;
				}
			}
		}
		
		StringBuilder msg = new StringBuilder();
		msg.append("完成评审后将不能再对当前评标结果进行修改，");
		// Example: with failing suppliers A and B, the message says 2 suppliers failed and then
		// lists A and B on separate lines.
		if (noAccessmentCount>0) {
			msg.append("其中以下");
			msg.append(noAccessmentCount);
			msg.append("家");
			msg.append(supplierName);
			msg.append(evaluationStep.getStepName());
			msg.append(EVAL_ACCESSMENT_NO);
			msg.append("：\r\n");
			msg.append(noAccessment.toString());
		}
		msg.append("确认完成[").append(evaluationStep.getStepName()).append("]的评审操作吗？");
		// Only a confirmed dialog leads to the final submit; otherwise the expert keeps editing,
		// with the results already saved.
		if (MessageDialog.openConfirm(getShell(), new StringBuilder().append("确认是否完成").append(evaluationStep.getStepName()).toString(), msg.toString(), new String[]{"确认完成", "继续评审"})) {
			// On success the listener, if one is set, is told the step is complete; on failure an
			// error is shown and the listener is not called.
			if (expertEvaluationStepService.submitCleanTenderEvaluationResult(tenderProject.getId(), expertUserId, evaluationStep, expertEvaluationStep, supplierList)) {
				if (listener!=null) {
					listener.complate();
				}
			} else {
				MessageDialog.openError(getShell(), Messages.Tips_saveFail);
			}
		}
	}

	/**
	 * An empty override disables SWT's subclass check for this custom Composite.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	/**
	 * Replaces any earlier listener, since only one is kept.
	 */
	public void setCleanTenderListener(CleanTenderListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 刷新表格尺寸
	 *
	 */
	public void refreshTableSize() {
		// Does nothing until the worker thread has drawn the table, or once the table has been
		// disposed.
		if (resultKTable!=null && !resultKTable.isDisposed()) {
			resultKTable.resizeColumnOptimal();
		}
	}
	
	/**
	 * 清标完成监听器
	 */
	public interface CleanTenderListener {
		/**
		 * Called from the submit button's mouse handler, which runs on the UI thread, after a
		 * successful submit.
		 */
		void complate();
	}
}
