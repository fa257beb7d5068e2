/*
 * Shows an expert the business clear-tender step of a tender project: a left toolbar (back,
 * refresh, bill of quantities) beside a row of tabs, one per clear-tender item, over a stack of
 * content panels. refreshAction reloads the project, suppliers and item list, rebuilds the tabs
 * and opens the first one. Each item tab opens a cached BusinessClearTenderItemComposite, and the
 * final tab builds the step's result table. cleanItemList tracks the items still without results
 * and blocks the result tab until it is empty. Back and result completion both call the registered
 * listener's complete.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.button.CleanItemButton;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.composite.clear.BusinessClearTenderItemComposite;
import com.gx.obe.evaluation.step.composite.clear.CleanTenderResultKtableComposite;
import com.gx.obe.evaluation.step.dialog.ViewBoqDialog;
import com.gx.obe.evaluation.step.inter.BillCheckerCache;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.utils.BillCheckerCacheUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.BaseDictionaryValueService;
import com.gx.obe.web.service.CheckResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.utils.ActionLogUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.SwtConstants;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class BusinessClearTenderComposite extends Composite {
	
	private TenderProjectService tenderProjectService;
	
	private SupplierService supplierService;
	
	private BaseDictionaryValueService dictionaryValueService;
	
	private CheckResultService  checkResultService;
	
	private ExpertEvaluationStepService expertEvaluationStepService;

	/**
	 * Replaced by a fresh copy on every refresh; its id keys every service call in this class.
	 */
	private TenderProjectEntity tenderProject;
	
	private EvaluationStep evaluationStep;
	
	private List<Supplier> supplierList;

	//清标项列表
	private List<DictionaryValue> cleanItemList;
	
	private ImageResolver imageResolver;
	
	//右边内容区域
	private Composite contentComposite;
	
	private Composite right_composite;
	
	/**
	 * 切换容器
	 * 利用StackLayout面板可以叠放多个widget但只有最上层是可见的特点
	 */
	private StackLayout stackLayout;
	
	//清标项列表
	private List<DictionaryValue> dictionarValueyList;
	
	//清标项内容面板缓存
	private Map<String,Composite> contentCompositeMap;
	
	/**
	 * Set through addExpertEvaluationListener and may stay null, so each use checks for null
	 * first.
	 */
	private ExpertEvaluationListener expertEvaluationListener;
	
	//当前选中项
	private CLabel curAction;
	
	//当前选中项
	private CleanItemButton curCleanItemBtn;
	
	private Composite tabItem_composite;
	
	private Composite expert_list_composite;
	
	private Composite left_tool_composite;
	
	/**
	 * Taken from the logged-in user in init; it scopes result counts and item panels to this
	 * expert.
	 */
	private String expertUserId;
	
	/**
	 * Created once in init and shared by every item panel started from loadCleanItemResult.
	 */
	private BillCheckerCache billItemCache;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public BusinessClearTenderComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(BusinessClearTenderComposite.class);
		tenderProjectService = new TenderProjectService();
		supplierService = new SupplierService();
		dictionaryValueService = new BaseDictionaryValueService();
		checkResultService = new CheckResultService();
		expertEvaluationStepService = new ExpertEvaluationStepService();
		supplierList = new ArrayList<Supplier>();
		cleanItemList = new ArrayList<DictionaryValue>();
		imageResolver = new ImageResolver();
		stackLayout = new StackLayout();
		contentCompositeMap = new HashMap<String, Composite>();
		
		// Releases the images held by the resolver when the widget is disposed.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
			}
		});
		
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// INHERIT_FORCE makes every child draw on this composite's white background.
		setBackgroundMode(SWT.INHERIT_FORCE);
		// Three columns: left toolbar, vertical separator, and the right area that takes the
		// remaining space.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		// The parent must carry both keys before construction; init dereferences both values, so a
		// missing one fails there with NullPointerException.
		tenderProject = (TenderProjectEntity) parent.getData("tenderProject");
		evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		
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
			@Override
			public void mouseUp(MouseEvent e) {
				goBackAction();
			}
		});
		
		EvalLeftButton refresh_evaluation = new EvalLeftButton(left_tool_composite, SWT.NONE);
		refresh_evaluation.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/refresh.png"));
		refresh_evaluation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		refresh_evaluation.setToolTipText("刷新");
		refresh_evaluation.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				refreshAction();
			}
		});
		
		//分隔线
		ESepator menu_sep1 = new ESepator(left_tool_composite, SWT.NONE);
		menu_sep1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		EvalLeftButton viewTenderDetail_btn = new EvalLeftButton(left_tool_composite, SWT.NONE);
		viewTenderDetail_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/boq_1.png"));
		viewTenderDetail_btn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		viewTenderDetail_btn.setToolTipText("工程量清单");
		viewTenderDetail_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				viewBoqAction();
			}
		});
		
		//中间分隔线
		ESepator toolv_sepator = new ESepator(this, SWT.VERTICAL);
		toolv_sepator.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1,1));
		toolv_sepator.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		right_composite = new Composite(this, SWT.NONE);
		right_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_right_composite  = new GridLayout(1,false);
		gl_right_composite.verticalSpacing = 0;
		gl_right_composite.horizontalSpacing = 0;
		gl_right_composite.marginHeight = 0;
		gl_right_composite.marginWidth = 0;
		right_composite.setLayout(gl_right_composite);
	
		// Top strip of the right area: the row of item tabs above a blue underline.
		tabItem_composite = new Composite(right_composite, SWT.NONE);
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
	
		//占位项，刷新清标项时被释放
		CleanItemButton item_label = new CleanItemButton(expert_list_composite, SWT.NONE);
		item_label.setText("李明");
		
		//分隔线
		ESepator expert_tab = new ESepator(tabItem_composite, SWT.NONE);
		expert_tab.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		expert_tab.setBackground(SWTResourceManager.getColor(60,138,226));
		expert_tab.setLineWidth(2);
		
		//作为内容承载容器
		contentComposite = new Composite(right_composite, SWT.NONE);
		// StackLayout shows only topControl; loadCleanItemResult switches it between cached item
		// panels and the result table.
		contentComposite.setLayout(stackLayout);
		contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Runs last because refresh needs the tab row and content area built above.
		init();
	}
	
	private void init(){
		expertUserId = Constants.USER.getId();
		billItemCache = BillCheckerCacheUtils.createBillCheckerCache();
		
		//记录日志
		ActionLogUtils.addServerLog(tenderProject.getId(), "进入" + evaluationStep.getStepName(), Constants.USER.getUserName());

		//设置专家评审开始评审状态
		expertEvaluationStepService.updateExpertEvaluationStatus("01",tenderProject.getId(), evaluationStep, expertUserId);
		
		// Initial load; the refresh button later repeats exactly these steps.
		refreshAction();
	}
	
	/**
	 * 返回
	 */
	private void goBackAction(){
		if(expertEvaluationListener!=null){
			expertEvaluationListener.complete();
		}
	}
	
	/**
	 * 刷新
	 */
	private void refreshAction(){
		//取工程信息
		tenderProject = tenderProjectService.getById(tenderProject.getId());
		// 供应商列表
		supplierList.clear();
		supplierList  = supplierService.getEvaluationStepSupplierList(tenderProject.getId(), evaluationStep);
		//取清标项列表
		getDictValueList();
		//刷新清标项
		refreshClearTenderItem();
		
	 }
	
	/**
	 * 取清标项列表
	 */
	private void getDictValueList(){
		// cleanItemList starts as a copy of all items and shrinks as results are found, while
		// dictionarValueyList keeps the full list for building tabs.
		cleanItemList.clear();
		dictionarValueyList = dictionaryValueService.getCleanTenderItemList(tenderProject.getId());
		// A null or empty result leaves cleanItemList empty.
		if(dictionarValueyList!=null && dictionarValueyList.size()>0){
			cleanItemList.addAll(dictionarValueyList);
		}
	}
	
	/**
	 * Hover effect for a label: while another label is current, entering shows a hand cursor and a
	 * white background, and leaving resets both. Nothing changes while curAction is null or equals
	 * this label.
	 */
	class ActionMouseTrackListener extends MouseTrackAdapter{
		
		private Composite actionComposite;
		private CLabel actionLabel;
		
		public ActionMouseTrackListener(Composite actionComposite,CLabel actionLabel){
			this.actionComposite = actionComposite;
			this.actionLabel = actionLabel;
		}
		
		@Override
		public void mouseEnter(MouseEvent e) {
			if(curAction != null && !curAction.equals(actionLabel)){
				actionLabel.setCursor(SwtConstants.CURSOR_HAND);
				actionComposite.setBackground(SWTResourceManager.getColor(255, 255, 255));
			}
		}
		
		@Override
		public void mouseExit(MouseEvent e) {
			if(curAction != null && !curAction.equals(actionLabel)){
				actionLabel.setCursor(null);
				actionComposite.setBackground(null);
			}
		}
	}

	/**
	 * 刷新清标项
	 */
	private void refreshClearTenderItem(){
		//先释放控件
		for (Control control : expert_list_composite.getChildren()) {
			// Disposes the old tabs, including the one made in the constructor;
			// contentCompositeMap is not cleared, so reopened items reuse their earlier panels.
			control.dispose();
		}
		// Reset because the previous current button was just disposed.
		curCleanItemBtn=null;
		// With no items, the row stays empty: neither item tabs nor the result tab are created.
		if(dictionarValueyList!=null && dictionarValueyList.size()>0){
			//显示列表
			for (final DictionaryValue dictValue : dictionarValueyList) {
				final CleanItemButton label = new CleanItemButton(expert_list_composite, SWT.NONE);
				label.setText(" "+dictValue.getDictValueName());
				label.setData(dictValue.getDictValueName());
				
				//已有检查结果的标记为完成
				final int count =  checkResultService.getQueryCount(tenderProject.getId(), expertUserId, dictValue.getId());
				// Example: a stored count of 2 makes checkComplate true, removes the item from
				// cleanItemList and marks its tab done; a count of 0 leaves it pending.
				final boolean checkComplate = count>0 ;
				if(checkComplate){
					cleanItemList .remove(dictValue);
					label.setComplate(true);
				}
				// checkComplate is captured at refresh time; a result saved later reaches
				// cleanItemList through the panel's callback instead.
				label.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseUp(MouseEvent e) {
						//加载清标项
						loadCleanItemResult(label,dictValue,checkComplate);
					}
				});
				
				//第一项选中
				if(curCleanItemBtn==null){
					// Only the first item becomes current, so it is the tab opened after each
					// refresh.
					curCleanItemBtn = label;
				}
			}
			//清标结果项
			final CleanItemButton resultLabel = new CleanItemButton(expert_list_composite, SWT.NONE);
			resultLabel.setText(evaluationStep.getStepName()+"结果");
			resultLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					//供应商清标结果
					loadCleanItemResult(resultLabel,null,false);
				}
			});
			expert_list_composite.layout();
			
			if(curCleanItemBtn!=null){
				// Fires the first tab's mouseUp listener directly, which loads that item's panel.
				curCleanItemBtn.notifyListeners(SWT.MouseUp,null);
			}
		}
	}

	
	/**
	 * 加载清标项
	 * @param cleanItemBtn
	 * @param dictValue 为空时加载清标结果
	 * @param checkComplate
	 */
	private void loadCleanItemResult(final CleanItemButton cleanItemBtn,final DictionaryValue dictValue,final boolean checkComplate){
		
		// A non-null item opens that item's panel; null means the result tab.
		if(dictValue!=null){
			if(checkComplate){
				cleanItemList.remove(dictValue);
			}
			// Panels are cached by item id, so each item's panel is built and started at most once
			// per composite.
			Composite cleanTenderItemComposite = contentCompositeMap.get(dictValue.getId());
			if(cleanTenderItemComposite == null){
				// Stored on contentComposite before construction, so they are on the new panel's
				// parent when it is created.
				contentComposite.setData("tenderProject", tenderProject);
				contentComposite.setData("evaluationStep", evaluationStep);
				contentComposite.setData("dictionaryValue", dictValue);
				contentComposite.setData("expertUserId", expertUserId); 
				BusinessClearTenderItemComposite _cleanTenderItemComposite = new BusinessClearTenderItemComposite(contentComposite, SWT.NONE);
				// Called when the item is finished: it drops the item from cleanItemList and flags
				// its tab complete.
				_cleanTenderItemComposite.addCallBack(new CallBack(){
					@Override
					public void after() {
						cleanItemList.remove(dictValue);
						// syncExec runs the button update on the UI thread and waits for it; the
						// disposal check covers tabs removed by a refresh in the meantime.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								if(!cleanItemBtn.isDisposed()){
									cleanItemBtn.setComplate(true);
								}
							}
						});
						
					}
				});
				// The flag is true only when no stored result existed at refresh time; the bill
				// cache is the one shared across all items.
				_cleanTenderItemComposite.startCleanTender(!checkComplate,billItemCache);
				stackLayout.topControl = _cleanTenderItemComposite;
				contentCompositeMap.put(dictValue.getId(), _cleanTenderItemComposite);
			}else{
				stackLayout.topControl = contentCompositeMap.get(dictValue.getId());
			}
		}else{
			
			// Example: with items A, B and C where only B has a result, cleanItemList is [A, C],
			// so the warning names A; the table opens once the list is empty.
			if(cleanItemList.size()>0){
				MessageDialog.openWarning(getShell(), "请先进行"+cleanItemList.get(0).getDictValueName()+"！");
				return ; 
			}
			//清标结果
			for (Control control : contentComposite.getChildren()) {
				if(control instanceof CleanTenderResultKtableComposite){
					control.dispose();
				}
			}
			CleanTenderResultKtableComposite cleanResultkTableComposite  = 
					new CleanTenderResultKtableComposite(contentComposite, SWT.NONE);
			// Completing the result table ends the step through rebackAction.
			cleanResultkTableComposite.setCleanTenderListener(new CleanTenderResultKtableComposite.CleanTenderListener(){
				@Override
				public void complate() {
					rebackAction();
				}
			 });
			stackLayout.topControl = cleanResultkTableComposite;
			cleanItemBtn.setComplate(true);
		}
		
		// The previous tab may have been disposed by a refresh, so it is deselected only if still
		// alive.
		if(curCleanItemBtn!=null && !curCleanItemBtn.isDisposed()){
			curCleanItemBtn.setSelection(false);
		}
		curCleanItemBtn = cleanItemBtn;
		curCleanItemBtn.setSelection(true);
		// Layout is required for the StackLayout to show the new topControl.
		contentComposite.layout();
	}
	
	
	/**
	 * 查看工程量清单
	 */
	private void viewBoqAction(){
		ViewBoqDialog dialog= new ViewBoqDialog(this.getShell(), tenderProject, null,evaluationStep);
		dialog.open();
	 }
	
	/**
	 * 清标完成后返回
	 */
	private void rebackAction(){
		// Same effect as the back button; reached from the result table's completion callback.
		if(expertEvaluationListener!=null){
			expertEvaluationListener.complete();
		}
	}
	

	/**
	 * The empty override keeps SWT from rejecting this subclass of Composite.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	@Override
	public void dispose() {
		imageResolver.disposite();
		super.dispose();
	}
	/**
	 * Holds a single listener: a later call replaces the earlier one, and null turns off back and
	 * completion notices.
	 */
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener){
		this.expertEvaluationListener = expertEvaluationListener;
	}
}
