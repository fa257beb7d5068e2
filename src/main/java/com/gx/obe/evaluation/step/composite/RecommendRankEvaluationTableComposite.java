/*
 * Shows one row per recommendation rank for the current expert and evaluation step, lets the
 * expert pick a supplier and an opinion for each rank, and saves or submits those picks. refresh
 * must run before save or submit. It records the project, expert and step, loads the expert's
 * saved results into a rank-to-supplier map and a supplier-id-to-result map, reads how many ranks
 * to show, and redraws the rows. Every row receives the same selectSupplierList, which starts as
 * all suppliers and loses each supplier a row holds, so one supplier is not offered twice. Saving
 * reads back each row's rank, supplier and opinion and reuses the cached result objects.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.inter.ISupplierRecommoned;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.utils.ActionLogUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * <p>
 * 推荐排名评审结果展示Composite
 * </p>
 */
public class RecommendRankEvaluationTableComposite extends Composite {

	private Composite evaluationComposite;
	private Composite headComposite;
	private Composite bodyComposite;
	private Composite evaluationTableComposite;
	private TenderProjectEntity tenderProjectEntity;
	private EvaluationStep evaluationStep;
	/**
	 * Pool of suppliers that no row currently holds. This one list is handed to every row, and the
	 * rows add and remove suppliers in it as the expert picks and clears them.
	 */
	private List<Supplier> selectSupplierList;
	/**
	 * Number of rank rows drawn, read from the step's RECOMMEND_COUNT parameter, with 3 when the
	 * parameter is absent.
	 */
	private int recommendCount;
	private ScrolledComposite scrolledComposite;
	/**
	 * Row widgets of the current table in rank order; drawEvaluationTable rebuilds them, and save
	 * and submit read them.
	 */
	private List<ISupplierRecommoned> recommonSupplierList;
	private Expert CURRENT_EXPERT;
	private ExpertEvaluationResultService expertEvaluationResultService;
	private ExpertEvaluationStepService expertEvaluationStepService;
	/**
	 * Saved results of this expert and step, keyed by supplier id and filled in refresh; saving
	 * updates these same objects in place.
	 */
	private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;
	/**
	 * Rank-to-supplier map as loaded in refresh. Ranks saved as 0 are left out, and a later
	 * supplier with the same rank replaces an earlier one. Saving does not update this map.
	 */
	private Map<Integer, Supplier> supplierMap;
	/**
	 * Border-coloured container of the title row and the rank rows; its 1-pixel spacing and
	 * margins let this background show through as grid lines between the white cells.
	 */
	private Composite composite_1;
	/**
	 * Header row; refresh gives it column captions instead of a supplier.
	 */
	private RecommendRankEvaluationTableTdComposite titleComposite;
	/**
	 * Full supplier list from the last refresh, passed on unchanged when submitting.
	 */
	private List<Supplier> supplierList;
	private Label noteMessageLabel;

