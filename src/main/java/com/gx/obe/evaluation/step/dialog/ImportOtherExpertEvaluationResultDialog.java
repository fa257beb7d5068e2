/*
 * Shows a dialog in which the signed-in expert copies evaluation results that another expert
 * already entered for the same project and evaluation step. It builds three parts: a combo of the
 * other experts, a checkable factor grid and a checkable supplier grid. On import it fetches the
 * chosen expert's results for each checked supplier, keeps only checked factors that have a usable
 * value, and hands the result map to the listener. Each of the three refresh methods, and the
 * import action, reads or disables the shared import button, so together they decide whether an
 * import can run.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.listener.ImportEvaluationResultListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.evaluation.EvaluationFactorResultService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.utils.GridUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 导入其他专家评标结果的对话框
 */
public class ImportOtherExpertEvaluationResultDialog extends EDialog{
	/**
	 * Localized by tender type in the constructor; it is reused in the step labels, the supplier
	 * column header and the missing-supplier warning.
	 */
	private String supplierName;//供应商名称
	private Grid supplierGrid;//供应商表格
	private Grid factorGrid;//评标因素的表格
	private EButton selectAllBtn;//全选按钮
	/**
	 * Inverts the check state of every factor row, as opposed to checking all of them.
	 */
	private EButton selectBallAll;//反选全部 按钮
	private EButton importScortBtn;//导入评分
	/**
	 * Released by the container's dispose listener when the dialog area goes away.
	 */
	private ImageResolver imageResolver = new ImageResolver();
	private ExpertService expertService;//专家的service
	private EvaluationFactorResultService evaluationFactorResultService;//评标因素结果的服务层
	private Combo expertCombo;//专家  下拉框
	private EvaluationStep evaluationStep;//当前步骤的实体类
	private Label tipSecondLabel;//步骤提示信息
	private  TenderProjectEntity tenderProjectEntity;
	/**
	 * Each supplier becomes one supplier-grid row, and its id is stored on the row for the lookup
	 * at import time.
	 */
	private List<Supplier>  supplierList;//供应商信息
	private List<EvaluationFactor> evaluationFactorList;//评标因素的集合
	/**
	 * Called once after a successful import with the map of supplierId to factorId to result; it
	 * may be null, in which case the import only closes the dialog.
	 */
	private ImportEvaluationResultListener  listener;//回调函数

