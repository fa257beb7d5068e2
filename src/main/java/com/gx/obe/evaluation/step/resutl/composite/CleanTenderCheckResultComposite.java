/*
 * Shows the results of one clean-tender check step in an SWT panel, with one button per expert and
 * an optional summary button above a swappable table area. The constructor reads project, rule,
 * step, expert and hide flag from the parent's data, builds the layout, and then calls init, which
 * loads the check items, experts and suppliers and builds the buttons. Clicking a button runs
 * slectExpertAction, which clears the table area and draws either one expert's item-by-item grid
 * (drawEvaluationTable) or the per-supplier summary (drawEvaluationResultTable). Cell colours go
 * through the shared "row_col" map. refreshExpertEvaluationStatus marks the buttons of experts who
 * have finished the step.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.evaluation.step.dialog.ViewBoqDialog;
import com.gx.obe.evaluation.step.dialog.ViewCleanTenderDetailDialog;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BaseDictionaryValueService;
import com.gx.obe.web.service.CheckResultService;
import com.gx.obe.web.service.SupplierEvaluationStepService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellDoubleClickListener;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.RectangleRadioButton;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class CleanTenderCheckResultComposite extends Composite {

	//工程项目信息
	private TenderProjectEntity tenderProject;
	//工程项目评标规则信息
	private TenderProjectRuleEntity projectRule;
	//当前评标环节
	private EvaluationStep evaluationStep;
	//当前专家 不为 null 时 仅显示当前专家的评审结果
	private Expert CURRENT_EXPERT ;
		
	//图片加载器
	private ImageResolver imageResolver = new ImageResolver();
	//供应商信息业务PO
	private SupplierService supplierService = new SupplierService();
	//专家信息业务PO
    private ExpertService expertService = new ExpertService();
    //专家评审结果信息业务PO
    private ExpertEvaluationResultService expertEvaluationResultService = new ExpertEvaluationResultService();
    //专家评标环节信息
    private ExpertEvaluationStepService expertEvaluationStepService = new  ExpertEvaluationStepService();
    //供应商评标结果信息
    private SupplierEvaluationStepService supplierEvaluationStepService = new SupplierEvaluationStepService();
    //公共码值业务PO
    private BaseDictionaryValueService dictionaryValueService = new BaseDictionaryValueService();
    //检查结果业务PO
    private CheckResultService  checkResultService= new CheckResultService();
    
    //清标项
    private List<DictionaryValue> dictionaryList;	
    //专家
    private List<Expert> expertList;
    //供应商信息
    private List<Supplier> supplierList;
    
   //清标评审表格
    private KTable resultKTable;
    //清标评审表格数据
	private CommonKtableCModel commKTableModel;
    //清标评审表格数据
  	private Object[][] contentArray;
  	//绿色
  	private  Color lightGreenColor = SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN) ;
  	//红色
  	private  Color lightRedColor = SWTResourceManager.getColor(SWT.COLOR_RED) ;
  	//单元格-颜色对照表
  	private Map<String,Color> contentBackgroundMap = new HashMap<String,Color>();
  	//不为 null 时 不显示汇总结果
  	private String hiddenResultTable;
  	//供应商称谓
  	private String supplierName ;
  	//符合
  	private String EVAL_QUALIFIED = "符合";
  	//不符合
  	private String EVAL_UNQUALIFIED = "不符合";
  	
  	

	/**
	 * Top strip holding the expert button row and the separator line under it.
	 */
	private Composite tabItem_composite;
	/**
	 * Row of expert buttons, rebuilt by init, which disposes every child first.
	 */
	private Composite expert_list_composite;
	/**
	 * Status line under the buttons, rewritten by slectExpertAction on each selection.
	 */
	private Label message_label;
	/**
	 * Button currently selected; slectExpertAction deselects it before marking the new one.
	 */
	private RectangleRadioButton curExpert ;
	/**
	 * Holds the one table on show; slectExpertAction disposes its children before each redraw.
	 */
	private Composite load_composite;
	/**
	 * Maps an expert's user id, or the key "totalExpert" for the summary button, to its button so
	 * refreshExpertEvaluationStatus can find it.
	 */
	private Map<String,RectangleRadioButton> expertEvaluationBtnMap;
	
	//专家评审结果监听器
	private ExpertEvaluationListener expertEvaluationListener;

	/**
	 * Stays only when the logged-in user is the expert being shown (see init); other code checks
	 * isDisposed before touching it.
	 */
	private ELink applyReEvaluation_link;
	
	/**
	 * Expects the parent to hold "tenderProject" and "evaluationStep" in its data before
	 * construction, since init dereferences both without null checks.
	 */
	public CleanTenderCheckResultComposite(Composite parent, int style) {
		super(parent, style);
	
		//输出日志
		LogUtils.logClass(CleanTenderCheckResultComposite.class);
		
		// Releases the image loader and empties the expert list and colour map when the panel goes
		// away.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
				if(expertList!=null){
					expertList.clear();
				}
				contentBackgroundMap.clear();
			}
		});
		
		
		//1、获取相关数据信息
		this.projectRule = (TenderProjectRuleEntity) parent.getData("projectRule");
		this.tenderProject = (TenderProjectEntity) parent.getData("tenderProject");
		this.evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		// A non-null expert here limits the buttons to that expert's own results (see init).
		this.CURRENT_EXPERT = (Expert) parent.getData("expert");
		// Any non-null value under this key suppresses the summary button.
		this.hiddenResultTable =  (String) parent.getData("hiddenResultTable");;
	
		//2、初始化当前面板布局 
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		this.setLayout(gridLayout);
		
		tabItem_composite = new Composite(this, SWT.NONE);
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
		// This button is only a design-time entry; init disposes all children of this row before
		// it builds the real buttons.
		RectangleRadioButton label = new RectangleRadioButton(expert_list_composite, SWT.NONE);
		label.setText("李明");
		
		ESepator expert_tab = new ESepator(tabItem_composite, SWT.NONE);
		expert_tab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		expert_tab.setBackground(ColorConstants.SKIN_BG);
		
		expert_tab.setLineWidth(2);
		
		Composite message_composite = new Composite(this, SWT.NONE);
		GridLayout gl_composite_6 = new GridLayout(3, false);
		message_composite.setLayout(gl_composite_6);
		message_composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		message_label = new Label(message_composite, SWT.NONE);
		message_label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		message_label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		message_label.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		
		// Its text is rewritten with the step name in init. It shows only after a selected
		// expert's step has status "02", when the step record is stored in its data.
		applyReEvaluation_link = new ELink(message_composite, SWT.NONE);
		applyReEvaluation_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
		applyReEvaluation_link.setText("申请退回");
		applyReEvaluation_link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				applyReEvaluationAction();
			}
		});
		
		// Opens the bill-of-quantities dialog for the whole project and step.
		ELink changeAxisBtn = new ELink(message_composite, SWT.NONE);
		changeAxisBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		changeAxisBtn.setText("查看工程量清单");
		changeAxisBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/view.png"));
		changeAxisBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				ViewBoqAction();
			}
		});
		
		Composite composite_2 = new Composite(this, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite_2.setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.marginHeight = 1;
		gl_composite_2.marginWidth = 1;
		composite_2.setLayout(gl_composite_2);
		
		// White, forced-inherited background so the tables drawn inside share it.
		load_composite  = new Composite(composite_2, SWT.NONE);
		load_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		load_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_load_composite = new GridLayout(1, false);
		gl_load_composite.verticalSpacing = 0;
		gl_load_composite.horizontalSpacing = 0;
		gl_load_composite.marginHeight = 0;
		gl_load_composite.marginWidth = 0;
		load_composite.setLayout(gl_load_composite);
		load_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	
		
		//3、初始化加载本次清标评审相关的业务数据，如：供应商 、清标项等
		init();

	}
		
	/**
	 * 业务初始化
	 */
	private void init() {
		//根据招标方式判断 显示供应商或者是施工单位
		supplierName = I18N.getString("supplierName",this.tenderProject.getTenderType());	
		// A missing rule is replaced by an empty one, so later reads of projectRule never hit
		// null.
		if(this.projectRule==null){
			this.projectRule = new TenderProjectRuleEntity();
		}
		//01、获取清标项目
		dictionaryList = dictionaryValueService.getCleanTenderItemList(tenderProject.getId());
		
		//02、获取当前清标评标环节所需要的所有专家
		expertList = expertService.getEvaluationStepExpertList(tenderProject.getId(), evaluationStep);
		
		//03、获取当前清标评标环节所需要的所有供应商
		//初始化供应商信息
		supplierList = supplierService.getEvaluationStepSupplierList(tenderProject.getId(), evaluationStep);
		
		// The return link is kept only when the panel shows a single expert and that expert is the
		// logged-in user; otherwise it is disposed for the rest of the panel's life.
		if(CURRENT_EXPERT!=null&&Constants.USER.getId().equals(CURRENT_EXPERT.getUserId())){
			this.applyReEvaluation_link.setText(new StringBuilder().append("申请退回[").append(evaluationStep.getStepName()).append("]").toString());
		}else{
			this.applyReEvaluation_link.dispose();
		}
		
		//专家不存在
		if(expertList==null||expertList.size() == 0){
			// With no experts, one blank Expert is added so that one button still appears; its
			// label falls back to "专家1".
			expertList = new ArrayList<Expert>() ;
			Expert expert = new Expert();
			expertList.add(expert);
		}
		
		
		//供应商或施工单位不存在
		if(supplierList==null||supplierList.size() == 0){
			// With no suppliers, one supplier with a blank name is added, so both tables get one
			// body row instead of zero.
			supplierList = new ArrayList<Supplier>() ;
			Supplier tempSupplier = new Supplier();
			tempSupplier.setSupplierName("                    ");
			supplierList.add(tempSupplier);
		}
		
		
		//根据专家名称 动态生成按钮
		for (Control control : this.expert_list_composite.getChildren()) {
			// Removes every button already in the row, including the design-time one from the
			// constructor, before the buttons are rebuilt.
			control.dispose();
		}
		
		if(expertList!=null&&expertList.size()>0){
			expertEvaluationBtnMap = new HashMap<String,RectangleRadioButton>();
			int count = 0;
			for(final Expert _expert:expertList){
				AuthUser user = _expert.getUser();
				
				// In single-expert mode, every expert whose user id differs from CURRENT_EXPERT is
				// skipped, and count does not advance for it.
				if(CURRENT_EXPERT!=null&&!ObjectUtils.equals(CURRENT_EXPERT.getUserId(), _expert.getUserId())){
					continue;
				}
				
				final RectangleRadioButton label = new RectangleRadioButton(expert_list_composite, SWT.NONE);
				label.addMouseListener(new MouseAdapter() {
					public void mouseUp(MouseEvent e) {
						slectExpertAction(label,_expert);
					}
				});
				// Unnamed experts are numbered by position among the buttons shown; for example,
				// the third button built becomes "专家3".
				if(user==null||user.getUserName()==null){
					label.setText(new StringBuilder().append("专家").append(count+1).toString());
				}else{
					// Experts whose type is not "01" get their type name in full-width brackets
					// after the user name.
					label.setText(new StringBuilder().append(user.getUserName()).append(!"01".equals(_expert.getExpertType())?new StringBuilder().append("（").append(_expert.getExpertTypeCN()).append("）").toString():"").toString());				
				}
				// Keyed by user id, the same key refreshExpertEvaluationStatus reads from the step
				// records.
				expertEvaluationBtnMap.put(_expert.getUserId(),label);
				// The first button built becomes current, so it is the view opened when the panel
				// loads.
				if(count++ == 0){
					curExpert = label;
				}
			}
			
			// The summary button is added after all expert buttons and passes a null expert, which
			// makes slectExpertAction draw the summary table.
			if(hiddenResultTable==null){
				final RectangleRadioButton label = new RectangleRadioButton(expert_list_composite, SWT.NONE);
				label.addMouseListener(new MouseAdapter() {
					public void mouseUp(MouseEvent e) {
						slectExpertAction(label,null);
					}
				});
				label.setText(new StringBuilder().append(evaluationStep.getStepName()).append("汇总").toString());
				expertEvaluationBtnMap.put("totalExpert",label);
			}
		}
		if(curExpert!=null){
			// A synthetic MouseUp triggers the button's listener and so draws the first view. If
			// no expert button was built, nothing is drawn until the user clicks.
			curExpert.notifyListeners(SWT.MouseUp, null);
		}
		
	}

	/**
	 * 专家评审结果视窗绘制
	 */
	private void drawEvaluationTable(String userId) {		
		//01、初始化专家评审表格
		//表格行数
		int rowCount = supplierList.size() + 2;
 		//表格列数
 		int colcount = dictionaryList.size() * 2 + 2;
 		
 		// The colour map is shared with the foreground renderer, so old expert colours must be
 		// cleared before the new grid is filled.
 		contentBackgroundMap.clear();
 		
 		// Two header rows plus one row per supplier. Each check item takes a result column and a
 		// pass column, with the supplier name first and the conclusion last. For example, 3 items
 		// and 4 suppliers give a grid of 6×8: column 0 is the name, columns 1–6 are three pairs,
 		// and column 7 is the conclusion.
 		contentArray = new Object[rowCount][colcount];
 		//填充数据
 		contentArray[0][0] = new StringBuilder().append(supplierName).append("名称").toString();
 		contentArray[0][contentArray[0].length-1]="结论";
 		
		// Body rows start at 2 because rows 0 and 1 are the two header rows.
		int row = 2;
 		for(Supplier supplier:supplierList){
 			//冻结列
 			contentArray[row][0] = supplier.getSupplierName();
 			
 			int col = 1;
 			for(DictionaryValue dictionaryValue:dictionaryList){
 				// Headers are written only while the first supplier is filled, since they are the
 				// same for every row.
 				if(row==2){
 					contentArray[0][col] = dictionaryValue.getDictValueName();
 					contentArray[1][col] = "结果";
 					contentArray[1][col+1] = "是否通过";
 				}
 				
 				String accessMent = "";
 				
 				CheckResult checkResult = checkResultService.getCheckResultByCondition(tenderProject.getId(), userId, supplier.getId(), dictionaryValue.getId(),evaluationStep.getId());
 				
 				// "01" leaves the result cell's colour unset and makes the pass cell green. "02"
 				// makes both cells red. Any other value writes the result text with an empty pass
 				// cell and no colour.
 				if(checkResult!=null){
 					if(ObjectUtils.equals(checkResult.getAccessment(),"01")){
 						accessMent = EVAL_QUALIFIED;
 						contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(col).toString(),null);
 						contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(col+1).toString(),lightGreenColor);
 					}
 					if(ObjectUtils.equals(checkResult.getAccessment(),"02")){
 						accessMent = EVAL_UNQUALIFIED;
 						contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(col).toString(),lightRedColor);
 						contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(col+1).toString(),lightRedColor);
 					}
 					// Result text is stored raw and turned to a string only when the content
 					// renderer reads it.
 					contentArray[row][col] = checkResult.getCheckResult();
 				}
 				// Written even when no record exists, so the pass cell shows blank rather than a
 				// stale value.
 				contentArray[row][col+1] = accessMent;
 				col += 2;
 			}
 			
 			// This is the expert's overall verdict for the supplier in the last column. With no
 			// verdict, or one other than "01"/"02", the cell stays empty and uncoloured.
 			ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultService.getExpertEvaluationResult(tenderProject.getId(), evaluationStep.getId(), supplier.getId(), userId);
 			if(expertEvaluationResult!=null&&expertEvaluationResult.getAccessment()!=null){
 				if(expertEvaluationResult.getAccessment().equals("01")){
 					contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(contentArray[0].length-1).toString(),lightGreenColor);
 					contentArray[row][contentArray[0].length-1]= EVAL_QUALIFIED;
 				}else if(expertEvaluationResult.getAccessment().equals("02")) {
 					contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(contentArray[0].length-1).toString(),lightRedColor);
 					contentArray[row][contentArray[0].length-1] = EVAL_UNQUALIFIED;
 				}
 			}			
 			row += 1;
 		}
 		
 		// Any table left from an earlier draw is disposed so that only one table sits in
 		// load_composite.
 		if(resultKTable!=null&&!resultKTable.isDisposed()){
 			resultKTable.dispose();
 		}
 		
 		resultKTable = new KTable(load_composite, 1073809152);
 		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
 		
 		//创建数据模型
 	 	commKTableModel = new CommonKtableCModel(resultKTable, 2, 1,
 				supplierList.size(),dictionaryList.size()*2+1);
 		//设置列高和列宽
 		commKTableModel.setContentRowHeight(30);
 		commKTableModel.setColumnMaxWidth(commKTableModel.getColCount()-1, 50);
 		commKTableModel.setColumnMinWidth(0, 200);
 		
 		// The supplier-name and conclusion headers span both header rows, because only the item
 		// columns have a second header line.
 		commKTableModel.addRowSpan(0, 0, 2);
 		commKTableModel.addRowSpan(0, commKTableModel.getColumnCount()-1, 2);
 		
 		// Each item's name header spans its two columns. With 3 items, col runs 1, 3, 5, giving
 		// result columns 200 wide and pass columns 60 wide.
 		for(int col=1;col<dictionaryList.size()*2;col=col+2){
 			commKTableModel.addColSpan(0, col, 2);
 			commKTableModel.setColumnWidth(col, 200);
 			commKTableModel.setColumnWidth(col+1, 60);
 		}
 		
 		//设置单元格内容绘制器
 		CellContentRender contentRender = new CellContentRender() {
			public Object receiveContent(int row, int col) {
				Object content = contentArray[row][col];
				// Header cells return stored values as they are, with null shown as empty.
				if(commKTableModel.isFixedCell(col, row)){
					return (content!=null?contentArray[row][col]:"");
				}
				// Offset from the first body column: even offsets are result columns and odd
				// offsets are pass columns. Both show null as empty.
				if((col-commKTableModel.getFixedColumnCount())%2==0){
					return (content!=null?content.toString():"");
				}else{
					return (content!=null?contentArray[row][col]:"");
				}
			}
		};
		
		commKTableModel.setCellContentRender(contentRender);
		 
		
		final FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
		final TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();
		final TextCellRenderer textCellRenderer = new TextCellRenderer();
		
		//设置单元格渲染器
		CellRender cellRender = new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				// Headers wrap, the last column uses plain text, result columns wrap, and pass
				// columns use plain text.
				if(commKTableModel.isFixedCell(col, row)){
					return fixedWrapCellRenderer;
				}
				if(col == commKTableModel.getColCount()-1){
					return textCellRenderer;
				}
				if((col-commKTableModel.getFixedColumnCount())%2==0){
					return textWrapCellRenderer;
				}else{
					return textCellRenderer;
				}
			}
		};
		commKTableModel.setCellRender(cellRender);
		
		
		//设置CELL内容对齐方式渲染器 
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender(){
			public int receiveCellAlignment(int row, int col) {
			   if(row<commKTableModel.getFixedRowCount()){
					return 55;
			   }else{
					return 55;
			   }
			}
	   	};
	   	commKTableModel.setCellAlignmentRender(cellAlignmentRender);
		
		
		//设置单元格前景渲染
		CellForegroundRender cellForegroundRender = new CellForegroundRender(){
			@Override
			public Color receiveCellForeground(int row, int col) {
				// Colours from the "row_col" map are returned as the text colour for body cells
				// only; cells with no entry get null.
				if(!commKTableModel.isFixedCell(col, row)){
					Color bgColor= contentBackgroundMap.get(new StringBuilder().append(row).append("_").append(col).toString());
					return bgColor;
				}
				return null;
			}
		};
		commKTableModel.setCellForegroundRender(cellForegroundRender);
 		
 		
 		resultKTable.addCellDoubleClickListener(new KTableCellDoubleClickListener() {
			@Override
			public void fixedCellDoubleClicked(int col, int row, int statemask) {
			} 
	 		@Override
			public void cellDoubleClicked(int col, int row, int statemask) {
	 			// Only double-clicks on body columns open a detail dialog; the supplier is found
	 			// by removing the two header rows from the row index.
	 			if (col >= commKTableModel.getFixedColumnCount() && supplierList.size() > 0) {
	 				Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					// Two columns per item. For example, column 4 with one fixed column gives
					// (4−1)/2 = 1, the second item. The conclusion column gives an index equal to
					// the item count and is skipped by the check below.
					int index = (col - commKTableModel.getFixedColumnCount())/ 2;
					if (index < dictionaryList.size()) {
						DictionaryValue dictValue = dictionaryList.get((col - commKTableModel.getFixedColumnCount()) / 2);
						ViewCleanTenderDetailDialog dialog = new ViewCleanTenderDetailDialog(getShell(), tenderProject, supplier, evaluationStep, dictValue);
						dialog.open();
					}
				}
	 			
			}
		});
 		// The model is set last, after all renderers and listeners are attached.
 		resultKTable.setModel(commKTableModel);
 		
	}
	
	
	/**
	 * 评审结论表格绘制
	 */
	private void drawEvaluationResultTable() {
		 //初始化供应商评标结论表格
		 KTable resultKTable = new KTable(load_composite, 1073809152);
		 resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		 
	   	 // One header row, the supplier-name column, and a count of 2 for body columns; the code
	   	 // writes column indexes up to 2 (tally and conclusion).
	   	 CommonKtableCModel commKTableModel = new CommonKtableCModel(resultKTable, 1, 1,
			   	 supplierList.size(),  2);

		 
		 // Local arrays and the colour map shadow the fields of the same name, so the summary
		 // never touches the per-expert grid's state.
		 String[][] contentArray = new String[commKTableModel.getRowCount()][commKTableModel.getColCount()];
		 
		 final Map<String,Color> contentBackgroundMap = new HashMap<String,Color>();
		 
		 // Step results for every supplier are loaded once and matched in memory per row.
		 List<SupplierEvaluationStep> supplierEvaluationStepList = supplierEvaluationStepService.getSupplierEvaluationStepByTenderIdAndStepId(tenderProject.getId(), evaluationStep.getId());
		 
		 contentArray[0][0] = new StringBuilder().append(supplierName).append("名称").toString();
	 	 contentArray[0][1] = "评审统计";
	 	 contentArray[0][2] = "结论";
	 	 for(int row = commKTableModel.getFixedRowCount();row < (commKTableModel.getFixedRowCount() + supplierList.size());row++){
	 		 Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
	 		 contentArray[row][0] = supplier.getSupplierName();
			 
			 SupplierEvaluationStep supplierEvaluationStep = null;
			 if(supplierEvaluationStepList!=null&&supplierEvaluationStepList.size()>0){
				 // If several records share a supplier id, the last one in the list wins.
				 for(SupplierEvaluationStep querySupplierEvaluationStep:supplierEvaluationStepList){
					 if(ObjectUtils.equals(querySupplierEvaluationStep.getSupplierId(), supplier.getId())){
						 supplierEvaluationStep = querySupplierEvaluationStep;
					 }
				 }
			 }
			 // Collects every expert's verdict for this supplier in this step, used for the count
			 // text.
			 List<String> memberSupplierResutlList =  expertEvaluationResultService.getSupplierStepAllExpertEvaluationAccessmentList(tenderProject.getId(), evaluationStep.getId(), supplier.getId());
			 if(memberSupplierResutlList!=null&&memberSupplierResutlList.size()>0){
				 
				 StringBuilder msg = new StringBuilder() ;
				 int accessYesCount = 0;
				 int accessNoCount = 0;
				 // Any value other than "02" counts as qualified. For example, ["01","02","01"]
				 // gives "2位专家评审符合；1位专家评审不符合。"
				 for(Object accessmentObj: memberSupplierResutlList){
					String accessment= ObjectUtils.getObjString(accessmentObj);
					if(ObjectUtils.equals(accessment,"02")){
						accessNoCount++;
					}else{
						accessYesCount++;
					}
				 }
				 
				 if(accessYesCount>0){
					 msg.append(accessYesCount);
					 msg.append("位专家评审");
					 msg.append(EVAL_QUALIFIED);
				 }
				 if(accessNoCount>0){
					 if(accessYesCount>0){
						 msg.append("；");
					 }
					 msg.append(accessNoCount);
					 msg.append("位专家评审");
					 msg.append(EVAL_UNQUALIFIED);
				 }
				 msg.append("。");
				 
				 contentArray[row][1] = msg.toString();
			 }
			 // "01" means qualified in green; any other value means unqualified in red. With no
			 // step record, the conclusion stays blank.
			 if(supplierEvaluationStep!=null){
		    	 if(ObjectUtils.equals(supplierEvaluationStep.getAccessment(),"01")){
  	 			    contentArray[row][2] = EVAL_QUALIFIED;
  	 		   		contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(2).toString(),SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
  	 	  	   }else{
  	 		   		contentArray[row][2] = EVAL_UNQUALIFIED;
  	 		   		contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(2).toString(),SWTResourceManager.getColor(SWT.COLOR_RED));
  	 	  	   }
			 }
	  	  }
		   	 	
		 // The closure reads the local array, which is filled completely before the model is set.
		 CellContentRender contentRender = new CellContentRender() {
			public Object receiveContent(int row, int col) {
				if (contentArray[row][col] != null) {
					return contentArray[row][col];
				} else {
					return "";
				}
			}
		 };
		 commKTableModel.setCellContentRender(contentRender);
		
		 //设置CELL风格渲染器
	   	 CellRender cellRender = new CellRender(){
    		@Override
			public Object receiveCellRender(int row, int col) {
    			// A new renderer object is created on every call instead of being shared as in
    			// drawEvaluationTable.
    			if(commKTableModel.isFixedCell(col,row)){
    				return new FixedWrapCellRenderer();
    			}
    			return new TextWrapCellRenderer();
			}
	   	 };
	   	 commKTableModel.setCellRender(cellRender);
	   	 
	   	 //设置CELL内容对齐方式渲染器 
		 
		 CellAlignmentRender cellAlignmentRender = new CellAlignmentRender(){
		 	public int receiveCellAlignment(int row, int col) {
			   	// Supplier names in body rows get their own alignment value; every other cell
			   	// shares one common value.
			   	if(row>=commKTableModel.getFixedRowCount()&&col==0){
			   		return 49;
			   	}
				return 55;
			}
	   	 };
	   	 commKTableModel.setCellAlignmentRender(cellAlignmentRender);
	   	 //设置单元格前景渲染
		 CellForegroundRender cellForegroundRender = new CellForegroundRender(){
			@Override
			public Color receiveCellForeground(int row, int col) {
				if(!commKTableModel.isFixedCell(col, row)){
					Color bgColor= contentBackgroundMap.get(new StringBuilder().append(row).append("_").append(col).toString());
					return bgColor;
				}
				return null;
			}
		};
		commKTableModel.setCellForegroundRender(cellForegroundRender);
	   	 
		resultKTable.setModel(commKTableModel);
	}

	/**
	 * 选中专家重新汇总信息
	 */
	private void slectExpertAction(final RectangleRadioButton label, final Expert expert) {
		// Clears the table area so that the next draw adds the only child.
		for (Control control :load_composite.getChildren()) {
			control.dispose();
		}
		for (Control control :load_composite.getChildren()) {
			control.dispose();
		}
		
		// The old button may already be disposed if init rebuilt the row, so it is checked before
		// deselection.
		if(curExpert!=null&&!curExpert.isDisposed()){
			curExpert.setSelection(false);
		}
		curExpert = label;
		curExpert.setSelection(true);
		// Hidden first; it reappears below only for an expert whose step has finished.
		if(!applyReEvaluation_link.isDisposed()){
			applyReEvaluation_link.setVisible(false);
		}
		
		StringBuilder msg  = new StringBuilder();
		// A non-null expert means an expert button was clicked; null means the summary button.
		if(expert!=null){
			String expertUserId = expert.getUserId();
			ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProject.getId(), evaluationStep.getId(), expertUserId);
			if(expertEvaluationStep!=null){
				msg.append("[").append(evaluationStep.getStepName()).append("]");
				msg.append("评标开始时间：");
				msg.append(expertEvaluationStep.getStartTime()!=null? DateUtils.getTimestampFormat(expertEvaluationStep.getStartTime()):"");
				msg.append("---");
				// Status "02" is treated as finished: the end time is shown and the step record is
				// given to the return link for applyReEvaluationAction.
				if(ObjectUtils.equals(expertEvaluationStep.getStepStatus(),"02")){
					msg.append("评标结束时间：");
					msg.append(expertEvaluationStep.getEndTime()!=null? DateUtils.getTimestampFormat(expertEvaluationStep.getEndTime()):"");
					if(!applyReEvaluation_link.isDisposed()){
						applyReEvaluation_link.setVisible(true);
						applyReEvaluation_link.setData("expertEvaluationStep",expertEvaluationStep);
					}
				}else{
					msg.append("[").append(evaluationStep.getStepName()).append("]");
					msg.append("进行中...   ");
				}
			}else{
				msg.append("未开始[").append(evaluationStep.getStepName()).append("]！");
			}
			// The hint about double-clicking is added for every expert view, whatever the step
			// state.
			msg.append("双击清标项可以查看详情！");
			//初始化清标环节信息
			drawEvaluationTable(expertUserId);
			// Refreshes the finished marks each time an expert is viewed; it returns at once in
			// single-expert mode.
			refreshExpertEvaluationStatus();
		}else{
			// The step's own status picks the message: "02" completed, "01" in progress, anything
			// else (including null) not started.
			if(evaluationStep.getStepStatus()!=null&&evaluationStep.getStepStatus().equals("02")){
				msg.append("已完成[").append(evaluationStep.getStepName()).append("]！   ");
			}else if(evaluationStep.getStepStatus()!=null&&evaluationStep.getStepStatus().equals("01")){
				msg.append("[").append(evaluationStep.getStepName()).append("]");
				msg.append("进行中...   ");
			}else{
				msg.append("未开始[").append(evaluationStep.getStepName()).append("]！");
			}
			// Filter type "01" states that unqualified suppliers do not advance, with pass type
			// "01" as majority rule and any other value as one-vote veto. Any other filter type
			// states that every supplier advances.
			if(ObjectUtils.equals(evaluationStep.getFilterType(),"01")){
				msg.append("   评标规则：");
				if(ObjectUtils.equals(evaluationStep.getPassType(),"01")){
					msg.append("“少数服从多数”");
				}else{
					msg.append("“一票否决”；");
				}
				msg.append("  结论为“");
				msg.append(EVAL_UNQUALIFIED);
				msg.append("”的");
				msg.append(supplierName);
				msg.append("不能入围下一评标环节！");
			}else{
				msg.append("评标规则：所有");
				msg.append(supplierName);
				msg.append("全部入围下一评标环节！");
			}
			
			
			//表格
			drawEvaluationResultTable();
		}
		// Set after the table is drawn, so the label gets the full text built in either branch.
		message_label.setText(msg.toString());
		if(expert!=null){
			// The selected button records the expert's id, or null for the summary view.
			curExpert.setData(expert.getId());
		}else{
			curExpert.setData(null);
		}
		// Lays out the new table inside the area just cleared.
		load_composite.layout();

	}
	
	
	/**
	 * 刷新专家评标状态
	 */
	public void refreshExpertEvaluationStatus(){
		
		// In single-expert mode there is no summary to complete and no per-expert marking.
		if(CURRENT_EXPERT!=null){
			return;
		}
		
		// One step record per expert who has started this step; none means nothing is changed.
		List<ExpertEvaluationStep> expertEvaluationStepList = expertEvaluationStepService.getEvaluationStepListByStepId(tenderProject.getId(), evaluationStep.getId());
		boolean refresh = false;
		if(expertEvaluationStepList!=null&&expertEvaluationStepList.size()>0&&expertEvaluationBtnMap!=null){
			// All are finished only when every expert has a step record and each record has status
			// "02"; for example, 3 experts with 2 records are never complete.
			boolean complate = expertList.size()==expertEvaluationStepList.size();
			for(ExpertEvaluationStep expertEvaluationStep:expertEvaluationStepList){
				// Records whose user has no button, such as those filtered out or placeholder
				// experts, are skipped.
				RectangleRadioButton expertStepBtn = expertEvaluationBtnMap.get(expertEvaluationStep.getUserId());
				if(expertStepBtn!=null&&!expertStepBtn.isDisposed()){
					// The OK image is set or cleared only when it changes, and refresh tracks
					// whether any button changed.
					if(ObjectUtils.equals(expertEvaluationStep.getStepStatus(),"02")){
						if(expertStepBtn.getImage()==null){
							expertStepBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons","icons/btn/green/ok.png"));
							refresh = true;
						}		
					}else{
						complate = false ;
						if(expertStepBtn.getImage()!=null){
							expertStepBtn.setImage(null);
							refresh = true;
						}
					}
				}
			}
			// The summary button gets the OK image only when all experts are finished.
			RectangleRadioButton totalExpertBtn =  expertEvaluationBtnMap.get("totalExpert");
			if(totalExpertBtn!=null&&!totalExpertBtn.isDisposed()){
				if(complate){
					if(totalExpertBtn.getImage()==null){
						totalExpertBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons","icons/btn/green/ok.png"));
						refresh = true;
					}
				}else{
					if(totalExpertBtn.getImage()!=null){
						totalExpertBtn.setImage(null);
						refresh = true;
					}	
				}
			}
			// The row is laid out again only when an image changed, since images alter button
			// sizes.
			if(refresh){
				// The listener is told only on a change that leaves every expert finished, not on
				// each poll.
				if(expertEvaluationListener!=null&&complate){
					expertEvaluationListener.refresh();
				}
				expert_list_composite.layout();
			}
		}
		
	}
	

	/**
	 * 查工程量清单
	 */
	public void ViewBoqAction() {
		// Opens for the whole project and step; the middle argument is passed as null.
		ViewBoqDialog dialog = new ViewBoqDialog(getShell(), tenderProject, null,
				evaluationStep);
		dialog.open();
	};

	/**
	 * 申请退回
	 */
	private void applyReEvaluationAction(){
		// Acts only when slectExpertAction has stored a finished step record on the link; before
		// that, a click does nothing.
		if(applyReEvaluation_link.getEnabled()&&applyReEvaluation_link.getData("expertEvaluationStep")!=null){
			ExpertEvaluationStep expertEvaluationStep = (ExpertEvaluationStep) applyReEvaluation_link.getData("expertEvaluationStep");
			if(expertEvaluationStep!=null){
				ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(getShell(),this.evaluationStep, expertEvaluationStep);
				applyReEvaluationDialog.open();
			}
		}
	}
	
	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener){
		this.expertEvaluationListener = expertEvaluationListener;
	}
	
	/**
	 * SWT refuses subclasses of its widgets unless this check is overridden to do nothing.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
