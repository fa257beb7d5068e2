/*
 * Shows a panel where the current user sees how each expert ranked every supplier in a fixed
 * recommend-top-N step, ticks which suppliers to recommend and edits an evaluation opinion.
 * refresh loads step ranks, expert results and the expert list through the services. It fills
 * three lookup maps keyed by supplier id, sorts the supplier list by final rank, then calls
 * drawEvaluationTable to rebuild a KTable. The table's renderer callbacks read those maps and map
 * table rows to suppliers by their index in the sorted list. Ticking a recommend checkbox changes
 * that supplier's SupplierEvaluationResult and rebuilds the opinion text through
 * evaluationOpinionCreater, which the template combo also drives. refresh must run before the
 * table, the combo or submitRecommonedEvaluationResult are used; submit sends every result and the
 * opinion text to the step service.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.inter.IRecommonedTable;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumericChineseUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.SupplierEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.editors.KTableCellEditorCheckbox2;
import de.kupzog.ktable.editors.KTableCellEditorText;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellImageRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.CheckableCellRenderer;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Acts as the IRecommonedTable for the recommend step given at construction. That step stays
 * fixed, while each refresh replaces the project data, rebuilds the maps and redraws the table.
 */
public class RecommonedRankEvaluationTableComposite extends Composite implements IRecommonedTable {

	// 当前项目
	private TenderProjectEntity tenderProjectEntity;
	// 当前项目的评标配置信息
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	// 评审环节
	private EvaluationStep evaluationStep;
	// 当前用户
	private AuthUser CURRENT_USER;

	/**
	 * Holds the opinion text. It starts with a fixed scoring text and is replaced by refresh or
	 * evaluationOpinionCreater. Submit saves exactly this text, and the text limit caps it at 1000
	 * characters.
	 */
	private Text evaluationOpinion_text;
	// 评审意见快速选择
	private Combo defaultEvalOpinionCombo;

	// 项目环节配置信息Service
	private ProjectRuleService projectRuleService;
	// 评审环节Service
	private ExpertEvaluationStepService expertEvaluationStepService;
	// 供应商环节Service
	private SupplierEvaluationStepService supplierEvaluationStepService;
	// 评审结果Service
	private ExpertEvaluationResultService expertEvaluationResultService;
	// 评审专家Service
	private ExpertService expertService;

	// 待推荐供应商组合
	private Composite supplierComposite;
	// 待推荐供应商
	private List<Supplier> supplierList;
	// 推荐面板
	private Composite recommonedContentComposite;
	/**
	 * Top strip that holds only the note label telling the user where to pick suppliers.
	 */
	private Composite composite_3;
	// 外部获取的错误信息
	private String errorMessage;
	// 提示标签
	private Label notLabel;
	// 推荐前N名，指定且固定的
	private int recommendRankCount;
	// 供应商推荐ID和排名
	private HashMap<String, Integer> supplierRankMap;
	// 推荐前N名环节，指定且固定的
	private EvaluationStep recommonedRank;
	// 专家列表
	private List<AuthUser> userList;
	// 供应商名
	private String supplierName;
	// 是否弹出最大推荐人数框
	private boolean isShowError = false;
	// 专家投票列表【供应商ID-（排名-，投票数）】
	private Map<String, Map<Integer, Integer>> supplierRankVoteMap;
	// 专家评审结果【供应商ID-专家ID，评审结果】
	private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;
	

