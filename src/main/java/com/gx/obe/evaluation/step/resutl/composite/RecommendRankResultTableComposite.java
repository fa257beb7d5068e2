/*
 * Shows the result of the recommend-ranking step as a table: one row per supplier, then a group of
 * columns for each rank up to the recommend count, a final-rank column and a recommend column. The
 * constructor only builds the widgets. refresh loads suppliers, experts, final ranks and each
 * expert's ranking for the tender's first step of type "09". It builds the rank, vote and
 * per-expert maps, sorts suppliers by final rank, then calls drawEvaluationTable, whose renderers
 * read those maps whenever a cell is painted. A link, shown only when the displayed step is
 * complete, opens a dialog to apply for re-evaluation of that step.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumericChineseUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.SupplierEvaluationResultService;
import com.gx.obe.web.service.SupplierEvaluationStepService;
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
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellImageRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RecommendRankResultTableComposite extends Composite {

	
	// ~ Instance fields
	// ========================================================================================
	private TenderProjectEntity tenderProjectEntity;
	/**
	 * Step whose name and status drive the tip label, the re-evaluation link and the supplier
	 * list; the table's votes and ranks come from recommonedRank instead.
	 */
	private EvaluationStep evaluationStep;
	
	/**
	 * Read-only; refresh fills it from the tender's evaluation opinion.
	 */
	private Text evaluationOpinion_text;
	
	/** 当前专家 */
	private Expert CURRENT_EXPERT;
	
	private ExpertService expertService;
	private ProjectRuleService projectRuleService; //项目规则
	private SupplierEvaluationStepService supplierEvaluationStepService;
	private ExpertEvaluationResultService expertEvaluationResultService;
	private SupplierEvaluationResultService supplierEvaluationResultService;
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	
	private SupplierService supplierService = new SupplierService();
	
	private Composite table_composite;
	private Composite composite_3;
	private Composite composite_4;
	
	private Label notLabel; //提醒标签
	private Composite composite;
	private ELink applyReEvaluation_link; // 申请重评标签
	
	/** 推荐数量 */
	private int recommendCount;
	/** 供应商列表 */
	private List<Supplier> supplierList;
	
	/** 推荐排名 步骤实例 */
	private EvaluationStep recommonedRank;
	
	
	/** key:supplierId,value: supplier recommonedRank */
	private HashMap<String, Integer> supplierRankMap;
	/** key:supplierId,value: { key:sortNo,value:count}  */
	private HashMap<String, Map<Integer,Integer>> supplierRankVoteMap;
	
	
	/** 评审专家列表 */
	private List<AuthUser> userList;
	
	private String supplierName;
	
	/** expert Evaluation Result Map */
	private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;
	
	/** expert Evaluation Step Service */
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	
	/**
	 * Only builds the widget tree; the data fields stay null until refresh runs, so refresh must
	 * be called before the table is drawn.
	 */
	public RecommendRankResultTableComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(RecommendRankResultTableComposite.class);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Top strip with two columns: the status tip label on the left and the re-evaluation link
		// beside it.
		composite_3 = new Composite(this, SWT.NONE);
		composite_3.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_3 = new GridLayout(2, false);
	
		composite_3.setLayout(gl_composite_3);

		notLabel = new Label(composite_3, SWT.WRAP);
		notLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		notLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		notLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);

		applyReEvaluation_link = new ELink(composite_3, SWT.NONE);
        applyReEvaluation_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
		applyReEvaluation_link.setText(Messages.Button_appllyForBack);
		applyReEvaluation_link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				applyReEvaluationAction();
			}
		});

		// The 1-pixel margins let this composite's border-coloured background show as a thin frame
		// around the table, the opinion title, the separator and the opinion text.
		Composite container = new Composite(this, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginHeight = 1;
		gl_container.marginWidth = 1;
		gl_container.verticalSpacing = 0;
		gl_container.horizontalSpacing = 0;
		container.setLayout(gl_container);
        container.setBackground(ColorConstants.BORDER_LINE_COLOR);
		
		table_composite = new Composite(container, SWT.NONE);
		GridLayout gl_table_composite = new GridLayout(1, false);
		gl_table_composite.verticalSpacing = 0;
		gl_table_composite.horizontalSpacing = 0;
		gl_table_composite.marginHeight = 0;
		gl_table_composite.marginWidth = 0;
		table_composite.setLayout(gl_table_composite);
		GridData gd_table_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Starting height only; later layout may change it.
		gd_table_composite.heightHint=150; //初始化高度
		table_composite.setLayoutData(gd_table_composite);
		table_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		composite = new Composite(container, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		composite.setLayout(new GridLayout(1, false));

		Label evaluationOpinion_label = new Label(composite, SWT.NONE);
		evaluationOpinion_label.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		evaluationOpinion_label.setText(Messages.Title_evaluationOpinion);
		evaluationOpinion_label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		evaluationOpinion_label.setForeground(ColorConstants.NOTE_TIPS_COLOR);

		ESepator splabel = new ESepator(container, SWT.HORIZONTAL | SWT.SEPARATOR);
		splabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		splabel.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		composite_4 = new Composite(container, SWT.NONE);
		GridData gd_composite_4 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite_4.heightHint=20;
		composite_4.setLayoutData(gd_composite_4);
		composite_4.setLayout(new GridLayout(1, false));
		composite_4.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		evaluationOpinion_text = new Text(composite_4, SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		evaluationOpinion_text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		evaluationOpinion_text.setFont(SWTResourceManager.getFont("宋体", 10, SWT.NORMAL));
		evaluationOpinion_text.setText("");
		
		// refresh and getSupplierList use these three services, so they must exist before the
		// first refresh; the other services are created at field initialisation or lazily inside
		// refresh.
		expertService = new ExpertService();
		supplierEvaluationResultService = new SupplierEvaluationResultService();
		expertEvaluationResultService = new ExpertEvaluationResultService();
	}

	/**
	 * Reloads all data for the given tender and step and redraws the table. The rule argument is
	 * replaced by a fresh lookup. OPERATOR_USER_ID decides whether the re-evaluation link may
	 * appear.
	 */
	public void refresh(TenderProjectEntity tenderProjectEntity, TenderProjectRuleEntity tenderProjectRuleEntity, EvaluationStep evaluationStep, String OPERATOR_USER_ID) {
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
		
		//供应商列表
		List<Supplier> supplierList = getSupplierList(); 
		
		this.supplierList = supplierList;
		if(projectRuleService==null){
			projectRuleService = new ProjectRuleService();
		}
		supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
	
		// Kept for applyReEvaluationAction, which looks up this expert's record for the step.
		CURRENT_EXPERT = expertService.getEvaluationStepExpert(tenderProjectEntity.getId(), evaluationStep);
		
		// Hidden on every refresh and shown again further down only when the step is complete and
		// the operator matches the logged-in user.
		applyReEvaluation_link.setVisible(false);
		applyReEvaluation_link.setText(MessageFormat.format(Messages.Button_appllyForBackFormat, evaluationStep.getStepName()));

		// 重新获取规则
		tenderProjectRuleEntity = projectRuleService.getProjectRule(tenderProjectEntity.getId());
		if (tenderProjectRuleEntity == null) {
			tenderProjectRuleEntity = new TenderProjectRuleEntity();
		}
		
		// Only the first step returned for this type is used as the source of final ranks and
		// expert votes.
		List<EvaluationStep> recommonedRankList = evaluationStepService.getEvaluationStepListByType(tenderProjectEntity.getId(), "09");
		if(recommonedRankList!=null&&recommonedRankList.size()>0){
			recommonedRank = recommonedRankList.get(0);
		}

		if (supplierEvaluationStepService == null) {
			supplierEvaluationStepService = new SupplierEvaluationStepService();
		}
	
		// Empty defaults let the loops below run without doing anything when no ranking step was
		// found.
		List<SupplierEvaluationStep> querySupplierEvaluationStepList = new ArrayList<SupplierEvaluationStep>();
		List<ExpertEvaluationResult> queryExpertEvaluationResultList = new ArrayList<ExpertEvaluationResult>();
	
		if(recommonedRank!=null){
			querySupplierEvaluationStepList = supplierEvaluationStepService.getSupplierEvaluationStepByTenderIdAndStepId(tenderProjectEntity.getId(), recommonedRank.getId());
			//所有专家的推荐
			queryExpertEvaluationResultList= expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProjectEntity.getId(), recommonedRank.getId(), null);
		
			// Sets the number of rank column groups; 3 is passed as the fallback value.
			recommendCount = recommonedRank.getEvaluationParamByKey("RECOMMEND_COUNT", Integer.class, 3);
			userList = expertService.getEvaluationStepUserList(tenderProjectEntity.getId(), recommonedRank);
		}

		// The three maps are rebuilt on each refresh, so entries from an earlier tender or step do
		// not carry over.
		supplierRankMap = new HashMap<String, Integer>();
		supplierRankVoteMap = new HashMap<String, Map<Integer,Integer>>();
		this.expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();

		// 查阅结果
		for (Supplier supplier : supplierList) {
			// 供应商最终排名
			for (SupplierEvaluationStep supplierEvaluationStep : querySupplierEvaluationStepList) {
				// The first step record matching the supplier wins, and its sortNo becomes the
				// final rank shown in the final-rank column.
				if (StringUtils.equals(supplier.getId(), supplierEvaluationStep.getSupplierId())) {
					//排名为 sortNo
					supplierRankMap.put(supplier.getId(), supplierEvaluationStep.getSortNo());
					break;
				}
			}
		    //供应商排名投票数 第几名=>投票数
			Map<Integer,Integer> supplierExpertVoteMap = new HashMap<Integer, Integer>();
			
			//供应商专家评分结果
			for (ExpertEvaluationResult expertEvaluationResult : queryExpertEvaluationResultList) {
				if (StringUtils.equals(supplier.getId(), expertEvaluationResult.getSupplierId())) {
					int sortNo = expertEvaluationResult.getSortNoIntValue();
					// A sortNo of 0 is skipped, so it never becomes a vote key. Example: three
					// experts rank a supplier 1, 1 and 2, which gives the vote map {1=2, 2=1}.
					if(sortNo==0) continue;
					int value = 0;
					//计算排名投票数
					if(supplierExpertVoteMap.containsKey(sortNo)){
						 value = supplierExpertVoteMap.get(sortNo);
					}
					value ++;
					supplierExpertVoteMap.put(expertEvaluationResult.getSortNoIntValue(), value);
				}
				
				// Checks every expert in userList against this result. The key is
				// "supplierId-userId", and a later result for the same pair overwrites an earlier
				// one.
				for(AuthUser user:userList){
					//本专家对于当前供应商的推荐
					if(StringUtils.equals(supplier.getId(), expertEvaluationResult.getSupplierId())
							&&StringUtils.equals(user.getId(), expertEvaluationResult.getUserId())
							){
						expertEvaluationResultMap.put(supplier.getId()+"-"+user.getId(),expertEvaluationResult);
					}
				}
				
			}
			
			// Every supplier gets a vote map, even an empty one, so the vote lookups in the
			// renderer find a key.
			supplierRankVoteMap.put(supplier.getId(), supplierExpertVoteMap);
			
			SupplierEvaluationResult supplierEvaluationResult = supplier.getSupplierEvaluationResult();
			// Makes sure every supplier has a result object, because the recommend column calls
			// getRecommend on it without a null check.
			if (supplierEvaluationResult == null) {
				supplierEvaluationResult = new SupplierEvaluationResult();
				supplierEvaluationResult.setTenderId(tenderProjectEntity.getId());
				supplierEvaluationResult.setSupplierId(supplier.getId());
				supplier.setSupplierEvaluationResult(supplierEvaluationResult);
			}
		}
		
		//按排名升序排列
		Collections.sort(supplierList,new Comparator<Supplier>() {
			// Sorts ascending by the first argument's final rank. Suppliers without a final rank
			// are placed after those that have one.
			public int compare(Supplier behindSupplier,Supplier frontSupplier) {
				int frontSortNo=0;
				int behindSortNo=0;
				if(!supplierRankMap.containsKey(frontSupplier.getId())||!supplierRankMap.containsKey(behindSupplier.getId()))
					return (supplierRankMap.containsKey(frontSupplier.getId())?1:0)-(supplierRankMap.containsKey(behindSupplier.getId())?1:0);
				frontSortNo = supplierRankMap.get(frontSupplier.getId());
				behindSortNo = supplierRankMap.get(behindSupplier.getId());
				// Example: ranks 2 and 5 give 2-5=-3, so the supplier ranked 2 comes first.
				return behindSortNo-frontSortNo;
			}
		});
		
		// 推荐数量
		if (tenderProjectRuleEntity.getRecommendCountNotNull() < 1) {
			// Clamps the rule's recommend count to at least 1. The table's group count comes from
			// the recommendCount field instead.
			tenderProjectRuleEntity.setRecommendCount(1);
		}

		// "02" is also the status that the tip below reports with Tips_progressComplate.
		boolean complate = evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("02");

		// 当前操作人员是专家，流程完成且 权限登录人员=专家
		if (complate && OPERATOR_USER_ID != null && OPERATOR_USER_ID.equals(Constants.USER.getId())) {
			// Requires both a completed step and an operator id equal to the id of Constants.USER;
			// in every other case the link stays hidden.
			applyReEvaluation_link.setVisible(true);
		}

		// Must run after the maps are built and the list is sorted, because the renderers read
		// them lazily by row index.
		drawEvaluationTable();

		// A null opinion leaves the text box as it was, which is empty until an opinion is set.
		if (tenderProjectEntity.getEvaluationOpinion() != null) {
			evaluationOpinion_text.setText(tenderProjectEntity.getEvaluationOpinion());
		}
		
		StringBuilder msg = new StringBuilder();	
		
		// Chooses the tip from the step status: "02" means complete, "01" means in progress, and
		// anything else, including null, means not started.
		if (evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("02")) {
			msg.append(MessageFormat.format(Messages.Tips_progressComplate, evaluationStep.getStepName()));
		}
		else if (evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("01")) {
			msg.append(MessageFormat.format(Messages.Tips_progressIn, evaluationStep.getStepName()));
		}
		else{
			msg.append(MessageFormat.format(Messages.Tips_progressNotStart, evaluationStep.getStepName()));
		}
		
		notLabel.setText(msg.toString());

		
	}
	
	/**
	 * Rebuilds the KTable from the state that refresh prepared. The renderers are anonymous
	 * classes that read supplierList, userList and the maps, and they map each column index to a
	 * rank group and an expert position.
	 */
	private void drawEvaluationTable() {
		
		//先Dispose
		for(Control control:table_composite.getChildren()){
			// Disposes the previous table so that repeated refreshes replace it instead of
			// stacking tables.
			control.dispose();
		}
		
		// 排名表格
		final CommonKtableCModel commonKtableCModel;

		// Each rank group has one column per expert plus a total-votes column. Example: 2 experts
		// and 3 ranks give expertColCount=3 and colCount=10. Column 0 holds names, columns 1-9
		// form three groups, 10 is the final rank and 11 is recommend.
		final int expertColCount = userList.size()+1;
		final int colCount = expertColCount*recommendCount+1;

		KTable resultKTable = new KTable(table_composite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		commonKtableCModel = new CommonKtableCModel(resultKTable,2,1,supplierList.size(),colCount+1);
		commonKtableCModel.setColumnMaxWidth(0, 200);
		commonKtableCModel.setColumnMinWidth(0, 150);

		// The supplier-name, final-rank and recommend headers span both header rows; only row 0
		// returns text for them.
		commonKtableCModel.addRowSpan(0, 0, 2);
		commonKtableCModel.addRowSpan(0, colCount, 2);
		commonKtableCModel.addRowSpan(0, colCount+1, 2);
	
		for(int j=0;j<supplierList.size();j++){
			commonKtableCModel.setRowHeight(j, Constants.ROW_HIGHT);
		}
		
		final CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {

				// Example with expertColCount=3: columns 1, 2 and 3 give rank 1 and expertIndex 0,
				// 1 and -1. So each group holds the experts in userList order and then the
				// total-votes column, where -1 marks that column. Column 10 gives rank 4, which is
				// past recommendCount.
				int recommendCountIndex = (col-1)/expertColCount+1;
				int expertIndex = (col)%expertColCount-1;
				if(row==0){
					if(col==0){
						return supplierName;
					}
					else if(expertIndex==0 &&recommendCountIndex<=recommendCount){
						// The column span for a rank header is registered here, when the cell's
						// content is requested, rather than when the model is set up.
						commonKtableCModel.addColSpan(0, col,expertColCount);
						return "第"+NumericChineseUtils.getChinese(recommendCountIndex)+"名";
					}
					else if(col==colCount){
						return "最终排名";
					}
					else if(col==colCount+1){
						return "推荐";
					}
					
				}else if(row==1){
					if(col>0&&recommendCountIndex<=recommendCount){
						if(expertIndex==-1){	
							return "总票数";
						}else{
							AuthUser expert = userList.get(expertIndex);
							if (expert != null) {
								return expert.getUserName();
							}
						}
					}
				}else{
					// Body rows are offset by the model's fixed header row count to index the
					// sorted supplier list.
					Supplier supplier = supplierList.get(row- commonKtableCModel.getFixedHeaderRowCount());
					if(supplier!=null){
						if(col==0){		
							return supplier.getSupplierName();
						}
						else if(recommendCountIndex<=recommendCount){
							//expertIndex==-1 supplierRankVoteMap
							if(expertIndex==-1&&supplierRankVoteMap.containsKey(supplier.getId())){
						
								Map<Integer,Integer> map=supplierRankVoteMap.get(supplier.getId());
								if(map.containsKey(recommendCountIndex)){
									// Total votes for this rank, taken from the vote map; for
									// example, a map of {1=2} shows 2 under the first rank and
									// blank under the others.
									return map.get(recommendCountIndex);
								}
							}
						}else{
							if(col==colCount){
								if(supplierRankMap.containsKey(supplier.getId())){
									return supplierRankMap.get(supplier.getId());
								}
							}else if(col==colCount+1){
								SupplierEvaluationResult supplierEvaluationResult = supplier.getSupplierEvaluationResult();
								// "01" shows as recommend and "00" as not recommend; any other
								// value, including null, leaves the cell empty.
								if (supplierEvaluationResult.getRecommend() != null && supplierEvaluationResult.getRecommend().equals("01")) {
									return "推荐";
								} else if (supplierEvaluationResult.getRecommend() != null && supplierEvaluationResult.getRecommend().equals("00")) {
									return "不推荐";
								}
							}
							
						}
					}
				}
					
				return "";
			}
		};
		
		final CellImageRender imageRender = new CellImageRender(){
			@Override
			public Image receiveCellImage(final int row, final int col) {
				int recommendCountIndex = (col-1)/expertColCount+1;
				int expertIndex = (col)%expertColCount-1;
				
				// Only expert columns in body rows can show an image; total-votes columns and
				// column 0 give expertIndex -1.
				if(row>=commonKtableCModel.getFixedHeaderRowCount()&&expertIndex!=-1){
					Supplier supplier = supplierList.get(row- commonKtableCModel.getFixedHeaderRowCount());
					AuthUser expert = userList.get(expertIndex);
					if(supplier!=null&&expert!=null){
						String key = supplier.getId()+"-"+expert.getId();
						if(expertEvaluationResultMap.containsKey(key)){
							//vote
							int sortNo = expertEvaluationResultMap.get(key).getSortNoIntValue();
							// Shows a green flag when this expert ranked this supplier at the
							// column group's rank. Each expert's result therefore flags at most
							// one group per supplier row.
							if(sortNo==recommendCountIndex){
								return ResourceManager.getPluginImage("com.gx.obe.common.icons",
				                        "icons/flag_green.png");
							}
						}
					}
				}

				return null;
			}
		};
		
		commonKtableCModel.setCellImageRender(imageRender);
		commonKtableCModel.setCellContentRender(contentRender);
		
		
		final CellRender cellRender = new CellRender(){

			@Override
			public Object receiveCellRender(int row, int col) {
				//表格头使用固定单元格渲染
				if (commonKtableCModel.isFixedCell(col, row)) {
					// Fixed header cells use the fixed wrapping renderer, and body cells use the
					// plain text wrap renderer.
					return new FixedWrapCellRenderer();
				} else {
					return new TextWrapCellRenderer();
				}
			}

		};
		commonKtableCModel.setCellRender(cellRender);
		

		final CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				
				// The supplier-name column gets one alignment value and every other cell gets
				// another.
				if(row>=commonKtableCModel.getFixedHeaderColumnCount()&&col==0){
					return 49;
				}else{
					return 55;
				}
					
			}
		};

		commonKtableCModel.setCellAlignmentRender(cellAlignmentRender);

		final CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			@Override
			public Color receiveCellForeground(int row, int col) {
				// Returns null for every cell, so no per-cell foreground colour is set.
				return null;
			}
		};
		commonKtableCModel.setCellForegroundRender(cellForegroundRender);
		
	
		// The model is attached last, after all renderers are set on it.
		resultKTable.setModel(commonKtableCModel);
	}
	
	/**
	 * Loads the suppliers for the current step and gives each one its evaluation result, creating
	 * an empty result bound to the tender and supplier where none exists. Returns an empty list
	 * instead of null.
	 */
	private List<Supplier> getSupplierList(){
		//供应商列表
		List<Supplier> supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		
		if (supplierList != null && supplierList.size() > 0) {
			// Fetched once per call for the whole tender, then matched to each supplier in memory.
			List<SupplierEvaluationResult> supplierEvaluationResultList = supplierEvaluationResultService.getSupplierEvaluationResultListByTenderId(tenderProjectEntity.getId());
			for (Supplier supplier : supplierList) {
				SupplierEvaluationResult supplierEvaluationResult = null;
				if (supplierEvaluationResultList != null && supplierEvaluationResultList.size() > 0) {
					for (SupplierEvaluationResult evalResult : supplierEvaluationResultList) {
						// The first result whose supplier id matches is used.
						if (ObjectUtils.equals(evalResult.getSupplierId(), supplier.getId())) {
							supplierEvaluationResult = evalResult;
							break;
						}
					}
				}
				if (supplierEvaluationResult == null) {
					supplierEvaluationResult = new SupplierEvaluationResult();
					supplierEvaluationResult.setTenderId(tenderProjectEntity.getId());
					supplierEvaluationResult.setSupplierId(supplier.getId());
				}
				supplier.setSupplierEvaluationResult(supplierEvaluationResult);
			}
		}

		
		// Lets refresh's loops and the table's row count work when the service returns null.
		if(supplierList==null){
			supplierList = new ArrayList<Supplier>();
		}
		return supplierList;
	}
	
	/** 申请重评 */
	private void applyReEvaluationAction() {
		
		// Does nothing while the link is disabled.
		if(applyReEvaluation_link.getEnabled()){
			// Depends on CURRENT_EXPERT having been set by a previous refresh.
			ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProjectEntity.getId(),evaluationStep.getId(), CURRENT_EXPERT.getUserId());
			
			// If the expert has no record for this step, no dialog is opened.
			if(expertEvaluationStep!=null){
				ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(getShell(), evaluationStep, expertEvaluationStep);
				applyReEvaluationDialog.open();
			}
			
			
		}
	}
}
