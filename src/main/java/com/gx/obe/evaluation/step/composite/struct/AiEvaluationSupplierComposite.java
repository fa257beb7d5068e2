/*
 * Builds a two-pane SWT panel for AI evaluation of suppliers: a header with the selected
 * supplier's name and a toggle link, a left table chosen by step type, and a right stacked pane
 * showing either structured data or the bid file. refresh pulls tender, expert, step and suppliers
 * from the listener, rebuilds the table, then loads each supplier's structured data on background
 * threads into a map the table shares. Supplier selection and the link decide which right-hand
 * view is on top. addAiEvaluationListener must be called before refresh, because refresh and the
 * table wiring read the listener.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.file.utils.ParsingXmlUtils;
import com.gx.obe.common.widget.composite.ESashForm;
import com.gx.obe.evaluation.step.listener.AiEvaluationListener;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.web.entity.Struct;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.StructService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * AI评标 各供应商评标
 * 
 */
public class AiEvaluationSupplierComposite extends Composite {
	
	/**
	 * Created in the constructor and called from the loader threads, not only from the UI thread.
	 */
	private StructService structService;
	//评标步骤
	private EvaluationStep curStep;
	//评标节点
	private EvaluationFactor curFactor;
	//评标因子监听
	private AiEvaluationListener listener;
	//评标因子项列表
	private EvaluationSupplierComposite evaluationSupplier;
	//表格编辑区
	private Composite leftComposite;
	
	//当前供应商
	private Supplier curSupplier;
	
	//是否可结构化
	private boolean isStruct = false;
	
	//投标文件查看组件
	private BidFileOrSkipComposite bidFileComposite;
	//结构化信息查看
	private Composite rightComposite;
	//右侧区域堆叠布局
	private StackLayout stackLayout = new StackLayout();
	//项目
	private TenderProjectEntity curTender;
	//专家
	private Expert curExpert;
	//结构化信息查看
	private StructListComposite structListComposite;

	private ESashForm sashForm;

	private CLabel supplierNameLabel;

	private ELink displayInterfaceLink;

	//供应商列表 
	private List<Supplier> supplierList;
	