	/**
	 * 构造函数
	 * @param parentShell  父窗口
	 * @param tenderProjectEntity  招标项目实体类
	 * @param evaluationStep  评审步骤的实体类
	 * @param supplierList  供应商集合
	 * @param evaluationFactorList  评标因素的集合
	 * @param listener  回调函数
	 */
	public ImportOtherExpertEvaluationResultDialog(Shell parentShell,TenderProjectEntity tenderProjectEntity,
			EvaluationStep evaluationStep,List<Supplier>  supplierList,List<EvaluationFactor> evaluationFactorList, 
			ImportEvaluationResultListener listener){
		super(parentShell);
		LogUtils.logClass(ImportOtherExpertEvaluationResultDialog.class);
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
		this.supplierList = supplierList;
		this.listener = listener;
		this.evaluationFactorList = evaluationFactorList;
		// The tender type selects which wording the label key resolves to, so supplier captions
		// follow the project type.
		this.supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
	}
	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// The three columns hold, from left to right, the expert/factor panel, a vertical
		// separator and the supplier panel; the top tip, the horizontal separators and the button
		// bar span all three.
		GridLayout gl_container = new GridLayout(3, false);
		gl_container.verticalSpacing = 0;
		gl_container.horizontalSpacing = 0;
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		container.setLayout(gl_container);
		// The resolver's resources are tied to the container's life, so they are freed when the
		// dialog closes, whichever button closed it.
		container.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
			}
		});
		Composite topComposite = new Composite(container, SWT.NONE);
		topComposite.setLayout(new GridLayout(1, false));
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
				
		// Starts empty; init fills it with the four-step hint once supplierName is known.
		tipSecondLabel = new Label(topComposite, SWT.WRAP);
		tipSecondLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		tipSecondLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		GridData gd_tipSecondLabel = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		
		tipSecondLabel.setLayoutData(gd_tipSecondLabel);
		tipSecondLabel.setText("");
		
		ESepator tipSeparator = new ESepator(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_tipSeparator = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		tipSeparator.setLayoutData(gd_tipSeparator);
		tipSeparator.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Composite middleComposite = new Composite(container, SWT.NONE);
		GridLayout gl_middleComposite = new GridLayout(3, false);
		gl_middleComposite.verticalSpacing = 0;
		gl_middleComposite.horizontalSpacing = 0;
		gl_middleComposite.marginWidth = 0;
		gl_middleComposite.marginHeight = 0;
		middleComposite.setLayout(gl_middleComposite);
		middleComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite criteriaComposite  = new Composite(middleComposite, SWT.NONE);
		GridLayout gl_criteriaComposite1 = new GridLayout(1, false);
		gl_criteriaComposite1.verticalSpacing = 0;
		gl_criteriaComposite1.horizontalSpacing = 0;
		gl_criteriaComposite1.marginHeight = 0;
		gl_criteriaComposite1.marginWidth = 0;
		
		criteriaComposite.setLayout(gl_criteriaComposite1);
		criteriaComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 3));
		
		Composite expertComposite = new Composite(criteriaComposite,SWT.None);
		expertComposite.setLayout(new GridLayout(2, false));
		expertComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		expertComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		CLabel expertLabel = new CLabel(expertComposite,SWT.None);
		expertLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		expertLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		expertLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		expertLabel.setText("1、选择要导入结果的评标专家");
		
		// Read-only, so the only values are the ones added by refreshExpertGrid, and the selection
		// index is what maps to a stored user id.
		expertCombo = new Combo(expertComposite, SWT.READ_ONLY);
		expertCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	
		ESepator expertSeparator = new ESepator(criteriaComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_expertSeparator = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		expertSeparator.setLayoutData(gd_expertSeparator);
		expertSeparator.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Composite factorHeaderComposite = new Composite(criteriaComposite,SWT.None);
		factorHeaderComposite.setLayout(new GridLayout(3, false));
		factorHeaderComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		factorHeaderComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		CLabel factorLabel = new CLabel(factorHeaderComposite,SWT.None);
		factorLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		factorLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		factorLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		factorLabel.setText("2、选择要导入结果的评审指标");
		
		selectAllBtn = new EButton(factorHeaderComposite, SWT.NONE);
		GridData gd_selectAllBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_selectAllBtn.widthHint = 60;
		selectAllBtn.setLayoutData(gd_selectAllBtn);
		selectAllBtn.setText(Messages.Button_selectAll);
		
		selectBallAll = new EButton(factorHeaderComposite, SWT.NONE);
		GridData gd_selectBallAll = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_selectBallAll.widthHint = 60;
		selectBallAll.setLayoutData(gd_selectBallAll);
		selectBallAll.setText(Messages.Button_selectInvert);
		
		// Both select buttons act only on the factor grid; supplier rows are always checked one by
		// one.
		selectBallAll.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selectAllHistoryResultAction(false);
			}

		});
		
		selectAllBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selectAllHistoryResultAction(true);
			}

		});
		
		ESepator factorSeparator = new ESepator(criteriaComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_factorSeparator = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		factorSeparator.setLayoutData(gd_factorSeparator);
		factorSeparator.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		// The factor list is the left panel's only growing widget, so it takes the spare height
		// under the expert row and the two headers.
		factorGrid = new Grid(criteriaComposite, SWT.V_SCROLL | SWT.H_SCROLL);
		factorGrid.setHeaderVisible(true);
		
		GridData gd_factorGrid = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		factorGrid.setLayoutData(gd_factorGrid);
		
		// The check box sits in column 0, the same column that GridUtils reads and toggles in the
		// select and import actions.
		GridColumn factorColumn = new GridColumn(factorGrid, SWT.CHECK);
		factorColumn.setTree(true);
		factorColumn.setText(Messages.EvalFactor);
		factorColumn.setWidth(200);
		factorColumn.setWordWrap(true);

		ESepator middleSeparator = new ESepator(container, SWT.SEPARATOR | SWT.VERTICAL);
		GridData gd_middleSeparator = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
		middleSeparator.setLayoutData(gd_middleSeparator);
		middleSeparator.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		//右侧  供应商  选择框
		Composite supplierComposite  = new Composite(container, SWT.NONE);
		GridLayout gl_supplierComposite = new GridLayout(1, false);
		gl_supplierComposite.verticalSpacing = 0;
		gl_supplierComposite.horizontalSpacing = 0;
		gl_supplierComposite.marginHeight = 0;
		gl_supplierComposite.marginWidth = 0;
		supplierComposite.setLayout(gl_supplierComposite);
		// Fixed size hints keep the supplier panel at about 254 by 230 pixels before the layout
		// hands out any extra space.
		GridData gd_supplierComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_supplierComposite.widthHint = 254;
		gd_supplierComposite.heightHint = 230;
		supplierComposite.setLayoutData(gd_supplierComposite);
		
		Composite supplierHeaderComposite = new Composite(supplierComposite, SWT.NONE);
		supplierHeaderComposite.setLayout(new GridLayout(1, false));
		supplierHeaderComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		supplierHeaderComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		CLabel supplierLabel = new CLabel(supplierHeaderComposite, SWT.None);
		supplierLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		supplierLabel.setFont(SWTResourceManager.getFont("宋体", 10, SWT.BOLD));
		supplierLabel.setText("3、"+"选择要导入结果的"+supplierName);
		ESepator supplierSeparator = new ESepator(supplierComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		supplierSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		supplierSeparator.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		supplierGrid = new Grid(supplierComposite, SWT.V_SCROLL);
		
		GridData gd_supplierGrid = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		supplierGrid.setLayoutData(gd_supplierGrid);
		
		// Rows in this check column start checked, so by default every supplier is included.
		GridColumn supplierColumn = new GridColumn(supplierGrid, SWT.CHECK);
		supplierColumn.setText(supplierName);
		supplierColumn.setWidth(300);
		supplierColumn.setWordWrap(true);
		
		ESepator bottomSeparator = new ESepator(container, SWT.NONE);
		GridData gd_bottomSeparator = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		bottomSeparator.setLayoutData(gd_bottomSeparator);
		bottomSeparator.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Composite buttonComposite = new Composite(container, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		GridLayout gl_buttonComposite = new GridLayout(2, false);
		buttonComposite.setLayout(gl_buttonComposite);
		
		importScortBtn = new EButton(buttonComposite, SWT.NONE);
		// Uses a mouse-up listener, so importHistoryResultAction checks the enabled state itself
		// before doing anything.
		importScortBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				importHistoryResultAction();
			}

		});
		importScortBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/download.png"));
		importScortBtn.setText("导入结果");
		
		EButton cancle_btn = new EButton(buttonComposite, SWT.NONE);
		cancle_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
		cancle_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Closes without calling the listener, so nothing is imported.
				getShell().close();
			}

		});
		GridData gd_cancleBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		cancle_btn.setLayoutData(gd_cancleBtn);
		cancle_btn.setText(Messages.Button_close);
		//初始化表格中的数据等内容
		init();
		return container;
	}

	
	/**
	 * 初始化供应商，专家，评审因素
	 */
	private void init(){
		// The services are created here, before the refresh methods, because refreshExpertGrid and
		// the import action call them.
		expertService = new ExpertService();
		evaluationFactorResultService = new EvaluationFactorResultService();
		//给供应商的表格设置内容的高度
		supplierGrid.setItemHeight(Constants.ROW_HIGHT);
		// Auto height lets long factor names wrap onto several lines, since the factor column has
		// word wrap turned on.
		factorGrid.setItemHeight(Constants.ROW_HIGHT);
		factorGrid.setAutoHeight(true);
		this.setTitle("导入其他专家的打分");
		tipSecondLabel.setText("1、选择您要导入结果的评标专家  〉〉 2、选择要导入结果的评审指标 〉〉 3、 选择要导入结果的"+supplierName+
				"〉〉 4、点击“导入结果”");//添加提示信息
		// Enabled first because each of the three refresh calls below can only turn the button
		// off; the button stays enabled only if none of them finds a blocking case.
		importScortBtn.setEnabled(true);
		refreshFactorGrid();
		refreshExpertGrid();
		refreshSupplierGrid();	
	}

	/*
	 * 给专家选择框  设置内容
	 */
	private void refreshExpertGrid(){
		// The list holds the experts assigned to this project's current step.
		List<Expert> expertList = expertService.getEvaluationStepExpertList(tenderProjectEntity.getId(), this.evaluationStep);//拿到招标项目下当前评审步骤中  选择的专家信息
		// The placeholder at index 0 has no stored user id, which is how the import action tells
		// that no expert has been chosen.
		expertCombo.add("--请选择评标专家--", 0);
		
		if(expertList != null && expertList.size()>0){
			// The index counts only added entries, so combo position i always matches the data key
			// i+"userId". For experts [current, B, C], the combo reads placeholder, B, C, with
			// "1userId" holding B's id and "2userId" holding C's.
			int index = 1;
			for(Expert expert: expertList){
				//不显示  当前专家信息
				if(expert.getUserId().equals(Constants.USER.getId())){
					continue;
				}
				// Experts whose user or user name is null are skipped without moving the index, so
				// they leave no gap between combo items and keys.
				AuthUser user = expert.getUser();
				if(user!=null){
					if(user.getUserName()!=null){
						expertCombo.add(user.getUserName(), index);
						expertCombo.setData(index+"userId", expert.getUserId());
						index ++;
					}
				}
			}
			// A count of one means only the placeholder is left, for example when the only
			// assigned expert is the current user. Import is then disabled. If the service returns
			// no experts at all, this branch is skipped and the button is not disabled here.
			if(expertCombo.getItemCount()<=1){//没有专家  就不能进行导入操作
				importScortBtn.setEnabled(false);
			}
		}
		// Always starts on the placeholder, so the user has to pick an expert on purpose.
		expertCombo.select(0);
	}

	/*
	 * 给供应商表格赋值
	 */
	private void refreshSupplierGrid(){
		// Cleared first so that a repeated call does not add duplicate rows.
		supplierGrid.removeAll();
		if(this.supplierList !=null && supplierList.size()>0){
			for (Supplier supplier : supplierList) {
				GridItem gridItem = new GridItem(supplierGrid, SWT.NONE);
				gridItem.setData("supplierId", supplier.getId());
				// Every supplier is checked by default, and its id is stored under "supplierId"
				// for the import lookup.
				gridItem.setChecked(0, true);
				gridItem.setText(0, ObjectUtils.getObjString(supplier.getSupplierName()));
				gridItem.setToolTipText(0, gridItem.getText(0));
			}
		}else{
			// No suppliers means nothing to import into, so the button is disabled for the life of
			// the dialog.
			importScortBtn.setEnabled(false);
		}
	
	}

	/*
	 * 给评审因素的表格赋值
	 */
	private void refreshFactorGrid(){
		// Cleared first so that a repeated call does not add duplicate rows.
		factorGrid.removeAll();
		
		if(this.evaluationFactorList != null && evaluationFactorList.size() > 0){
			
			for(EvaluationFactor evaluationFactor : evaluationFactorList){
				// Factors of type "02" never get a row, so they can never be checked or imported.
				if(ObjectUtils.equals(evaluationFactor.getFactorType(), "02")){
					continue;//类型为“02”的因素不导入
				}
				GridItem gridItem = new GridItem(factorGrid, SWT.NONE);
				gridItem.setText(0, evaluationFactor.getFactorName());
				gridItem.setData("factorId", evaluationFactor.getId());
				gridItem.setToolTipText(0,evaluationFactor.getFactorName());
				
				// Factors whose objective value is "01" start checked and shown in dark green;
				// every other row starts unchecked.
				if(evaluationFactor.getObjective() != null &&evaluationFactor.getObjective().equals("01")){//默认打上勾
					gridItem.setChecked(0, true);
					gridItem.setForeground(0, SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
				}
				
			}
		} 
		// The row count is checked after the filtering, so a list holding only type "02" factors
		// also disables the select buttons and import.
		if(factorGrid.getItemCount() > 0){
			selectBallAll.setEnabled(true);
			selectAllBtn.setEnabled(true);
		}else{
			selectBallAll.setEnabled(false);
			selectAllBtn.setEnabled(false);
			importScortBtn.setEnabled(false);
		}
	}
	
	/**
	 * 全选与反选按钮按钮事件
	 * @param selectAll
	 */
	private void selectAllHistoryResultAction(boolean selectAll){
		// Affects only column 0 of the factor grid.
		if(selectAll){
			GridUtils.checkAll(factorGrid,0,true);
		}else{
			// Flips each row's check state; with rows A checked and B unchecked, the result is A
			// unchecked and B checked.
			GridUtils.checkAllBack(factorGrid, 0);
		}
	}
	
	/*
	 * 导入结果按钮  事件
	 */
	private void importHistoryResultAction(){
		// Returns early while the button is disabled, so the empty cases found in init also block
		// the action here.
		if(importScortBtn.getEnabled() == false){//按钮不可用时不处理
			return;
		}
		//获取专家combo选中的索引，获取所选专家的userid
		String userId = (String)expertCombo.getData(expertCombo.getSelectionIndex()+"userId");
		//1、校验用户是否选择了专家
		if(StringUtils.isEmpty(userId)){
			// Reached when the placeholder is selected, because its index has no stored id and the
			// lookup gives null.
			MessageDialog.openWarning(getShell(), "请选择要导入结果的评标专家！");
			return ;
		}
		//2、获取选择的评审因素的id
		List<Object> checkedFactorList = GridUtils.getCheckedValues(factorGrid, 0, "factorId", true);
		//3、获取选择要导入结果的供应商
		List<GridItem> supplierItemList = GridUtils.getCheckedItems(supplierGrid, 0, true);		
		//4 、校验是否选择导入的数据
		if(supplierItemList == null || supplierItemList.size() <1){
			// Suppliers are checked before factors, so a user with neither checked first sees the
			// supplier warning.
			MessageDialog.openWarning(getShell(), "请选择要导入结果的"+supplierName+"！");
			return ;
		}		
		
		// The factor id list is used below with contains, so ids must be equal to the factorId
		// values in the results for any result to be kept.
		if(checkedFactorList == null || checkedFactorList.size() <1){
			MessageDialog.openWarning(getShell(), "请选择要导入结果的评审指标！");
			return;
		}
		
		// Steps whose type is "05" prefer the score; every other step only looks at the result
		// field.
		boolean isScoreNode = false;
		if(evaluationStep.getStepType()!= null  && evaluationStep.getStepType().equals("05")){
			isScoreNode = true;
		}
		//5、存放导入的结果
		Map<String,Map<String,EvaluationFactorResult>> importResultMap = new HashMap<String,Map<String,EvaluationFactorResult>>();
		
		//6 、查询被导入的供应商评审指标结果
		for (GridItem gridItem : supplierItemList) {
			// Each checked supplier means one service call for the chosen expert in the current
			// project and step.
			String supplierId = (String)gridItem.getData("supplierId");
			List<EvaluationFactorResult> evaluationFactorResultList = evaluationFactorResultService.
					getExpertEvaluationFactorResult(tenderProjectEntity.getId(), evaluationStep.getId(),userId,supplierId);
			// A supplier with no results gets no key in the map at all; a supplier whose results
			// are all filtered out gets an empty inner map.
			if(evaluationFactorResultList != null && evaluationFactorResultList.size()>0){
				Map<String,EvaluationFactorResult> supplierEvalResultMap = new HashMap<String,EvaluationFactorResult>();
				for (EvaluationFactorResult evaluationFactorResult : evaluationFactorResultList) {
					
					// Results for factors that are not checked are dropped, including type "02"
					// factors, which never had a row to check.
					if(!checkedFactorList.contains(evaluationFactorResult.getFactorId())){
						continue; //如果评审指标不被选中导入 则跳过
					}
					//9 判断对应评审指标的结果是否有效，如果无效则跳过
					if(isScoreNode &&(evaluationFactorResult.getEvaluationScore() != null  )){//有效时   放到map集合中
						// On a "05" step, a result with a non-null score is kept. One with a null
						// score falls through to the next branch and is kept only if its result
						// value is non-null.
						supplierEvalResultMap.put(evaluationFactorResult.getFactorId(), evaluationFactorResult);
					}else if( (evaluationFactorResult.getEvaluationResult() != null )){
						// Keyed by factorId, so if the same factor appears twice for a supplier,
						// the later one replaces the earlier.
						supplierEvalResultMap.put(evaluationFactorResult.getFactorId(), evaluationFactorResult);
					}
					
				}
				//8 结果放到此集合中 并返回
				importResultMap.put(supplierId, supplierEvalResultMap);
			}
		}				
		//7 、回调返回此操作
		getShell().close();
		// The shell is already closed by the time the listener gets the map, so the listener must
		// not rely on this dialog's widgets.
		if(listener !=null){	
			listener.importEvalResult(importResultMap);
		}
	}
	
	/**
	 * Return the initial size of the dialog.
	 */
	protected Point getInitialSize() {
		// Fixed starting size of 789 by 495 pixels, matching the 254-pixel width hint of the
		// supplier panel.
		return new Point(789, 495);
	}

	
}
