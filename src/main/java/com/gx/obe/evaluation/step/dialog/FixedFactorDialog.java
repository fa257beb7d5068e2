/*
 * Edits the grade levels of a fixed-grade scoring rule stored on one evaluation step: the user
 * picks one evaluation factor, then builds an ordered list of grades, each with an item score
 * range and a factor score range. The step's params hold the grade list as JSON under
 * PARAM_FIXED_FACTOR_LIST and the chosen factor under PARAM_FIXED_FACTOR_ID and
 * PARAM_FIXED_FACTOR_CODE. Every save and delete reserializes the whole list into the step and,
 * when the step has an id, persists only its "params" property. A StackLayout flips between a
 * table page and a form page: refreshItemForm opens the form, saveFixedFactorItemAction validates
 * and writes back, and showItemTable returns to the table and rereads the list. createDialogArea
 * must build every widget before init fills the combos, loads the factor and shows the table.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.dialog.SelectFactorDialog;
import com.gx.obe.common.widget.listener.SelectFactorListener;
import com.gx.obe.http.json.JsonUtil;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.vo.FixedFactorItemVo;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.listener.GridSelectionListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.FloatInputListener;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.ValidateUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FixedFactorDialog extends EDialog {
	
	private ELink addObjectiveScoreBtn;
	private ELink updateObjectiveScoreBtn;
	private ELink delObjectiveScoreBtn;
	private Grid objectiveItemGrid;
	
	/**
	 * 评标步骤
	 */
	private EvaluationStep evaluationStep;
	/**
	 * 定档法区域布局对象
	 */
	private StackLayout stackLayout = new StackLayout();
	/**
	 * Parent of the two stacked pages; fixedTableComposite holds the link bar and grid,
	 * fixedFormComposite holds the single-grade editor, and only stackLayout.topControl is
	 * visible.
	 */
	private Composite fixedFactorComposite;
	private Composite fixedTableComposite;
	private Composite fixedFormComposite;
	
	private EvaluationFactorService evaluationFactorService;
	private EvaluationStepService evaluationStepService;
	
	private EButton selectdFatorBtn;
	private StyledText evaluation_factor_memo;
	/**
	 * The four range texts pair with the four combos beside them; in each combo index 0 means an
	 * exclusive bound and index 1 an inclusive bound, matching the order set in init.
	 */
	private Text itemMinScoreText;
	private Text itemMaxScoreText;
	private Text factorMinScoreText;
	private Text factorMaxScoreText;
	private Combo itemMinScoreCombo;
	private Combo itemMaxScoreCombo;
	private Combo factorMinScoreCombo;
	private Combo factorMaxScoreCombo;

	/**
	 * 等级(分数区间)列表
	 */
	private List<FixedFactorItemVo> fixedFactorItemVoList = null;
	
	/**
	 * 保存当前选中的等级(分数区间)
	 */
	private FixedFactorItemVo curFixedFactorItemVo;

	/**
	 * 定档法因素
	 */
	private EvaluationFactor fixFactor;
	
	/**
	 * Set by refreshItemForm and read by saveFixedFactorItemAction to decide between appending
	 * curFixedFactorItemVo and updating it in place, and which earlier grade it must connect to.
	 */
	private boolean isNewItem = false;
	private Text gradeText;
	
	/**
	 * The dialog title is the step name followed by the fixed-grade rule label; no widgets exist
	 * yet, so all loading waits for createDialogArea.
	 */
	public FixedFactorDialog(Shell parentShell, EvaluationStep evaluationStep) {
		super(parentShell);
		setTitle(ObjectUtils.getObjString(evaluationStep.getStepName()) + " - " + Messages.FixedGradeRangeRules);
		this.evaluationStep = evaluationStep;
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Top row: a read-only styled text that refreshFixedFactor fills with the chosen factor's
		// score range, weight, name and memo, and a button that opens the factor picker.
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));
		
		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		evaluation_factor_memo = new StyledText(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI | SWT.READ_ONLY);
		evaluation_factor_memo.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		evaluation_factor_memo.setText("");
		GridData gd_evaluation_factor_memo = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_evaluation_factor_memo.heightHint = 58;
		gd_evaluation_factor_memo.widthHint = 300;
		evaluation_factor_memo.setLayoutData(gd_evaluation_factor_memo);
		
		selectdFatorBtn = new EButton(composite, SWT.WRAP);
		selectdFatorBtn.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, true, 1, 1));
		selectdFatorBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selectFixedFactorAction();
			}
		});
		selectdFatorBtn.setText(Messages.Button_select);
		
		fixedFactorComposite = new Composite(container, SWT.NONE);
		fixedFactorComposite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		// The StackLayout is attached here and its pages are the two composites created next as
		// children of this composite.
		fixedFactorComposite.setLayout(stackLayout);
		GridData gd_objectiveScoreComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd_objectiveScoreComposite.heightHint = 180;
		fixedFactorComposite.setLayoutData(gd_objectiveScoreComposite);
		
		fixedTableComposite = new Composite(fixedFactorComposite, SWT.NONE);
		fixedTableComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		fixedTableComposite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		// One-pixel margins and vertical spacing let the border-colored background show through as
		// thin lines around and between the white link bar and the grid.
		GridLayout gl_composite_7 = new GridLayout(1, false);
		gl_composite_7.verticalSpacing = 1;
		gl_composite_7.horizontalSpacing = 0;
		gl_composite_7.marginHeight = 1;
		gl_composite_7.marginWidth = 1;
		fixedTableComposite.setLayout(gl_composite_7);
		
		Composite composite_8 = new Composite(fixedTableComposite, SWT.NONE);
		composite_8.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_8.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_8 = new GridLayout(2, false);
		composite_8.setLayout(gl_composite_8);
		
		Label label_18 = new Label(composite_8, SWT.NONE);
		label_18.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label_18.setText(Messages.Tips_addGradeLevelHighToLow);
		label_18.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		label_18.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		
		Composite composite_10 = new Composite(composite_8, SWT.NONE);
		GridLayout gl_composite_10 = new GridLayout(3, false);
		gl_composite_10.marginHeight = 0;
		gl_composite_10.marginWidth = 0;
		composite_10.setLayout(gl_composite_10);
		composite_10.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		// These three links drive the table page; modify and delete start disabled by
		// selectItemAction until a row is selected, and add is disabled in init when the step
		// status is "02".
		addObjectiveScoreBtn = new ELink(composite_10, SWT.NONE);
		addObjectiveScoreBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/add.png"));
		addObjectiveScoreBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				addItemAction();
			}
		});
		addObjectiveScoreBtn.setText(Messages.Button_add);
		
		updateObjectiveScoreBtn = new ELink(composite_10, SWT.NONE);
		updateObjectiveScoreBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/edit.png"));
		updateObjectiveScoreBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				updateItemAction();
			}
		});
		updateObjectiveScoreBtn.setText(Messages.Button_modify);
		
		delObjectiveScoreBtn = new ELink(composite_10, SWT.NONE);
		delObjectiveScoreBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/delete.png"));
		delObjectiveScoreBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				delItemAction();
			}
		});
		delObjectiveScoreBtn.setText(Messages.Button_delete);
		
		Composite composite_1 = new Composite(fixedTableComposite, SWT.NONE);
		composite_1.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_1.setLayout(new FillLayout(SWT.HORIZONTAL));
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Four columns: row number, grade name, the item range as an inequality, and the factor
		// score range in bracket notation, all filled by refreshItemGrid.
		objectiveItemGrid = new Grid(composite_1, SWT.V_SCROLL | SWT.H_SCROLL);
		objectiveItemGrid.setHeaderVisible(true);
		
		GridColumn gridColumn_1 = new GridColumn(objectiveItemGrid, SWT.CENTER);
		gridColumn_1.setText(Messages.Num);
		gridColumn_1.setWidth(40);
		gridColumn_1.setMaxmumWidth(50);
		
		GridColumn gridColumn_2 = new GridColumn(objectiveItemGrid, SWT.CENTER);
		gridColumn_2.setText(Messages.FixedGradeName);
		gridColumn_2.setWidth(80);
		
		GridColumn gridColumn_3 = new GridColumn(objectiveItemGrid, SWT.CENTER);
		gridColumn_3.setText(Messages.FixedGradeRange);
		gridColumn_3.setWidth(100);
		
		GridColumn gridColumn_4 = new GridColumn(objectiveItemGrid, SWT.CENTER);
		gridColumn_4.setText(Messages.FixedGradeScoreRange);
		gridColumn_4.setWidth(80);
		
		fixedFormComposite = new Composite(fixedFactorComposite, SWT.NONE);
		fixedFormComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		fixedFormComposite.setLayout(new GridLayout(1, false));
		
		Composite composite_2 = new Composite(fixedFormComposite, SWT.NONE);
		composite_2.setLayout(new GridLayout(2, false));
		composite_2.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1));
		
		Label tips2 = new Label(composite_2, SWT.NONE);
		tips2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		tips2.setText(Messages.Tips_addGradeLevelHighToLow);
		tips2.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		tips2.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		
		Label gradeLabel = new Label(composite_2, SWT.NONE);
		gradeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		gradeLabel.setText(Messages.FixedGradeName + "：");
		
		gradeText = new Text(composite_2, SWT.BORDER);
		gradeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Each form text gets a VerifyRequiredListener with its error message;
		// saveFixedFactorItemAction runs ValidateUtils.checkInput over the form composite before
		// any of its own range checks.
		gradeText.addVerifyListener(new VerifyRequiredListener(gradeText, new String[]{MessageFormat.format(Messages.Tips_required, Messages.FixedGradeName)}));
		gradeText.setText("");
		// Grade names are capped at 20 characters.
		gradeText.setTextLimit(20);
		
		Label lblNewLabel = new Label(composite_2, SWT.NONE);
		lblNewLabel.setText(Messages.FixedGradeRange + "：");
		
		Composite composite_3 = new Composite(composite_2, SWT.NONE);
		composite_3.setLayout(new GridLayout(3, false));

		itemMinScoreCombo = new Combo(composite_3, SWT.READ_ONLY | SWT.CENTER);
		GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_combo.widthHint = 50;
		itemMinScoreCombo.setLayoutData(gd_combo);
		
		itemMinScoreText = new Text(composite_3, SWT.BORDER | SWT.CENTER);
		itemMinScoreText.addVerifyListener(new VerifyRequiredListener(itemMinScoreText, new String[]{MessageFormat.format(Messages.Tips_pleaseEnterTheValid, Messages.FixedGradeRange)}));
		itemMinScoreText.setText("");
		GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_text.widthHint = 60;
		itemMinScoreText.setLayoutData(gd_text);
		
		Label lblNewLabel_4 = new Label(composite_3, SWT.NONE);
		lblNewLabel_4.setText(Messages.Points);
		
		itemMaxScoreCombo = new Combo(composite_3, SWT.READ_ONLY);
		GridData gd_combo_1 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_combo_1.widthHint = 50;
		itemMaxScoreCombo.setLayoutData(gd_combo_1);
		
		itemMaxScoreText = new Text(composite_3, SWT.BORDER | SWT.CENTER);
		itemMaxScoreText.addVerifyListener(new VerifyRequiredListener(itemMaxScoreText, new String[]{MessageFormat.format(Messages.Tips_pleaseEnterTheValid, Messages.FixedGradeRange)}));
		itemMaxScoreText.setText("");
		GridData gd_text_1 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_text_1.widthHint = 60;
		itemMaxScoreText.setLayoutData(gd_text_1);
		
		Label lblNewLabel_5 = new Label(composite_3, SWT.NONE);
		lblNewLabel_5.setText(Messages.Points);
		
		Label lblNewLabel_1 = new Label(composite_2, SWT.NONE);
		lblNewLabel_1.setText(Messages.FixedGradeScoreRange + "：");
		
		Composite composite_4 = new Composite(composite_2, SWT.NONE);
		composite_4.setLayout(new GridLayout(3, false));
		
		factorMinScoreCombo = new Combo(composite_4, SWT.READ_ONLY | SWT.CENTER);
		GridData gd_factorMinScoreCombo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_factorMinScoreCombo.widthHint = 50;
		factorMinScoreCombo.setLayoutData(gd_factorMinScoreCombo);
		
		factorMinScoreText = new Text(composite_4, SWT.BORDER | SWT.CENTER);
		factorMinScoreText.addVerifyListener(new VerifyRequiredListener(factorMinScoreText, new String[]{MessageFormat.format(Messages.Tips_pleaseEnterTheValid, Messages.FixedGradeScoreRange)}));
		factorMinScoreText.setText("");
		GridData gd_text_2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_text_2.widthHint = 60;
		factorMinScoreText.setLayoutData(gd_text_2);
		
		Label factorMinScoreLabel = new Label(composite_4, SWT.NONE);
		factorMinScoreLabel.setText(Messages.Points);
		
		factorMaxScoreCombo = new Combo(composite_4, SWT.READ_ONLY | SWT.CENTER);
		GridData gd_factorMaxScoreCombo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_factorMaxScoreCombo.widthHint = 50;
		factorMaxScoreCombo.setLayoutData(gd_factorMaxScoreCombo);
		
		factorMaxScoreText = new Text(composite_4, SWT.BORDER | SWT.CENTER);
		factorMaxScoreText.setText("");
		factorMaxScoreText.addVerifyListener(new VerifyRequiredListener(factorMaxScoreText, new String[]{MessageFormat.format(Messages.Tips_pleaseEnterTheValid, Messages.FixedGradeScoreRange)}));
		GridData gd_text_3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_text_3.widthHint = 60;
		factorMaxScoreText.setLayoutData(gd_text_3);
		
		Label factorMaxScoreLabel = new Label(composite_4, SWT.NONE);
		factorMaxScoreLabel.setText(Messages.Points);
		
		Composite composite_5 = new Composite(fixedFormComposite, SWT.NONE);
		composite_5.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false, 1, 1));
		composite_5.setLayout(new GridLayout(2, false));
		
		// Save validates and writes the form into the list and step params, then returns to the
		// table; Return goes back without saving, discarding the form's text.
		EButton saveButton = new EButton(composite_5, SWT.WRAP);
		saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		saveButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveFixedFactorItemAction();
			}
		});
		saveButton.setText(Messages.Button_save);
		
		EButton btnNewButton = new EButton(composite_5, SWT.WRAP);
		btnNewButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnNewButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				backAction();
			}
		});
		btnNewButton.setText(Messages.Button_return);
		
		// Must run last, after every combo, text and grid exists, because it fills the combos and
		// may write to the memo text and grid.
		init();
		
		return container;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Services are created here instead of in the constructor, so they are only available once
		// the dialog area has been built.
		evaluationFactorService = new EvaluationFactorService();
		evaluationStepService = new EvaluationStepService();
		
		// Items are added at explicit indexes so index 0 is always the exclusive symbol and index
		// 1 the inclusive one; refreshItemForm selects by these indexes and
		// saveFixedFactorItemAction maps index 1 back to true.
		itemMinScoreCombo.add(">", 0);
		itemMinScoreCombo.add("≥", 1);
		
		itemMaxScoreCombo.add("<", 0);
		itemMaxScoreCombo.add("≤", 1);
		
		factorMinScoreCombo.add(">", 0);
		factorMinScoreCombo.add("≥", 1);
		
		factorMaxScoreCombo.add("<", 0);
		factorMaxScoreCombo.add("≤", 1);
		// One listener instance is shared by both item range texts and limits them to 0 through
		// 100; the factor range texts get no such listener and are bounded only at save time
		// against the factor's maximum score.
		FloatInputListener itemRangeListener = new FloatInputListener();
		itemRangeListener.addMinCheck(0.00, Messages.Tips_pleaseEnterValidRange);
		itemRangeListener.addMaxCheck(100.00, Messages.Tips_pleaseEnterValidRange);
		itemMinScoreText.addKeyListener(itemRangeListener);
		itemMaxScoreText.addKeyListener(itemRangeListener);
		
		String PARAM_FIXED_FACTOR_ID = (String)evaluationStep.getEvaluationParamByKey("PARAM_FIXED_FACTOR_ID");
		String PARAM_FIXED_FACTOR_CODE = (String)evaluationStep.getEvaluationParamByKey("PARAM_FIXED_FACTOR_CODE");
		// The factor is looked up by code within the step's tender first, and only when that
		// yields nothing does it fall back to the stored id, so a stored code takes priority over
		// a stored id.
		if(StringUtils.hasLength(PARAM_FIXED_FACTOR_CODE)){
			fixFactor = evaluationFactorService.getFactorByFactorCode(evaluationStep.getTenderId(), PARAM_FIXED_FACTOR_CODE);
		}
		if(fixFactor == null && StringUtils.hasLength(PARAM_FIXED_FACTOR_ID)){
			fixFactor = evaluationFactorService.findById(PARAM_FIXED_FACTOR_ID);
		}
		// Called even when fixFactor is null, which shows the please-select prompt in the memo
		// text.
		refreshFixedFactor(fixFactor);
		
		objectiveItemGrid.setAutoWidth(true);
		objectiveItemGrid.setAutoHeight(true);
		objectiveItemGrid.setItemHeight(20);
		objectiveItemGrid.addListener(SWT.Selection, new GridSelectionListener() {
			
			@Override
			public void rightMouseButtonDown(GridItem item) {
			}
			
			@Override
			public void leftMouseButtonDown(GridItem item) {
				selectItemAction();
			}
		});
		
		// Only adding is blocked here; modify and delete are gated separately by the same status
		// check in selectItemAction.
		if("02".equals(evaluationStep.getStepStatus())){
			addObjectiveScoreBtn.setEnabled(false);
		}
		
		// Shows the table page and loads the grades from the step params for the first time.
		showItemTable();
		
	}

	/**
	 * 显示等级(分数区间)列表
	 */
	private void showItemTable(){
		// A StackLayout change only takes effect after the parent is laid out again, hence the
		// layout call.
		stackLayout.topControl = fixedTableComposite;
		fixedFactorComposite.layout();
		
		objectiveItemGrid.resizeColumnWidth();
		
		// Reloads the list from the step params, so returning from the form always shows the last
		// serialized state, not unsaved form input.
		refreshItemGrid();
	}
	
	/**
	 * 刷新等级(分数区间)列表
	 */
	private void refreshItemGrid(){
		String PARAM_FIXED_FACTOR_LIST = (String)evaluationStep.getEvaluationParamByKey("PARAM_FIXED_FACTOR_LIST");
		// When the parameter is absent the previous list is kept; only a list that is still null
		// is replaced with an empty one in the else branch, so later code can call size and add
		// without null checks.
		if(StringUtils.hasLength(PARAM_FIXED_FACTOR_LIST)){
			fixedFactorItemVoList = JsonUtil.strToList(PARAM_FIXED_FACTOR_LIST, FixedFactorItemVo.class);
		}
		
		if(fixedFactorItemVoList != null){
			objectiveItemGrid.removeAll();
			int index = 1;
			String buf;
			for (FixedFactorItemVo vo : fixedFactorItemVoList) {
				GridItem gridItem = new GridItem(objectiveItemGrid, SWT.NONE);
				gridItem.setText(0, index+"");
				gridItem.setText(1, ObjectUtils.getObjString(vo.getName()));
				// Builds the item range as an inequality around the name; for min 60 inclusive,
				// max 80 exclusive and name B the cell reads "60 ≤ B < 80".
				buf = vo.getItemMinScore() + (vo.isIncludeMin() ? " ≤" : " <") + " "+vo.getName()+" " + (vo.isIncludeMax() ? "≤ " : "< ") + vo.getItemMaxScore();
				gridItem.setText(2, buf);
				// Builds interval notation with square brackets for inclusive and round for
				// exclusive ends, then a unit suffix; min 10 exclusive and max 20 inclusive gives
				// "(10 - 20]" followed by the suffix.
				buf = new StringBuilder().append(vo.isIncludeFactorMinScore() ? "[" : "(").append(vo.getFactorMinScore()).append(" - ").append(vo.getFactorMaxScore()).append(vo.isIncludeFactorMaxScore() ? "]" : ")").append("分").toString();
				gridItem.setText(3, buf);
				index++;
			}
		}else{
			fixedFactorItemVoList = new ArrayList<FixedFactorItemVo>();
		}
		
		// Rebuilding the grid clears the selection, so this re-evaluates the modify and delete
		// links, normally disabling them.
		selectItemAction();
	}
	
	/**
	 * 加入或修改等级(分数区间)
	 * @param index 要修改的等级下标，越界时新增
	 */
	private void refreshItemForm(int index){
		if(fixFactor == null){
			MessageDialog.openShortMessage("请先选择等定档的指标！");
			return;
		}
		stackLayout.topControl = fixedFormComposite;
		fixedFactorComposite.layout();
		
		itemMaxScoreCombo.setEnabled(true);
		itemMaxScoreText.setEnabled(true);
		// An index inside the list edits that grade; -1 from addItemAction, or any other
		// out-of-range value, starts a new grade.
		if(index >= 0 && index < fixedFactorItemVoList.size()){
			isNewItem = false;
			curFixedFactorItemVo = fixedFactorItemVoList.get(index);
			// The first grade is the top of the scale, so its upper bound is forced inclusive and
			// the user cannot change that combo; the flag is written onto the list entry itself
			// even if the form is later abandoned.
			if(index == 0){
				curFixedFactorItemVo.setIncludeMax(true);
				itemMaxScoreCombo.setEnabled(false);
			}
		}else{
			isNewItem = true;
			curFixedFactorItemVo = new FixedFactorItemVo();
			// The first grade added gets the same forced inclusive upper bound as in the editing
			// case above.
			if(fixedFactorItemVoList.size() == 0){
				curFixedFactorItemVo.setIncludeMax(true);
				itemMaxScoreCombo.setEnabled(false);
			}else{
				// A new grade after existing ones must start exactly where the last grade ends, so
				// its upper bound is copied from the last grade's lower bound with the opposite
				// inclusiveness and both max controls are locked. Example: last grade is "≥ 80",
				// so the new grade gets max 80 with "<".
				FixedFactorItemVo preFixedFactorItemVo = fixedFactorItemVoList.get(fixedFactorItemVoList.size()-1);
				itemMaxScoreCombo.setEnabled(false);
				itemMaxScoreText.setEnabled(false);
				curFixedFactorItemVo.setIncludeMax(!preFixedFactorItemVo.isIncludeMin());
				curFixedFactorItemVo.setItemMaxScore(preFixedFactorItemVo.getItemMinScore());
			}
		}
		
		// Null values in a new grade show as whatever ObjectUtils.getObjString returns for null,
		// and each boolean flag, false by default on a fresh object unless set above, selects
		// combo index 0, the exclusive symbol.
		gradeText.setText(ObjectUtils.getObjString(curFixedFactorItemVo.getName()));
		itemMinScoreText.setText(ObjectUtils.getObjString(curFixedFactorItemVo.getItemMinScore()));
		itemMaxScoreText.setText(ObjectUtils.getObjString(curFixedFactorItemVo.getItemMaxScore()));
		factorMinScoreText.setText(ObjectUtils.getObjString(curFixedFactorItemVo.getFactorMinScore()));
		factorMaxScoreText.setText(ObjectUtils.getObjString(curFixedFactorItemVo.getFactorMaxScore()));
		
		itemMinScoreCombo.select(curFixedFactorItemVo.isIncludeMin() ? 1 : 0);
		itemMaxScoreCombo.select(curFixedFactorItemVo.isIncludeMax() ? 1 : 0);
		factorMinScoreCombo.select(curFixedFactorItemVo.isIncludeFactorMinScore() ? 1 : 0);
		factorMaxScoreCombo.select(curFixedFactorItemVo.isIncludeFactorMaxScore() ? 1 : 0);
	}
	
	/**
	 * 选择等档的指标
	 */
	private void selectFixedFactorAction(){
		// Lists the tender's factors filtered by the "01" argument and passes the current factor,
		// if any, as the preselection.
		List<EvaluationFactor> evaluationFactorList = evaluationFactorService.getAllEvaluationFactorList(evaluationStep.getTenderId(), "01");
		List<EvaluationFactor> selectFactorList = null;
		if(fixFactor != null){
			selectFactorList = new ArrayList<EvaluationFactor>();
			selectFactorList.add(fixFactor);
		}
		SelectFactorDialog dialog =new SelectFactorDialog(getShell(), evaluationFactorList, selectFactorList, false, new SelectFactorListener(){
			@Override
			public void setEvaluationFactor(EvaluationFactor evaluationFactor) {
				// The chosen factor's id and code are written into the step params before
				// persisting; if the step has an id and the update fails, the params still hold
				// the new values but the dialog keeps showing the old factor.
				evaluationStep.setEvaluationParam("PARAM_FIXED_FACTOR_ID", evaluationFactor.getId());
				evaluationStep.setEvaluationParam("PARAM_FIXED_FACTOR_CODE", evaluationFactor.getFactorCode());
				if(evaluationStep.getId() != null){
					if(evaluationStepService.updateAssignProperty(evaluationStep, new String[]{"params"})){
						refreshFixedFactor(evaluationFactor);
					}
				}else{
					refreshFixedFactor(evaluationFactor);
				}
			}
		});
		dialog.open();
	}
	
	/**
	 * 保存等级(分数区间)
	 */
	private void saveFixedFactorItemAction(){
		// Order of checks: required fields, item range order, factor range order and ceiling,
		// unique name, continuity with the previous grade; the first failure warns and returns
		// without changing the list.
		if(!ValidateUtils.checkInput(fixedFormComposite)){
			return;
		}
		// Texts are parsed with two decimals; the item range must be strictly increasing, so 60 to
		// 80 passes while 80 to 80 or 90 to 80 is rejected.
		BigDecimal itemMinScore = ObjectUtils.getObjBigDecimal(itemMinScoreText.getText().trim(), 2);
		BigDecimal itemMaxScore = ObjectUtils.getObjBigDecimal(itemMaxScoreText.getText().trim(), 2);
		if(itemMinScore.compareTo(itemMaxScore) >= 0){
			MessageDialog.openWarning(getShell(), "请输入有效的等级得分范围！");
			return;
		}
		BigDecimal factorMinScore = ObjectUtils.getObjBigDecimal(factorMinScoreText.getText().trim(), 2);
		BigDecimal factorMaxScore = ObjectUtils.getObjBigDecimal(factorMaxScoreText.getText().trim(), 2);
		// When the factor has no maximum score its plain score is written into fixFactor as the
		// maximum, so the ceiling check below always has a value to compare.
		if(fixFactor.getFactorMaxScore() == null){
			fixFactor.setFactorMaxScore(fixFactor.getFactorScore());
		}
		// The factor range must be strictly increasing and may not exceed the factor's maximum;
		// with a maximum of 20, 10 to 20 passes and 10 to 25 fails.
		if(factorMinScore.compareTo(factorMaxScore) >= 0 || factorMaxScore.compareTo(fixFactor.getFactorMaxScore()) > 0 ){
			MessageDialog.openWarning(getShell(), "请输入有效的定档得分范围！");
			return;
		}
		int curIndex;
		int preIndex = -1;
		// A new grade connects to the current last grade; an edited grade connects to the grade
		// just above it, and the top grade, index 0, connects to none.
		if(isNewItem){
			preIndex = fixedFactorItemVoList.size()-1;
			for (FixedFactorItemVo vo : fixedFactorItemVoList) {
				// Names are compared after trimming the input and are case-sensitive; an edited
				// grade may keep its own name because its own index is skipped in the loop below.
				if(vo.getName().equals(gradeText.getText().trim())){
					MessageDialog.openWarning(getShell(), "当前等级名称已经存在！");
					gradeText.setFocus();
					return;
				}
			}
		}else{
			curIndex = fixedFactorItemVoList.indexOf(curFixedFactorItemVo);
			for (int i = 0; i < fixedFactorItemVoList.size(); i++) {
				if(i != curIndex){
					FixedFactorItemVo vo = fixedFactorItemVoList.get(i);
					if(vo.getName().equals(gradeText.getText().trim())){
						MessageDialog.openWarning(getShell(), "当前等级名称已经存在！");
						gradeText.setFocus();
						return;
					}
					
				}
			}
			if(curIndex > 0){
				preIndex = curIndex - 1;
			}
		}
		if(preIndex >=0){
			FixedFactorItemVo preFixedFactorItemVo = fixedFactorItemVoList.get(preIndex);
			boolean valItemRangeFlag = true;
			// Both of the following checks reject the case where the previous grade's lower bound
			// and this grade's upper bound are both inclusive or both exclusive, so the shared
			// boundary belongs to exactly one grade.
			if(preFixedFactorItemVo.isIncludeMin() == (itemMaxScoreCombo.getSelectionIndex() == 1)){
				valItemRangeFlag = false;
			}
			if(((preFixedFactorItemVo.isIncludeMin()) ? 0 : 1) == ((itemMaxScoreCombo.getSelectionIndex() == 0) ? 1 : 0)){
				valItemRangeFlag = false;
			}
			// The upper bound may not rise above the previous grade's lower bound; with a previous
			// minimum of 80, a maximum of 80 or 75 passes and 85 fails.
			if(itemMaxScore.compareTo(preFixedFactorItemVo.getItemMinScore()) > 0){
				valItemRangeFlag = false;
			}
			if(!valItemRangeFlag){
				MessageDialog.openWarning(getShell(), "请输入有效的等级得分范围！");
				return;
			}
		}
		// Only now is the form copied into curFixedFactorItemVo, so a rejected save leaves the
		// grade untouched; combo index 1 becomes true, meaning inclusive.
		curFixedFactorItemVo.setName(gradeText.getText().trim());
		curFixedFactorItemVo.setItemMinScore(itemMinScore);
		curFixedFactorItemVo.setIncludeMin(itemMinScoreCombo.getSelectionIndex() == 1);
		curFixedFactorItemVo.setIncludeMax(itemMaxScoreCombo.getSelectionIndex() == 1);
		curFixedFactorItemVo.setItemMaxScore(itemMaxScore);
		curFixedFactorItemVo.setIncludeFactorMinScore(factorMinScoreCombo.getSelectionIndex() == 1);
		curFixedFactorItemVo.setIncludeFactorMaxScore(factorMaxScoreCombo.getSelectionIndex() == 1);
		curFixedFactorItemVo.setFactorMinScore(factorMinScore);
		curFixedFactorItemVo.setFactorMaxScore(factorMaxScore);
		
		// Edited grades are already list members, so only a new grade needs appending, always at
		// the end of the list.
		if(isNewItem){
			fixedFactorItemVoList.add(curFixedFactorItemVo);
		}
	
		// The whole list is reserialized into the step params; without an id the step only keeps
		// the change in memory and no message is shown.
		String PARAM_FIXED_FACTOR_LIST = JsonUtil.jsonObjectToStr(fixedFactorItemVoList);
		evaluationStep.setEvaluationParam("PARAM_FIXED_FACTOR_LIST", PARAM_FIXED_FACTOR_LIST);
		if(evaluationStep.getId() != null){
			if(evaluationStepService.updateAssignProperty(evaluationStep, new String[]{"params"})){
				MessageDialog.openShortMessage(Messages.Tips_saveSuccess);
			}else{
				MessageDialog.openWarning(getShell(), Messages.Tips_saveFail);
			}
		}
		
		// Returns to the table, which rereads the list from the params just written.
		showItemTable();
		
	}
	
	/**
	 * 返回等级(分数区间)列表
	 */
	private void backAction(){
		showItemTable();
	}
	
	/**
	 * 选中等级(分数区间)事件
	 */
	private void selectItemAction(){
		updateObjectiveScoreBtn.setEnabled(false);
		delObjectiveScoreBtn.setEnabled(false);
		// Modify and delete need a selected row, and stay disabled whenever the step status is
		// "02".
		if(objectiveItemGrid.getSelectionCount() > 0 && !"02".equals(evaluationStep.getStepStatus())){
			updateObjectiveScoreBtn.setEnabled(true);
			delObjectiveScoreBtn.setEnabled(true);
		}
	}
	
	/**
	 * 添加等级(分数区间)
	 */
	private void addItemAction(){
		// Passing -1 always falls into the new-grade branch of refreshItemForm.
		refreshItemForm(-1);
	}
	
	/**
	 * 修改等级(分数区间)
	 */
	private void updateItemAction(){
		if(objectiveItemGrid.getSelectionCount() > 0){
			// The grid row index equals the list index because refreshItemGrid builds one row per
			// element in list order.
			refreshItemForm(objectiveItemGrid.getSelectionIndex());
		}
	}
	/**
	 * 删除等级(分数区间)
	 */
	private void delItemAction(){
		if(objectiveItemGrid.getSelectionCount() > 0){
			int selectIndex = objectiveItemGrid.getSelectionIndex();
			// The grade is removed from the list before the grid is rebuilt, so at this point the
			// grid still has its old row count when the selection is set.
			fixedFactorItemVoList.remove(selectIndex);
			if(objectiveItemGrid.getItemCount() > selectIndex){
				objectiveItemGrid.setSelection(selectIndex);
			}else if(objectiveItemGrid.getItemCount() <= selectIndex){
				objectiveItemGrid.setSelection(selectIndex - 1);
			}
			// As in saving, the whole remaining list is written back to the params and persisted
			// only for a step that has an id; refreshItemGrid then rebuilds the rows from that
			// JSON.
			String PARAM_FIXED_FACTOR_LIST = JsonUtil.jsonObjectToStr(fixedFactorItemVoList);
			evaluationStep.setEvaluationParam("PARAM_FIXED_FACTOR_LIST", PARAM_FIXED_FACTOR_LIST);
			if(evaluationStep.getId() != null){
				if(evaluationStepService.updateAssignProperty(evaluationStep, new String[]{"params"})){
					MessageDialog.openShortMessage(Messages.Tips_deleteSuccess);
				}else{
					MessageDialog.openWarning(getShell(), Messages.Tips_deleteFail);
				}
			}
			refreshItemGrid();
		}
	}
	
	/**
	 * 刷新定档的指标
	 * @param evaluationFactor
	 */
	private void refreshFixedFactor(EvaluationFactor evaluationFactor){
		// The field is replaced even with null, which turns the memo back into the please-select
		// prompt.
		this.fixFactor = evaluationFactor;
		if(evaluationFactor != null){
			StringBuilder evaluationFactorMemo = new StringBuilder();
			// Numbers go through the default-locale NumberFormat, and a missing maximum falls back
			// to the factor score; the weight, when present, is rounded to two decimals and shown
			// as a percentage.
			evaluationFactorMemo.append(Messages.ScoreRange + "：[").append(NumberFormat.getInstance().format(evaluationFactor.getFactorMinScore())).append("-").append(NumberFormat.getInstance().format(evaluationFactor.getFactorMaxScore() != null ? evaluationFactor.getFactorMaxScore() : evaluationFactor.getFactorScore())).append(Messages.Points+"]");
			if(evaluationFactor.getFactorWeight() != null){
				evaluationFactorMemo.append(("(" + Messages.Weight)).append(BigDecimalUtils.round(evaluationFactor.getFactorWeight(), 2).toString()).append("%)");
			}
			StyleRange styleScoreRange = new StyleRange();
			// Style offsets are counted in characters of the built string: the label plus its
			// one-character colon form the title, and the value style starts right after it. With
			// a four-character label the title covers 0 to 4 and the value starts at 5 and runs to
			// the current end.
			styleScoreRange.start = Messages.ScoreRange.length()+1;
			styleScoreRange.length = evaluationFactorMemo.length() - (Messages.ScoreRange.length()+1);
			styleScoreRange.foreground = SWTResourceManager.getColor(77, 163, 19);
			styleScoreRange.fontStyle = SWT.BOLD;
			
			evaluationFactorMemo.append("   ");
			// Three spaces separate the score part from the factor name; the name title and value
			// ranges are computed from this offset before the text is appended, using the same
			// label-plus-colon length rule.
			int startIndex  = evaluationFactorMemo.length();
			StyleRange factorNameTitleStyleRange = getTitleStyleRange(startIndex, Messages.EvalFactor.length()+1);
			StyleRange styleFactorNameRange = new StyleRange();
			styleFactorNameRange.start = startIndex+Messages.EvalFactor.length()+1;
			styleFactorNameRange.length = evaluationFactor.getFactorName().length();
			styleFactorNameRange.foreground = SWTResourceManager.getColor(20, 20, 20);
			styleFactorNameRange.fontStyle = SWT.NORMAL;
			evaluationFactorMemo.append(Messages.EvalFactor+"：").append(evaluationFactor.getFactorName());
			
			StyleRange factorMemoTitleStyleRange = null;
			StyleRange styleFactorMemoRange = null;
			// The memo section is added on a new line only for a non-empty memo; otherwise its two
			// ranges stay null and are skipped below.
			if(evaluationFactor.getMemo() != null && evaluationFactor.getMemo().length() > 0){
				evaluationFactorMemo.append("\r\n");
				startIndex = evaluationFactorMemo.length();
				factorMemoTitleStyleRange = getTitleStyleRange(startIndex, Messages.EvalExplain.length()+1);
				evaluationFactorMemo.append(Messages.EvalExplain+"：").append(evaluationFactor.getMemo());
				
				styleFactorMemoRange = new StyleRange();
				styleFactorMemoRange.start = startIndex+Messages.EvalExplain.length()+1;
				styleFactorMemoRange.length = evaluationFactor.getMemo().length();
				styleFactorMemoRange.foreground = SWTResourceManager.getColor(100, 100, 100);
				styleFactorMemoRange.fontStyle = SWT.NORMAL;
			}
			// The text is set before any style range is applied because every range offset refers
			// to this new text.
			evaluation_factor_memo.setText(evaluationFactorMemo.toString());
			evaluation_factor_memo.setStyleRange(getTitleStyleRange(0, Messages.ScoreRange.length()+1));
			evaluation_factor_memo.setStyleRange(styleScoreRange);
			evaluation_factor_memo.setStyleRange(factorNameTitleStyleRange);
			evaluation_factor_memo.setStyleRange(styleFactorNameRange);
			if(factorMemoTitleStyleRange != null){
				evaluation_factor_memo.setStyleRange(factorMemoTitleStyleRange);
				evaluation_factor_memo.setStyleRange(styleFactorMemoRange);
			}
		}else{
			evaluation_factor_memo.setText(MessageFormat.format(Messages.Tips_pleaseSelect, Messages.EvalFactor));
		}
	}
	
	/**
	 * Shared title style for the labels in the memo text: bold blue over the given character
	 * range.
	 */
	private StyleRange getTitleStyleRange(int start, int length){
		StyleRange styleRange = new StyleRange();
		styleRange.start = start;
		styleRange.length = length;
		styleRange.foreground = SWTResourceManager.getColor(SWT.COLOR_BLUE);
		styleRange.fontStyle = SWT.BOLD;
		return styleRange;
	}
	
	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 600 by 360 pixels for the dialog shell.
		return new Point(600, 360);
	}

}