	/**
	 * Create the composite.
	 * 
	 * @param recommonedRank
	 */
	public RecommonedRankEvaluationTableComposite(Composite parent, int style, EvaluationStep recommonedRank) {
		super(parent, style);

		LogUtils.logClass(RecommonedRankEvaluationTableComposite.class);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		this.recommonedRank = recommonedRank;
		// The note strip is created first, so it sits above the bordered table area in the
		// one-column grid.
		composite_3 = new Composite(this, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		composite_3.setLayout(new GridLayout(1, false));
		notLabel = new Label(composite_3, SWT.WRAP);
		notLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		notLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		notLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		notLabel.setText("请在最右侧选择要推荐的供应商！");

		// The container has a 1-pixel margin and a border-colored background, so that color shows
		// as a frame around the table, separator, opinion row and text box.
		Composite container = new Composite(this, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginHeight = 1;
		gl_container.marginWidth = 1;
		gl_container.verticalSpacing = 0;
		gl_container.horizontalSpacing = 0;
		container.setLayout(gl_container);
		container.setBackground(ColorConstants.BORDER_LINE_COLOR);

		supplierComposite = new Composite(container, SWT.NONE);
		GridData gd_supplierComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_supplierComposite.heightHint = 150;
		gd_supplierComposite.minimumHeight = 150;
		supplierComposite.setLayoutData(gd_supplierComposite);
		GridLayout gl_supplierComposite = new GridLayout(1, false);
		gl_supplierComposite.horizontalSpacing = 0;
		gl_supplierComposite.marginHeight = 0;
		gl_supplierComposite.verticalSpacing = 0;
		gl_supplierComposite.marginWidth = 0;
		supplierComposite.setLayout(gl_supplierComposite);
		supplierComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Sole parent of the KTable; drawEvaluationTable disposes its children before each redraw.
		recommonedContentComposite = new Composite(supplierComposite, SWT.NONE);
		GridLayout gl_recommonedContentComposite = new GridLayout(1, false);
		gl_recommonedContentComposite.verticalSpacing = 0;
		gl_recommonedContentComposite.horizontalSpacing = 0;
		gl_recommonedContentComposite.marginHeight = 0;
		gl_recommonedContentComposite.marginWidth = 0;
		recommonedContentComposite.setLayout(gl_recommonedContentComposite);
		recommonedContentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		ESepator tableSplabel = new ESepator(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		tableSplabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		tableSplabel.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		// 评审意见按钮
		Composite composite_1 = new Composite(container, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_composite_1 = new GridLayout(3, false);
		gl_composite_1.marginHeight = 2;
		gl_composite_1.marginWidth = 1;
		composite_1.setLayout(gl_composite_1);
		composite_1.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		CLabel label_1 = new CLabel(composite_1, SWT.NONE);
		label_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label_1.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		label_1.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		label_1.setText(Messages.Title_evaluationOpinion);

		Label label_2 = new Label(composite_1, SWT.NONE);
		label_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_2.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		label_2.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		label_2.setText(Messages.Title_commonOpinions + "：");

		defaultEvalOpinionCombo = new Combo(composite_1, SWT.READ_ONLY);
		defaultEvalOpinionCombo.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		defaultEvalOpinionCombo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Choosing an entry regenerates the opinion from the current ticks, or restores the saved
		// opinion for the blank entry.
		defaultEvalOpinionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				evaluationOpinionCreater();
			}
		});
		GridData gd_defaultEvalOpinionCombo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_defaultEvalOpinionCombo.widthHint = 100;
		defaultEvalOpinionCombo.setLayoutData(gd_defaultEvalOpinionCombo);

		// 评审意见面板
		evaluationOpinion_text = new Text(container, SWT.WRAP | SWT.V_SCROLL);
		evaluationOpinion_text.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_evaluationOpinion_text = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_evaluationOpinion_text.minimumHeight = 10;
		gd_evaluationOpinion_text.heightHint = 10;
		evaluationOpinion_text.setLayoutData(gd_evaluationOpinion_text);
		evaluationOpinion_text.setFont(SWTResourceManager.getFont("宋体", 10, SWT.NORMAL));
		// Shown only until refresh replaces it with the saved opinion or a generated template.
		evaluationOpinion_text
				.setText("评标基准价=(有效投标人的经评审的投标报价之和/有效投标人个数之和)。\r\n当投标人的经评审的投标报价等于评标基准价时，得基准分30.0分：\r\n投标报价每高出评标基准价1.0%，得分在30.0分基础上扣减0.5分，扣至20.0分为止；\r\n投标报价每低于评标基准价1.0%（总偏离不超过20.0的），得分在30.0分基础上增加0.5分，加至40.0分为止；\r\n投标报价低于评标基准价超过20.0%的，得分均为40.0分。");
		evaluationOpinion_text.setTextLimit(1000);
		

		// 供应商环节Service
		this.supplierEvaluationStepService = new SupplierEvaluationStepService();

		// 评审专家Service
		this.expertService = new ExpertService();
		
		// 评审环节Service
		this.expertEvaluationStepService = new ExpertEvaluationStepService();

		// 评审结果Service
		this.expertEvaluationResultService = new ExpertEvaluationResultService();
	}

	@Override
	public void refresh(TenderProjectEntity tenderProjectEntity, TenderProjectRuleEntity tenderProjectRuleEntity,
			EvaluationStep evaluationStep, AuthUser curUser, List<Supplier> supplierList) {
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
		this.tenderProjectRuleEntity = tenderProjectRuleEntity;
		this.CURRENT_USER = curUser;
		this.supplierList = supplierList;

		// Created on first refresh only; the other four services are created in the constructor.
		if (this.projectRuleService == null)
			this.projectRuleService = new ProjectRuleService();

		// Localized label for the supplier column header, chosen by tender type and shown in row
		// 0, column 0.
		this.supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());

		// 获取当前项目的评审配置信息
		tenderProjectRuleEntity = this.projectRuleService.getProjectRule(tenderProjectEntity.getId());

		// A missing rule becomes an empty entity, so the recommend-count check after sorting has
		// an object to read.
		if (tenderProjectRuleEntity == null) {
			tenderProjectRuleEntity = new TenderProjectRuleEntity();
		}

		// Empty lists let the supplier loop run when no recommend step was given. In that case
		// recommendRankCount and userList keep their earlier values, which are 0 and null before
		// the first load.
		List<SupplierEvaluationStep> querySupplierEvaluationStepList = new ArrayList<SupplierEvaluationStep>();
		List<ExpertEvaluationResult> queryExpertEvaluationResultList = new ArrayList<ExpertEvaluationResult>();
		if (this.recommonedRank != null) {
			
			querySupplierEvaluationStepList = this.supplierEvaluationStepService.getSupplierEvaluationStepByTenderIdAndStepId(
					tenderProjectEntity.getId(), this.recommonedRank.getId());
			
			queryExpertEvaluationResultList = this.expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(
					tenderProjectEntity.getId(), this.recommonedRank.getId(), null);
			
			// Sets the number of rank groups drawn in the table; it comes from the step's
			// RECOMMEND_COUNT parameter, or 3 when that parameter is absent.
			this.recommendRankCount = (Integer) this.recommonedRank.getEvaluationParamByKey("RECOMMEND_COUNT", Integer.class, 3);
			
			this.userList = this.expertService.getEvaluationStepUserList(tenderProjectEntity.getId(), this.recommonedRank);
		}
		
		// Null becomes an empty list, so the column math and the loops below still work with no
		// experts.
		if (this.userList == null) {
			this.userList = new ArrayList<AuthUser>();
		}
		
		// Fresh maps on every refresh, so suppliers from an earlier load do not linger.
		this.supplierRankMap = new HashMap<String, Integer>();
		this.supplierRankVoteMap = new HashMap<String, Map<Integer, Integer>>();
		this.expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();
		
		// For each supplier this fills its final rank, its vote count per rank, and each expert's
		// result under the key supplierId-userId.
		for (Supplier supplier : supplierList) {
			// 保存更新过后的供应商排名
			for (SupplierEvaluationStep supplierEvaluationStep : querySupplierEvaluationStepList) {
				// Only the first step record for a supplier is used.
				if (StringUtils.equals(supplier.getId(), supplierEvaluationStep.getSupplierId())) {
					this.supplierRankMap.put(supplier.getId(), supplierEvaluationStep.getSortNo());
					break;
				}
			}
			
			// 计算供应商得票情况，并保存
			Map<Integer, Integer> supplierExpertVoteMap = new HashMap<Integer, Integer>();
			for (ExpertEvaluationResult expertEvaluationResult : queryExpertEvaluationResultList) {
				if (StringUtils.equals(supplier.getId(), expertEvaluationResult.getSupplierId())) {
					int sortNo = expertEvaluationResult.getSortNoIntValue();
					// Rank 0 counts as no vote. continue also skips storing that result in
					// expertEvaluationResultMap, so that expert gets no flag for this supplier.
					// Example: results with ranks 1, 1, 2, 0 give the map {1=2, 2=1}.
					if (sortNo == 0) {
						continue;
					}
					int value = supplierExpertVoteMap.containsKey(sortNo) ?
							supplierExpertVoteMap.get(sortNo) : 0;
					// 投票数增加1
					supplierExpertVoteMap.put(expertEvaluationResult.getSortNoIntValue(), ++value);
				}
				
				// 保存专家评审结果
				for (AuthUser user : this.userList) {
					if (StringUtils.equals(supplier.getId(), expertEvaluationResult.getSupplierId()) 
							&& StringUtils.equals(user.getId(), expertEvaluationResult.getUserId())) {
						this.expertEvaluationResultMap.put(supplier.getId() + "-" + user.getId(), 
								expertEvaluationResult);
					}
				}
			}
			// Every listed supplier gets a vote map, possibly empty, so later lookups in
			// supplierRankVoteMap find every supplier.
			this.supplierRankVoteMap.put(supplier.getId(), supplierExpertVoteMap);

			// 获取供应商在环节中的评审结果，若不存在，则创建之
			SupplierEvaluationResult supplierEvaluationResult = supplier.getSupplierEvaluationResult();

			// 供应商评审结果为空时，初始化实例
			if (supplierEvaluationResult == null) {
				// Attaching a new result here lets the table, opinion builder and submit read
				// getSupplierEvaluationResult without a null check.
				supplierEvaluationResult = new SupplierEvaluationResult();
				// 当前项目编号
				supplierEvaluationResult.setTenderId(tenderProjectEntity.getId());
				// 当前供应商
				supplierEvaluationResult.setSupplierId(supplier.getId());
				supplier.setSupplierEvaluationResult(supplierEvaluationResult);
			}

			if (this.supplierRankMap.containsKey(supplier.getId())) {
				int supplierRank = this.supplierRankMap.get(supplier.getId());
				// 供应商评审结果排名
				supplierEvaluationResult.setSortNo(supplierRank);
				
				// Ranks 1 to 3 are pre-ticked as '01'. This bound is the literal 3, not
				// recommendRankCount, and suppliers with other ranks keep whatever recommend value
				// they already had.
				if (supplierRank > 0 && supplierRank <= 3) {
					supplierEvaluationResult.setRecommend("01");
				} 
			}
		}

		// 按最终排名排序
		Collections.sort(supplierList, new Comparator<Supplier>() {

			@Override
			public int compare(Supplier behindSupplier, Supplier frontSupplier) {
				// Sorts by final rank in ascending order, rank 1 first. Suppliers without a rank
				// come last. Data rows are matched to supplierList by
				// index, so this order is also the row order.
				int frontSortNo = supplierRankMap.containsKey(frontSupplier.getId())
						? supplierRankMap.get(frontSupplier.getId()) : Integer.MAX_VALUE;
				int behindSortNo = supplierRankMap.containsKey(behindSupplier.getId())
						? supplierRankMap.get(behindSupplier.getId()) : Integer.MAX_VALUE;
				// Example: ranks 2 and 1 give compare(2, 1) = 1, so the rank-1 supplier moves
				// first. Two unranked suppliers compare equal and keep their order, because
				// Collections.sort is stable. The caller's own list object is the one reordered.
				return Integer.compare(behindSortNo, frontSortNo);
			}

		});

		// 若中标候选人数量不大于0时
		if (tenderProjectRuleEntity.getRecommendCountNotNull() < 1) {
			// Raises a count below 1 to 1 on the rule object fetched above.
			tenderProjectRuleEntity.setRecommendCount(1);
		}

		// 绘表
		this.drawEvaluationTable();

		// 快速选择评审意见
		this.defaultEvalOpinionCombo.add("   ", 0);
		this.defaultEvalOpinionCombo.add(Messages.Template + 1, 1);
		this.defaultEvalOpinionCombo.add(Messages.Template + 2, 2);
		// With no saved opinion, template 1 is selected and generated from the ticks set above.
		// Otherwise the saved opinion is shown as is, under the blank entry.
		if (StringUtils.isEmpty(tenderProjectEntity.getEvaluationOpinion())) {
			this.defaultEvalOpinionCombo.select(1);
			this.evaluationOpinionCreater();
		} else {
			this.defaultEvalOpinionCombo.select(0);
			this.evaluationOpinion_text.setText(tenderProjectEntity.getEvaluationOpinion());
		}
	}