	/**
	 * Builds the widget tree only; no data appears until refresh is called.
	 */
	public RecommendRankEvaluationTableComposite(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		evaluationComposite = new Composite(this, SWT.NONE);
		evaluationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		evaluationComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_evaluationComposite = new GridLayout(1, false);
		gl_evaluationComposite.verticalSpacing = 0;
		gl_evaluationComposite.horizontalSpacing = 0;
		gl_evaluationComposite.marginHeight = 0;
		gl_evaluationComposite.marginWidth = 0;
		evaluationComposite.setLayout(gl_evaluationComposite);

		headComposite = new Composite(evaluationComposite, SWT.NONE);
		headComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_composite_5 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_composite_5.widthHint = 500;
		headComposite.setLayoutData(gd_composite_5);
		GridLayout gl_composite_5 = new GridLayout(2, false);
		headComposite.setLayout(gl_composite_5);
		headComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		CLabel cleanTenderStepName = new CLabel(headComposite, SWT.NONE);
		cleanTenderStepName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
		cleanTenderStepName.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		cleanTenderStepName.setImage(
				ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/tips_blue.png"));
		// Empty text leaves just the tip icon beside the note message.
		cleanTenderStepName.setText("");

		noteMessageLabel = new Label(headComposite, SWT.NONE);
		noteMessageLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		noteMessageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
		// Placeholder text; refresh replaces it with a message that uses the tender type's term
		// for supplier.
		noteMessageLabel.setText("请您根据排名选择要推荐的供应商！");

		ESepator sep = new ESepator(evaluationComposite, SWT.NONE);
		sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		bodyComposite = new Composite(evaluationComposite, SWT.NONE);
		bodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_bodyComposite = new GridLayout(1, false);
		gl_bodyComposite.marginHeight = 100;
		gl_bodyComposite.marginWidth = 200;
		bodyComposite.setLayout(gl_bodyComposite);
		bodyComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		scrolledComposite = new ScrolledComposite(bodyComposite, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		composite_1 = new Composite(scrolledComposite, SWT.NONE);
		composite_1.setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gl_composite_1 = new GridLayout(1, false);
		gl_composite_1.verticalSpacing = 1;
		gl_composite_1.marginHeight = 1;
		gl_composite_1.marginWidth = 1;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		titleComposite = new RecommendRankEvaluationTableTdComposite(composite_1, SWT.NONE);
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		evaluationTableComposite = new Composite(composite_1, SWT.NONE);
		evaluationTableComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		evaluationTableComposite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gl_evaluationTableComposite = new GridLayout(1, false);
		gl_evaluationTableComposite.marginWidth = 0;
		gl_evaluationTableComposite.verticalSpacing = 1;
		gl_evaluationTableComposite.horizontalSpacing = 1;
		gl_evaluationTableComposite.marginHeight = 0;
		evaluationTableComposite.setLayout(gl_evaluationTableComposite);
		GridData gd_evaluationTableComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Keeps the rank area at least 200 pixels tall even when there are few rows.
		gd_evaluationTableComposite.minimumHeight = 200;
		evaluationTableComposite.setLayoutData(gd_evaluationTableComposite);

		scrolledComposite.setContent(composite_1);
		// This size is taken from the still-empty table; drawEvaluationTable sets it again once
		// rows exist.
		scrolledComposite.setMinSize(composite_1.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// Runs last because it uses scrolledComposite.
		init();
	}

	/**
	 * Creates the services, plus the collections that refresh later clears and refills, and sets
	 * the scroll step to 30 pixels per increment.
	 */
	private void init() {
		expertEvaluationResultService = new ExpertEvaluationResultService();
		expertEvaluationStepService = new ExpertEvaluationStepService();
		recommonSupplierList = new ArrayList<ISupplierRecommoned>();
		supplierMap = new HashMap<Integer, Supplier>();
		expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();
		selectSupplierList = new ArrayList<Supplier>();
		scrolledComposite.getVerticalBar().setIncrement(30);
		scrolledComposite.forceFocus();
		// Whenever this composite is activated, focus returns to the scroll area.
		addListener(SWT.Activate, new Listener() {
			@Override
			public void handleEvent(Event e) {
				scrolledComposite.setFocus();
			}
		});
	}

	/**
	 * Called each time the step is shown. Before loading results it also acts on the server: it
	 * writes an entry log for the step and calls updateExpertEvaluationStatus with "01" for this
	 * expert.
	 */
	public void refresh(TenderProjectEntity tenderProjectEntity,
			Expert currentExpert, EvaluationStep evaluationStep,
			List<Supplier> supplierList) {
		this.tenderProjectEntity = tenderProjectEntity;
		this.CURRENT_EXPERT = currentExpert;
		this.evaluationStep = evaluationStep;
		this.supplierList = supplierList;

		noteMessageLabel.setText(new StringBuilder("请您为每个排名选择要推荐的")
				.append(I18N.getString("supplierName",
						tenderProjectEntity.getTenderType())).append("！")
				.toString());
		// Clearing here keeps results from a previous project, step or expert out of this one.
		supplierMap.clear();
		expertEvaluationResultMap.clear();
		selectSupplierList.clear();
		titleComposite.addTitle(Messages.SortNo,
				I18N.getString("supplierName", tenderProjectEntity.getTenderType()));

		// The pool starts with every supplier; in drawEvaluationTable, each row that is given a
		// saved supplier removes that supplier again.
		selectSupplierList.addAll(supplierList);
		ActionLogUtils.addServerLog(tenderProjectEntity.getId(),
				new StringBuilder("进入").append(evaluationStep.getStepName())
						.toString(), Constants.USER.getUserName());
		expertEvaluationStepService.updateExpertEvaluationStatus(
				"01", tenderProjectEntity.getId(), evaluationStep,
				CURRENT_EXPERT.getUserId());

		// 0、查询评委已保存的评审结果
		List<ExpertEvaluationResult> queryExpertEvaluationResultList = expertEvaluationResultService
				.getExpertStepAllSupplierEvaluationResultList(
						tenderProjectEntity.getId(), evaluationStep.getId(),
						CURRENT_EXPERT.getUserId());
		// Links each supplier to its saved result by supplier id, and the first match wins. A
		// supplier with no saved result gets no entry in either map.
		for (Supplier supplier : supplierList) {
			ExpertEvaluationResult expertEvaluationResult = null;
			if (queryExpertEvaluationResultList != null
					&& queryExpertEvaluationResultList.size() > 0) {
				for (ExpertEvaluationResult queryExpertEvaluationResult : queryExpertEvaluationResultList) {
					if (ObjectUtils.equals(
							queryExpertEvaluationResult.getSupplierId(),
							supplier.getId())) {
						expertEvaluationResult = queryExpertEvaluationResult;
						break;
					}
				}
			}

			if (expertEvaluationResult != null) {
				int sortNo = expertEvaluationResult.getSortNoIntValue();
				// Rank 0 marks a supplier that holds no rank. Such a supplier stays out of
				// supplierMap, but its result is still cached for reuse when saving. Example:
				// results A rank 2 and B rank 0 give supplierMap {2: A}, with both results cached.
				if (sortNo != 0) {
					supplierMap.put(sortNo, supplier);
				}
				expertEvaluationResultMap.put(supplier.getId(),
						expertEvaluationResult);
			}
		}

		// Read before drawing because it sets the row count. A saved rank above this count gets no
		// row, and that supplier stays in the pool.
		recommendCount = (Integer) evaluationStep.getEvaluationParamByKey(
				"RECOMMEND_COUNT", Integer.class, 3);

		drawEvaluationTable();
	}

	/**
	 * Rebuilds the rank rows from supplierMap and the cached opinions.
	 */
	private void drawEvaluationTable() {
		recommonSupplierList.clear();

		// Old rows are disposed so that repeated refreshes do not stack rows.
		for (Control control : evaluationTableComposite.getChildren()) {
			control.dispose();
		}

		// Ranks run from 1 to recommendCount, matching the supplierMap keys. Example:
		// recommendCount 3 with supplierMap {2: A} gives empty rows 1 and 3, and row 2 shows A
		// with its saved opinion.
		for (int i = 1; i <= recommendCount; i++) {
			RecommendRankEvaluationTableTdComposite composite = new RecommendRankEvaluationTableTdComposite(
					evaluationTableComposite, SWT.NONE);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					true, 1, 1));
			ExpertEvaluationResult expertEvaluationResult = null;
			Supplier supplier = supplierMap.get(i);
			if (supplier != null) {
				expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
			}
			// Passing the shared pool lets the row remove its own supplier from it and later hand
			// the pool to the selection dialog.
			composite.addParameter(tenderProjectEntity, selectSupplierList, i,
					supplier,
					expertEvaluationResult != null ? expertEvaluationResult
							.getSupplierOpinion() : null);
			recommonSupplierList.add(composite);
		}

		evaluationTableComposite.layout();
		// Without recomputing here, the scroll bars would keep using the empty table's size from
		// the constructor.
		scrolledComposite.setMinSize(composite_1.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Builds one result per filled row and hands the list to the service, returning the service's
	 * answer. Empty rows are skipped, so with no picks the service receives an empty list.
	 */
	public boolean saveRecommendRankEvaluationResult() {
		List<ExpertEvaluationResult> expertEvaluationResultList = new ArrayList<ExpertEvaluationResult>();
		for (ISupplierRecommoned composite : recommonSupplierList) {
			Supplier supplier = composite.getSupplier();
			if (supplier == null) {
				continue;
			}
			// The rank comes from the row, so it is always between 1 and recommendCount.
			int sortNo = composite.getSupplierSortNo();
			String supplierOpinion = composite.getSupplierOpinion();

			// 清除该排名原先供应商的排名
			Supplier oldSupplier = supplierMap.get(sortNo);
			// supplierMap still holds the ranks read at refresh. The old holder's cached result is
			// set to 0 before this row's supplier is written, unless an earlier row already queued
			// it with its new rank, so when the same supplier keeps the
			// rank, the value set below wins. Example: rank 1 was held by A and now by B. A's
			// cached result becomes 0 and B's becomes 1. A's change is only saved if A sits in
			// another row, which then sets its new rank.
			if (oldSupplier != null) {
				ExpertEvaluationResult oldEvaluationResult = expertEvaluationResultMap
						.get(oldSupplier.getId());
				if (oldEvaluationResult != null
						&& !expertEvaluationResultList.contains(oldEvaluationResult)) {
					oldEvaluationResult.setSortNo(0);
				}
			}

			// A cached result is reused so that its id stays the same; a supplier without one gets
			// a new result with a fresh UUID.
			ExpertEvaluationResult expertEvaluationResult = null;
			if (supplier != null) {
				expertEvaluationResult = expertEvaluationResultMap
						.get(supplier.getId());
				if (expertEvaluationResult == null) {
					expertEvaluationResult = new ExpertEvaluationResult();
					expertEvaluationResult.setId(UuidUtils.getUUID());
				}
				expertEvaluationResult.setTenderId(tenderProjectEntity.getId());
				expertEvaluationResult.setStepId(evaluationStep.getId());
				expertEvaluationResult.setUserId(CURRENT_EXPERT.getUserId());
				expertEvaluationResult.setSupplierId(supplier.getId());
				expertEvaluationResult.setSupplierOpinion(supplierOpinion);
				expertEvaluationResult.setSortNo(sortNo);

				expertEvaluationResultList.add(expertEvaluationResult);
			}
		}

		return expertEvaluationStepService.saveRecommendRankEvaluationResult(
				tenderProjectEntity.getId(), CURRENT_EXPERT.getUserId(),
				evaluationStep, expertEvaluationResultList);
	}

	/**
	 * Saves first, so the rows are stored even when the check below rejects the submission.
	 */
	public boolean submitRecommendRankEvaluationResult() {
		// 1、保存
		if (saveRecommendRankEvaluationResult()) {
			// 2、校验是否选了供应商
			StringBuffer msg = new StringBuffer();
			// Rows are checked in rank order, and only the first empty one is reported, by its
			// rank number.
			for (ISupplierRecommoned composite : recommonSupplierList) {
				Supplier nowSupplier = composite.getSupplier();
				int sortNo = composite.getSupplierSortNo();
				if (nowSupplier == null) {
					msg.append("第").append(sortNo).append("名未选择要推荐的")
							.append(I18N.getString("supplierName",
									tenderProjectEntity.getTenderType()))
							.append("，请选择！");
					MessageDialog.openInformation(getShell(), msg.toString());
					return false;
				}
			}

			// 3、提交
			if (expertEvaluationStepService.submitRecommendRankEvaluationResult(
					tenderProjectEntity.getId(), CURRENT_EXPERT.getUserId(),
					evaluationStep, supplierList, recommendCount)) {
				return true;
			} else {
				MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips,
						Messages.Tips_saveEvalResultFailed);
				return false;
			}
		} else {
			MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips,
					Messages.Tips_saveEvalResultFailed);
			return false;
		}
	}

	/**
	 * The empty body allows subclassing SWT's Composite, which SWT otherwise rejects.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