	//结构化信息列表map
	private Map<String,List<Struct>> structListMap = new Hashtable<String, List<Struct>>();
	//线程池
	private ExecutorService executorService;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public AiEvaluationSupplierComposite(Composite parent, int style) {
		super(parent, style);
		
		// Interrupts any pool still loading structured data once the widget is gone, so no task
		// keeps working for a dead panel.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(executorService != null){
					executorService.shutdownNow();
				}
			}
		});
		
		GridLayout gl_supplierComposite = new GridLayout(1, false);
		gl_supplierComposite.verticalSpacing = 0;
		gl_supplierComposite.horizontalSpacing = 0;
		gl_supplierComposite.marginHeight = 0;
		gl_supplierComposite.marginWidth = 0;
		setLayout(gl_supplierComposite);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		supplierNameLabel = new CLabel(composite, SWT.NONE);
		supplierNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		displayInterfaceLink = new ELink(composite, SWT.NONE);
		displayInterfaceLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Flips the view by hand and passes true so the sash weights are reset to match
				// the new view.
				isStruct = !isStruct;
				displayInterface(true);
			}
		});
		displayInterfaceLink.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		ESepator sepLabTop = new ESepator(this, SWT.HORIZONTAL);
		sepLabTop.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		sepLabTop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		sashForm = new ESashForm(this, SWT.NONE);
		sashForm.setBackground(ColorConstants.SKIN_BG);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		sashForm.setSashWidth(7);
		
		leftComposite = new Composite(sashForm, SWT.NONE);
		leftComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_leftComposite = new GridLayout(1, false);
		gl_leftComposite.marginHeight = 0;
		gl_leftComposite.marginWidth = 0;
		leftComposite.setLayout(gl_leftComposite);
		
		// Holds both right-hand views; the StackLayout shows only its topControl, so switching
		// views is just changing that field and laying out again.
		rightComposite = new Composite(sashForm, SWT.NONE);
		rightComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		rightComposite.setLayout(stackLayout);
		
		structService = new StructService();
		
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * @see 刷新控件
	 * @param curFactor
	 */
	public void refresh(EvaluationFactor curFactor){
		// The order matters: the table is built and handed the shared map first, then the loader
		// clears and refills that same map in the background.
		this.curFactor = curFactor;
		curTender = listener.getCurTender();
		curExpert = listener.getCurExpert();
		curStep = listener.getCurStep();
		supplierList = listener.getSupplierList();
		refreshSupplierEvaluationComposite();
		refreshStructListMap();
	}

	/**
	 * 刷新供应商评标组件
	 */
	private void refreshSupplierEvaluationComposite(){
		// The table is created once and reused; step type "04" gets the compliance table, "05" or
		// "21" the score table.
		if(evaluationSupplier == null || evaluationSupplier.isDisposed()){
			if(curStep.getStepType().equals("04")){
				evaluationSupplier = new AiEvaluationComplianceComposite(leftComposite,SWT.NONE);
			}else if(curStep.getStepType().equals("05") || curStep.getStepType().equals("21")){
				evaluationSupplier = new AiEvaluationScoreComposite(leftComposite,SWT.NONE);
			}
			evaluationSupplier.addAiEvaluationListener(listener);
			// Passed by reference, so entries added later by the loader threads are visible to the
			// table without another call.
			evaluationSupplier.setStructListMap(structListMap);
		}
		evaluationSupplier.refresh(curFactor);
		leftComposite.layout();
	}
	
	/**
	 * 刷新结构化数据信息
	 */
	private void refreshStructListMap(){
		// Interrupts the previous load; any of its tasks that still finish are dropped by the pool
		// check further down.
		if(executorService != null){
			executorService.shutdownNow();
		}
		// Returns before building a pool, since a fixed pool of zero threads would throw.
		if(supplierList.isEmpty()){
			return;
		}
		
		// Thread count is capped at five: 3 suppliers get 3 threads, 12 suppliers get 5.
		final ExecutorService pool = Executors.newFixedThreadPool(supplierList.size() > 5 ? 5 : supplierList.size());
		// Swapping the pool and clearing under the map's lock means an old task cannot add its
		// entry between the clear and the swap.
		synchronized(structListMap){
			executorService = pool;
			structListMap.clear();
		}
		//后台加载供应商结构化信息
		for(final Supplier supplier : supplierList){
			pool.submit(new Runnable() {
				
				public void run() {
					// Looks first in the stored structured data for this tender, supplier and
					// factor.
					List<Struct> structList = structService.getStructBySupplierIdAndFactorIdList(curTender.getId(), supplier.getId(), curFactor.getId());
					//若结构化表中不存在数据,则解析
					if(CollectionUtils.isNull(structList)){
						// Nothing stored, so the bid XML is parsed for the factor's data type; a
						// parse with no result gives an empty list.
						structList = ParsingXmlUtils.parsingStructXML(curTender.getId(), supplier.getId(),curFactor.getId(),curFactor.getDataType());
						if(CollectionUtils.isNull(structList)){
							structList = new ArrayList<Struct>();
						}else{
							//批量保存
							structService.batchSave(structList);
							// After saving, the list is read back so the map holds the stored rows
							// rather than the freshly parsed objects.
							structList = structService.getStructBySupplierIdAndFactorIdList(curTender.getId(), supplier.getId(), curFactor.getId());
						}
					}
					
					synchronized(structListMap){
						// Only tasks of the current pool may write, so a refresh started during a
						// load never gets stale entries.
						if(pool == executorService){
							structListMap.put(supplier.getId(), structList);
						}
					}
				}
			});
		}
		// Stops new submissions so awaitTermination can return as soon as the queued tasks are
		// done.
		pool.shutdown();
		
		// A separate waiter thread keeps the UI thread from blocking for up to five seconds.
		new Thread(new Runnable() {
			public void run() {
				boolean awaitTermination;
				try {
					// False when tasks are still running after five seconds; an interrupt is
					// treated the same way.
					awaitTermination = pool.awaitTermination(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					awaitTermination=false;
				}
				
				final boolean awaitTermination_ = awaitTermination;
				// syncExec runs the block on the UI thread, which is required for touching widgets
				// or opening a dialog.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// The panel may have been disposed during the wait.
						if(isDisposed()){
							return;
						}
						if(awaitTermination_){
							//重绘table
							evaluationSupplier.redrawTable();
						}else{
							MessageDialog.openError(getShell(), "加载数据出错！");
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * 选择供应商事件
	 * @param curSupplier
	 */
	public void selectingSupplierAction(Supplier curSupplier){
		this.curSupplier = curSupplier;
		supplierNameLabel.setText(curSupplier.getSupplierName());
		// The previous mode is kept so the XOR below is true only when the view type changes.
		boolean isExternalStruct = isStruct;
		// A supplier counts as structured only if the map already holds a non-empty entry; one not
		// yet loaded shows the bid file.
		isStruct = CollectionUtils.isNotNull(structListMap.get(curSupplier.getId()));
		// Example: false to true gives true and resets the sash to 7:3; true to true gives false
		// and keeps a sash the user dragged.
		displayInterface(isStruct ^ isExternalStruct);
	}
	
	/**
	 * 切换显示界面
	 */
	private void displayInterface(boolean isAlter){
		if(isStruct){
			if(structListComposite == null || structListComposite.isDisposed()){
				structListComposite = new StructListComposite(rightComposite, SWT.NONE);
				structListComposite.addAiEvaluationListener(listener);
			}
			// Shows the cached list for the current supplier; the link then offers to switch to
			// the bid file.
			structListComposite.refresh(structListMap.get(curSupplier.getId()));
			stackLayout.topControl = structListComposite;
			
			displayInterfaceLink.setText("查看投标文件");
			displayInterfaceLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/pdf_16.png"));
		}else{
			if(bidFileComposite == null || bidFileComposite.isDisposed()){
				bidFileComposite = new BidFileOrSkipComposite(rightComposite, SWT.NONE);
			}
			bidFileComposite.refresh(curTender, curSupplier, curExpert, curFactor);
			stackLayout.topControl = bidFileComposite;
			
			displayInterfaceLink.setText("查看结构化数据");
			displayInterfaceLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/items.png"));
		}
		
		// Weights are reset only on a change of view: 7:3 favours the table beside structured
		// data, 5:5 shares space with the bid file.
		if(isAlter){
			if(isStruct){
				sashForm.setWeights(new int[]{7,3});
			}else{
				sashForm.setWeights(new int[]{5,5});
			}
		}
		
		//自适应宽度
		evaluationSupplier.resizeColumnOptimal();
		displayInterfaceLink.getParent().layout();
		rightComposite.layout();
		sashForm.layout();
	}
	
	/**
	 * 刷新供应商的评标结构化信息
	 * @param supplierId 供应商
	 */
	public void refreshSupplierStruct(String supplierId){
		// Delegates to the table, which exists only after the first refresh.
		evaluationSupplier.refreshSupplierStruct(supplierId);
	}
	
	/**
	 * 刷新供应商的评标结果
	 * @param supplierId 供应商
	 */
	public void refreshSupplierResult(String supplierId){
		evaluationSupplier.refreshSupplierResult(supplierId);
	}
	
	/**
	 * 添加评标监听
	 * @param listener
	 */
	public void addAiEvaluationListener(AiEvaluationListener listener){
		// Keeps one listener; a later call replaces it.
		this.listener = listener;
	}
}
