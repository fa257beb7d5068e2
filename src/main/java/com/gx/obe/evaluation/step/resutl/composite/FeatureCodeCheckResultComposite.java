/*
 * Shows an expert panel's check results for one evaluation step of a tender project. The
 * constructor takes the project, rule, step, expert and a hide flag from the action and the
 * parent's data, builds a button row, a message row and a loading area, then calls init. init
 * loads check items, experts and suppliers, creates a button per expert (only the current expert's
 * when one is set) plus an optional summary button, and fires the first expert's button. Each
 * click runs slectExpertAction, which writes the status message and rebuilds either the per-expert
 * table or the summary table in the loading area. refreshExpertEvaluationStatus marks finished
 * experts with icons and notifies a registered listener once all of them are done.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.action.bean.Action;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.message.Messages;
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
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.text.MessageFormat;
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

/**
 * Desc :资格和符合性检查结果查看
 */
public class FeatureCodeCheckResultComposite extends Composite {

	/**
	 * Its id scopes every service query below, and init reads its tender type, so the action must
	 * supply a non-null project.
	 */
	private TenderProjectEntity tenderProjectEntity;
    
	/**
	 * Replaced in init by a fresh empty entity when the action supplies none.
	 */
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	
	/**
	 * Read from the parent's "evaluationStep" data entry; its id scopes the queries and its name
	 * is used in button and message texts.
	 */
	private EvaluationStep evaluationStep;
	
	/**
	 * When set, init builds only this expert's button, refreshExpertEvaluationStatus returns at
	 * once, and the re-evaluation link is kept only if this expert is the logged-in user.
	 */
	private Expert CURRENT_EXPERT;
	
	/**
	 * Released by the dispose listener registered in the constructor.
	 */
	private ImageResolver imageResolver = new ImageResolver();
	
	private SupplierService supplierService = new SupplierService();
	
	private ExpertService expertService;
	
	private ExpertEvaluationResultService expertEvaluationResultService;
	
	private SupplierEvaluationStepService supplierEvaluationStepService;
	
	private BaseDictionaryValueService dictionaryValueService;
	
	private CheckResultService checkResultService;
	
	private List<DictionaryValue> dictionaryList;
	
	private List<Expert> expertList;
	
	private List<Supplier> supplierList;
	
	/**
	 * The table, its model and its content array belong to the per-expert view and are replaced on
	 * every drawEvaluationTable call; the summary table uses its own locals instead.
	 */
	private KTable resultKTable;
	
	private CommonKtableCModel commKTableModel;
	
	/**
	 * Row 0 holds headers and column 0 supplier names; the last two columns hold the opinion and
	 * the conclusion.
	 */
	private Object[][] contentArray;
	