	/**
	 * 绘制评审子表格
	 */
	private void drawEvaluationTable() {
		
		// Removes the previous table so repeated refreshes do not stack tables.
		for (Control ctrl : recommonedContentComposite.getChildren()) {
			ctrl.dispose();
		}
				
		// 专家数 + 总票数列
		final int expertColCount = this.userList.size() + 1;
		
		// 名称列 + 推荐前N名各组列
		final int colCount = (expertColCount * this.recommendRankCount) + 1;

		// Columns: 0 holds the supplier name. Then come recommendRankCount groups of
		// expertColCount columns, one per expert followed by the group's total-vote column. After
		// them, colCount holds the final rank and colCount + 1 the recommend checkbox. Example: 2
		// experts and 3 ranks give expertColCount 3 and colCount 10, so the groups span columns 1
		// to 9.
		KTable resultKTable = new KTable(recommonedContentComposite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// 前两行为表头，另加最终排名列和推荐列
		final CommonKtableCModel commonKtableCModel = new CommonKtableCModel(resultKTable, 2, 1,
				supplierList.size(), colCount + 1);

		// Keeps the supplier-name column between 150 and 200 wide.
		commonKtableCModel.setColumnMaxWidth(0, 200);
		commonKtableCModel.setColumnMinWidth(0, 150);

		// ========跨行处理=========//
		commonKtableCModel.addRowSpan(0, 0, 2); // 名称列跨行
		commonKtableCModel.addRowSpan(0, colCount, 2); // 排名列跨行
		commonKtableCModel.addRowSpan(0, colCount + 1, 2); // 推荐列跨行

		// ====行高====//
		for (int r = 0; r < supplierList.size(); r++) {
			commonKtableCModel.setRowHeight(r, Constants.ROW_HIGHT);
		}

		// Every renderer uses the same math: rank index = (col - 1) / expertColCount + 1, and
		// expertIndex = col % expertColCount - 1. With expertColCount 3: column 4 gives rank 2 and
		// expert 0; column 6 gives rank 2 and -1, the total column; column 10 gives rank 4, past
		// the 3 groups, so it falls to the final-rank branch.
		CellContentRender contentRender = new CellContentRender() {

			@Override
			public Object receiveContent(int row, int col) {
				
				// 推荐名次索引
				final int recommendCountIndex = ((col - 1) / expertColCount) + 1;
				// 返回专家索引，当返回值为-1时，为总票数列
				final int expertIndex = (col % expertColCount) - 1;
				// 前两行为标题行
				if (row == 0) {
					// Column 0 is tested first because integer division gives it rank index 1 and
					// expertIndex -1, which would otherwise look like a total column.
					if (col == 0) {
						return supplierName;
					} else if (expertIndex == 0 && recommendCountIndex <= recommendRankCount) {
						// Only the first column of each group returns the title; the span
						// stretches it over the group's expert and total columns.
						commonKtableCModel.addColSpan(0, col, expertColCount); // 名次标题跨列
						return "第" + NumericChineseUtils.getChinese(recommendCountIndex) + "名";
					} else if (col == colCount) {
						return "最终排名";
					} else if (col == colCount + 1) {
						return "推荐";
					}
				} else if (row == 1) {
					
					// expertIndex runs from -1 to userList.size() - 1 here, so the get below stays
					// in range.
					if (col > 0 && recommendCountIndex <= recommendRankCount) {
						
						if (expertIndex == -1) {
							
							return "总票数";
						}
						
						AuthUser expert = userList.get(expertIndex);
						if (expert != null) {
							
							return expert.getUserName();
						}
					}
				} else {

					// Data rows start after the two header rows. Row r shows supplierList entry r
					// - 2, so the list order set by refresh is the row order.
					final Supplier supplier = supplierList.get(row - commonKtableCModel.getFixedHeaderRowCount());

					if (supplier != null) {
						if (col == 0) {
							return supplier.getSupplierName();
						} else if (recommendCountIndex <= recommendRankCount) {
							// 获取供应商得票数
							if (expertIndex == -1 && supplierRankVoteMap.containsKey(supplier.getId())) {
								final Map<Integer, Integer> map = supplierRankVoteMap.get(
										supplier.getId());
								if (map.containsKey(recommendCountIndex)) {
									return map.get(recommendCountIndex);
								}
							}
							return "";
						} else if (col == colCount) {
							// 获取供应商最终排名
							if (supplierRankMap.containsKey(supplier.getId())) {
								return supplierRankMap.get(supplier.getId());
							}
							return "";
						} else if (col == colCount + 1) {
							// Returns a Boolean for the checkbox renderer; any value other than
							// '01', including null, shows as unchecked.
							SupplierEvaluationResult supplierEvaluationResult = 
									supplier.getSupplierEvaluationResult();
							if (supplierEvaluationResult.getRecommend() != null && 
									supplierEvaluationResult.getRecommend().equals("01")) {
								
								return true;
							}
							return false;
						}
					}
					return "";
				}
				return "";
			}

		};
		commonKtableCModel.setCellContentRender(contentRender);

		// 设置表格图片渲染器
		CellImageRender imageRender = new CellImageRender() {

			@Override
			public Image receiveCellImage(int row, int col) {
				final int recommendCountIndex = ((col - 1) / expertColCount) + 1;
				final int expertIndex = (col % expertColCount) - 1;
				
				// Shows a green flag in an expert's cell when that expert's stored rank for this
				// supplier equals the column's rank index. Example: an expert who ranked the
				// supplier 2 gets the flag in group 2 only.
				if (row >= commonKtableCModel.getFixedHeaderRowCount() && expertIndex != -1) {
					final Supplier supplier = supplierList.get(row - commonKtableCModel.getFixedHeaderRowCount());
					final AuthUser expert = userList.get(expertIndex);
					
					if (supplier != null && expert != null) {
						String key = supplier.getId() + "-" + expert.getId();
						if (expertEvaluationResultMap.containsKey(key)) {
							int sortNo = expertEvaluationResultMap.get(key).getSortNoIntValue();
							if (sortNo == recommendCountIndex) {
								return ResourceManager.getPluginImage(
										"com.gx.obe.common.icons", "icons/flag_green.png");
							}
						}
					}
				}
				return null;
			}
			
		};
		commonKtableCModel.setCellImageRender(imageRender);

		// ====保存修改后的值====//
		CellEditContentRender editContentRender = new CellEditContentRender() {

			// Receives the edited checkbox value. Only the last column in data rows is handled,
			// and a null value is ignored.
			@Override
			public void receiveContent(int row, int col, Object obj) {

				// ====仅处理推荐（check）列====//
				if (row >= commonKtableCModel.getFixedRowCount() && col == commonKtableCModel.getColumnCount() - 1) {
					if (obj == null)
						return;
					Supplier supplier = supplierList.get(row - commonKtableCModel.getFixedHeaderRowCount());
					SupplierEvaluationResult supplierEvaluationResult = supplier.getSupplierEvaluationResult();

					// 是否推荐 00：不推荐；01：推荐
					if (obj.toString().equals("true")) {

						// 若规则中限定了推荐人数，且项目阶段类型不为00时，校验推荐人数
						if (tenderProjectRuleEntity.getRecommendCountNotNull() > 0
								&& (tenderProjectEntity.getPhaseType() == null
								|| !tenderProjectEntity.getPhaseType().equals("00"))) {
							
							// Counting stops once it passes the limit, since the exact number is
							// then not needed. Example: limit 3 with 3 already ticked gives 3 + 1
							// > 3, so the tick is rejected and nothing changes. With 2 ticked, 3 >
							// 3 is false and the tick is stored. Projects whose phase type is '00'
							// skip this check.
							int recommonedCount = 0;

							// 遍历所有供应商评审结果是否存在推荐中标候选人
							for (Supplier _supplier : supplierList) {
								if (_supplier.getSupplierEvaluationResult().getRecommend() != null && 
										_supplier.getSupplierEvaluationResult().getRecommend().equals("01")) {
									recommonedCount++;
								}
								if (recommonedCount > tenderProjectRuleEntity.getRecommendCountNotNull()) {
									break;
								}
							}

							// 当推荐中标候选人数量满足配置规则时，弹出警告提示
							if ((recommonedCount + 1) > tenderProjectRuleEntity.getRecommendCountNotNull()) {

								// Opens no second dialog while one is still open; the tick is
								// rejected either way.
								if (!isShowError) {
									isShowError = true;
									MessageDialog.openError(getShell(),
											"最多只能推荐" + tenderProjectRuleEntity.getRecommendCount() + "位中标候选人！");
									isShowError = false;
								}

								return;
							}
						}

						// 设置为推荐状态
						supplierEvaluationResult.setRecommend("01");

					} else {

						// Unticking stores '00'. After either change the opinion text is rebuilt,
						// which replaces anything typed into the box.
						supplierEvaluationResult.setRecommend("00");
					}

					// 评审意见快速生成
					evaluationOpinionCreater();
				}
			}
		};
		commonKtableCModel.setCellEditContentRender(editContentRender);

		KTableCellEditorText text = new KTableCellEditorText();
		text.setSingleClickEdit(true);

		CellEditorRender cellEditorRender = new CellEditorRender() {

			@Override
			public Object receiveCellEditor(int row, int col) {

				// Only the recommend column in data rows gets an editor, a checkbox; all other
				// cells return null.
				if (row >= commonKtableCModel.getFixedRowCount() && col == commonKtableCModel.getColumnCount() - 1) {

					return new KTableCellEditorCheckbox2();
				}
				return null;
			}
		};
		commonKtableCModel.setCellEditorRender(cellEditorRender);

		// ====单元格渲染器====//
		CellRender cellRender = new CellRender() {

			@Override
			public Object receiveCellRender(int row, int col) {

				// 固定单元格渲染器
				if (commonKtableCModel.isFixedCell(col, row)) {
					// Header cells wrap their text; the recommend column in data rows draws a
					// checkbox.
					return new FixedWrapCellRenderer();
				} else if (row >= commonKtableCModel.getFixedRowCount()
						&& col == commonKtableCModel.getColumnCount() - 1) {
					return new CheckableCellRenderer();
				}
				return null;
			}
		};
		commonKtableCModel.setCellRender(cellRender);

		// ====设置对齐方式====//
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {

			@Override
			public int receiveCellAlignment(int row, int col) {
				if (row >= commonKtableCModel.getFixedHeaderColumnCount() && col == 0) {
					return 49;
				} else {
					return 55;
				}
			}
		};
		commonKtableCModel.setCellAlignmentRender(cellAlignmentRender);

		resultKTable.setModel(commonKtableCModel);

	}

	/**
	 * 快速录入默认评审意见
	 */
	private void evaluationOpinionCreater() {
		// Holds the next candidate number, starting at 1, so the total written at the end is
		// recommendCount - 1.
		int recommendCount = 1;
		StringBuffer supplierNameSb = new StringBuffer("");
		// Goes through suppliers in final-rank order, so candidate numbers follow rank order among
		// the ticked suppliers.
		for (Supplier supplier : this.supplierList) {
			final SupplierEvaluationResult supplierEvaluationResult = supplier.getSupplierEvaluationResult();

			if (supplierEvaluationResult.getRecommend() != null && 
					supplierEvaluationResult.getRecommend().equals("01")) {
				// Template 1 writes a heading once, then per candidate its name, its vote count
				// for each rank from 1 to recommendRankCount (0 when it got none), and its final
				// rank.
				if (this.defaultEvalOpinionCombo.getSelectionIndex() == 1) {
					if (recommendCount == 1) {
						supplierNameSb.append("    经评标委员会评审，推荐中标候选人如下：\r\n");
					}
					supplierNameSb.append("    第");
					supplierNameSb.append(NumericChineseUtils.getChinese(recommendCount));
					supplierNameSb.append("中标候选人：");
					supplierNameSb.append(supplier.getSupplierName());
					supplierNameSb.append("，");
					for (int i = 1; i <= recommendRankCount; i++) {
						// refresh stores a vote map for every supplier, so this check passes for
						// each listed supplier.
						if (this.supplierRankVoteMap.containsKey(supplier.getId())) {
							final Map<Integer, Integer> map = this.supplierRankVoteMap.get(supplier.getId());
							if (map.containsKey(i)) {
								supplierNameSb.append("    第");
								supplierNameSb.append(NumericChineseUtils.getChinese(i));
								supplierNameSb.append("名得票数为：");
								supplierNameSb.append(map.get(i));
								supplierNameSb.append("，");
							} else {
								supplierNameSb.append("    第");
								supplierNameSb.append(NumericChineseUtils.getChinese(i));
								supplierNameSb.append("名得票数为：0");
								supplierNameSb.append("，");
							}
						}
					}
					
					supplierNameSb.append("排名第");
					supplierNameSb.append(NumericChineseUtils.getChinese(supplierEvaluationResult.getSortNo()));
					supplierNameSb.append("；\r\n");
				} else if (this.defaultEvalOpinionCombo.getSelectionIndex() == 2) {
					if (recommendCount == 1) {
						supplierNameSb.append("    经评标委员会评审一致推荐");
					}
					supplierNameSb.append(supplier.getSupplierName());
					supplierNameSb.append("为第");
					supplierNameSb.append(NumericChineseUtils.getChinese(recommendCount));
					supplierNameSb.append("中标候选人，");
					supplierNameSb.append("排名第");
					supplierNameSb.append(NumericChineseUtils.getChinese(supplierEvaluationResult.getSortNo()));
					supplierNameSb.append("；\r\n");
				}
				recommendCount += 1;
			}
		}
		
		// The closing total is always appended, even when no supplier is ticked.
		supplierNameSb.append("共计推荐");
		supplierNameSb.append(recommendCount - 1);
		supplierNameSb.append("名中标候选人。");

		// With template 1 or 2 selected, the generated text replaces the box. With the blank entry
		// or no selection, the project's saved opinion is put back.
		if (this.defaultEvalOpinionCombo.getSelectionIndex() > 0 && 
				recommendCount > 0) {
			this.evaluationOpinion_text.setText(supplierNameSb.toString());
		} else {
			this.evaluationOpinion_text.setText(ObjectUtils.getObjString(tenderProjectEntity.getEvaluationOpinion()));
		}
	}

	/**
	 * Returns the message stored through setErrorMessage; no other code here reads or sets it.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Collects every supplier's result, ticked or not, so results marked '00' are sent as well.
	 */
	@Override
	public boolean submitRecommonedEvaluationResult() {

		int recommonedCount = 0;
		List<SupplierEvaluationResult> supplierEvaluationResultList
			= new ArrayList<SupplierEvaluationResult>();
		for (Supplier supplier : supplierList) {
			// 获取供应商在环节中的评审结果
			SupplierEvaluationResult supplierEvaluationResult = supplier.getSupplierEvaluationResult();
			
			if (supplierEvaluationResult.getRecommend() != null && 
					supplierEvaluationResult.getRecommend().equals("01")) {
				recommonedCount++;
			}
			
			supplierEvaluationResultList.add(supplierEvaluationResult);
		}
		
		// At least one ticked supplier is needed before anything is saved.
		if (recommonedCount == 0) {
			MessageDialog.openInformation(getShell(), "请至少推荐一名中标候选人！");
			return false;
		}
		
		// The opinion is copied onto the project entity before the service call, so it stays there
		// even if saving fails.
		this.tenderProjectEntity.setEvaluationOpinion(this.evaluationOpinion_text.getText());
		
		// Saves under the evaluationStep passed to refresh, not the recommend step given at
		// construction. It needs refresh to have set CURRENT_USER and supplierList.
		if (!this.expertEvaluationStepService.submitRecommonedEvaluationResult(
				this.tenderProjectEntity.getId(), this.CURRENT_USER.getId(), 
				this.evaluationStep, this.evaluationOpinion_text.getText(), 
				supplierEvaluationResultList)) {
			// A failed save shows a warning and returns false; the ticks stay as they are on
			// screen.
			MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips, Messages.Tips_saveEvalResultFailed);
			return false;
		}
		
		return true;
	}
}
