/*
 * Builds and runs a dialog that starts a new bid-price round for a tender project. The left side
 * holds the round name, the round number, the deadline, a memo and the project's bid-price items;
 * the right side is a checklist of suppliers. After the widgets are built, init reads the minimum
 * lead time and the name template, then starts two background loads that refill the item grid and
 * the supplier grid on the UI thread. Saving checks the deadline, the name and the checked
 * suppliers, then hands a new BidPriceRound to ApplyReBidPriceThread behind a progress dialog.
 * That dialog's finish handler closes this shell on success and reports the outcome to the
 * callback.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.common.widget.dialog.BidPriceItemDialog;
import com.gx.obe.common.widget.shell.ProgressMessageDialog;
import com.gx.obe.common.widget.thread.SyncThread;
import com.gx.obe.common.widget.utils.MenuFunctionUtils;
import com.gx.obe.components.core.Constants;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.thread.ApplyReBidPriceThread;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumericChineseUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BidPriceService;
import com.gx.obe.web.service.SupplierService;
import com.gx.utils.NowTimeUtils;
import com.report.util.FreemarkerUtil;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.calendar.CalendarUtil;
import org.eclipse.swt.core.listener.LoadingAdatper;
import org.eclipse.swt.core.listener.PaintImageListener;
import org.eclipse.swt.core.utils.GridUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Widgets are created in createDialogArea and filled by init, so every widget field is null until
 * the dialog area exists.
 */
