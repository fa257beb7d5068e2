/*
 * Builds an SWT panel that shows a tender evaluation step's ranked results for every supplier
 * still in the running, with an optional read-only evaluation opinion underneath. refresh collects
 * the data. It loads the suppliers with their opening and evaluation results. For each supplier it
 * gathers per-expert and step-level scores from the score, price, bill and credit steps, and
 * computes live totals while the step is unfinished. It then sorts with MySort and assigns sort
 * numbers. drawEvaluationTable then lays out a KTable whose columns depend on which step types
 * exist; its renderers read this object's fields each time a cell is painted. The note label, the
 * re-evaluation link and the opinion text are updated at the end of refresh.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.business.vo.RecommonedFactor;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.SupplierEvaluationResultService;
import com.gx.obe.web.service.SupplierEvaluationStepService;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The anonymous renderers created in drawEvaluationTable read these fields at paint time rather
 * than copying them, so any field changed after refresh changes what the table shows on its next
 * redraw.
 */
public class RecommonedResultTableComposite extends Composite {
	private TenderProjectEntity tenderProjectEntity;
	/**
	 * refresh replaces this with the rule loaded from ProjectRuleService, or an empty entity when
	 * none exists, so the rule passed to refresh is never the one actually used.
	 */
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	//评标步骤
	private EvaluationStep evaluationStep;
	//当前专家
	private Expert CURRENT_EXPERT;
	//评标意见
	private Text evaluationOpinion_text;
	
	/**
	 * Resolves both the current expert for the step and the list of users who score each score
	 * step.
	 */
	private ExpertService expertService;

	/**
	 * Used in refresh to fetch the project's steps by type code ("05", "06", "11" and "12").
	 */
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	
	/**
	 * Created lazily on the first refresh rather than in init.
	 */
	private ProjectRuleService projectRuleService;

	private ExpertEvaluationResultService expertEvaluationResultService;

	private SupplierEvaluationStepService supplierEvaluationStepService;

	private SupplierService supplierService = new SupplierService();

	private SupplierEvaluationResultService supplierEvaluationResultService;

	private SupplierOpeningResultService supplierOpeningResultService;
	
	/**
	 * 表格控件
	 */
	private Composite table_composite;
	/**
	 * Created by drawEvaluationTable, so it is null until refresh has run at least once.
	 */
	private KTable resultKTable;
	
	
	/**
	 * Rebuilt on every drawEvaluationTable call; the header row count comes from fixRowCount,
	 * there is one fixed column for the supplier name, and the body has one row per supplier.
	 */
	private CommonKtableCModel commKTableModel;
	//供应商 
	private List<Supplier> supplierList;
	//因子标题列表
	private List<RecommonedFactor> recommonedFactorTitleList;
	//供应商与因子列表的映射表
	private Map<String,List<RecommonedFactor>> supplierRecommonedFactorListMap;
	//供应商中的名称
	private String supplierName;
	
	/**
	 * Top strip with three grid cells: the progress note, the re-evaluation link and an empty
	 * placeholder label.
	 */
	private Composite composite_3;
	/**
	 * Inner white area of the opinion box that holds evaluationOpinion_text.
	 */
	private Composite composite_4;
	/**
	 * Shows the progress message that refresh builds from the step status.
	 */
	private Label notLabel;
	//固定行数
	private int fixRowCount = 1;
	//是否存在报价评审
	private boolean hasPriceEvalNode;
	//是否存在分数评审
	private boolean hasScoreEvalNode;
	/**
	 * 评标意见相关的控件
	 */
	private Composite opinionComposite;
	/**
	 * Rounding scale for averages and displayed scores; refresh replaces the default of 2 with the
	 * rule's score rounding value.
	 */
	private int scoreRound = 2;
	
	
	/**
	 * Hidden at the start of every refresh and shown again only for a finished step when the
	 * operator is the logged-in user.
	 */
	private ELink applyReEvaluation_link;
	
	/**
	 * 是否按中标价推荐
	 */
	protected boolean isLimitPriceRecommend = false;
	
	/**
	 * 是否性价比（包含性价比排序）
	 */
	private boolean isCostPerformance = false;
	/**
	 * 是否合格制
	 */
	private boolean isQualifiedMethod = false;
	/**
	 * 是否预评标
	 */
	private boolean isPreEvaluation = false;
	/**
	 * 是否存在清单评审
	 */
	private boolean hasBillEvalNode = false;
	/**
	 * Header text for the bill column: the step's own name when there is one bill step, otherwise
	 * a configured label followed by "得分".
	 */
	private String billStepName;
	/**
	 * Credit steps are looked up even under the "01" method type, so this flag can be true when no
	 * score or price steps were loaded.
	 */
	private boolean hasCreditEvalNode = false;
	/**
	 * Header text for the credit column, built the same way as billStepName.
	 */
	private String creditStepName;
	
	/**
	 * Chooses the header text of the recommendation column: 1 and 2 select their own labels, and
	 * any other value uses the default label.
	 */
	private int entryType =0; //收藏(1)、入围(2)
	/**
	 * 供应商对应的清单评审结果
	 */
	private Map<String,SupplierEvaluationStep> supplierEvaluationStepBillResultMap;
	/**
	 * 供应商对应的综合信用评审结果
	 */
	private Map<String,SupplierEvaluationStep> supplierEvaluationStepCreditResultMap;
	
	//是否有排名分析的专家人数统计
	private boolean hasRankExpertCountCal = false;
	/**
	 * Used only by applyReEvaluationAction to find the current expert's record for this step.
	 */
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();

	/**
	 * Builds the fixed widget tree in three stacked rows: note strip, bordered table container and
	 * bordered opinion box. The KTable itself is created later by refresh, so nothing inside
	 * table_composite exists yet.
	 */
	public RecommonedResultTableComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(RecommonedResultTableComposite.class);
		// Zero margins and spacing let the three child areas sit flush against each other and
		// against the parent.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		composite_3 = new Composite(this, SWT.NONE);
		composite_3.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_3.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
		// Three columns: the wrapping note label, the link (which takes the spare width) and an
		// empty label filling the last cell.
		GridLayout gl_composite_3 = new GridLayout(3, false);
		composite_3.setLayout(gl_composite_3);
		
