/*
 * Shows a tender project's supplier bid bonds in a five-column KTable and lets the user download
 * them again. The constructor reads the project and menu from the parent's data, builds the title
 * bar, a bordered container and the table, and wires the download link before calling init. init
 * fills a supplier id-to-name map, loads the bond records, disables the link unless bid opening is
 * reported complete, and draws the table. A download runs a background thread under a progress
 * dialog. The dialog's finish callback reloads the bond list and rebuilds the table model, so
 * every renderer reads supplierBidBondList and supplierMap as they stand at draw time.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.action.bean.Action;
import com.gx.obe.common.widget.composite.TitleComposite;
import com.gx.obe.common.widget.shell.ProgressMessageDialog;
import com.gx.obe.common.widget.utils.MenuFunctionUtils;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.evaluation.step.thread.DownLoadSupplierBidBondThread;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierBidBond;
import com.gx.obe.web.entity.auth.Menu;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.SupplierBidBondService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.TenderProjectService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.editors.KTableCellEditorText;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.listener.LoadingAdatper;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**   
 * 类功能描述  投标保证金信息显示
 *
 */
public class BidBondComposite extends Composite {
	private ProjectRuleService projectRuleService = new ProjectRuleService();
	private SupplierBidBondService supplierBidBondService = new SupplierBidBondService();
	private SupplierService supplierService = new SupplierService();
	private TenderProjectEntity tenderProject;
	private Menu menu;
	/**
	 * Replaced as a whole by init and by the download callback rather than edited in place.
	 * drawKTable takes the row count from its size when it builds the model.
	 */
	private List<SupplierBidBond> supplierBidBondList = new ArrayList<SupplierBidBond>();
	private List<Supplier> supplierList = new ArrayList<Supplier>();
	/**
	 * Maps supplier id to supplier name and is filled once in init. A bond whose supplier id is
	 * not a key makes the name cell receive null.
	 */
	private Map<String,String> supplierMap = new HashMap<String,String>();
	private KTable resultKTable;
	private CommonKtableCModel commKTableModel;
	/**
	 * Never reassigned in this class, so it stays "00". Only the value "01" changes behaviour: the
	 * edit handler then multiplies entered amounts by 10000.
	 */
	private String priceUnit = "00";
	private TitleComposite titleComposite;
	private ELink label_down_load;
	private TenderProjectService tenderProjectService = new TenderProjectService();
	private Composite topComposite;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public BidBondComposite(Composite parent,Action action,int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.verticalSpacing=0;
		gridLayout.horizontalSpacing=0;
		gridLayout.marginHeight=0;
		gridLayout.marginWidth=0;
		setLayout(gridLayout);
		// Looks the project up under "tenderProjectEntity" first and falls back to
		// "tenderProject". init and the download callback call getId() on it without a null check,
		// so one of the keys must be set.
		tenderProject = (TenderProjectEntity) parent.getData("tenderProjectEntity");
		if (null == tenderProject) {
			tenderProject = (TenderProjectEntity) parent.getData("tenderProject");
		}
		menu = (Menu) parent.getData("menu");
		
		titleComposite = new TitleComposite(this, SWT.NONE);
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The gray composite has 1-pixel margins and the white topComposite fills it, which draws
		// a 1-pixel gray border around the table.
		composite_1.setBackground(SWTResourceManager.getColor(211, 211, 211));
		GridLayout gl_composite_1 = new GridLayout(1, false);
		gl_composite_1.verticalSpacing=0;
		gl_composite_1.horizontalSpacing=0;
		gl_composite_1.marginHeight=1;
		gl_composite_1.marginWidth=1;
		composite_1.setLayout(gl_composite_1);
		topComposite = new Composite(composite_1, SWT.NONE);
		topComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_topComposite = new GridLayout(1, false);
		gl_topComposite.verticalSpacing=0;
		gl_topComposite.horizontalSpacing=0;
		gl_topComposite.marginHeight=0;
		gl_topComposite.marginWidth=0;
		topComposite.setLayout(gl_topComposite);

		//================投标保证金列表====================
		resultKTable = new KTable(topComposite, 1073940224);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		label_down_load = titleComposite.addELink("DOWNLOAD_BIDBOND");
		label_down_load.setText(Messages.Button_download);
		// A click calls downLoadSupplierBidBond, which checks the link's enabled state itself, so
		// a disabled link does nothing.
		label_down_load.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				downLoadSupplierBidBond();
			}
		});
		label_down_load.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/download.png"));
		
		// Must run after the link and table exist, because init may disable the link and draws
		// into resultKTable.
		init();
	}

	/**
	 * 下载投标保证金
	 */
	public void downLoadSupplierBidBond(){
		if(!label_down_load.getEnabled()){
			return;
		}
		// The dialog is built before the thread so the thread can report to it. syncExec moves the
		// reload onto the display thread, which SWT requires for widget access. The flag passed to
		// finish is ignored.
		ProgressMessageDialog messageProgress = new ProgressMessageDialog(getShell(),false,-1,new LoadingAdatper() {
			@Override
			public void finish(boolean flag) {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// Skips the reload if the table was disposed while the download was
						// running.
						if(!resultKTable.isDisposed()){
							supplierBidBondList = supplierBidBondService.getSupplierBondByTenderId(tenderProject.getId());
							drawKTable();
							topComposite.layout();
							topComposite.getParent().layout();
						}
					}
				});
			}
		});
		
		// Starts the download thread first, then sets the dialog's title, countdown of 3,
		// force-close and hidden-operation options, and opens it last.
		new DownLoadSupplierBidBondThread(tenderProject,messageProgress).start();
		messageProgress.setTitle(MessageFormat.format(Messages.Button_downloadFormat, Messages.BidBond));
		messageProgress.setCountDownTime(3);
		messageProgress.setForceClose(true);
		messageProgress.setOperateVisible(false);
		messageProgress.open();
	}


	/**
	 * 投标保证金数据初始化
	 */
	private void init(){
		this.titleComposite.setTitle(Messages.BidBond);
		this.supplierBidBondList.clear();
		// A null or empty supplier list leaves supplierMap empty, so every name cell shows null.
		this.supplierList = supplierService.getAllSupplierList(tenderProject.getId());
		if(null != supplierList && supplierList.size() > 0){
			for(Supplier supplier : supplierList){
				supplierMap.put(supplier.getId(), supplier.getSupplierName());
			}
		}
		this.supplierBidBondList = supplierBidBondService.getSupplierBondByTenderId(tenderProject.getId());
		// Keeps the download link disabled unless the service reports bid opening complete for
		// this project.
		if(!this.tenderProjectService.isBidOpeningComplate(this.tenderProject.getId())){
			label_down_load.setEnabled(false);
		}
		drawKTable();
		
		MenuFunctionUtils menuFunctionUtils=new MenuFunctionUtils();
		menuFunctionUtils.initFunctionAuthority(menu);
	}
	
	/**
	 * 投标保证金列表
	 */
	private void drawKTable(){
		//----- 创建Model -------------------------
		commKTableModel = new CommonKtableCModel(resultKTable,1,0,supplierBidBondList.size(),5);

		//列宽和行高
		commKTableModel.setContentRowHeight(Constants.ROW_HIGHT);
		// The model has 1 fixed header row, 0 fixed columns, one row per bond and 5 columns. A new
		// model is built on each call, so a reload replaces the old one entirely.
		commKTableModel.setColumnWidth(0, 50);
		commKTableModel.setColumnMaxWidth(0, 200);
		commKTableModel.setColumnMinWidth(1, 200);
		commKTableModel.setColumnMinWidth(2, 200);
		commKTableModel.setColumnMinWidth(3, 200);
		commKTableModel.setColumnMinWidth(4, 50);
		resultKTable.setAutoComputerSurplusWidth(false);
		//----- 创建Renderer ------------------------
		
		// 单元格内容
		CellContentRender contentRender = new CellContentRender(){
			// Header cells return column titles. For a data row, the row index minus the fixed row
			// count gives the list index, so row 1 shows bond 0. Column 0 returns the row itself,
			// so numbering starts at 1.
			public Object receiveContent(int row, int col) {
				if(row<commKTableModel.getFixedRowCount()){
					if(col == 0){
						return Messages.Num;
					}else if(col == 1){
						return MessageFormat.format(Messages.NameFormat, I18N.getString("supplierName",tenderProject.getTenderType())) ;
					}else if(col == 2){
						return Messages.BidBond;
					}else if(col == 3){
						return Messages.RemittedByBasicAccount;
					}else if(col == 4){
						return Messages.PaymentTime;
					}
				}else{
					if(col == 0){
						return row;
					}
					SupplierBidBond supplierBidBond = supplierBidBondList.get(row - commKTableModel.getFixedRowCount());
					if(col == 1){
						return supplierMap.get(supplierBidBond.getSupplierId());
					}else if(col == 2){
						// Formats the amount with a fixed "00" unit rather than priceUnit.
						return MoneyUtils.getMoneyWidthUnit(supplierBidBond.getAmount(), "00");
					}else if(col == 3){
						// A payment type of "1" shows Yes, any other non-null value shows No, and
						// null shows an empty cell.
						if(null != supplierBidBond.getBidCashDeposiPpayType()){
							if(supplierBidBond.getBidCashDeposiPpayType().equals("1")){
								return Messages.Yes;
							}else{
								return Messages.No;
							}
						}else{
							return "";
						} 
					}else if(col == 4){
						if(null != supplierBidBond.getRenderTime()){
							return DateUtils.getTimestampFormat(supplierBidBond.getRenderTime());
						}else{
							return "";
						}
					}
				}
				return "";
			}
		};
		commKTableModel.setCellContentRender(contentRender);

		//单元格渲染器
		CellRender cellRender = new CellRender(){
			// Header cells get a wrapping renderer and column 2 gets a text renderer. Every other
			// cell gets null.
			public Object receiveCellRender(int row, int col) {
				if(commKTableModel.isFixedCell(col, row)){
					return new FixedWrapCellRenderer();
				} else if(col == 2){
					return new TextCellRenderer();
				}
				return null;
			}
		};
		commKTableModel.setCellRender(cellRender);
		// One single-click text editor instance is shared by all column 2 data cells. These are
		// the only editable cells.
		KTableCellEditorText text = new KTableCellEditorText();
		text.setSingleClickEdit(true);
		//单元格编辑器
		CellEditorRender cellEditorRender = new CellEditorRender(){
			public Object receiveCellEditor(int row, int col) {
				if(row < commKTableModel.getFixedRowCount()){
					return null;
				}
				if(col == 2){
					return text;
				}
				return null;
			}
		};
		commKTableModel.setCellEditorRender(cellEditorRender);

		//回车键后事件
		CellEditContentRender editContentRender = new CellEditContentRender(){
			// Ignores null content and header rows. It then finds the Supplier whose id matches
			// the bond's supplier id and stops if none matches. A positive parsed amount is stored
			// on that supplier, scaled by 10000 when priceUnit is "01", so 1.5 becomes 15000.
			// Anything else clears the bid bond to null. Either way the model is marked changed.
			public void receiveContent(int row, int col, Object content) {
				if(content == null){
					return ;
				}
				if(row < commKTableModel.getFixedRowCount()){
					return ;
				}

				if(col == 2){
					SupplierBidBond supplierBidBond = supplierBidBondList.get(row-commKTableModel.getFixedRowCount());
					Supplier supplier = null;
					for(Supplier s : supplierList){
						if(s.getId().equals(supplierBidBond.getSupplierId())){
							supplier = s;
							break;
						}
					}
					if(supplier == null){
						return ;
					}
					BigDecimal result = ObjectUtils.getObjBigDecimal(content);
					if(result != null && result.compareTo(BigDecimal.ZERO)>0){
						if(StringUtils.equals("01", priceUnit)){
							result = BigDecimalUtils.mul(result, new BigDecimal(10000));
						}
						supplier.setBidBond(result);
					}else{
						supplier.setBidBond(null);
					}
					commKTableModel.setChanged(true);
				}

			}
		};
		commKTableModel.setCellEditContentRender(editContentRender);

		//单元格对齐方式
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender(){
			// Header cells and columns 0, 2, 3 and 4 get 55. Column 1 data cells get 49.
			public int receiveCellAlignment(int row, int col) {
				if(row < commKTableModel.getFixedRowCount()){
					return 55;
				}
				if(col == 0){
					return 55;
				} else if(col == 1){
					return 49;
				}
				return 55;
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);
		// Installed only after every renderer, editor and handler is attached to the model.
		resultKTable.setModel(commKTableModel);
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
