/*
 * Builds and runs a modal dialog that creates or edits one credit evaluation step of a tender
 * project and saves the step together with its chosen factors. `createDialogArea` lays out the
 * widgets and then calls `init`. `init` fills in defaults for a new step, or decides whether an
 * existing step is locked. It then fills the form and builds the factor tree. Ticking a factor
 * recomputes the step's total score and weight through `checkFactorItemAction` and
 * `showScoreAndWeight`, and these write the totals straight into the shared `evaluationStep`.
 * `saveNodeAction` validates the input, copies the form into that same step, persists it and hands
 * the result to the optional callback.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.button.Tips;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.enumeration.EvaluationStepEnum;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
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
import org.eclipse.nebula.widgets.grid.listener.GridCheckedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.TextHintListener;
import org.eclipse.swt.core.listener.VerifyDigitListener;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.GridUtils;
import org.eclipse.swt.core.utils.ValidateUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 评审节点编辑对话框
 * 
 */
public class CreditEvaluationStepDialog extends EDialog {

	/**
	 * 节点名称
	 */
	private Text stepNameText;
	/**
	 * 评委角色
	 */
	private Composite roleTypeComposite;
	
	/**
	 * 保存按钮
	 */
	private EButton save_btn;
	/**
	 * Owns the tree icons loaded in init and is disposed together with the dialog area.
	 */
	private ImageResolver imageResolver = new ImageResolver();
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	/**
	 * Created in init rather than here, and used by refreshFactorTree to load the factor ids
	 * already linked to a saved step.
	 */
	private EvaluationStepFactorService evaluationStepFactorService;
	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	private TenderProjectEntity tenderProjectEntity;
	/**
	 * A null value means a new step is being created; init then replaces it with a default-filled
	 * instance, so it is non-null from then on.
	 */
	private EvaluationStep evaluationStep;
	/**
	 * Single-column check tree with one top node; only the first-level factor rows under that node
	 * carry visible check boxes.
	 */
	private Grid grid;
	private GridColumn gridColumn;
	/**
	 * 打开菜单图标
	 */
	private Image menuOpenImage;
	/**
	 * 菜单项图标
	 */
	private Image menuImage;
	/*节点备注*/
	private Text stepMemoText;
	/**
	 * Holds every form field; it is disabled as a whole when the step status is "02".
	 */
	private Composite composite;
	/**
	 * Optional; receives the saved step after a successful save.
	 */
	private CallBack callBack;
	private Button projectManagerButton;
	private Button expertLeaderButton;
	/**
	 * 步骤已锁定或已在评审中时，不能再修改
	 */
	private boolean isInEvaluation = false;
	/**
	 * Banner at the top of the dialog; its text is set in init.
	 */
	private Tips messageRabel;
	/**
	 * 已选择的评审指标
	 */
	private List<Object> factorList;
	/**
	 * Points to the tree's current top node; refreshFactorTree replaces it after clearing the
	 * grid, so the first instance built in createDialogArea is discarded.
	 */
	private GridItem topGridItem;
	/**
	 * 信息来源输入框
	 */
	private Text creditSourceNameText;
	/**
	 * 信息来源满分输入框
	 */
	private Text creditFullScoreText;
	/*总分与占比label*/
	private Label scoreAndWeight;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public CreditEvaluationStepDialog(Shell parentShell, TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep) {
		super(parentShell);
		LogUtils.logClass(CreditEvaluationStepDialog.class);
		setTitle(Messages.Step_step);
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The dispose listener ties the lifetime of the icons in imageResolver to this area.
		Composite topContainer = (Composite) super.createDialogArea(parent);
		topContainer.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
			}
		});
		GridLayout gl_topContainer = new GridLayout(1, false);
		gl_topContainer.verticalSpacing = 0;
		gl_topContainer.horizontalSpacing = 0;
		gl_topContainer.marginHeight = 0;
		gl_topContainer.marginWidth = 0;
		topContainer.setLayout(gl_topContainer);
		
		Composite container = new Composite(topContainer, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_container = new GridLayout(2, false);
		gl_container.marginHeight = 10;
		gl_container.marginWidth = 10;
		container.setLayout(gl_container);
		
		// Passes close and maximize style flags to the dialog base class.
		setOperator(SWT.CLOSE | SWT.MAX);
		messageRabel = new Tips(container, SWT.WRAP);
		messageRabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Shows the icon for step type "12", the same type code saveNodeAction stores on the step.
		messageRabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", EvaluationStepEnum.getEvaluationStepIco("12")));
		messageRabel.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));
		
		composite = new Composite(container, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite.widthHint = 414;
		composite.setLayoutData(gd_composite);
		
		Label stepNameLabel = new Label(composite, SWT.NONE);
		stepNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		stepNameLabel.setText(Messages.StepName + ": ");
		
		Composite stepNameComposite = new Composite(composite, SWT.NONE);
		stepNameComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_stepNameComposite = new GridLayout(2, false);
		gl_stepNameComposite.marginWidth = 0;
		gl_stepNameComposite.verticalSpacing = 1;
		gl_stepNameComposite.marginHeight = 0;
		stepNameComposite.setLayout(gl_stepNameComposite);
		
		stepNameText = new Text(stepNameComposite, SWT.NONE);
		stepNameText.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NONE));
		stepNameText.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
		stepNameText.addPaintListener(new TextHintListener(Messages.Tips_EnterEvaluationStepName));
		stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText, new String[] { MessageFormat.format(Messages.Tips_required, Messages.StepName) }));
		// The name field takes at most 20 characters; names filled in automatically from a factor
		// are cut to 9.
		stepNameText.setTextLimit(20);
		stepNameText.setText("");
		// This is only a provisional value; refreshEvaltionNodeForm, called from init, overwrites
		// it with the step's own name.
		stepNameText.setText(I18N.getString("complianceEvaluation"));
		
		//总分和占比
		scoreAndWeight = new Label(stepNameComposite, SWT.NONE);
		scoreAndWeight.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NONE));
		scoreAndWeight.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		scoreAndWeight.setText("");
		
		ESepator namSep = new ESepator(stepNameComposite, SWT.NONE);
		namSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		namSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Label membersLabel = new Label(composite, SWT.NONE);
		membersLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		membersLabel.setText(Messages.EvaluationMembers + "：");
		
		Composite memberComposite = new Composite(composite, SWT.NONE);
		memberComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_memberComposite = new GridLayout(1, false);
		gl_memberComposite.marginHeight = 0;
		gl_memberComposite.verticalSpacing = 1;
		gl_memberComposite.marginWidth = 0;
		memberComposite.setLayout(gl_memberComposite);
		
		roleTypeComposite = new Composite(memberComposite, SWT.NONE);
		roleTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_roleTypeComposite = new GridLayout(2, false);
		gl_roleTypeComposite.marginHeight = 0;
		gl_roleTypeComposite.marginWidth = 0;
		roleTypeComposite.setLayout(gl_roleTypeComposite);
		
		expertLeaderButton = new Button(roleTypeComposite, SWT.RADIO);
		expertLeaderButton.setText(Messages.ExpertLeader);
		// The "roleType" data values "01" and "02" are what WidgetUtils reads and writes for the
		// step's role type.
		expertLeaderButton.setData("roleType", "01"); 
		// Preselected here, but refreshEvaltionNodeForm later selects the radio that matches the
		// step's stored role.
		expertLeaderButton.setSelection(true);
		
		projectManagerButton = new Button(roleTypeComposite, SWT.RADIO);
		projectManagerButton.setText(Messages.ProjectManager);
		projectManagerButton.setData("roleType", "02"); 
		
		//得分来源
		Label creditSourceLabel = new Label(composite, SWT.NONE);
		creditSourceLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		creditSourceLabel.setText("得分来源：");
		
		Composite creditSourceComposite = new Composite(composite, SWT.NONE);
		GridLayout gl_creditSourceComposite = new GridLayout(4, false);
		gl_creditSourceComposite.horizontalSpacing = 0;
		gl_creditSourceComposite.marginHeight = 0;
		gl_creditSourceComposite.marginWidth = 0;
		gl_creditSourceComposite.verticalSpacing = 0;
		creditSourceComposite.setLayout(gl_creditSourceComposite);
		creditSourceComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		creditSourceNameText = new Text(creditSourceComposite, SWT.NONE);
		creditSourceNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		creditSourceNameText.setText("信息网查询得分");
		
		Label fullScoreLabel = new Label(creditSourceComposite, SWT.NONE);
		fullScoreLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		fullScoreLabel.setText("且满分为");
		
		creditFullScoreText = new Text(creditSourceComposite, SWT.NONE);
		// Restricts the full-score field to numeric input and shows the given warning otherwise.
		creditFullScoreText.addVerifyListener(new VerifyDigitListener(true, "请输入正确的满分制！"));
		GridData gd_creditFullScoreText = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_creditFullScoreText.widthHint = 40;
		creditFullScoreText.setLayoutData(gd_creditFullScoreText);
		// Placeholder spacing that refreshEvaltionNodeForm replaces with the stored or preferred
		// full score.
		creditFullScoreText.setText("   ");
		
		Label scoreUnitLabel = new Label(creditSourceComposite, SWT.NONE);
		scoreUnitLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		scoreUnitLabel.setText("分制。  ");
		
		ESepator creditSep = new ESepator(creditSourceComposite, SWT.NONE);
		creditSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		creditSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		CLabel memoLabel = new CLabel(composite, SWT.NONE);
		memoLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		memoLabel.setText(Messages.NodeNote + "：");
		
		stepMemoText = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		stepMemoText.setTextLimit(100);
		
		Composite table_border_composite = new Composite(container, SWT.NONE);
		table_border_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		GridLayout gl_tableBorderComposite = new GridLayout(1, false);
		gl_tableBorderComposite.marginHeight = 1;
		gl_tableBorderComposite.marginWidth = 1;
		table_border_composite.setLayout(gl_tableBorderComposite);
		table_border_composite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		
		Composite table_composite = new Composite(table_border_composite, SWT.NONE);
		table_composite.setBackground(SWTResourceManager.getColor(255, 255, 255));
		table_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_tableComposite = new GridLayout(1, false);
		gl_tableComposite.marginWidth = 0;
		gl_tableComposite.marginBottom = 5;
		gl_tableComposite.marginHeight = 0;
		gl_tableComposite.verticalSpacing = 0;
		table_composite.setLayout(gl_tableComposite);
		
		// The fixed width hint keeps the factor tree narrow beside the form, which has a width
		// hint of 414.
		grid = new Grid(table_composite, SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gd_grid = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_grid.widthHint = 280;
		grid.setLayoutData(gd_grid);
		
		// SWT.CHECK gives every row a check box in column 0; code elsewhere hides the boxes it
		// does not want shown.
		gridColumn = new GridColumn(grid, SWT.CHECK);
		gridColumn.setText("New Column");
		gridColumn.setWidth(150);
		
		//综合信用评审指标
		topGridItem = new GridItem(grid, SWT.NONE);
		topGridItem.setText(PropertiesUtils.getEnum("creditFactor", "综合信用") + "指标");
		// menuOpenImage is only loaded later in init, and refreshFactorTree removes this item with
		// grid.removeAll.
		topGridItem.setImage(0, menuOpenImage);
		topGridItem.setExpanded(true);
		
		ESepator but_sep = new ESepator(topContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
		but_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		but_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Composite buttonComposite = new Composite(topContainer, SWT.NONE);
		buttonComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		buttonComposite.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		GridLayout gl_buttonComposite = new GridLayout(2, false);
		buttonComposite.setLayout(gl_buttonComposite);
		
		save_btn = new EButton(buttonComposite, SWT.NONE);
		save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
		GridData gd_confirmBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_confirmBtn.widthHint = 90;
		save_btn.setLayoutData(gd_confirmBtn);
		save_btn.setText(Messages.Button_save);
		save_btn.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				// The save action runs on mouse release; saveNodeAction itself returns early when
				// the button is disabled.
				saveNodeAction();
			}
		});
		
		EButton cancel_btn = new EButton(buttonComposite, SWT.NONE);
		cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
		cancel_btn.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				cancelAction();
			}
		});
		GridData gd_button = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_button.widthHint = 90;
		cancel_btn.setLayoutData(gd_button);
		cancel_btn.setText(Messages.Button_close);
		// Must run last, because init fills and disables widgets created above.
		init();
		return container;
	}

	private void init() {
		evaluationStepFactorService = new EvaluationStepFactorService();
		I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		messageRabel.setText(MessageFormat.format(Messages.Tips_factorStep, Messages.Factor_credit));
		
		if (evaluationStep == null) {
			evaluationStep = new EvaluationStep();
			// A new step gets the configured credit factor label as its name, so the field is
			// already non-empty when checkFactorItemAction later looks for an empty name.
			evaluationStep.setStepName(PropertiesUtils.getEnum("creditFactor", "综合信用"));
			evaluationStep.setFilterType("01");
			evaluationStep.setPassType("00");
			//默认评审角色：评委组长
			evaluationStep.setRoleType("01");
			//新建步骤默认状态
			evaluationStep.setStepStatus("00");
			//排序，最大顺序号+1
			int maxSortNo = evaluationStepService.getMaxEvaluationStepSortNo(tenderProjectEntity.getId());
			evaluationStep.setSortNo(maxSortNo + 1);
			setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step));
		} else {
			setTitle(MessageFormat.format(Messages.Title_edit, Messages.Step_step));
			//判断是否有权限编辑
			if (ObjectUtils.equals(evaluationStep.getStepStatus(), "02")) {
				composite.setEnabled(false);
				save_btn.setEnabled(false);
				//步骤状态已锁定，强制不能编辑节点
				this.isInEvaluation = true;
			}else{
				// 校验该步骤是否已在评审中;是的话，不能编辑
				this.isInEvaluation = evaluationStepService.isInEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId());
			}
			
			
			// Either case blocks changes to the role; later the factor check boxes are hidden as
			// well.
			if (this.isInEvaluation) {
				roleTypeComposite.setEnabled(false);
			}
		}
		// The form is filled before the tree is built, so the totals from the stored step are
		// shown first and are then replaced by the totals recomputed from the checked factors.
		refreshEvaltionNodeForm();

		grid.setAutoHeight(true);
		gridColumn.setWordWrap(true);
		gridColumn.setShowTreeTogglePic(true);

		gridColumn.setTreeTogglePic(ImageResolver.RESOLVER_INSTANCE.loadImage("com.gx.obe.common.icons", "icons/tree_expend.png"),
				ImageResolver.RESOLVER_INSTANCE.loadImage("com.gx.obe.common.icons", "icons/tree_close.png"));
		gridColumn.setTree(true);
		// Both images must be loaded before refreshFactorTree, which assigns them to tree rows.
		menuOpenImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/tree_parent.png");
		menuImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/tree_item.png");
		
		refreshFactorTree();
		// Added before the listener below, so on each selection event it runs first, before
		// checkFactorItemAction reads the check states.
		grid.addListener(SWT.Selection, new GridCheckedListener(false));
		GridUtils.refreshGridCheckedStatus(grid, 0);
		
		grid.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Only changes to check boxes trigger a new total; plain row selection is ignored.
				if(event.detail == SWT.CHECK){
					checkFactorItemAction();
				}
			}
		});
	}
	/**
	 * @param score
	 * @param weight
	 */
	private void showScoreAndWeight(BigDecimal score, BigDecimal weight) {
		if(score != null){
			//控制显示总分和占比
			if(weight != null && (weight.compareTo(BigDecimal.ZERO) == 0 || weight.compareTo(new BigDecimal(100)) == 0)){
				weight = null;
			}
			scoreAndWeight.setText(NumberFormat.getInstance().format(score) + "分" 
					+ (weight != null ? " （"+ NumberFormat.getInstance().format(weight) + "%）" : ""));
		}else{
			// With no score at all the label still reads "0分", but the step's stored score remains
			// null.
			scoreAndWeight.setText("0分");
		}
		evaluationStep.setScore(score);
		// Stores the adjusted weight, so a summed weight of 0 or 100 is saved as null.
		evaluationStep.setWeight(weight);
		// The label's text length changes, so its parent is laid out again to resize it.
		scoreAndWeight.getParent().layout();
	}
	/**
	 * 评审指标勾选所触发的操作
	 */
	private void checkFactorItemAction(){
		// While in evaluation the check boxes are hidden, so the stored score and weight are kept.
		if (this.isInEvaluation) return;
		BigDecimal score = null;
		BigDecimal weight = null;
		// After refreshFactorTree finds no factors, this field still holds an item that was
		// disposed by removeAll; the guard then leaves both totals null.
		if(this.topGridItem != null && !this.topGridItem.isDisposed()){
			List<EvaluationFactor> checkedTopFactorList = new ArrayList<EvaluationFactor>();
			for (GridItem topItem : this.topGridItem.getItems()) {
				// Only the direct children of the top node are counted; deeper rows have hidden
				// check boxes and are never summed on their own.
				if(topItem.getCheckVisible(0) && topItem.getChecked(0)){
					EvaluationFactor topFactor = (EvaluationFactor) topItem.getData("evaluationFactor");
					checkedTopFactorList.add(topFactor);
				}
			}
			if(checkedTopFactorList.size() > 0){
				/*
				 * 指标被选中，需要赋评审节点名称初始值(不会对已经编辑过的评审节点名称进行修改) 
				 * 控制 评审节点名称长度
				 */
				if(stepNameText.getText().length() == 0){
					String firstFactorName = checkedTopFactorList.get(0).getFactorName();//第一个指标的的名称
					// Takes the first checked factor's name, cut to 9 characters: a 12-character
					// name keeps its first 9.
					stepNameText.setText(firstFactorName.length() > 9 ? firstFactorName.substring(0,9) :firstFactorName);
				}
				for (EvaluationFactor topFactor : checkedTopFactorList) {
					BigDecimal factorScore = topFactor.getFactorScore();
					BigDecimal factorWeight = topFactor.getFactorWeight();
					if(factorScore != null){
						// Null values are skipped rather than treated as zero: checked factors
						// with scores 10 and null and weights 20 and 30 give a score of 10 and a
						// weight of 50.
						score = (score != null ? BigDecimalUtils.add(score, factorScore) : factorScore);
					}
					if(factorWeight != null){
						weight = (weight != null ? BigDecimalUtils.add(weight, factorWeight) : factorWeight);
					}
				}
			}
		}
		// When nothing is checked, both values stay null, so the label shows "0分" and the step's
		// score and weight are cleared.
		showScoreAndWeight(score,weight);
	}
	
	private void refreshEvaltionNodeForm() {
		/*评审节点中 填充评审节点的名称*/
		stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
		/*评审节点中 填充评审节点的备注*/
		stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));
		/*评审节点中的评审角色*/
		WidgetUtils.setRadioChecked(roleTypeComposite, ObjectUtils.getObjString(evaluationStep.getRoleType()),"roleType");
		//信息网查询的评估参数
		String creditSourceName = (String) evaluationStep.getEvaluationParamByKey("PARAM_CREDIT_SOURCE_NAME");
		// The stored full score is turned into a string, so a numeric parameter can be shown in
		// the text field.
		String creditSourceFullScore = ObjectUtils.getObjString(evaluationStep.getEvaluationParamByKey("PARAM_CREDIT_RATE"));
		// When the step has no stored source name, the value last saved to local properties is
		// used, falling back to the built-in label.
		creditSourceNameText.setText(creditSourceName != null && creditSourceName.length() > 0 ? creditSourceName 
				: PropertiesUtils.getProperty("creditSourceName", "信息网查询得分"));
		creditFullScoreText.setText(creditSourceFullScore != null && creditSourceFullScore.length() > 0 ? creditSourceFullScore 
				: PropertiesUtils.getProperty("creditSourceFullScore", ""));
		showScoreAndWeight(evaluationStep.getScore(),evaluationStep.getWeight());
	}
	
	public void refreshFactorTree() {
		// Clears every row, which also disposes the item held in topGridItem, so the top node is
		// rebuilt below.
		grid.removeAll();
		// Loads the factors of type "04" for this tender, together with the factors already linked
		// to this step.
		List<EvaluationFactor> scoreFactorList = evaluationFactorService.getFactorListOfEvaluationStep(tenderProjectEntity.getId(), "04", evaluationStep.getId());
		List<EvaluationFactor> evaluationFactorList = new ArrayList<EvaluationFactor>();
		if(scoreFactorList != null){
			// 只取第一个指标
			for (EvaluationFactor evaluationFactor : scoreFactorList) {
				evaluationFactorList.add(evaluationFactor);
				break;
			}
		}
		if (evaluationFactorList != null && evaluationFactorList.size() > 0) {
			if(StringUtils.isNotEmpty(evaluationStep.getId())){
				// Ids of the factors already linked to a saved step; initChildGridItem uses them
				// to restore the check marks.
				factorList = evaluationStepFactorService.getFactorIdLsitByStepId(evaluationStep.getId());
			}
			// 上级指标项
			topGridItem = new GridItem(grid, SWT.NONE);
			topGridItem.setText(PropertiesUtils.getEnum("creditFactor", "综合信用") + "指标");
			topGridItem.setImage(0, menuOpenImage);
			topGridItem.setExpanded(true);
			// While the step is in evaluation, the top node and first-level factor rows show no
			// check boxes, so checkFactorItemAction and saving find nothing checked.
			if(isInEvaluation){
				topGridItem.setCheckVisible(0, false);
				topGridItem.setCheckable(0, false);
			}
			for (EvaluationFactor factor : evaluationFactorList) {
				GridItem gridItem = new GridItem(topGridItem, SWT.NONE);
				gridItem.setText(0, factor.getFactorName());
				gridItem.setData("evaluationFactor", factor);
				if(isInEvaluation){
					gridItem.setCheckVisible(0, false);
					gridItem.setCheckable(0, false);
				}
				//递归判定item下是否存在子项
				this.initChildGridItem(factor, gridItem);
			}
		}else{
			// With no factor there is nothing to save; this also keeps saveNodeAction from reading
			// the disposed top item.
			save_btn.setEnabled(false);
		}
		// A saved step keeps the check marks restored from its linked factors, while a new step
		// starts with every factor checked.
		if(StringUtils.isNotEmpty(evaluationStep.getId())){
			//叶节点的勾选
			GridUtils.refreshGridCheckedStatus(grid, 0);
		}else{
			GridUtils.checkAll(grid, 0, true);
		}
		
		// Recomputes the totals from the rebuilt check states, replacing the values
		// refreshEvaltionNodeForm showed.
		checkFactorItemAction();
	}

	/**
	 * @param factor
	 * @param parentGridItem
	 */
	private void initChildGridItem(EvaluationFactor factor, GridItem parentGridItem) {
		// Each child row has its check box hidden, so only first-level factors can be chosen; the
		// recursion stops at factors without children.
		if (factor.getChildFactorList() != null && factor.getChildFactorList().size() > 0) {
			for (EvaluationFactor childFactor : factor.getChildFactorList()) {
				GridItem gridItem = new GridItem(parentGridItem, SWT.NONE);
				gridItem.setText(0, childFactor.getFactorName());
				gridItem.setData("evaluationFactor", childFactor);
				gridItem.setCheckVisible(0, false);
				this.initChildGridItem(childFactor, gridItem);
			}
			parentGridItem.setExpanded(true);
			parentGridItem.setImage(0, menuOpenImage);
		} else {
			// A factor without children is shown with the leaf image.
			parentGridItem.setImage(0, menuImage);
		}
		// factorList holds the ids linked to the saved step; a match checks this factor's own row,
		// whatever its depth.
		if (factorList != null && factorList.contains(factor.getId())) {
			parentGridItem.setChecked(0, true);
		}

	}
	
	/**
	 * 保存处理
	 */
	private void saveNodeAction() {
		// Returns at once when saving is disabled, because the step is locked or there are no
		// factors.
		if (!save_btn.getEnabled()) return;
		//1.校验
		if (!ValidateUtils.checkInput(stepNameText.getParent())) return;
		// The name must be unique within the tender; the step's own id is passed so that an
		// existing step can keep its current name.
		if (evaluationStepService.valEvaluationStepNameExist(tenderProjectEntity.getId(), evaluationStep.getId(), stepNameText.getText().trim())) {
			MessageDialog.openWarning(getShell(), Messages.Step_step + "[" + stepNameText.getText().trim() + "]" + Messages.Tips_AlreadyExistsPleaseRetype);
			stepNameText.setFocus();
			// Puts the cursor at the end of the duplicate name so it can be corrected at once.
			stepNameText.setSelection(stepNameText.getText().length());
			return;
		}
		//保存评分参数至本地偏好，下次还能用到
		evaluationStep.setEvaluationParam("PARAM_CREDIT_SOURCE_NAME",creditSourceNameText.getText().trim());
		evaluationStep.setEvaluationParam("PARAM_CREDIT_RATE",ObjectUtils.getObjBigDecimal(creditFullScoreText.getText().trim()));
		PropertiesUtils.saveProperty("creditSourceName", creditSourceNameText.getText().trim());
		// The values are also written to local properties, so the next new step's form starts with
		// them. This happens before the factor check below, so the values are kept even when the
		// save stops there.
		PropertiesUtils.saveProperty("creditSourceFullScore", creditFullScoreText.getText().trim());
		//2.获取参数
		evaluationStep.setStepName(stepNameText.getText().trim());
		// Every step saved by this dialog gets type "12", the type whose icon the banner shows.
		evaluationStep.setStepType("12");
		evaluationStep.setStepMemo(stepMemoText.getText().trim());
		evaluationStep.setTenderId(tenderProjectEntity.getId());
		evaluationStep.setRoleType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite, "roleType")));
		//评审指标
		List<EvaluationFactor> checkedEvaluationFactorList = GridUtils.getRealCheckedValues(grid, 0, "evaluationFactor");
		List<String> factorWeightList = new ArrayList<String>();
		// Collects the ids of checked first-level factors that have a weight; factors without a
		// weight are left out of this list.
		for (GridItem topItem : this.topGridItem.getItems()) {
			if(topItem.getCheckVisible(0) && topItem.getChecked(0)){
				EvaluationFactor topFactor = (EvaluationFactor) topItem.getData("evaluationFactor");
				if(topFactor != null && topFactor.getFactorWeight() != null){
					factorWeightList.add(topFactor.getId());
				}
			}
		}
		// Saving needs at least one checked factor; the dialog stays open so the user can pick
		// one.
		if(checkedEvaluationFactorList == null || checkedEvaluationFactorList.size() == 0){
			MessageDialog.openWarning(getShell(),Messages.Tips_select + stepNameText.getText().trim() + "的评审指标！");
			return;
		}
		// The service returns the persisted step, or null when saving failed; the field is
		// replaced with that result.
		this.evaluationStep = evaluationStepService.saveEvaluationStepAndFactors(evaluationStep, checkedEvaluationFactorList, factorWeightList, null);
		if (evaluationStep != null) {
			if (callBack != null) callBack.callBackObject(evaluationStep);
		} else {
			MessageDialog.openWarning(getShell(), stepNameText.getText() + Messages.Tips_saveFail);
		}
		// The dialog closes after both success and failure; on failure only the warning above is
		// shown.
		this.getShell().close();
	}
	
	/**
	 * 取消事件
	 */
	private void cancelAction() {
		getShell().close();
	}
	
	public CallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels for the form and the factor tree.
		return new Point(702, 493);
	}
}