		//流程说明label
		notLabel = new Label(composite_3, SWT.WRAP);
		notLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));
		notLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		notLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		applyReEvaluation_link = new ELink(composite_3, SWT.NONE);
		applyReEvaluation_link.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		applyReEvaluation_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
		applyReEvaluation_link.setText(Messages.Button_appllyForBack);
		
		// Occupies the third grid cell so the link stays in the second column.
		new Label(composite_3, SWT.NONE);//占位
		
		// The action runs on mouse release; applyReEvaluationAction itself checks whether the link
		// is enabled.
		applyReEvaluation_link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				applyReEvaluationAction();
			}
		});
		
		
		// The container is painted in the border colour with 1-pixel margins around a white child,
		// so that colour shows as a thin frame around the table.
		Composite container = new Composite(this, SWT.NONE);
		GridData gd_container = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1 );
		// Gives the table area a preferred height of 300 pixels; because it also grabs vertical
		// space, it expands further when more room is available.
		gd_container.heightHint = 300;
		container.setLayoutData(gd_container);
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginHeight = 1;
		gl_container.marginWidth = 1;
		gl_container.verticalSpacing = 0;
		gl_container.horizontalSpacing = 0;
		container.setLayout(gl_container);
		container.setBackground(ColorConstants.BORDER_LINE_COLOR);
		
		/**
		 *  步骤评标结果表格
		 */
		table_composite = new Composite(container, SWT.NONE);
		// A fill layout makes the KTable that drawEvaluationTable creates later fill the whole
		// white area.
		table_composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		GridData gd_table_composite = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		
		table_composite.setLayoutData(gd_table_composite);
		table_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		
		// Uses the same border trick as the table container. refresh hides the whole box when the
		// project has no evaluation opinion.
		opinionComposite = new Composite(this, SWT.NONE);
		GridData gd_opinionComposite = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1);
		gd_opinionComposite.heightHint = 100;
		
		
		opinionComposite.setLayoutData(gd_opinionComposite);
		opinionComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_opinionComposite = new GridLayout(1, false);
		gl_opinionComposite.verticalSpacing = 1;
		gl_opinionComposite.horizontalSpacing = 0;
		gl_opinionComposite.marginHeight = 1;
		gl_opinionComposite.marginWidth = 1;
		opinionComposite.setLayout(gl_opinionComposite);
		// This overrides the white background set just above, so the 1-pixel margins show the
		// border colour.
		opinionComposite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		
		Composite titleComposite = new Composite(opinionComposite, SWT.NONE);
		titleComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1 ) );
		titleComposite.setLayout(new GridLayout(1, false));
		titleComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		titleComposite.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/title_bg.png"));
		
		Label evaluationOpinion_label = new Label(titleComposite, SWT.NONE);
		evaluationOpinion_label.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));
		evaluationOpinion_label.setText(Messages.Title_evaluationOpinion);
		evaluationOpinion_label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		evaluationOpinion_label.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		
		composite_4 = new Composite(opinionComposite, SWT.NONE);
		GridData gd_composite_4 = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		// The opinion text area asks for only 20 pixels, but its minimum height is 80.
		gd_composite_4.heightHint = 20;
		gd_composite_4.minimumHeight = 80;
		composite_4.setLayoutData(gd_composite_4);
		composite_4.setLayout(new GridLayout(1, false));
		composite_4.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		// Read-only, wrapping and vertically scrollable, because the opinion is displayed and
		// never edited here.
		evaluationOpinion_text = new Text(composite_4, SWT.READ_ONLY|SWT.WRAP|SWT.V_SCROLL);
		evaluationOpinion_text.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		evaluationOpinion_text.setFont(SWTResourceManager.getFont("宋体", 10, SWT.NORMAL));
		evaluationOpinion_text.setText("");
		
		
		
		// Services must exist before refresh runs, because getSupplierList and the score loops
		// call them.
		init();
		
	}
	
	
	
	
	/**
	 * Creates the services that refresh and getSupplierList call; projectRuleService is left for
	 * refresh to create on demand.
	 */
	private void init(){
		this.supplierEvaluationStepService = new SupplierEvaluationStepService();
		this.expertService = new ExpertService();
		this.supplierOpeningResultService = new SupplierOpeningResultService();
		this.expertEvaluationResultService = new ExpertEvaluationResultService();
		this.supplierEvaluationResultService =  new SupplierEvaluationResultService();
	}
	/**
	 * 切换排名方式
	 */
	protected void switchRecommendTypeAction(){
		
		// Only repaints the table. The renderers read isLimitPriceRecommend each time they paint,
		// so toggling that field and then calling this switches the sort-number and recommendation
		// columns without rebuilding anything. refresh must have run first, otherwise resultKTable
		// is still null.
		resultKTable.redraw();
		
	}
	
	/**
	 * 刷新表格
	 * @param tenderProjectEntity
	 * @param projectRule
	 * @param evaluationStep
	 * @param OPERATOR_USER_ID  指定操作人的统一ID，某些情况下 OPERATOR_USER_ID !=Constants.USER.getId()
	 */
	public void refresh(TenderProjectEntity tenderProjectEntity, TenderProjectRuleEntity projectRule,EvaluationStep evaluationStep,String OPERATOR_USER_ID){
		// These three fields must be set before getSupplierList, which reads the tender id and the
		// step from them.
		this.tenderProjectEntity = tenderProjectEntity;
		this.tenderProjectRuleEntity = projectRule;
		this.evaluationStep = evaluationStep;
		
		// Loads the suppliers and attaches an opening result and an evaluation result to each one
		// (placeholders where none exist). It drops suppliers whose assessment is "02".
		supplierList = getSupplierList();
		if(projectRuleService == null) {
			projectRuleService = new ProjectRuleService();
		}
		// Header text for the fixed supplier column; the I18N key depends on the tender type.
		supplierName =  I18N.getString("supplierName",tenderProjectEntity.getTenderType());
		//获取当前评委；
		CURRENT_EXPERT = expertService.getEvaluationStepExpert(tenderProjectEntity.getId(),evaluationStep);
		
		
		
		// Hidden here for every refresh; the completion check near the end decides whether to show
		// it again.
		applyReEvaluation_link.setVisible(false);
		applyReEvaluation_link.setText(MessageFormat.format(Messages.Button_appllyForBackFormat,evaluationStep.getStepName()));
		//获取项目分析规则
		tenderProjectRuleEntity = projectRuleService.getProjectRule(tenderProjectEntity.getId());
		// An empty rule lets all later getters run without null checks; orderFirst and the other
		// order keys then stay unset until defaults are applied.
		if(tenderProjectRuleEntity == null) {
			tenderProjectRuleEntity = new TenderProjectRuleEntity();
		}
		// Every score average and displayed score in this refresh uses this scale.
		this.scoreRound = tenderProjectRuleEntity.getScoreRoundIntVal();
		
		this.isCostPerformance = false;
		boolean isMinMethod = false;
		// For method type "01" only: non-price score, price and bill steps are not loaded (the
		// lists stay null), and sorting defaults to ascending evaluation price. Method type "05"
		// instead defaults the first order key to cost_performance.
		if(tenderProjectRuleEntity.getEvalMethodType() != null && tenderProjectRuleEntity.getEvalMethodType().equals("01")){
			//最低价法
			isMinMethod = true;
			if(tenderProjectRuleEntity.getOrderFirst() == null || tenderProjectRuleEntity.getOrderFirst().length()==0){
				tenderProjectRuleEntity.setOrderFirst("evaluation_price"); //首排序规则
			}
		}else if(tenderProjectRuleEntity.getEvalMethodType() != null && tenderProjectRuleEntity.getEvalMethodType().equals("05")
				){
			if(tenderProjectRuleEntity.getOrderFirst() == null || tenderProjectRuleEntity.getOrderFirst().length()==0){
				tenderProjectRuleEntity.setOrderFirst("cost_performance"); //首排序规则
			}
		}
		// When cost_performance is the first sort key, drawEvaluationTable drops the sort-number
		// column.
		if("cost_performance".equals(tenderProjectRuleEntity.getOrderFirst())){
			isQualifiedMethod = true;
		}
		
		
		
		// A phase type of "00" hides the evaluation price column in the table.
		this.isPreEvaluation = false;
		if(tenderProjectEntity.getPhaseType()!=null && tenderProjectEntity.getPhaseType().equals("00")){
			this.isPreEvaluation = true;
		}
		//入围/收藏
		if(tenderProjectEntity.getEnterType()!= null && tenderProjectEntity.getEnterType().equals("01")){
			this.entryType = 1;
		}else if(tenderProjectEntity.getEnterType()!= null && tenderProjectEntity.getEnterType().equals("02")){
			this.entryType = 2;
		}
		
		
		// These flags are reset on every refresh so that a previous project's step types do not
		// change the new layout.
		fixRowCount = 1;
		hasScoreEvalNode = false;
		hasPriceEvalNode = false;
		hasBillEvalNode = false;
		hasCreditEvalNode = false;
		
		
		//当存在2个及以上的评委，且使用平均值时，是否去除最高最低分
		boolean isRemoveTotalMaxAndMinScore = false;
		//是否有一个评审步骤中存在多个专家
		boolean stepHasMoreExpert = false;
		
		//评审步骤中有分数评审的步骤列表
		List<EvaluationStep> scoreEvaluationStepList = null;
		//评审步骤中有清单的步骤列表
		List<EvaluationStep> billEvaluationStepList = null;
		//综合信用评审
		List<EvaluationStep> creditEvaluationStepList = null;
		//单独计算的投标报价评审列表；
		List<EvaluationStep> priceEvaluationStepList = null;
		
		//供应商对应的因子列表映射表
		supplierRecommonedFactorListMap= new HashMap<String,List<RecommonedFactor>>();
		
		// When isMinMethod is true this block is skipped, so the score, price and bill step lists
		// stay null and their loops below do nothing.
		if(!isMinMethod){//最低价法，不存在非价格的因子
			//评审步骤中有分数评审的步骤列表
			scoreEvaluationStepList = evaluationStepService.getEvaluationStepListByType(tenderProjectEntity.getId(),"05");
			// If score steps exist, the max/min trimming switch is read from the current step's
			// summary type, not from the score steps.
			if(scoreEvaluationStepList!=null && scoreEvaluationStepList.size()>0){
				hasScoreEvalNode = true;
			}
			//单独统计总计汇总；
			if(hasScoreEvalNode){
				// Summary type "01" on the current step turns on trimming of the per-expert total
				// scores; this is applied later only when more than two experts have scores.
				if(evaluationStep.getSummaryType() != null && evaluationStep.getSummaryType().equals("01")){
					isRemoveTotalMaxAndMinScore = true;
				}
			}
				
			//计算的投标报价评审列表；
			priceEvaluationStepList = evaluationStepService.getEvaluationStepListByType(tenderProjectEntity.getId(),"06");
			// A non-empty type "06" list adds a price-score column and an average column after
			// multi-expert steps.
			if(priceEvaluationStepList!=null && priceEvaluationStepList.size()>0){
				hasPriceEvalNode = true;
			}
			
			//清单评审列表
			billEvaluationStepList = evaluationStepService.getEvaluationStepListByType(tenderProjectEntity.getId(),"11");
			// The map is created only when bill steps exist; the renderer reads it only for the
			// bill column, which exists only in that case.
			if(billEvaluationStepList!=null && billEvaluationStepList.size()>0){
				supplierEvaluationStepBillResultMap = new HashMap<String,SupplierEvaluationStep>();
				hasBillEvalNode = true;
				if(billEvaluationStepList.size() == 1){
					billStepName = billEvaluationStepList.get(0).getStepName();
				}else{
					billStepName = PropertiesUtils.getEnum("billFactor", "清单")+"得分";
				}
			}
		}
		
		//综合信用评审
		creditEvaluationStepList = evaluationStepService.getEvaluationStepListByType(tenderProjectEntity.getId(),"12");
		// Same pattern as the bill steps, for type "12" credit steps. This lookup runs even when
		// isMinMethod is true.
		if(creditEvaluationStepList!=null && creditEvaluationStepList.size()>0){
			supplierEvaluationStepCreditResultMap = new HashMap<String,SupplierEvaluationStep>();
			hasCreditEvalNode = true;
			if(creditEvaluationStepList.size() == 1){
				creditStepName = creditEvaluationStepList.get(0).getStepName();
			}else{
				creditStepName = PropertiesUtils.getEnum("creditFactor", "综合信用")+"得分";
			}
		}
		
		//获取因子标题列表；
		recommonedFactorTitleList = new ArrayList<RecommonedFactor>();
		//遍历所有供应商，获取所有因子及得分
		for (int i = 0; i < supplierList.size(); i++) {
			// Each iteration builds this supplier's factor list, the cells of one table row, and
			// its totals. It writes them into the supplier's evaluation result and into
			// supplierRecommonedFactorListMap.
			Supplier supplier = supplierList.get(i);
			//当前供应商对应的因子列表
			List<RecommonedFactor> recommonedFactorList = new ArrayList<RecommonedFactor>();
			
			//供应商评标步骤
			List<SupplierEvaluationStep> supplierEvaluationStepList = supplierEvaluationStepService.getSupplierEvaluationStepByTenderIdAndSupplierId(tenderProjectEntity.getId(), supplier.getId());
			
			
			// Running totals for this supplier across score, bill and credit steps. Price scores
			// are added later, and only while the current step is unfinished.
			BigDecimal supplierEvaluationFinalScoreSum = null;
			BigDecimal supplierEvaluationScoreSum = null;
			
			BigDecimal priceEvaluationScore = null;
			BigDecimal priceEvaluationFinalScore = null;
			// For each price step, a step with status "02" supplies its stored per-supplier
			// result; otherwise the average is computed live by the service. Index 0 is the
			// evaluation score and index 1 is the final score.
			if(priceEvaluationStepList!=null){
				for (int j = 0; j < priceEvaluationStepList.size(); j++) {
					EvaluationStep priceEvaluationStep = priceEvaluationStepList.get(j);
					BigDecimal stepAvgFinalScore = null;
					BigDecimal stepAvgScore = null;
					SupplierEvaluationStep supplierEvaluationStep = null;
					// The labelled block lets the inner loop leave as soon as the matching stored
					// step is found.
					priceStepSearch:{
						if(supplierEvaluationStepList!=null  && priceEvaluationStep.getStepStatus()!= null && priceEvaluationStep.getStepStatus().equals("02")){
							for (SupplierEvaluationStep step : supplierEvaluationStepList) {
								if(step.getStepId().equals(priceEvaluationStep.getId())){
									supplierEvaluationStep = step;
									break priceStepSearch;
								}
							}
						}
					}
					if(supplierEvaluationStep!=null){
						stepAvgScore = supplierEvaluationStep.getEvaluationScore();
						stepAvgFinalScore = supplierEvaluationStep.getEvaluationFinalScore();
					}else{
						 //未结束时，再临时计算获取
						BigDecimal[] stepAvgResult = expertEvaluationResultService.getSupplierStepAvgResult(tenderProjectEntity.getId(), priceEvaluationStep.getId(), supplier.getId(),false);
						if(stepAvgResult != null){
							stepAvgScore = stepAvgResult[0];
							stepAvgFinalScore = stepAvgResult[1];
						}
					}
					// Accumulates all price steps for this supplier into one price score and one
					// price final score.
					priceEvaluationScore =BigDecimalUtils.add(priceEvaluationScore,stepAvgScore);
					priceEvaluationFinalScore =BigDecimalUtils.add(priceEvaluationFinalScore,stepAvgFinalScore);
				}
				
			}
			// A supplier without an evaluation result gets a new one here, so the setters below
			// and the renderer always have an object to use.
			SupplierEvaluationResult supplierEvaluationResult = supplier.getSupplierEvaluationResult();
			if(supplierEvaluationResult == null){
				supplierEvaluationResult = new SupplierEvaluationResult();
				supplierEvaluationResult.setTenderId(tenderProjectEntity.getId());
				supplierEvaluationResult.setSupplierId(supplier.getId());
				supplier.setSupplierEvaluationResult(supplierEvaluationResult);
			}
			// Stored on the result because the price column, the comparator's price_score and
			// detail_score keys, and the live total all read it from there.
			supplierEvaluationResult.setPriceScore(priceEvaluationScore);
			supplierEvaluationResult.setPriceFinalScore(priceEvaluationFinalScore);
			
			//专家id 对应总分映射表，用于当存在2个及以上的评委，且使用平均值时，是否去除最高最低分。
			Map<String,BigDecimal> expertEvaluationFinalScoreMap = null;
			// The map is needed only when trimming is on; it maps user id to that expert's final
			// score summed across all score steps for this supplier.
			if(isRemoveTotalMaxAndMinScore){
				expertEvaluationFinalScoreMap = new HashMap<String,BigDecimal>();
			}
			
			//分数评委评审结果
			if(scoreEvaluationStepList!=null){
				// Each score step adds either a single summary column or one column per expert
				// plus optional summary and rank columns. It also adds its step average to the
				// supplier totals.
				for (int j = 0; j < scoreEvaluationStepList.size(); j++) {
					EvaluationStep scoreEvaluationStep = scoreEvaluationStepList.get(j);
					SupplierEvaluationStep supplierEvaluationStep = null;
					scoreStepSearch:{
						// Only a step with status "02" looks for a stored result. For other steps
						// supplierEvaluationStep stays null and a live value is computed below.
						if(supplierEvaluationStepList!=null && scoreEvaluationStep.getStepStatus()!= null && scoreEvaluationStep.getStepStatus().equals("02")){
							for (SupplierEvaluationStep step : supplierEvaluationStepList) {
								if(step.getStepId().equals(scoreEvaluationStep.getId())){
									supplierEvaluationStep = step;
									break scoreStepSearch;
								}
							}
						}
					}
					
					//供应商此步骤所有专家平均分,  供应商此步骤所有专家平均分（含权重）
					BigDecimal stepAvgEvaluationFinalScoreSum =null;
					BigDecimal stepAvgEvaluationScoreSum = null;
					
					// Summary type "04" means totals were entered by hand. The step shows one
					// column, and only a stored result (status "02") provides a value.
					if(scoreEvaluationStep.getSummaryType() != null && scoreEvaluationStep.getSummaryType().equals("04")){
						//手工录入总分
						if(supplierEvaluationStep!=null){
							stepAvgEvaluationScoreSum = supplierEvaluationStep.getEvaluationScore();
							stepAvgEvaluationFinalScoreSum = supplierEvaluationStep.getEvaluationFinalScore();
						}
						RecommonedFactor recommonedFactor = new RecommonedFactor(scoreEvaluationStep, null, scoreEvaluationStep.getStepName());
						recommonedFactor.setSupplierEvaluationStep(supplierEvaluationStep);
						recommonedFactorList.add(recommonedFactor);
					}else{
						
						// A step evaluated by group is switched to summary type "05" on the shared
						// step object. Later suppliers in this refresh therefore see "05" even
						// before reaching this line.
						boolean evalByGroup = (boolean) scoreEvaluationStep.getEvaluationParamByKey("PARAM_EVAL_BY_GROUP", Boolean.class);
						if(evalByGroup){
							scoreEvaluationStep.setSummaryType("05");
						}
						
						//专家评审汇总步骤
						List<AuthUser> userList =expertService.getEvaluationStepUserList(tenderProjectEntity.getId(),scoreEvaluationStep);
						// Counts only experts whose result has a non-null evaluation score, so
						// experts who have not scored do not lower the mean.
						int expertCount = 0;
						if(userList!=null && userList.size()>0){
							
							BigDecimal expertEvaluationFinalScoreSum =null;
							BigDecimal expertEvaluationScoreSum = null;
							
							List<ExpertEvaluationResult> expertEvaluationResultList = expertEvaluationResultService.getSupplierStepAllExpertEvaluationResultList(tenderProjectEntity.getId(), scoreEvaluationStep.getId(), supplier.getId());
							
							for (int l = 0; l < userList.size(); l++) {
								AuthUser user = userList.get(l);
								
								// A lone expert's column is titled with the step name; with
								// several experts each column is titled with that expert's user
								// name.
								RecommonedFactor recommonedFactor = new RecommonedFactor(scoreEvaluationStep, user, userList.size() == 1 ?scoreEvaluationStep.getStepName():user.getUserName());
								// The first expert column of a multi-expert step records the
								// header span. Example: 3 experts, and the average column exists
								// because there are two score steps, gives a span of 4. The
								// average condition here must match the one that adds the summary
								// column below, or the header will not line up.
								if(l==0 && userList.size()>1){
									stepHasMoreExpert = true;
									int mergerCount = userList.size();
									if(scoreEvaluationStepList.size()>1 || hasPriceEvalNode){
										mergerCount++;//增加一个平均值
									}
									
									if(hasRankExpertCountCal){
										mergerCount += 1;  //排名分析的专家人数统计
									}
									
									recommonedFactor.setMergerCount(mergerCount);
								}
								
								ExpertEvaluationResult expertEvaluationResult = null;
								// Linear search for this expert's result; an expert with no result
								// keeps null and the cell renders blank.
								for (ExpertEvaluationResult result : expertEvaluationResultList) {
									if(result.getUserId().equals(user.getId())){
										expertEvaluationResult = result;
										break;
									}
								}
								
								// Results without a score are skipped entirely: they add nothing
								// to the sums or to the trimming map and do not count toward
								// expertCount.
								if(expertEvaluationResult != null && expertEvaluationResult.getEvaluationScore()!=null){
									expertEvaluationFinalScoreSum = BigDecimalUtils.add(expertEvaluationFinalScoreSum, expertEvaluationResult.getEvaluationFinalScore());
									expertEvaluationScoreSum = BigDecimalUtils.add(expertEvaluationScoreSum, expertEvaluationResult.getEvaluationScore());
									
									//记录每个专家的总分
									if(isRemoveTotalMaxAndMinScore){
										// Adds this step's final score to the expert's running
										// total. Example: 40 in step A and 35 in step B give 75
										// for that expert.
										BigDecimal expertFinalScoreSum = expertEvaluationFinalScoreMap.get(user.getId());
										expertFinalScoreSum = BigDecimalUtils.add(expertFinalScoreSum, expertEvaluationResult.getEvaluationFinalScore());
										expertEvaluationFinalScoreMap.put(user.getId(), expertFinalScoreSum);
									}
									
									expertCount ++;
								}

								// A null result is kept on purpose so the renderer falls through
								// to an empty cell.
								recommonedFactor.setExpertEvaluationResult(expertEvaluationResult);
								
								
								
								recommonedFactorList.add(recommonedFactor);
							}
							
							// Plain mean over the scoring experts at scoreRound. Example: 80, 90
							// and 85 from 3 experts give 85.00. The summary types below may
							// replace this value.
							if(expertEvaluationScoreSum != null && expertCount>0){
								stepAvgEvaluationScoreSum = BigDecimalUtils.div(expertEvaluationScoreSum, new BigDecimal(expertCount),scoreRound);
								stepAvgEvaluationFinalScoreSum = BigDecimalUtils.div(expertEvaluationFinalScoreSum, new BigDecimal(expertCount),scoreRound);
							}
							// Summary column label: "平均分" by default, and Messages.TotalScore for
							// summary type "05".
							String scoreSumName = "平均分";
							if(scoreEvaluationStep.getSummaryType() != null && scoreEvaluationStep.getSummaryType().equals("05")){
								scoreSumName = Messages.TotalScore;
							}
							
							// A finished step always shows its stored result, whatever the live
							// mean was.
							if(supplierEvaluationStep!=null && "02".equals(scoreEvaluationStep.getStepStatus())){
								//存储过的结果
								stepAvgEvaluationScoreSum = supplierEvaluationStep.getEvaluationScore();
								stepAvgEvaluationFinalScoreSum = supplierEvaluationStep.getEvaluationFinalScore();
							}else{
								// A new holder for the live result, so the summary column has a
								// step object to render.
								supplierEvaluationStep = new SupplierEvaluationStep();
								BigDecimal[] stepAvgResult = null;
								//按风险范围去除评委后再取平均值
								if(expertCount>1 && scoreEvaluationStep.getSummaryType() != null && scoreEvaluationStep.getSummaryType().equals("02")){
									//得到平均值结果；
									stepAvgResult = expertEvaluationResultService.getSupplierStepAvgResult(tenderProjectEntity.getId(), scoreEvaluationStep.getId(), supplier.getId(),false);
									// For summary type "02" with more than one scoring expert, the
									// service's average is the starting point. If the service
									// returns null, the plain mean computed above is used.
									if(stepAvgResult != null){
										stepAvgEvaluationScoreSum = stepAvgResult[0];
										stepAvgEvaluationFinalScoreSum = stepAvgResult[1];
									}else{
										stepAvgResult = new BigDecimal[]{stepAvgEvaluationScoreSum,stepAvgEvaluationFinalScoreSum};
									}
									//风险范围
									BigDecimal warningRange  = (BigDecimal) scoreEvaluationStep.getEvaluationParamByKey("PARAM_WARNING_RANGE",BigDecimal.class);
									if(warningRange!= null && warningRange.compareTo(BigDecimal.ZERO) != 0){
										warningRange = BigDecimalUtils.div(warningRange, new BigDecimal(100));
										if(warningRange != null){
											int noIgnoreCount = 0;
											BigDecimal supplierNoignoreEvaluationScoreSum = BigDecimal.ZERO;
											BigDecimal supplierNoignoreEvaluationFinalScoreSum = BigDecimal.ZERO;
											
											BigDecimal expertMinScore = null;
											BigDecimal expertMinFinalScore = null;
											for (ExpertEvaluationResult expertEvaluationResult : expertEvaluationResultList) {
												// Results without a score take no part in the
												// deviation check or the minimum search.
												if(expertEvaluationResult.getEvaluationScore()==null) continue;
												BigDecimal percentValue = BigDecimal.ZERO;
												// A null or zero average leaves the deviation at 0,
												// so every expert is kept and no division by zero
												// happens.
												if(stepAvgEvaluationScoreSum!=null && stepAvgEvaluationScoreSum.compareTo(BigDecimal.ZERO)!=0){
													percentValue = BigDecimalUtils.div(
															BigDecimalUtils.sub(expertEvaluationResult.getEvaluationScore(), stepAvgEvaluationScoreSum),
															stepAvgEvaluationScoreSum).abs();
												}
												
												//超出风险系数的，忽略重新计算平均值
												if(percentValue.compareTo(warningRange) <0 ){
													supplierNoignoreEvaluationScoreSum = BigDecimalUtils.add(supplierNoignoreEvaluationScoreSum,expertEvaluationResult.getEvaluationScore());
													supplierNoignoreEvaluationFinalScoreSum = BigDecimalUtils.add(supplierNoignoreEvaluationFinalScoreSum,expertEvaluationResult.getEvaluationFinalScore());
													noIgnoreCount++;
												}
												//记录最低分
												if(expertMinScore == null || expertEvaluationResult.getEvaluationScore().compareTo(expertMinScore)<0){
														expertMinScore = expertEvaluationResult.getEvaluationScore();
														expertMinFinalScore= expertEvaluationResult.getEvaluationFinalScore();
												}
											}
											// The retained experts are averaged with the rule's
											// rounding scale.
											if(noIgnoreCount > 0){
												stepAvgResult[0] = BigDecimalUtils.div(supplierNoignoreEvaluationScoreSum, new BigDecimal(noIgnoreCount),tenderProjectRuleEntity.getScoreRoundIntVal());
												stepAvgResult[1] = BigDecimalUtils.div(supplierNoignoreEvaluationFinalScoreSum, new BigDecimal(noIgnoreCount),tenderProjectRuleEntity.getScoreRoundIntVal());
											}else{
												//全部超出风险范围，且配置了，用最低分
												boolean useMinScore  = (boolean) evaluationStep.getEvaluationParamByKey("PARAM_IGNORE_OVER_WARNING_USE_MIN",Boolean.class,false);
												if(useMinScore){
													stepAvgResult[0] =expertMinScore!=null?expertMinScore:BigDecimal.ZERO;
													stepAvgResult[1] =expertMinFinalScore!=null?expertMinFinalScore:BigDecimal.ZERO;
												}
											}
										}
									}
								}else if(scoreEvaluationStep.getSummaryType() != null && scoreEvaluationStep.getSummaryType().equals("03")){
									// Summary type "03" averages by factor, and asks the service
									// to drop extremes only when more than two experts have
									// scored.
									stepAvgResult = expertEvaluationResultService.getSupplierStepAvgResultByFactor(tenderProjectEntity.getId(), scoreEvaluationStep.getId(), supplier.getId(),expertCount > 2);
								}else if(scoreEvaluationStep.getSummaryType() != null && scoreEvaluationStep.getSummaryType().equals("05")){
									scoreSumName = Messages.TotalScore;
									// Summary type "05" also averages by factor, never drops
									// extremes, and labels the summary column as the total.
									stepAvgResult = expertEvaluationResultService.getSupplierStepAvgResultByFactor(tenderProjectEntity.getId(), scoreEvaluationStep.getId(), supplier.getId(),false);
								}else{
									// Any other summary type uses the plain service average; "01"
									// drops the highest and lowest only when more than two experts
									// scored, so with two experts both count.
									boolean removeMaxAndMin = scoreEvaluationStep.getSummaryType() != null && scoreEvaluationStep.getSummaryType().equals("01");
									stepAvgResult = expertEvaluationResultService.getSupplierStepAvgResult(tenderProjectEntity.getId(), scoreEvaluationStep.getId(), supplier.getId(),expertCount > 2?removeMaxAndMin:false);
								}
								// The service result is rounded to scoreRound before it is stored
								// on the live holder and added to the totals.
								if(stepAvgResult != null){
									stepAvgEvaluationScoreSum = BigDecimalUtils.round(stepAvgResult[0],scoreRound);
									stepAvgEvaluationFinalScoreSum = BigDecimalUtils.round(stepAvgResult[1],scoreRound);
								}
								supplierEvaluationStep.setEvaluationScore(stepAvgEvaluationScoreSum);
								supplierEvaluationStep.setEvaluationFinalScore(stepAvgEvaluationFinalScoreSum);
							}
							
							
							// The summary column is added only when there are several experts and
							// another score step or a price step exists. This matches the span
							// increment at 541.
							if(userList.size() > 1 && (scoreEvaluationStepList.size()>1 || hasPriceEvalNode)){
								//不止1个专家，且同时存在其他评审步骤时才显示汇总列
								RecommonedFactor recommonedFactor = new RecommonedFactor(scoreEvaluationStep, null, scoreSumName);
								recommonedFactor.setSupplierEvaluationStep(supplierEvaluationStep);
								recommonedFactorList.add(recommonedFactor);
							}
							
							//排名分析的专家人数统计
							if(hasRankExpertCountCal){
									// Adds a column whose text lists how many experts gave each
									// rank, for example "1×2、2×1".
									RecommonedFactor recommonedFactor = new RecommonedFactor(scoreEvaluationStep, null, "排名情况");
									recommonedFactor.setRankExpertCount(getRankExpertCount(expertEvaluationResultList));
									recommonedFactorList.add(recommonedFactor);
							}
							
							
						}else{
							//无评委时，只显示步骤汇总结果
							RecommonedFactor recommonedFactor = new RecommonedFactor(scoreEvaluationStep, null,scoreEvaluationStep.getStepName());
							recommonedFactor.setSupplierEvaluationStep(supplierEvaluationStep);
							recommonedFactorList.add(recommonedFactor);
						}
						
					}
					
					// Adds this step's average to the supplier totals; a step with no computed
					// average contributes its null value.
					supplierEvaluationScoreSum = BigDecimalUtils.add(supplierEvaluationScoreSum,stepAvgEvaluationScoreSum);
					supplierEvaluationFinalScoreSum = BigDecimalUtils.add(supplierEvaluationFinalScoreSum,stepAvgEvaluationFinalScoreSum);
				}
			}
			
			
			// Only finished bill steps contribute. With one bill step the stored object is used
			// directly; with several, a new holder sums their scores. The labelled continue moves
			// to the next bill step after the first match.
			if(billEvaluationStepList!=null && billEvaluationStepList.size()>0){
				SupplierEvaluationStep supplierEvaluationStep = null;
				if(billEvaluationStepList.size() > 1){//大于一个时才需要
					supplierEvaluationStep = new SupplierEvaluationStep();
					supplierEvaluationStep.setSupplierId(supplier.getId());
				}
				billStepLoop:
				for (int j = 0; j < billEvaluationStepList.size(); j++) {
					EvaluationStep billEvaluationStep = billEvaluationStepList.get(j);
					if(billEvaluationStep.getStepStatus()!= null && billEvaluationStep.getStepStatus().equals("02")){
						for (SupplierEvaluationStep step : supplierEvaluationStepList) {
							if(step.getStepId().equals(billEvaluationStep.getId())){
								if(supplierEvaluationStep != null){
									supplierEvaluationStep.setEvaluationScore( BigDecimalUtils.add(supplierEvaluationStep.getEvaluationScore(),step.getEvaluationScore())  );
									supplierEvaluationStep.setEvaluationFinalScore(BigDecimalUtils.add(supplierEvaluationStep.getEvaluationFinalScore(),step.getEvaluationFinalScore()) );
								}else{
									supplierEvaluationStep = step;
								}
								continue billStepLoop;
							}
						}
					}
				}
				if(supplierEvaluationStep!=null){
					// The renderer reads this map for the bill column, and the bill score also
					// goes into the supplier totals.
					supplierEvaluationStepBillResultMap.put(supplier.getId(), supplierEvaluationStep);
					supplierEvaluationScoreSum = BigDecimalUtils.add(supplierEvaluationScoreSum, supplierEvaluationStep.getEvaluationScore());
					supplierEvaluationFinalScoreSum = BigDecimalUtils.add(supplierEvaluationFinalScoreSum,supplierEvaluationStep.getEvaluationFinalScore());
				}
			}
			
			// Same aggregation as the bill steps, for credit steps, with results kept in
			// supplierEvaluationStepCreditResultMap.
			if(creditEvaluationStepList!=null && creditEvaluationStepList.size()>0){
				SupplierEvaluationStep supplierEvaluationStep = null;
				if(creditEvaluationStepList.size() > 1){
					supplierEvaluationStep = new SupplierEvaluationStep();
					supplierEvaluationStep.setSupplierId(supplier.getId());
				}
				creditStepLoop:
				for (int j = 0; j < creditEvaluationStepList.size(); j++) {
					EvaluationStep creditEvaluationStep = creditEvaluationStepList.get(j);
					if(creditEvaluationStep.getStepStatus()!= null && creditEvaluationStep.getStepStatus().equals("02")){
						for (SupplierEvaluationStep step : supplierEvaluationStepList) {
							if(step.getStepId().equals(creditEvaluationStep.getId())){
								if(supplierEvaluationStep != null){
									supplierEvaluationStep.setEvaluationScore(BigDecimalUtils.add(supplierEvaluationStep.getEvaluationScore(),step.getEvaluationScore()));
									supplierEvaluationStep.setEvaluationFinalScore(BigDecimalUtils.add(supplierEvaluationStep.getEvaluationFinalScore(),step.getEvaluationFinalScore()) );
								}else{
									supplierEvaluationStep = step;
								}
								continue creditStepLoop;
							}
						}
					}
				}
				
				if(supplierEvaluationStep!=null){
					supplierEvaluationStepCreditResultMap.put(supplier.getId(), supplierEvaluationStep);
					supplierEvaluationScoreSum = BigDecimalUtils.add(supplierEvaluationScoreSum, supplierEvaluationStep.getEvaluationScore());
					supplierEvaluationFinalScoreSum = BigDecimalUtils.add(supplierEvaluationFinalScoreSum,supplierEvaluationStep.getEvaluationFinalScore());
				}
				
			}
			
			//未完成，计算实时的总分
			if(! "02".equals(evaluationStep.getStepStatus())){
				supplierEvaluationScoreSum = BigDecimalUtils.add(supplierEvaluationScoreSum, supplierEvaluationResult.getPriceScore());
				supplierEvaluationFinalScoreSum = BigDecimalUtils.add(supplierEvaluationFinalScoreSum, supplierEvaluationResult.getPriceFinalScore());
				
				supplierEvaluationFinalScoreSum = BigDecimalUtils.round(supplierEvaluationFinalScoreSum,scoreRound);
				supplierEvaluationResult.setEvaluationFinalScore(supplierEvaluationFinalScoreSum);
				supplierEvaluationScoreSum = BigDecimalUtils.round(supplierEvaluationScoreSum,scoreRound);
				supplierEvaluationResult.setEvaluationScore(supplierEvaluationScoreSum);
				
				//当存在2个及以上的评委，且使用平均值时，是否去除最高最低分
				if(isRemoveTotalMaxAndMinScore && expertEvaluationFinalScoreMap.size()>2){
					// Needs more than two experts in the map. Each expert's total gets the price
					// final score added; then the lowest and highest are removed and the rest are
					// averaged. Example: totals 70, 80 and 90 plus a price of 10 give 80, 90 and
					// 100; 270 − (80 + 100) = 90, and 90 / 1 = 90.
					BigDecimal minScore = BigDecimal.ZERO;
					BigDecimal maxScore = BigDecimal.ZERO;
					BigDecimal finalScoreSum = null;
					boolean hasMin = false;
					for (Map.Entry<String, BigDecimal> expertFinalScoreEntry : expertEvaluationFinalScoreMap.entrySet()) {
						BigDecimal expertFinalScore = expertFinalScoreEntry.getValue();
						expertFinalScore = BigDecimalUtils.add(expertFinalScore, supplierEvaluationResult.getPriceFinalScore());
						if(expertFinalScore != null){
							if(!hasMin ){
								minScore = expertFinalScore;
								hasMin = true;
							}
							if(expertFinalScore.compareTo(minScore)<0){ //最小值
								minScore = expertFinalScore;
							}
							if(expertFinalScore.compareTo(maxScore)>0){ //最高分
								maxScore = expertFinalScore;
							}
							finalScoreSum = BigDecimalUtils.add(finalScoreSum,expertFinalScore);
						}
					}
					if(finalScoreSum!=null){
						//去除最高分与最低分后取平均值
						finalScoreSum = BigDecimalUtils.sub(finalScoreSum, BigDecimalUtils.add(minScore, maxScore));
						supplierEvaluationResult.setEvaluationFinalScore(BigDecimalUtils.div(finalScoreSum,new BigDecimal(expertEvaluationFinalScoreMap.size()-2),scoreRound));
					}
				}
			}
			// Stored by supplier id; the renderer looks up each row's cells here.
			supplierRecommonedFactorListMap.put(supplier.getId(), recommonedFactorList);
			
			// The first supplier's factor list is used as the column headers. The renderer indexes
			// every supplier's list with the same column offset, so all lists must have the same
			// length and order. With no suppliers the header list stays empty.
			if(i==0){
				recommonedFactorTitleList = recommonedFactorList;
			}
			
		}//供应商循环结束
		// Any multi-expert step needs a second header row for the expert names, except when there
		// is a single score step and no price step, because then there is no grouped average
		// column.
		if(stepHasMoreExpert){
			fixRowCount = 2;
			//只有一个评分步骤，且不存在报价评审时，只有一行表头。
			if(scoreEvaluationStepList.size()==1 && !hasPriceEvalNode){
				fixRowCount = 1;
			}
		}
		
		//如果配置的推荐个数小于1，则推荐个数，默认为1
		Integer recommendCount = this.tenderProjectRuleEntity.getRecommendCountNotNull();
		if(recommendCount == null || recommendCount <1){
			this.tenderProjectRuleEntity.setRecommendCount(1);
		}
		
		// After a finished step, only the operator who is also the logged-in user sees the
		// re-evaluation link; for anyone else it is also excluded from the grid layout so it takes
		// no space.
		boolean complate = (evaluationStep.getStepStatus()!=null && evaluationStep.getStepStatus().equals("02"));
		if(complate){
			//在登录人本人上，才可以退回
			if(OPERATOR_USER_ID != null && OPERATOR_USER_ID.equals(Constants.USER.getId())){
				applyReEvaluation_link.setVisible(true);
			}else{
				((GridData)applyReEvaluation_link.getLayoutData()).exclude = true;
				applyReEvaluation_link.setVisible(false);
			}
		}
		
		// Sorting must follow the score loop, because MySort reads the totals and price scores
		// written there.
		MySort my = new MySort();
		Collections.sort(supplierList, my);
		
		int recommonedCount = 0;
		int sortNo = 1;
		// For an unfinished step each supplier gets its position in the sorted list (1, 2, 3, …)
		// as its sort number, and any recommendation is cleared. A finished step keeps its stored
		// sort numbers and recommendations.
		for(Supplier supplier : supplierList){
			SupplierEvaluationResult supplierEvaluationResult = supplier.getSupplierEvaluationResult();
			if(supplierEvaluationResult != null ){
				StringUtils.isEmpty(supplierEvaluationResult.getWinBidRecommend());
				
				if(complate ){
					if(supplierEvaluationResult.getRecommend() != null && supplierEvaluationResult.getRecommend().equals("01")){
						recommonedCount ++;
					}
				}else{
					//清空排序及推荐值
					supplierEvaluationResult.setSortNo(sortNo);
					supplierEvaluationResult.setRecommend(null);
				}
			}
			sortNo++;
		}

		
		// The table is drawn after sorting so that body rows appear in ranked order.
		drawEvaluationTable();
		
		// With no opinion text the whole opinion box is hidden.
		if( StringUtils.hasLength(tenderProjectEntity.getEvaluationOpinion())){
			evaluationOpinion_text.setText(tenderProjectEntity.getEvaluationOpinion());
		}else{
			WidgetUtils.setControlVisible(opinionComposite, false);
		}

		
		
		
		//提示信息
		StringBuilder msg = new StringBuilder();
		// Status "02" shows the completed message and "01" the in-progress message; any other
		// value, including null, shows the not-started message.
		if(evaluationStep.getStepStatus()!=null && evaluationStep.getStepStatus().equals("02")){
			msg.append(MessageFormat.format(Messages.Tips_progressComplate, evaluationStep.getStepName()));
		}else if(evaluationStep.getStepStatus()!=null && evaluationStep.getStepStatus().equals("01")){
			msg.append(MessageFormat.format(Messages.Tips_progressIn, evaluationStep.getStepName()));
		}else{
			msg.append(MessageFormat.format(Messages.Tips_progressNotStart, evaluationStep.getStepName()));
		}
		
		notLabel.setText(msg.toString());
	}
	
	/**
	 * Counts how many experts gave each rank, skipping rank 0, and lists the ranks in ascending
	 * order because a TreeMap is used. Example: ranks 1, 1, 2 and 0 give "1×2、2×1".
	 */
	private String getRankExpertCount(List<ExpertEvaluationResult> expertEvaluationResultList){
		Map<Integer,Integer> map = new TreeMap<Integer,Integer>();
		for (ExpertEvaluationResult expertEvaluationResult : expertEvaluationResultList) {
			int sortNo = expertEvaluationResult.getSortNoIntValue();
			if(sortNo ==0){
				continue;
			}else if(map.containsKey(sortNo)){
				//累计加一
				map.put(sortNo, map.get(sortNo)+1);
			}else{
				map.put(sortNo, 1);//新加入一个
			}
		}
		StringBuilder rankExpertCount = new StringBuilder();
		for (int sortNo : map.keySet()) {
			if(rankExpertCount.length()!=0){
				rankExpertCount.append("、");
			}
			rankExpertCount.append(String.valueOf(sortNo));
			rankExpertCount.append("×");
			rankExpertCount.append(map.get(sortNo));
		}
		return rankExpertCount.toString();
	}
	
	/**
	 * 画表
	 */
	private void drawEvaluationTable(){
		//表格控件
		resultKTable = new KTable(table_composite, 1073809152);
		// White left, top and right borders; the grey container frame from the constructor shows
		// around them.
		resultKTable.setColorLeftBorder(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		resultKTable.setColorTopBorder(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		resultKTable.setColorRightBorder(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		// Counts the body columns beside the fixed supplier column. Recommendation is always
		// present, and sort number unless the first order key is cost_performance. Example: not
		// qualified, 4 factor columns, a price step, no bill or credit step, not pre-evaluation: 2
		// + 4 + 1 + 1 + 1 = 9.
		int contentCol = isQualifiedMethod?1:2;//排名、推荐列
		if(this.hasScoreEvalNode){
			contentCol +=  recommonedFactorTitleList.size();
		}
		
		if(hasBillEvalNode){
			contentCol +=  1; //清单步骤
		}
		if(hasCreditEvalNode){
			contentCol +=  1;//综合信用步骤
		}
		if(hasPriceEvalNode){
			contentCol +=  1; //报价得分
		}
		
		boolean showFinalScore = false;
		// The total column appears for score, price or bill steps; credit steps alone do not add
		// it.
		if(hasScoreEvalNode || hasPriceEvalNode || hasBillEvalNode){
			//总计
			contentCol +=  1;
			showFinalScore = true;
		}
		if(this.isCostPerformance){
			//性价比
			contentCol +=   1;
		}
		
		
		
		boolean showEvaluationPrice =  false;
		if(!isPreEvaluation){
			//评标价
			contentCol +=   1;
			showEvaluationPrice = true;
			
			// With bill steps but no price step, the evaluation price column is taken back out.
			if(hasBillEvalNode && !hasPriceEvalNode ){ //只有清单评审的情况下，不显示评标价
				showEvaluationPrice = false;
				contentCol -= 1;
			}
			
		}
		
		commKTableModel = new CommonKtableCModel(resultKTable, fixRowCount,1,supplierList.size(), contentCol);
		
		// Caps the supplier-name column at 250 pixels.
		commKTableModel.setColumnMaxWidth(0, 250);

		
		// Column indices follow the order factors, bill, credit, evaluation price, price score,
		// total, cost performance, then sort number and recommendation as the last two. Numbering
		// starts after the factor columns, which assumes one fixed column. Example with 4 factors,
		// price and evaluation price: evaluation price 5, price score 6, total 7. Index 0 means a
		// column is absent, which is safe because column 0 is always the fixed supplier column.
		int scoreStartCol = hasScoreEvalNode?recommonedFactorTitleList.size():0;
		int evalBillFinalScoreCol;
		if(hasBillEvalNode){
			//清单得分列
			evalBillFinalScoreCol = ++scoreStartCol;
		}else{
			evalBillFinalScoreCol = 0;
		}
		int creditScoreCol;
		if(hasCreditEvalNode){
			//综合信用得分列
			creditScoreCol = ++scoreStartCol;
		}else{
			creditScoreCol = 0;
		}
		int evalPriceCol;
		if(showEvaluationPrice ){
			//评标价总价列
			evalPriceCol = ++scoreStartCol;
		}else{
			evalPriceCol = 0;
		}
		
		int evalPriceFinalScoreCol;
		if(hasPriceEvalNode){
			//报价得分列
			evalPriceFinalScoreCol = ++scoreStartCol;
		}else{
			evalPriceFinalScoreCol = 0;
		}
		int evaluationFinalScore;
		if(showFinalScore ){
			//总分列
			evaluationFinalScore = ++scoreStartCol;
		}else{
			evaluationFinalScore = 0;
		}
		
		
		int costPerformance;
		if(this.isCostPerformance){
			//性价比列
			costPerformance = ++scoreStartCol;
		}else{
			costPerformance = 0;
		}
		
		
		// For the qualified method the sort-number column does not exist, and 0 marks it absent,
		// as with the other optional columns.
		int sortNoCol = isQualifiedMethod?0:commKTableModel.getColCount()-2;
		int recommonedCol =commKTableModel.getColCount()-1;

		
		//双行标题时，非因子列跨行合并，多专家的步骤跨列合并
		if(fixRowCount>1){
			commKTableModel.addRowSpan(0, 0, fixRowCount);
			if(evalBillFinalScoreCol >0)commKTableModel.addRowSpan(0, evalBillFinalScoreCol, fixRowCount);
			if(creditScoreCol >0)commKTableModel.addRowSpan(0, creditScoreCol, fixRowCount);
			if(evalPriceCol>0)commKTableModel.addRowSpan(0, evalPriceCol, fixRowCount);
			if(evalPriceFinalScoreCol>0)commKTableModel.addRowSpan(0, evalPriceFinalScoreCol, fixRowCount);
			if(evaluationFinalScore>0)commKTableModel.addRowSpan(0, evaluationFinalScore, fixRowCount);
			if(costPerformance>0)commKTableModel.addRowSpan(0, costPerformance, fixRowCount);
			if(sortNoCol > 0)commKTableModel.addRowSpan(0, sortNoCol, fixRowCount);
			if(recommonedCol >0)commKTableModel.addRowSpan(0, recommonedCol, fixRowCount);
			
			// Factor columns start right after the fixed supplier column.
			int col = commKTableModel.getFixedColumnCount();
			String curStepId = null;
			for (RecommonedFactor recommonedFactor : recommonedFactorTitleList) {
				// A factor with mergerCount > 1 starts a group and remembers its step id.
				// Following columns of the same step have mergerCount 0, fall inside that span and
				// get no span of their own. Example: step A with 3 experts plus an average spans
				// columns 1–4 in row 0, and the next step's single column 5 spans both rows.
				if(recommonedFactor.getMergerCount()>1){
					curStepId = recommonedFactor.getEvaluationStep().getId();
					commKTableModel.addColSpan(0, col,recommonedFactor.getMergerCount());
				}else if(recommonedFactor.getEvaluationStep() != null &&  (curStepId == null || (curStepId!=null && !curStepId.equals(recommonedFactor.getEvaluationStep().getId())  && recommonedFactor.getMergerCount()==0)  ) ){
					commKTableModel.addRowSpan(0, col,2);
				}
				col++;
			}
		}

		
		
		
		// Called for every cell at paint time. Header cells show labels and body cells show the
		// supplier row in sorted order. Absent values return "" at the end.
		CellContentRender contentRender=new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				//标题
				if(row<commKTableModel.getFixedHeaderRowCount()){
					
					// The fixed column's header shows the tender-type-specific supplier label from
					// refresh.
					if(col<commKTableModel.getFixedColumnCount()){
						return supplierName;
					}
					// Factor columns map to recommonedFactorTitleList by subtracting the fixed
					// column count.
					if(col>=commKTableModel.getFixedColumnCount() && col < commKTableModel.getFixedColumnCount()+recommonedFactorTitleList.size()){
						RecommonedFactor recommonedFactor = recommonedFactorTitleList.get(col-commKTableModel.getFixedColumnCount());
						if(recommonedFactor != null){
							// In a two-row header, row 0 shows the step name, which sits over the
							// spanned group; row 1 shows the expert name or summary label.
							if(fixRowCount>1 && row ==0){
								return recommonedFactor.getEvaluationStep().getStepName();
							}else{
								return recommonedFactor.getFactorName();
							}
						}
					}else if(col == evalPriceCol ){
						// Builds the header from the evaluation price label followed by the rule's
						// price unit in full-width parentheses.
						return new StringBuilder(String.valueOf(Messages.EvaluationPrice)).append("（").append(tenderProjectRuleEntity.getPriceUnitUseDefault()).append("）").toString();
					}else if(col == evalBillFinalScoreCol ){
						return billStepName; 
					}else if(col == creditScoreCol ){
						return creditStepName; 
					}else if(col == evalPriceFinalScoreCol ){
						return Messages.PriceScore; 
					}else if(col == evaluationFinalScore ){
						return Messages.FinalScore; 
					}else if(col == costPerformance ){
						return "性价比"; 
					}else if(col == sortNoCol && sortNoCol>0){
						// The same column shows the winning-bid ranking instead when
						// isLimitPriceRecommend is set.
						return isLimitPriceRecommend?"限中标排名":Messages.SortNo; 
					}else if(col == recommonedCol ){
						// For enter types 1 and 2 the recommendation header uses their own labels,
						// overriding the limit-price variant.
						if(entryType == 1){
							return Messages.Recommoned_chose;  
						}else if(entryType == 2){
							return Messages.Recommoned_shortlisted; 
						}
						return isLimitPriceRecommend?"限中标推荐":Messages.Recommoned_recommoned; 
					}
				}else{
					

					//内容
					Supplier supplier = supplierList.get(row-commKTableModel.getFixedHeaderRowCount());
					SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
					SupplierEvaluationResult supplierEvaluationResult = supplier.getSupplierEvaluationResult();
					
					
					if(col<commKTableModel.getFixedColumnCount()){
						return supplier.getSupplierName();
					}
					
					if(col>=commKTableModel.getFixedColumnCount() && col < commKTableModel.getFixedColumnCount()+recommonedFactorTitleList.size()){
						// This supplier's own factor list is indexed with the header offset; this
						// relies on every supplier's list matching the first supplier's shape.
						List<RecommonedFactor> recommonedFactorList = supplierRecommonedFactorListMap.get(supplier.getId());
						RecommonedFactor recommonedFactor = recommonedFactorList.get(col-commKTableModel.getFixedColumnCount());
						if(recommonedFactor != null){
							// An expert's own final score is shown first, then the step summary's
							// final score, and finally the rank-count text for rank columns.
							if(recommonedFactor.getExpertEvaluationResult() != null && recommonedFactor.getExpertEvaluationResult().getEvaluationFinalScore()!=null){
								return NumberFormatUtils.format(recommonedFactor.getExpertEvaluationResult().getEvaluationFinalScore(), scoreRound);
							}else if(recommonedFactor.getSupplierEvaluationStep() != null && recommonedFactor.getSupplierEvaluationStep().getEvaluationFinalScore()!=null){
								return NumberFormatUtils.format(recommonedFactor.getSupplierEvaluationStep().getEvaluationFinalScore(), scoreRound);
							}else if(recommonedFactor.getRankExpertCount() != null){
							//排名情况的设置
								return recommonedFactor.getRankExpertCount();
							}
						}
					}else if(col == evalBillFinalScoreCol ){
						// This map exists whenever this column exists; a supplier without a
						// finished bill result gets a blank cell.
						SupplierEvaluationStep supplierEvaluationStep = supplierEvaluationStepBillResultMap.get(supplier.getId());
						if(supplierEvaluationStep != null ){
							return NumberFormatUtils.format(supplierEvaluationStep.getEvaluationFinalScore(), scoreRound);
						}
					}else if(col == creditScoreCol ){
						SupplierEvaluationStep supplierEvaluationStep = supplierEvaluationStepCreditResultMap.get(supplier.getId());
						if(supplierEvaluationStep != null ){
							return NumberFormatUtils.format(supplierEvaluationStep.getEvaluationFinalScore(), scoreRound);
						}
					}else if(col == evalPriceCol){
						//按照系统配置的报价单位显示；
						if(supplierOpeningResult!= null && supplierOpeningResult.getEvaluationPrice()!=null){
							// The price is formatted in the evaluation price unit configured on
							// the rule.
							return supplierOpeningResult.getFormatEvaluatoinPriceByUnit(tenderProjectRuleEntity.getEvalPriceUnit());
						}
					}else if(col == evalPriceFinalScoreCol){
						if(supplierEvaluationResult.getPriceFinalScore() !=null){
							return NumberFormatUtils.format(supplierEvaluationResult.getPriceFinalScore(), scoreRound);
						}
					}else if(col == evaluationFinalScore ){
						if(supplierEvaluationResult.getEvaluationFinalScore() != null){
							return NumberFormatUtils.format(supplierEvaluationResult.getEvaluationFinalScore(), scoreRound);
						}
					}else if(col == costPerformance){
						// Total final score divided by the evaluation price converted to the
						// configured unit, shown to 6 decimals. Example: a score of 90 and a
						// converted price of 300 give 0.300000. A zero or missing price leaves the
						// cell blank.
						BigDecimal score = supplierEvaluationResult.getEvaluationFinalScore();
						BigDecimal price = supplierOpeningResult.getEvaluationPrice();
						price = MoneyUtils.getMoneyByUnit(price,tenderProjectRuleEntity.getEvalPriceUnit());
						
						if(score!=null && price!=null && price.compareTo(BigDecimal.ZERO)!=0){
							return NumberFormatUtils.format(BigDecimalUtils.div(score,price), 6);
						}
					}else if(col == sortNoCol && sortNoCol >0 ){
						// In limit-price mode the winning-bid sort number is shown; otherwise the
						// regular sort number. A non-positive number renders blank.
						if(isLimitPriceRecommend){
							if(supplierEvaluationResult.getWinBidSortNo()>0){
								return supplierEvaluationResult.getWinBidSortNo();
							}
						}else{
							if(supplierEvaluationResult.getSortNo()>0){
								return supplierEvaluationResult.getSortNo();
							}
						}

					}else if(col == recommonedCol ){
						// In the normal mode the text comes from the result's getRecommendCn for
						// the project's enter type.
						if(!isLimitPriceRecommend){
							return supplierEvaluationResult.getRecommendCn(tenderProjectEntity.getEnterType());
						}else{
							supplierEvaluationResult.getWinBidRecommendCn(tenderProjectEntity.getEnterType());
						}
					}
				}
				return "";
			}
		};
		commKTableModel.setCellContentRender(contentRender);
		
		// Three alignment values are used: one for supplier-name cells (fixed column, below the
		// header), one for the evaluation price column, and a third for every other cell, headers
		// included.
		CellAlignmentRender cellAlignmentRender =new CellAlignmentRender() {
			public int receiveCellAlignment(int row, int col) {
				// isFixedCell takes the column first, unlike the renderer callbacks, which take
				// the row first.
				if(commKTableModel.isFixedCell(col, row)){
					if(row>=commKTableModel.getFixedRowCount() && col < commKTableModel.getFixedColumnCount()){
						return 49;
					}
				}else{
					if(col == evalPriceCol){
						return 52;
					}
				}
				return 55;
			}
		};
		
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);
	    
		// The model is attached only after both renderers are set, so the first paint already uses
		// them.
		resultKTable.setModel(commKTableModel);
		
	}

	
	
	/**
	 * 获取供应商列表（带开标结果及评审结果）
	 * @return
	 */
	private List<Supplier> getSupplierList(){
		
		//供应商列表，合格才显示
		List<Supplier> supplierList =supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		// Results are matched to suppliers only when the service returned a non-empty list.
		if(supplierList!=null &&  supplierList.size()>0){

			// Only opening results with status "01" are considered; other suppliers get an empty
			// placeholder below.
			List<SupplierOpeningResult> supplierOpeningResultList = supplierOpeningResultService.getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(tenderProjectEntity.getId(),"01");
			
			List<SupplierEvaluationResult> supplierEvaluationResultList = supplierEvaluationResultService.getSupplierEvaluationResultListByTenderId(tenderProjectEntity.getId());
			
			
			for (Supplier supplier : supplierList) {
				
				SupplierOpeningResult supplierOpeningResult = null;
				openingResultSearch:{
					if(supplierOpeningResultList != null && supplierOpeningResultList.size()>0){
						for (SupplierOpeningResult result : supplierOpeningResultList) {
							if(StringUtils.equals(result.getSupplierId(), supplier.getId())){
								// A missing evaluation price is filled in from the bid price on
								// the fetched object itself, so sorting, the price column and cost
								// performance all see a price.
								if(result.getEvaluationPrice() == null){
									result.setEvaluationPrice(result.getBidPrice());
								}
								supplierOpeningResult = result;
								break openingResultSearch;
							}
						}
					}
				}
				// A supplier with no matching opening result gets an empty one, so the renderer
				// and comparator can read it without null checks; its price stays null.
				if(supplierOpeningResult == null){
					//未开标，未开标密码错误，查看价格无权限；
					supplierOpeningResult = new SupplierOpeningResult();
					supplierOpeningResult.setTenderId(tenderProjectEntity.getId());
					supplierOpeningResult.setSupplierId(supplier.getId());
				}
				
				supplier.setSupplierOpeningResult(supplierOpeningResult);
				
				// Matching evaluation results by supplier id; the first match wins.
				SupplierEvaluationResult supplierEvaluationResult= null;
				evalResultSearch:{
					if(supplierEvaluationResultList != null && supplierEvaluationResultList.size()>0){
						for (SupplierEvaluationResult evalResult : supplierEvaluationResultList) {
							if(StringUtils.equals(evalResult.getSupplierId(), supplier.getId())){
								supplierEvaluationResult = evalResult;
								break evalResultSearch;
							}
						}
					}
				}
				
				// A supplier without a stored result gets an empty one tied to this tender and
				// supplier; it is attached but not saved here.
				if(supplierEvaluationResult == null){
					supplierEvaluationResult = new SupplierEvaluationResult();
					supplierEvaluationResult.setTenderId(tenderProjectEntity.getId());
					supplierEvaluationResult.setSupplierId(supplier.getId());
					
				}
				supplier.setSupplierEvaluationResult(supplierEvaluationResult);
			}
		}
		
		//去除评审结果为不合格的供应商
		CollectionUtils.filter(supplierList, item -> {
			Supplier supplier = (Supplier) item;
			// Keeps only suppliers whose attached result has an assessment other than "02";
			// placeholder results (null assessment) are kept.
			return supplier.getSupplierEvaluationResult()!= null && !"02".equals(supplier.getSupplierEvaluationResult().getAccessment());
		});
		
		// Callers always get a list, so the score loop and table sizing can use size() directly.
		if(supplierList==null){
			supplierList = new ArrayList<Supplier>();
		}

		return supplierList;
	}
	
	
	/**
	 * 申请复评操作
	 */
	private void applyReEvaluationAction(){
		// Does nothing unless the link is enabled. It looks up the current expert's record for
		// this step, using CURRENT_EXPERT set by refresh, and opens the dialog only when a record
		// exists.
		if(applyReEvaluation_link.getEnabled()){
			ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId());
			if(expertEvaluationStep!=null){
				ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(getShell(),evaluationStep,expertEvaluationStep);
				applyReEvaluationDialog.open();
			}
		}
	}

	
	/**
	 * Orders suppliers by up to three keys from the project rule. Each later key decides only when
	 * the earlier one returns 0. The defaults depend on which step types refresh found, so it must
	 * run after those flags are set.
	 */
	class MySort implements Comparator<Supplier> {
		public int compare(Supplier o1, Supplier o2) {
			String firstOrder = tenderProjectRuleEntity.getOrderFirst();
			String secondOrder = tenderProjectRuleEntity.getOrderSecond();
			String thirdOrder = tenderProjectRuleEntity.getOrderThird();	
			
			// When only price steps (or none) exist, the defaults are price score then evaluation
			// price, or evaluation price alone, and the third key stays null. Otherwise the
			// defaults are total score, then evaluation price, then detail score.
			if(!hasScoreEvalNode && !hasBillEvalNode && !hasCreditEvalNode){

				if(hasPriceEvalNode){
					if( firstOrder==null || "".equals(firstOrder)){
						firstOrder = "price_score";
					}
					
					if(secondOrder==null ||  "".equals(secondOrder) ){
						secondOrder = "evaluation_price";
					}
				}else{
					if(firstOrder==null || "".equals(firstOrder) ){
						firstOrder = "evaluation_price";
					}
						
				}

			}else{
				if( firstOrder==null || "".equals(firstOrder)){
					firstOrder = "eval_total_score";
				}
				if(secondOrder==null  || "".equals(secondOrder) ){
					secondOrder = "evaluation_price";
				}
				if(thirdOrder ==null  || "".equals(thirdOrder) ){
					thirdOrder = "detail_score";
				}
			}
			
			// Example with the defaults: equal totals fall back to the lower evaluation price, and
			// equal prices fall back to the higher score excluding price.
			int compType = comparScore(o1, o2, firstOrder);
			if(compType==0){
				compType = comparScore(o1, o2, secondOrder);
				if(compType == 0){
					return comparScore(o1, o2, thirdOrder);
				}
			}
			return compType;
		}
		
		/**
		 * 指定字段的排序
		 * @param o1
		 * @param o2
		 * @param order
		 * @return
		 */
		private int comparScore(Supplier o1, Supplier o2, String order) {
			// A missing key, such as the unset third key in the price-only case, counts as a tie.
			if(order==null){
				return 0;
			}
			
			// Higher final total first. If either total is null the pair counts as a tie.
			if(order.equals("eval_total_score")){
				BigDecimal aScore = null;
				BigDecimal bScore = null;
				
				
				if(o1.getSupplierEvaluationResult() != null && o1.getSupplierEvaluationResult().getEvaluationFinalScore()!=null){
					aScore = o1.getSupplierEvaluationResult().getEvaluationFinalScore();
				}
				if(o2.getSupplierEvaluationResult() != null && o2.getSupplierEvaluationResult().getEvaluationFinalScore()!=null){
					bScore = o2.getSupplierEvaluationResult().getEvaluationFinalScore();
				}
				if(aScore!=null && bScore != null){
					return bScore.compareTo(aScore);
				}
			}else if(order.equals("detail_score")){
				BigDecimal aScore = null;
				BigDecimal bScore = null;
				
				
				if(o1.getSupplierEvaluationResult() != null && o1.getSupplierEvaluationResult().getPriceFinalScore()!=null){
					aScore = BigDecimalUtils.sub(o1.getSupplierEvaluationResult().getEvaluationFinalScore(),o1.getSupplierEvaluationResult().getPriceFinalScore()) ;
				}
				if(o2.getSupplierEvaluationResult() != null && o2.getSupplierEvaluationResult().getPriceFinalScore()!=null){
					bScore = BigDecimalUtils.sub(o2.getSupplierEvaluationResult().getEvaluationFinalScore(),o2.getSupplierEvaluationResult().getPriceFinalScore()) ;
				}
				
				
				if(aScore!=null && bScore != null){
					return bScore.compareTo(aScore);
				}
			}else if(order.equals("price_score")){
				BigDecimal aScore = null;
				BigDecimal bScore = null;
				
				if(o1.getSupplierEvaluationResult() != null && o1.getSupplierEvaluationResult().getPriceFinalScore()!=null){
					aScore = o1.getSupplierEvaluationResult().getPriceFinalScore();
				}
				if(o2.getSupplierEvaluationResult() != null && o2.getSupplierEvaluationResult().getPriceFinalScore()!=null){
					bScore = o2.getSupplierEvaluationResult().getPriceFinalScore();
				}

				if(aScore!=null && bScore != null){
					return bScore.compareTo(aScore);
				}else if(aScore!=null && bScore == null){
					return -1; //有报价得分的排在前面
				}else if(aScore==null && bScore != null){
					return 1;
				}
			}else if(order.equals("evaluation_price_dec")){
				BigDecimal aPrice = null;
				BigDecimal bPrice = null;
				
				
				if(o1.getSupplierOpeningResult() != null && o1.getSupplierOpeningResult().getEvaluationPrice() != null){
					aPrice=o1.getSupplierOpeningResult().getEvaluationPrice();
				}
				if(o2.getSupplierOpeningResult() != null && o2.getSupplierOpeningResult().getEvaluationPrice() != null){
					bPrice=o2.getSupplierOpeningResult().getEvaluationPrice();
				}
				
				if(aPrice!=null && bPrice != null){
					return bPrice.compareTo(aPrice);
				}
			}else if(order.equals("evaluation_price")){
				BigDecimal aPrice = null;
				BigDecimal bPrice = null;
				
				
				if(o1.getSupplierOpeningResult() != null && o1.getSupplierOpeningResult().getEvaluationPrice() != null){
					aPrice=o1.getSupplierOpeningResult().getEvaluationPrice();
				}
				if(o2.getSupplierOpeningResult() != null && o2.getSupplierOpeningResult().getEvaluationPrice() != null){
					bPrice=o2.getSupplierOpeningResult().getEvaluationPrice();
				}
				
				if(aPrice!=null && bPrice != null){
					return aPrice.compareTo(bPrice);
				}
			}else if(order.equals("cost_performance")){
				BigDecimal aScore = null;
				BigDecimal bScore = null;
				
				
				if(o1.getSupplierEvaluationResult() != null && o1.getSupplierEvaluationResult().getEvaluationFinalScore()!=null){
					aScore = o1.getSupplierEvaluationResult().getEvaluationFinalScore();
				}
				if(o2.getSupplierEvaluationResult() != null && o2.getSupplierEvaluationResult().getEvaluationFinalScore()!=null){
					bScore = o2.getSupplierEvaluationResult().getEvaluationFinalScore();
				}
				
				BigDecimal aPrice = null;
				BigDecimal bPrice = null;
				if(o1.getSupplierOpeningResult() != null && o1.getSupplierOpeningResult().getEvaluationPrice() != null){
					aPrice=o1.getSupplierOpeningResult().getEvaluationPrice();
				}
				if(o2.getSupplierOpeningResult() != null && o2.getSupplierOpeningResult().getEvaluationPrice() != null){
					bPrice=o2.getSupplierOpeningResult().getEvaluationPrice();
				}
				
				if(aScore!=null && bScore != null && aPrice != null&& bPrice != null && aPrice.doubleValue()!=0 && bPrice.doubleValue()!=0){
					return  BigDecimalUtils.div(bScore, bPrice).compareTo(BigDecimalUtils.div(aScore, aPrice));
				}
			}
			// Unknown keys, and every case not decided above, count as a tie.
			return 0;
		}

		
	}
	
}