public class ApplyReBidPriceDialog extends EDialog{
	private EButton save_btn;
	/**
	 * Holds images loaded for this dialog, such as the calendar icon; the dispose listener on the
	 * top container releases them.
	 */
	private ImageResolver imageResolver = new ImageResolver();
	private SupplierService supplierService = new SupplierService();
    /**
     * Not created with the field; init assigns it before the first refreshItemListGrid call, which
     * uses it from a background thread.
     */
    private BidPriceService bidPriceService;
	private TenderProjectEntity tenderProjectEntity;
	private Text stepMemoText;
	private Composite composite;
	private CLabel roundLabel;
	private Text timeText;
	private CallBack addCallBack;
	private Text roundName;
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	private ELink addBidPriceItemBtn;
	private ELink delBidPriceItemBtn;
	/**
	 * The round being started. It drives the round label, the name template, the roundNo of the
	 * saved BidPriceRound and the value passed to the callback.
	 */
	private int newRound;
	private Grid itemListGrid;
	private List<BidPrice> bidPriceList;
	/**
	 * Row index kept between reloads of the item grid, so the same position can be selected again
	 * when the preferred item is not found.
	 */
	private int selectionIndex = 0;
	/**
	 * When non-null, the item grid reselects the row whose BidPrice has the same id after a
	 * reload.
	 */
	private BidPrice curBidPrice;
 	/**
 	 * Minimum number of minutes between the current server time and the deadline; it is read in
 	 * init.
 	 */
 	private int intervalsTime;
 	private MenuFunctionUtils menuFunctionUtils;
 	private Grid supplierGrid;
 	/**
 	 * Every supplier loaded for this evaluation step. At save it is passed to the thread next to
 	 * the checked subset.
 	 */
 	private List<Supplier> supplierList;
 	private EvaluationStep evaluationStep;
	/**
	 * Only stores its arguments; no widgets exist yet, and loading starts from createDialogArea.
	 */
	public ApplyReBidPriceDialog(Shell parentShell, TenderProjectEntity tenderProjectEntity,
			TenderProjectRuleEntity tenderProjectRuleEntity,int newRound,MenuFunctionUtils menuFunctionUtils,EvaluationStep evaluationStep,CallBack callBack) {
		super(parentShell);
		LogUtils.logClass(ApplyReBidPriceDialog.class);
		setTitle("启动新轮次报价");
		this.tenderProjectEntity=tenderProjectEntity;
		this.tenderProjectRuleEntity=tenderProjectRuleEntity;
		this.menuFunctionUtils=menuFunctionUtils;
		this.newRound=newRound;
		this.addCallBack=callBack;
		this.evaluationStep=evaluationStep;
		
	}
 


	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// One-column layout with no spacing or margins: content area, separator line, then the
		// button bar.
		Composite topContainer = (Composite) super.createDialogArea(parent);
		// Ties the image resources' lifetime to the dialog's widgets.
		topContainer.addDisposeListener(new DisposeListener() {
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
		// Two columns: the form and the item list on the left, the supplier checklist on the
		// right.
		GridLayout gl_container = new GridLayout(2, false);
		gl_container.marginHeight = 10;
		gl_container.marginWidth = 10;
		container.setLayout(gl_container);
		setOperator(SWT.MAX|SWT.CLOSE);
 
		//左边
		Composite composite_3 = new Composite(container, SWT.NONE);
		GridLayout gl_composite_3 = new GridLayout(1, false);
		gl_composite_3.marginHeight = 2;
		gl_composite_3.marginWidth = 2;
		composite_3.setLayout(gl_composite_3);
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		composite = new Composite(composite_3, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite.heightHint = 95;
		composite.setLayoutData(gd_composite);
		
		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_1.setText("报价名称：");
		
		roundName = new Text(composite, SWT.BORDER);
		roundName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		CLabel label = new CLabel(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label.setText("当前轮次：");
		
		roundLabel = new CLabel(composite, SWT.NONE);
		roundLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		roundLabel.setForeground(ColorConstants.FONT_BLUE_COLOR);
		roundLabel.setText("");
		
		CLabel label_12 = new CLabel(composite, SWT.NONE);
		label_12.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_12.setText("报价截止时间：");
		
		Composite timeComposite = new Composite(composite, SWT.NONE);
		GridLayout gl_timeComposite = new GridLayout(1, false);
		gl_timeComposite.marginHeight = 0;
		gl_timeComposite.marginWidth = 0;
		timeComposite.setLayout(gl_timeComposite);
		timeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		timeText = new Text(timeComposite,SWT.BORDER|SWT.READ_ONLY);
		GridData gd_timeText = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_timeText.widthHint = 150;
		timeText.setLayoutData(gd_timeText);
		// The icon is painted onto the read-only text so that it looks like a date picker.
		timeText.addPaintListener(new PaintImageListener(imageResolver.loadImage("com.gx.obe.common.icons", "icons/data.png")));
		// The picker writes the chosen date into both the text and its "date" data, with seconds
		// fixed at 00, and the check below runs on that data.
		timeText.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				CalendarUtil.getDates(timeText, timeText.getData("date") != null ? (Date) timeText.getData("date") : null, "yyyy-MM-dd HH:mm:00");
				final Date time=(Date) timeText.getData("date");
				if(time!=null){
					// Example: server time 14:00 and intervalsTime 10 give a limit of 14:10.
					// Picking 14:05 warns and clears both the text and the data; 14:10 passes
					// because compareTo returns 0, which is not below 0.
					int iMinute=intervalsTime;
					Date serviceTime=NowTimeUtils.getNowDate();
				    Calendar c = Calendar.getInstance(); 
					c.setTime(serviceTime); 
					c.add(Calendar.MINUTE, intervalsTime); 
					serviceTime = c.getTime();
					if(time.compareTo(serviceTime)<0){
						MessageDialog.openWarning(getShell(), "您设置的报价时间不足"+iMinute+"分钟，请设置合理的报价截止时间！");
						timeText.setText("");
						timeText.setData("date",null);
					}
				}
			}
		});
		
		CLabel label_5 = new CLabel(composite, 0);
		label_5.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_5.setText(String.valueOf(Messages.NodeNote)+"：");
		stepMemoText = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		GridData gd_stepMemoText = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_stepMemoText.heightHint = 31;
		this.stepMemoText.setLayoutData(gd_stepMemoText);
		// Caps the memo at 100 characters before it is stored as the round memo.
		stepMemoText.setTextLimit(100);
		
		
		//右边
		Composite detailComposite = new Composite(container, SWT.BORDER);
		GridLayout gl_detailComposite = new GridLayout(1,false);
		gl_detailComposite.verticalSpacing=1;
		gl_detailComposite.horizontalSpacing=1;
		gl_detailComposite.marginHeight=0;
		gl_detailComposite.marginWidth=0;
		detailComposite.setLayout(gl_detailComposite);
		GridData gd_detailComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_detailComposite.widthHint = 200;
		detailComposite.setLayoutData(gd_detailComposite);
		Composite composite_16 = new Composite(detailComposite, SWT.NONE);
		composite_16.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		GridLayout gl_composite_16 = new GridLayout(3,false);
		gl_composite_16.marginHeight=0;
		gl_composite_16.marginWidth=0;
		composite_16.setLayout(gl_composite_16);
		CLabel currencyLabel_1 = new CLabel(composite_16, SWT.NONE);
		currencyLabel_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		currencyLabel_1.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		currencyLabel_1.setText("请选择待报价的供应商");
		ELink selectAllBtn = new ELink(composite_16, SWT.NONE);
		selectAllBtn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				selectSupplierAction(true);
			}
		});
		selectAllBtn.setText(Messages.Button_selectAll);
		ELink reverseBtn = new ELink(composite_16, SWT.NONE);
		reverseBtn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				selectSupplierAction(false);
			}
		});
		reverseBtn.setText(Messages.Button_selectInvert);

		ESepator sep1 = new ESepator(composite_16, SWT.NONE);
		sep1.setSize(255, 1);
		sep1.setBackground(ColorConstants.BORDER_LINE_COLOR);
	
		supplierGrid = new Grid(detailComposite, SWT.V_SCROLL);
		supplierGrid.setHeaderVisible(true);
		supplierGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		supplierGrid.setItemHeight(Constants.ROW_HIGHT);
		// Check-style column. At save, checked rows are read back through the "supplier" data key
		// set in refreshSupplierList.
		GridColumn gridColumn_11 = new GridColumn(supplierGrid, SWT.CHECK);
		gridColumn_11.setText("供应商名称");
		
		
		//报价项列表
		Composite composite_2 = new Composite(composite_3, SWT.BORDER);
		GridLayout gl_detailComposite2 = new GridLayout(1,false);
		gl_detailComposite2.verticalSpacing=1;
		gl_detailComposite2.horizontalSpacing=1;
		gl_detailComposite2.marginHeight=0;
		gl_detailComposite2.marginWidth=0;
		composite_2.setLayout(gl_detailComposite2);
		GridData gd_detailComposite1 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_detailComposite1.widthHint = 200;
		composite_2.setLayoutData(gd_detailComposite1);
		Composite composite_18 = new Composite(composite_2, SWT.NONE);
		composite_18.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		composite_18.setSize(310, 29);
		
		GridLayout gl_composite_18 = new GridLayout(3,false);
		gl_composite_18.marginHeight=0;
		gl_composite_18.marginWidth=0;
		composite_18.setLayout(gl_composite_18);
		CLabel currencyLabel = new CLabel(composite_18, SWT.NONE);
		currencyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		currencyLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		currencyLabel.setText(Messages.BidOpeningList);
		
		addBidPriceItemBtn = new ELink(composite_18, SWT.NONE);
		addBidPriceItemBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/add.png"));
		addBidPriceItemBtn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				addBidPriceItemAction();
			}
		});
		addBidPriceItemBtn.setText(Messages.Button_add);
		// init looks up this key in menuFunctionUtils to decide whether the link is shown.
		addBidPriceItemBtn.setData("FUNCTION", "ADD_OPENING_LIST");
		
		delBidPriceItemBtn = new ELink(composite_18, SWT.NONE);
		delBidPriceItemBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/delete.png"));
		delBidPriceItemBtn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				delBidPriceItemAction();
			}
		});
		delBidPriceItemBtn.setText(Messages.Button_delete);
		delBidPriceItemBtn.setData("FUNCTION", "DELETE_OPENING_LIST");

		
		
		ESepator sep = new ESepator(composite_2, SWT.NONE);
		sep.setSize(255, 1);
		sep.setBackground(ColorConstants.BORDER_LINE_COLOR);
		
		itemListGrid = new Grid(composite_2, SWT.V_SCROLL|SWT.H_SCROLL);
		GridData gd_itemListGrid = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_itemListGrid.heightHint = 94;
		itemListGrid.setLayoutData(gd_itemListGrid);
		itemListGrid.setSize(255, 274);
		itemListGrid.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				itemListGridSelectedAction();
			}
		});
		itemListGrid.setHeaderVisible(true);
		itemListGrid.setItemHeight(Constants.ROW_HIGHT);
		GridColumn gridColumn = new GridColumn(itemListGrid,SWT.CENTER);
		gridColumn.setText(Messages.Num);
		gridColumn.setWidth(30);
		gridColumn.setMaxmumWidth(60);
		GridColumn gridColumn_1 = new GridColumn(itemListGrid,SWT.NONE);
		gridColumn_1.setText(Messages.Name);
		gridColumn_1.setWidth(200);
		GridColumn gridColumn_2 = new GridColumn(itemListGrid, SWT.CENTER);
		gridColumn_2.setText(Messages.BidPriceType);
		gridColumn_2.setWidth(50);
		GridColumn gridColumn_3 = new GridColumn(itemListGrid, SWT.CENTER);
		gridColumn_3.setText(Messages.PriceType);
		gridColumn_3.setWidth(70);
		// The price type and total-price columns are created but hidden; refreshBidPriceList fills
		// only columns 0 to 2.
		gridColumn_3.setVisible(false);
		GridColumn gridColumn_4 = new GridColumn(itemListGrid, SWT.CENTER);
		gridColumn_4.setText(Messages.IncludedInTheTotalPriceType);
		gridColumn_4.setWidth(50);
		gridColumn_4.setVisible(false);

		
		
		

		
		
		//关闭
		ESepator but_sep = new ESepator(topContainer, SWT.HORIZONTAL|SWT.SEPARATOR);
		but_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		but_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		Composite composite_1 = new Composite(topContainer, SWT.NONE);
		composite_1.setBackgroundMode(SWT.INHERIT_FORCE);
		composite_1.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		composite_1.setLayout(gl_composite_1);
		save_btn = new EButton(composite_1, SWT.NONE);
		save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
		GridData gd_confirmBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_confirmBtn.widthHint = 90;
		save_btn.setLayoutData(gd_confirmBtn);
		save_btn.setText(Messages.Button_save);
		save_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				saveNodeAction();
			}
		});

		EButton cancel_btn = new EButton(composite_1, SWT.NONE);
		cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
		cancel_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				cancelAction();
			}
		});
		GridData gd_button = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_button.widthHint = 90;
		cancel_btn.setLayoutData(gd_button);
		cancel_btn.setText(Messages.Button_close);
		// Runs last, because it writes into roundLabel, roundName and both grids.
		init();
		return container;
	}
  
	private void init(){
		// A value for this property that is not an integer makes Integer.valueOf throw, and the
		// dialog area is not completed.
		intervalsTime=Integer.valueOf(PropertiesUtils.getProperty("intervalsTime", "10"));
		bidPriceService=new BidPriceService();
		// The template gets two values: ${N} is the Chinese numeral for newRound and ${n} is the
		// plain integer.
		String roundPriceTemplate=PropertiesUtils.getProperty("multyPriceName", "第${N}轮报价");
		roundLabel.setText(NumericChineseUtils.getChinese(newRound));
		Map<String,Object>  mapData=new HashMap<String, Object>();
		mapData.put("N", NumericChineseUtils.getChinese(newRound));
		mapData.put("n", newRound);
		String newRoundName=FreemarkerUtil.getFreemarkerString(roundPriceTemplate, mapData);
		roundName.setText(ObjectUtils.getObjString(newRoundName));
		refreshItemListGrid();
		refreshSupplier();
		// Each link is visible only when its authority code is exactly "01"; a null
		// menuFunctionUtils hides both links.
		if(menuFunctionUtils !=null && "01".equals(menuFunctionUtils.getAuthority((String) addBidPriceItemBtn.getData("FUNCTION")))){
			WidgetUtils.setControlVisible(addBidPriceItemBtn, true);
		}else{
			WidgetUtils.setControlVisible(addBidPriceItemBtn, false);
		}
		if(menuFunctionUtils !=null && "01".equals(menuFunctionUtils.getAuthority((String) delBidPriceItemBtn.getData("FUNCTION")))){
			WidgetUtils.setControlVisible(delBidPriceItemBtn, true);
		}else{
			WidgetUtils.setControlVisible(delBidPriceItemBtn, false);
		}
	}
	
	//刷新待选供应商
		private void refreshSupplier(){
			// The service call runs off the UI thread. syncExec hands the result back, and the
			// dispose check keeps a late result from touching a closed dialog.
			final SyncThread syncThread = new SyncThread(new SyncThread.Runnable() {
				public void run() {
					supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(),evaluationStep);
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							if (!supplierGrid.isDisposed()) {
								refreshSupplierList();
							}
						}
					});
				}
			});
			syncThread.start();
		}
		//刷新供应商列表
		private void refreshSupplierList(){
			// Rebuilds the grid from scratch, numbering rows from 1 with "、", for example "1、"
			// followed by the supplier name.
			supplierGrid.removeAll();
			int index = 1;
			GridItem gridItem;
			for (Supplier supplier : supplierList) {
				gridItem = new GridItem(supplierGrid, SWT.NONE);
				gridItem.setFont(0, SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
				// The whole Supplier object is stored on the row, so at save GridUtils can collect
				// the checked Suppliers themselves.
				gridItem.setData("supplierId", supplier.getId());
				gridItem.setData("supplier", supplier);
				gridItem.setText(0, String.valueOf(index++) + "、" + supplier.getSupplierName());
			}
		}

	
	//删除报价项
		private void delBidPriceItemAction(){
	 		// Ignores clicks when the link is disabled or hidden by authority; nothing else
	 		// happens after the guard.
	 		if(!delBidPriceItemBtn.getEnabled() || !delBidPriceItemBtn.getVisible())return ;
	 		
	 		
			
		}
	//添加报价项
		private void addBidPriceItemAction(){
	 		// The same authority guard as delete, because a hidden link could otherwise still
	 		// receive mouse events.
	 		if(!addBidPriceItemBtn.getEnabled() || !addBidPriceItemBtn.getVisible())return ;
 			// The dialog gets the currently loaded list and the tender id; once open returns, the
 			// list is reloaded from the service.
 			BidPriceItemDialog dialog = new BidPriceItemDialog(getShell(),bidPriceList,tenderProjectEntity.getId());
			dialog.setTitle(Messages.Button_add);
			dialog.open();
			refreshItemListGrid();
		}
	//刷新报价项列表
		private void refreshItemListGrid(){
			// Clearing first means a reload never shows stale rows, and bidPriceList stays null
			// until the background call returns.
			bidPriceList = null;
			itemListGrid.removeAll();
			final SyncThread syncThread = new SyncThread(new SyncThread.Runnable() {
				public void run() {
					bidPriceList=bidPriceService.getTenderBidPriceTableList(tenderProjectEntity.getId());
					Display.getDefault().syncExec(new Runnable() {
 						public void run() {
							if (!itemListGrid.isDisposed()) {
								refreshBidPriceList();
							}
						}
					});
				}
			});
			syncThread.start();
		}
		
	//刷新报价项列表
		private void refreshBidPriceList(){
			// Reselection order: the row matching curBidPrice, then the remembered selectionIndex
			// if it is still in range, then row 0. Example: index 4 was remembered, but only 3
			// rows came back, so row 0 is selected.
			int index = 1;
			if(bidPriceList !=null){
				for(BidPrice bidPrice : bidPriceList){
					GridItem item = new GridItem(itemListGrid,SWT.NONE);
					item.setData("bidPrice", bidPrice);
					item.setText(0,String.valueOf(index++));
					item.setText(1,ObjectUtils.getObjString(bidPrice.getBidPriceName()));
					if("01".equals(bidPrice.getBidPriceType())){
						item.setText(2,Messages.PriceItem);
						item.setImage(2,ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/money-yen.png"));
					}else{
						item.setImage(2,null);
						item.setText(2,Messages.NormalItem);
					}
				
					if(curBidPrice != null && bidPrice.getId().equals(curBidPrice.getId())){
						itemListGrid.setSelection(new GridItem[]{item});
					}
				} 
				if(itemListGrid.getSelectionCount() == 0 && selectionIndex < itemListGrid.getItemCount())
					itemListGrid.setSelection(selectionIndex);
				if(itemListGrid.getSelectionCount() == 0)
					itemListGrid.setSelection(0);
 			}
			// Saves the final selection for the next reload. An empty grid gives a negative index,
			// and scrolling is skipped.
			selectionIndex = itemListGrid.getSelectionIndex();
			if(selectionIndex>0){
		        Rectangle rectangle = itemListGrid.getBounds();
		        // Repaints the grid area, then moves the vertical bar to the selected index and
		        // fires Selection, so the grid scrolls to the chosen row.
		        itemListGrid.scroll(0, 0, 0, 0, rectangle.width, rectangle.height, true);
				itemListGrid.getVerticalBar().setSelection(selectionIndex);
				itemListGrid.getVerticalBar().notifyListeners(SWT.Selection, null);
			}
 			itemListGrid.resizeColumnWidth();
			// Runs the selection hook after a reload as well as on user clicks.
			itemListGridSelectedAction();
			itemListGrid.getParent().layout();
		}	
		
		//报价项列表选择
		private void itemListGridSelectedAction(){
		}
	
	/**
	 * Save
	 */
	private void saveNodeAction() {
		// The button is a custom EButton driven by mouseUp, so a disabled state has to be checked
		// by hand.
		if (!save_btn.getEnabled())
			return;
		if(timeText.getText().trim()==null ||"".equals(timeText.getText().trim())){
			MessageDialog.openWarning(getShell(), "请设置合理的报价截止时间！");	
			return ;
		}
		// The lead time is checked again, because time passes between picking the date and saving.
		// Example: picked at 14:00 for 14:10, saved at 14:03, so the limit is 14:13 and saving is
		// refused.
		Calendar minEnd = Calendar.getInstance();
		minEnd.setTime(NowTimeUtils.getNowDate());
		minEnd.add(Calendar.MINUTE, intervalsTime);
		// If the text does not parse, endTime is null and the lead-time check is skipped.
		Date endTime=DateUtils.toDate(timeText.getText().trim());
		if(endTime!=null && endTime.compareTo(minEnd.getTime())<0){
			MessageDialog.openWarning(getShell(), "您设置的报价时间不足"+intervalsTime+"分钟，请设置合理的报价截止时间！");
			return ;
		}
		if(roundName.getText().trim()==null ||"".equals(roundName.getText().trim())){
			MessageDialog.openWarning(getShell(), "请输入报价名称！");	
			return ;
		}if(supplierGrid.isDisposed())return;
		// Only checked rows count. The full supplierList field is not used for this test.
		List<Supplier> supplierList=GridUtils.getCheckedValues(supplierGrid, 0, "supplier");
		if(supplierList.size()<=0){
			MessageDialog.openWarning(getShell(), "请选择要报价的供应商");	
			return ;
		}
		BidPriceRound bidPriceRound=new BidPriceRound();
		bidPriceRound.setRoundMemo(ObjectUtils.getObjString(stepMemoText.getText().trim()));
		bidPriceRound.setRoundName(roundName.getText().trim());
		bidPriceRound.setRoundNo(newRound);
		bidPriceRound.setTenderId(tenderProjectEntity.getId());
		// Every new round is created with status "00" and the deadline parsed from the text.
		bidPriceRound.setRoundStatus("00");
		bidPriceRound.setRoundEndTime(DateUtils.toDate(timeText.getText().trim()));
		if(supplierList !=null && supplierList.size()>0){
			final Shell thisShell = getShell();
			// Passing -1 and true configures the progress dialog. Its finish callback may come
			// from another thread, so closing the shell is wrapped in syncExec.
			ProgressMessageDialog messageProgress = new ProgressMessageDialog(thisShell, true,-1, new LoadingAdatper() {
				@Override
				public void finish(boolean success) {
					if(success){
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								if(!thisShell.isDisposed()){
									thisShell.close();
								}
							}
						});
					}
					// The callback always receives the success flag and the round number, whether
					// or not the shell was closed.
					if(addCallBack !=null){
						addCallBack.callBack(success,Integer.valueOf(newRound));
					}
				}
			});
			// The thread receives both the checked suppliers and the full loaded list, together
			// with the round and the project rule.
			ApplyReBidPriceThread applySecondBidPriceThread=new ApplyReBidPriceThread(tenderProjectEntity,supplierList,this.supplierList,bidPriceRound,this.tenderProjectRuleEntity,messageProgress);
			// The worker starts before the progress dialog opens, so a fast finish can arrive
			// while open is still being called.
			applySecondBidPriceThread.start();
			messageProgress.setTitle(bidPriceRound.getRoundName());
			messageProgress.open();
		}else{
			MessageDialog.openWarning(getShell(), "未选择待报价的供应商！");	
			return ;
		}
	}
	
	
		//全选或全不选
		private void selectSupplierAction(boolean isSelect){
			if(isSelect){
				// Select-all checks column 0 on every row; the other link calls
				// GridUtils.checkAllBack on the same column.
				GridUtils.checkAll(supplierGrid, 0,true);
			}else{
				GridUtils.checkAllBack(supplierGrid, 0);
			}
		}
 
		/**
		 * 取消按钮事件
		 */
		private void cancelAction() {
			// Closes without saving or calling the callback.
			this.getShell().close();
		}

		public CallBack getCallBack() {
			return addCallBack;
		}
	
		public void setCallBack(CallBack callBack) {
			this.addCallBack = callBack;
		}
		/**
		 * Return the initial size of the dialog.
		 */
		@Override
		protected Point getInitialSize() {
			// Fixed starting size of 650 by 400 pixels; the MAX operator set earlier lets the user
			// enlarge it.
			return new Point(650, 400);
		}
}