	private Color lightGreenColor = SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);

	private Color lightRedColor = SWTResourceManager.getColor(SWT.COLOR_RED);

	/**
	 * Keys have the form "row_col", e.g. "2_5"; the foreground renderer looks cells up here, so
	 * the colours set text colour, not background.
	 */
	private Map<String, Color> contentBackgroundMap = new HashMap<String, Color>();

	/**
	 * Any non-null value from the parent's data suppresses the summary button in init.
	 */
	private String hiddenResultTable;
	
	/**
	 * Localized supplier label chosen by the project's tender type, used in the evaluation-rule
	 * message.
	 */
	private String supplierName;
	
	private String EVAL_QUALIFIED = Messages.Qualified;
	
	private String EVAL_UNQUALIFIED = Messages.Unqualified;

	
	private Composite tabItem_composite;
	private Composite expert_list_composite;
	private Label message_label;
	/**
	 * The selected button; slectExpertAction deselects it before selecting the clicked one.
	 */
	private RectangleRadioButton curExpert;
	private Composite load_composite;
	/**
	 * Keyed by expert user id, plus the key "totalExpert" for the summary button;
	 * refreshExpertEvaluationStatus uses it to find buttons to decorate.
	 */
	private Map<String, RectangleRadioButton> expertEvaluationBtnMap;
	
	private ExpertEvaluationListener expertEvaluationListener;
	
	/**
	 * Disposed in init unless the current expert is the logged-in user, so every later access
	 * first checks isDisposed.
	 */
	private ELink applyReEvaluation_link;
	
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();

	/**
	 * The parent must carry the "evaluationStep", "expert" and "hiddenResultTable" data entries
	 * before construction, since they are read here and used by init.
	 */
	public FeatureCodeCheckResultComposite(Composite parent, Action action, int style){
		super(parent, style);
		LogUtils.logClass(FeatureCodeCheckResultComposite.class);
		// Clears the expert list and colour map when the widget goes away so they are not held
		// after disposal.
		addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                imageResolver.disposite();
                if (expertList != null){
                	expertList.clear();
                }
                contentBackgroundMap.clear();
            }

        });
		//获取项目信息
		this.tenderProjectRuleEntity = action.getTenderProjectRule();
		this.tenderProjectEntity = action.getTenderProject();
		this.evaluationStep = (EvaluationStep)parent.getData("evaluationStep");
		this.CURRENT_EXPERT = (Expert)parent.getData("expert");
		this.hiddenResultTable = (String)parent.getData("hiddenResultTable");
		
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
		// This button is only a placeholder; init disposes every child of expert_list_composite
		// before building the real expert buttons.
		RectangleRadioButton label = new RectangleRadioButton(expert_list_composite, 0);
		label.setText("张三");
		
		ESepator expert_tab = new ESepator(tabItem_composite, 0);
		expert_tab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		expert_tab.setBackground(ColorConstants.SKIN_BG);
		expert_tab.setLineWidth(2);
	    
	    // 构建按钮面板
        Composite message_composite = new Composite(this, SWT.NONE);
        // Three columns: the status label, the re-evaluation link and an empty label that takes
        // the spare width.
        GridLayout gl_composite_6 = new GridLayout(3, false);
        message_composite.setLayout(gl_composite_6);
        message_composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        this.message_label = new Label(message_composite, SWT.NONE);
        message_label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        message_label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        message_label.setForeground(ColorConstants.NOTE_TIPS_COLOR);
        
        this.applyReEvaluation_link = new ELink(message_composite, SWT.NONE);
        applyReEvaluation_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
        applyReEvaluation_link.setText(Messages.Button_appllyForBack);
        applyReEvaluation_link.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                applyReEvaluationAction(); // 申请重新评审
            }
        });
        
        Label changeAxisBtn = new Label(message_composite, SWT.NONE);
        changeAxisBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
        changeAxisBtn.setText("");
        
        // The one-pixel margin over the border colour draws a thin frame around the loading area.
        Composite composite_2= new Composite(this, SWT.NONE);
        composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        composite_2.setBackground(ColorConstants.BORDER_LINE_COLOR);
        
        GridLayout gl_composite_2 = new GridLayout(1, false);
        gl_composite_2.marginHeight = 1;
        gl_composite_2.marginWidth = 1;
        composite_2.setLayout(gl_composite_2);
        
        // 构建加载面板
        load_composite = new Composite(composite_2, SWT.NONE);
        // INHERIT_FORCE makes the tables created later inside this area take its white background.
        load_composite.setBackgroundMode(SWT.INHERIT_FORCE);
        load_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        
        GridLayout gl_load_composite = new GridLayout(1, false);
        gl_load_composite.verticalSpacing = 0;
        gl_load_composite.horizontalSpacing = 0;
        gl_load_composite.marginHeight = 0;
        gl_load_composite.marginWidth = 0;
        load_composite.setLayout(gl_load_composite);
        load_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Must run last, since it fills and clears widgets created above.
		init();
	}
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Loads data, adjusts the link, fills placeholders for empty lists, builds the expert buttons
	 * and fires the first one so a table is shown right away.
	 */
	private void init(){
		//初始化服务接口
		expertEvaluationResultService = new ExpertEvaluationResultService();
		expertService = new ExpertService();
		supplierEvaluationStepService = new SupplierEvaluationStepService();
		checkResultService = new CheckResultService();
		dictionaryValueService = new BaseDictionaryValueService();
		
		supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		
		if (tenderProjectRuleEntity == null){
			tenderProjectRuleEntity = new TenderProjectRuleEntity();
		}
		
		//获取检查项
		this.dictionaryList = this.dictionaryValueService.getFeatureCheckItemList(tenderProjectEntity.getId());
		//获取专家
		this.expertList = expertService.getEvaluationStepExpertList(tenderProjectEntity.getId(), evaluationStep);
		//获取供应商
		this.supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		
		// The link gets the step name in its text only when the viewed expert is the logged-in
		// user; otherwise it is disposed and stays gone for this widget's life.
		if (CURRENT_EXPERT != null && Constants.USER.getId().equals(CURRENT_EXPERT.getUserId())){
			this.applyReEvaluation_link.setText(MessageFormat.format(Messages.Button_appllyForBackFormat, evaluationStep.getStepName()));
		}else{
			this.applyReEvaluation_link.dispose();
		}
		
		// An empty or null expert list becomes a single blank Expert, which yields one button
		// labelled with Messages.Expert and number 1.
		if (this.expertList == null || this.expertList.size() == 0){
			this.expertList = new ArrayList<Expert>();
			Expert expert = new Expert();
			this.expertList.add(expert);
		}
		
		// A placeholder supplier whose name is all spaces gives both tables one data row instead
		// of none.
		if(this.supplierList == null || this.supplierList.size() == 0){
			this.supplierList = new ArrayList<Supplier>();
			Supplier tempSupplier = new Supplier();
			tempSupplier.setSupplierName("                    ");	//占位供应商，名称由空格组成
			this.supplierList.add(tempSupplier);
		}
		
		// Removes the placeholder button added in the constructor.
		for (Control control : this.expert_list_composite.getChildren()) {
            control.dispose();
        }
		
		if (this.expertList != null && this.expertList.size() > 0){
			expertEvaluationBtnMap = new HashMap<String, RectangleRadioButton>();
			// Counts created buttons: it numbers experts without a user name and picks the first
			// button created.
			int count = 0;
			for (final Expert _expert : expertList) {
				
				AuthUser user = _expert.getUser();

				// With a current expert set, every other expert is skipped, so at most that
				// expert's button is built.
				if(CURRENT_EXPERT != null && !ObjectUtils.equals(CURRENT_EXPERT.getUserId(), _expert.getUserId())){
					continue;
				}
				
				final RectangleRadioButton label = new RectangleRadioButton(expert_list_composite, SWT.NONE);
				label.addMouseListener( new MouseAdapter() {
                    @Override
                    public void mouseUp(MouseEvent e) {
                    	slectExpertAction(label, _expert);
                    }
                });
				
				if (user != null && user.getUserName() != null){
					// Adds the expert type in full-width parentheses unless the type is "01"; an
					// expert without user or user name gets Messages.Expert plus its position,
					// e.g. the second created button reads Messages.Expert + "2".
					label.setText(user.getUserName() + (!"01".equals(_expert.getExpertType()) ? "（" + _expert.getExpertTypeCN() + "）" : ""));
				} else {
					label.setText(Messages.Expert + (count + 1));
				}
				
				// A later expert with the same user id overwrites the earlier entry.
				expertEvaluationBtnMap.put(_expert.getUserId(), label);
				
				// Post-increment: only the first created button sees 0 and becomes curExpert;
				// count is then 1.
				if (count++ == 0) {
					this.curExpert = label;
				}
				
			}
			
			// The summary button passes a null expert, which makes slectExpertAction draw the
			// summary table.
			if (hiddenResultTable == null){
				final RectangleRadioButton label = new RectangleRadioButton(expert_list_composite, SWT.NONE);
				label.addMouseListener( new MouseAdapter() {
	                @Override
	                public void mouseUp(MouseEvent e) {
	                	slectExpertAction(label, null);
	                }
	            });
				label.setText(evaluationStep.getStepName() + "汇总");
				
				expertEvaluationBtnMap.put("totalExpert", label);
			}
			
			if(this.curExpert != null){
				// Sends a MouseUp with no event data, which runs the first button's listener and
				// so draws that expert's table; nothing is drawn if no expert button was created.
				curExpert.notifyListeners(SWT.MouseUp, null); //主动触发首个专家按钮
			}
		
		}	
	}
	
	/**
	 * 绘制专家检查结果表
	 * */
	private void drawEvaluationTable(String userId){
		// One header row plus one row per supplier; name column, one column per check item, then
		// opinion and conclusion. With 3 suppliers and 4 items: 4 rows by 7 columns, opinion at
		// index 5, conclusion at 6.
		int rowCount = supplierList.size() + 1;
		int colcount = dictionaryList.size() + 3;
		// Cleared so colours from the previously shown expert do not leak into this table.
		this.contentBackgroundMap.clear();
		this.contentArray = new Object[rowCount][colcount];
		//初始化标题
		this.contentArray[0][0] = MessageFormat.format(Messages.Supplier, Messages.Name);
		this.contentArray[0][this.contentArray[0].length - 2] = Messages.CheckResult;
		this.contentArray[0][this.contentArray[0].length - 1] = Messages.Conclusion;
		int row = 1;
		for (Supplier supplier : supplierList) {
			contentArray[row][0] = supplier.getSupplierName();
			int col = 1;
			for (DictionaryValue dictionaryValue : dictionaryList) {
				// One service call per supplier and check item.
				CheckResult checkResult = checkResultService.getCheckResultByCondition(tenderProjectEntity.getId(), userId, supplier.getId(), dictionaryValue.getId(), evaluationStep.getId());
				
				// Item headers are written only while filling the first supplier row.
				if(row == 1){
					contentArray[0][col] = dictionaryValue.getDictValueName();
				}
				if (checkResult != null){
					contentArray[row][col] = checkResult.getCheckContent();
					// An item assessed "02" is coloured red; other values keep the default colour.
					if(ObjectUtils.equals(checkResult.getAccessment(), "02")){
						this.contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(col).toString(), this.lightRedColor);
					}
				}
				col ++;
			}
			//获取专家审查结果
			ExpertEvaluationResult memberSupplierResult = expertEvaluationResultService.getExpertEvaluationResult(
					tenderProjectEntity.getId(), evaluationStep.getId(), supplier.getId(), userId);
			
			if (memberSupplierResult != null){
				//专家审查结果
				if(memberSupplierResult.getAccessment() != null){
					// "01" shows the qualified text in dark green, "02" the unqualified text in
					// red; any other value leaves the conclusion cell empty.
					if(memberSupplierResult.getAccessment().equals("01")){
						this.contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(contentArray[0].length - 1).toString(), this.lightGreenColor);
						contentArray[row][contentArray[0].length - 1] = EVAL_QUALIFIED;
					}else if(memberSupplierResult.getAccessment().equals("02")){
						this.contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(contentArray[0].length - 1).toString(), this.lightRedColor);
						contentArray[row][contentArray[0].length - 1] = EVAL_UNQUALIFIED;
					}
				}
				contentArray[row][contentArray[0].length - 2] = memberSupplierResult.getSupplierOpinion();
			}
			
			
			row ++;
		}
		
		// Disposes the old table so only one table is laid out in the loading area.
		if (resultKTable != null && !resultKTable.isDisposed()) {
        	resultKTable.dispose();
        }
		resultKTable = new KTable(load_composite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// The counts passed are one less than contentArray's dimensions, leaving room for the
		// single fixed header row and fixed name column.
		commKTableModel = new CommonKtableCModel(resultKTable, 1, 1, supplierList.size(), dictionaryList.size() + 2);
		commKTableModel.setContentRowHeight(30);
		// Conclusion column fixed at 70; opinion column at 200 with a 250 minimum; name column at
		// least 150.
		commKTableModel.setColumnWidth(commKTableModel.getColCount() - 1, 70);
		commKTableModel.setColumnWidth(commKTableModel.getColCount() - 2, 200);
		commKTableModel.setColumnMinWidth(commKTableModel.getColCount() - 2, 250);
		commKTableModel.setColumnMinWidth(0, 150);
		CellContentRender contentRender = new CellContentRender() {
            public Object receiveContent(int row, int col) {
            	// Cells never filled stay null in contentArray and go through getObjString before
            	// display.
            	return ObjectUtils.getObjString(contentArray[row][col]);
            }
        };
    	commKTableModel.setCellContentRender(contentRender);
    	CellRender cellRender = new CellRender() {
            public Object receiveCellRender(int row, int col) {
                // isFixedCell takes column first, then row.
                if (commKTableModel.isFixedCell(col, row)) {
                    return new FixedWrapCellRenderer();
                } else {
                    return new TextWrapCellRenderer();
                }
            }
        };
        commKTableModel.setCellRender(cellRender);
        CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
        	public int receiveCellAlignment(int row, int col) {
        		// Header cells and every content column except the name and opinion columns get
        		// 55; those two get 49.
        		if (row < commKTableModel.getFixedRowCount()) {
                    return 55;
                }
        		if (col != 0 && col != commKTableModel.getColCount() - 2) { 
                    return 55;
                } else {
                    return 49;
                }
        	}
        };
        commKTableModel.setCellAlignmentRender(cellAlignmentRender);
        CellForegroundRender cellForegroundRender = new CellForegroundRender() {
        	public Color receiveCellForeground(int row, int col) {
        		// Content cells without a key in the map get null, as do all fixed cells.
        		if (!commKTableModel.isFixedCell(col, row)){
        			Color bgColor = contentBackgroundMap.get(new StringBuilder().append(row).append("_").append(col).toString());
        			return bgColor;
                }else{
                	return null;
                }
        	}
        };
        commKTableModel.setCellForegroundRender(cellForegroundRender);
        resultKTable.setModel(commKTableModel);
	}
	
	/**
	 * Builds the summary table: per supplier, a count of expert verdicts and the step's final
	 * conclusion. The table is local, so it is removed only when slectExpertAction clears the
	 * loading area.
	 */
	private void drawEvaluationResultTable(){
		KTable resultKTable = new KTable(load_composite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		//初始化KTable资源模型
		final CommonKtableCModel commKTableModel = new CommonKtableCModel(resultKTable, 1, 1, supplierList.size(), 2);
		 
		// Sized from the model, so with 1 fixed row and column this is (suppliers + 1) by 3.
		final String[][] contentArray = new String[commKTableModel.getRowCount()][commKTableModel.getColCount()];
		
		final Map<String,Color> contentBackgroundMap = new HashMap<String, Color>();
		
		// Fetched once; each supplier then searches it, and the last record with a matching
		// supplier id wins.
		List<SupplierEvaluationStep> supplierEvaluationStepList = supplierEvaluationStepService.getSupplierEvaluationStepByTenderIdAndStepId(tenderProjectEntity.getId(), evaluationStep.getId());
		
		contentArray[0][0] = MessageFormat.format(Messages.Supplier, Messages.Name);
		contentArray[0][1] = "评审统计";
		contentArray[0][2] = "结论";
		int row = commKTableModel.getFixedRowCount();
		// Rows start after the header row, so supplier index is row minus the fixed row count.
		for(;row < commKTableModel.getFixedRowCount() + supplierList.size(); row ++){
			Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
			contentArray[row][0] = supplier.getSupplierName();
			SupplierEvaluationStep supplierEvaluationStep = null;
			if (supplierEvaluationStepList != null && supplierEvaluationStepList.size() > 0){
				for (SupplierEvaluationStep querySupplierEvaluationStep : supplierEvaluationStepList) {
					if(ObjectUtils.equals(querySupplierEvaluationStep.getSupplierId(), supplier.getId())){
						supplierEvaluationStep = querySupplierEvaluationStep;
					}
				}
			}
			//获取各专家的审查结果
			List<String> memberSupplierResutlList = expertEvaluationResultService.getSupplierStepAllExpertEvaluationAccessmentList(
					tenderProjectEntity.getId(), evaluationStep.getId(), supplier.getId());
			
			// Every value other than "02", null included, counts as qualified. For
			// ["01","02","01"] the text is "2位专家评审" + qualified + "；1位专家评审" + unqualified + "。". A
			// null or empty list leaves the cell empty.
			if(memberSupplierResutlList != null && memberSupplierResutlList.size() > 0){
				StringBuilder msg = new StringBuilder();
				int accessYesCount = 0;
				int accessNoCount = 0;
				for (Object accessmentObj : memberSupplierResutlList) {
					if (ObjectUtils.equals(ObjectUtils.getObjString(accessmentObj), "02")){
						accessNoCount ++;
					}else{
						accessYesCount ++;
					}
				}
				if (accessYesCount > 0){
					msg.append(accessYesCount);
					msg.append("位专家评审");
					msg.append(this.EVAL_QUALIFIED);
				}
				if (accessNoCount > 0){
					if (accessYesCount > 0){
						msg.append("；");
					}
					msg.append(accessNoCount);
					msg.append("位专家评审");
					msg.append(this.EVAL_UNQUALIFIED);
				}
				msg.append("。");
				contentArray[row][1] = msg.toString();
			}
			
			
			// A step record with "01" gives qualified in dark green; a record with any other value
			// gives unqualified in red; no record leaves the cell empty.
			if (supplierEvaluationStep != null){
				if (ObjectUtils.equals(supplierEvaluationStep.getAccessment(), "01")){
					contentArray[row][2] = this.EVAL_QUALIFIED;
					contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(2).toString(), SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
				}else{
					contentArray[row][2] = this.EVAL_UNQUALIFIED;
					contentBackgroundMap.put(new StringBuilder().append(row).append("_").append(2).toString(), SWTResourceManager.getColor(SWT.COLOR_RED));
				}
			}
		}
		
		//设置单元格内容渲染器
		CellContentRender contentRender = new CellContentRender() {
            public Object receiveContent(int row, int col) {
            	// Cells never filled, such as a supplier with no expert results, display as empty
            	// text.
            	if(contentArray[row][col] != null){
            		return contentArray[row][col];
            	}
            	return "";
            }
        };
    	commKTableModel.setCellContentRender(contentRender); 
		//设置单元格渲染、对齐渲染
		CellRender cellRender = new CellRender() {
            public Object receiveCellRender(int row, int col) {
                if (commKTableModel.isFixedCell(col, row)) {
                    return new FixedWrapCellRenderer();
                } else {
                    return new TextWrapCellRenderer();
                }
            }
        };
    	commKTableModel.setCellRender(cellRender);
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
        	public int receiveCellAlignment(int row, int col) {
        		// Supplier name cells in data rows get 49; headers and the two result columns get
        		// 55.
        		if(row >= commKTableModel.getFixedRowCount() && col == 0){
        			return 49;
        		}else{
        			return 55;
        		}
        	}
        };
        commKTableModel.setCellAlignmentRender(cellAlignmentRender);
        
        CellForegroundRender cellForegroundRender = new CellForegroundRender() {
        	public Color receiveCellForeground(int row, int col) {
        		// Only the conclusion column has entries in this map, so other cells return null.
        		if (!commKTableModel.isFixedCell(col, row)){
        			return contentBackgroundMap.get(new StringBuilder().append(row).append("_").append(col).toString());
                }else{
                	return null;
                }
        	}
        };
        commKTableModel.setCellForegroundRender(cellForegroundRender);
        resultKTable.setModel(commKTableModel);
	}
	/**
	 * Handles a click on an expert or summary button: clears the loading area, moves the
	 * selection, writes the status message, draws the matching table and relayouts.
	 */
	private void slectExpertAction(RectangleRadioButton label, Expert expert){
		// Disposes the table drawn for the previous selection.
		for (Control control : load_composite.getChildren()) {
            control.dispose();
        }
		for (Control control : load_composite.getChildren()) {
            control.dispose();
        }
		
		// Guards against a previously selected button that has already been disposed.
		if (curExpert != null && !curExpert.isDisposed()){
			curExpert.setSelection(false);
		}

		this.curExpert = label;
		this.curExpert.setSelection(true);	
		// The link is hidden by default and shown again below only for an expert who has finished
		// the step.
		if (!applyReEvaluation_link.isDisposed()){
			applyReEvaluation_link.setVisible(false);
		}
		
		StringBuilder msg = new StringBuilder();
		
		if (expert != null){
			
			String expertUserId = expert.getUserId();
			// The expert's own progress record for this step decides the message.
			ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId(), expertUserId);
			
			if (expertEvaluationStep != null){
				msg.append("[");
				msg.append(evaluationStep.getStepName());
				msg.append("]");
				msg.append(Messages.EvalStartTime);
				msg.append("：");
				msg.append(expertEvaluationStep.getStartTime() != null ? DateUtils.getTimestampFormat(expertEvaluationStep.getStartTime()) : "");
				msg.append("---");
				// Status "02" appends the end time and reveals the link, storing the record on it
				// for applyReEvaluationAction; other statuses show the in-progress tip, and no
				// record shows the not-started tip.
				if (ObjectUtils.equals(expertEvaluationStep.getStepStatus(), "02")){
					msg.append(Messages.EvalEndTime);
					msg.append("：");
					msg.append(expertEvaluationStep.getEndTime() != null ? DateUtils.getTimestampFormat(expertEvaluationStep.getEndTime()) : "");
					if (!applyReEvaluation_link.isDisposed()){
						this.applyReEvaluation_link.setVisible(true);
						this.applyReEvaluation_link.setData("expertEvaluationStep", expertEvaluationStep);
					}
				}else{
					msg.append(MessageFormat.format(Messages.Tips_progressIn, evaluationStep.getStepName()));
				}
			}else{
				msg.append(MessageFormat.format(Messages.Tips_progressNotStart, evaluationStep.getStepName()));
			}
			// Drawing and refreshing follow the message build but happen before the label text is
			// set.
			drawEvaluationTable(expertUserId);
			this.refreshExpertEvaluationStatus();
			
		}else{
			// The summary view uses the step's own status: "02" complete, "01" in progress,
			// anything else not started.
			if(evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("02")){
				msg.append(MessageFormat.format(Messages.Tips_progressComplate, evaluationStep.getStepName()));
			}else if(evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("01")){
				msg.append(MessageFormat.format(Messages.Tips_progressIn, evaluationStep.getStepName()));
			}else{
				msg.append(MessageFormat.format(Messages.Tips_progressNotStart, evaluationStep.getStepName()));
			}
			
			msg.append("  ").append(Messages.Title_bidEvaluationRules).append(":");
			
			// Filter type "01" explains the filtering rule, naming majority voting when pass type
			// is "01" and one-vote veto otherwise; any other filter type uses the no-filter rule
			// text.
			if (ObjectUtils.equals(evaluationStep.getFilterType(), "01")){
				if (ObjectUtils.equals(evaluationStep.getPassType(), "01")){
					msg.append(MessageFormat.format(Messages.Tips_evaluationRule_filter, Messages.MinorityObeyMajority, this.EVAL_UNQUALIFIED, supplierName));
				}else{
					msg.append(MessageFormat.format(Messages.Tips_evaluationRule_filter, Messages.OneTicketVeto, this.EVAL_UNQUALIFIED, supplierName));
				}
			}else{
				msg.append(MessageFormat.format(Messages.Tips_evaluationRule_noFilter, supplierName));
			}
			
			drawEvaluationResultTable();
		}
		
		message_label.setText(msg.toString());
		
		// The button stores the expert's id, or null for the summary button.
		if (expert != null){
			this.curExpert.setData(expert.getId());
		}else{
			this.curExpert.setData(null);
		}
		
		// Relayout is needed so the newly created table is sized in the loading area.
		load_composite.layout();
	}
	
	/**
	 * Decorates expert buttons with a tick for finished steps and the summary button when all are
	 * done. Example: 3 experts and 3 records all "02" give every button a tick and notify the
	 * listener; with only 2 records the summary is never marked complete.
	 */
	public void refreshExpertEvaluationStatus(){
		// Returns at once in single-expert view, where the summary button does not exist.
		if (this.CURRENT_EXPERT != null) return;
    	List<ExpertEvaluationStep> expertEvaluationStepList = expertEvaluationStepService.getEvaluationStepListByStepId(tenderProjectEntity.getId(), evaluationStep.getId());
    	if (expertEvaluationStepList != null && expertEvaluationStepList.size() > 0 && this.expertEvaluationBtnMap != null){
    		// Complete starts true only when there is one record per expert; any record not in
    		// status "02" then clears it.
    		boolean complate = this.expertList.size() == expertEvaluationStepList.size();
    		boolean refresh = false;
	    	for (ExpertEvaluationStep expertEvaluationStep : expertEvaluationStepList) {
	    		// Records whose user has no button are skipped.
	    		RectangleRadioButton expertStepBtn = this.expertEvaluationBtnMap.get(expertEvaluationStep.getUserId());
	    		if (expertStepBtn != null && !expertStepBtn.isDisposed()){
	    			if (ObjectUtils.equals(expertEvaluationStep.getStepStatus(), "02")){
	    				// Images change only when the state differs, so refresh stays false and
	    				// layout is skipped when nothing changed.
	    				if (expertStepBtn.getImage() == null){
	    					expertStepBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/green/ok.png"));
	    					refresh = true;
	    				}
	    			}else{
	    				complate = false;
	    				if (expertStepBtn.getImage() != null){
	    					expertStepBtn.setImage(null);
	    					refresh = true;
	    				}
	    			}
	    		}
			}
	    	
	    	RectangleRadioButton totalExpertBtn = this.expertEvaluationBtnMap.get("totalExpert");
	    	if (totalExpertBtn != null && !totalExpertBtn.isDisposed()){
	    		if (complate){
	    			if (totalExpertBtn.getImage() == null){
	    				totalExpertBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/green/ok.png"));
	    				refresh = true;
	    			}
	    			
	    		}else{
	    			if (totalExpertBtn.getImage() != null){
	    				totalExpertBtn.setImage(null);
	    				refresh = true;
	    			}
	    		}
	    	}
	    	if (refresh){
	    		// The listener is told only when changes happened and every expert is finished;
	    		// layout runs on any change.
	    		if (expertEvaluationListener != null && complate){
	    			expertEvaluationListener.refresh();
	    		}
	    		expert_list_composite.layout();
	    	}
    	}
    }
	
    /**
     * Opens the re-evaluation dialog only when slectExpertAction has stored a finished step record
     * on the link.
     */
    private void applyReEvaluationAction(){
        if (applyReEvaluation_link.getEnabled() && applyReEvaluation_link.getData("expertEvaluationStep") != null) {
        	ExpertEvaluationStep expertEvaluationStep = (ExpertEvaluationStep)applyReEvaluation_link.getData("expertEvaluationStep");
        	if (expertEvaluationStep != null){
        		ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(this.getShell(), evaluationStep, expertEvaluationStep);
        		applyReEvaluationDialog.open();
        	}
        }
    }
    /**
     * Holds one listener; a second call replaces the first.
     */
    public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener){
    	this.expertEvaluationListener = expertEvaluationListener;
    }
}
