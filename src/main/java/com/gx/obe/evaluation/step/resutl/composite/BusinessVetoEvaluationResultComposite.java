/*
 * Shows the results of one evaluation step as an SWT panel: a row of tab buttons, one per expert
 * plus a final summary tab, a message line with an optional re-evaluation link, and a stacked area
 * that switches between a per-expert result view and a summary view. The constructor reads the
 * project and step from the parent's data, builds the widgets and then loads experts and
 * suppliers. Building the buttons fires a synthetic click on the first one, so content appears
 * without user action. An expert tab loads that expert's conclusion per supplier, while the
 * summary tab groups every expert's conclusions by supplier and counts passes and fails. The
 * finished expert step captured while viewing an expert is what the re-evaluation link later hands
 * to the dialog.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.composite.BusinessSummariseResultComposite;
import com.gx.obe.evaluation.step.composite.business.BusinessVetoEvalResultComposite;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.evaluation.step.entity.BusinessSummariseResult;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierEvaluationStepService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.RectangleRadioButton;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class BusinessVetoEvaluationResultComposite extends Composite {

	private ExpertService expertService = new ExpertService();
	private SupplierService supplierService = new SupplierService();
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	private ExpertEvaluationResultService expertEvaluationResultService = new ExpertEvaluationResultService();

	private SupplierEvaluationStepService supplierEvaluationStepService = new SupplierEvaluationStepService();
	private TenderProjectEntity tenderProject;
	private EvaluationStep evaluationStep;

	private Composite expert_list_composite;
	private Label message_label;
	private ELink applyReEvaluation_link;
	private Composite load_composite;
	private BusinessVetoEvalResultComposite businessVetoEvalResultComposite;
	private BusinessSummariseResultComposite businessSummariseResultComposite;

	/**
	 * The tab button currently shown as selected; each click handler deselects it before taking
	 * its place, so it must be non-null by the time any click arrives.
	 */
	private RectangleRadioButton curExpertButton;
	/**
	 * Both result views share this stack; whichever is set as topControl is the only one visible.
	 */
	private StackLayout stackLayout = new StackLayout();
	private List<Expert> expertList;

	private String supplierName;
	/**
	 * Last expert step seen in finished state ("02"), kept for the re-evaluation dialog; it stays
	 * set until another finished step is viewed.
	 */
	private ExpertEvaluationStep expertEvaluationStep;
	private List<Supplier> supplierList;

	public BusinessVetoEvaluationResultComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(BusinessVetoEvaluationResultComposite.class);

		// The parent must have stored both values under these keys before construction; the step
		// is dereferenced a few lines below for the link text, so a missing value fails right
		// away.
		tenderProject = (TenderProjectEntity) parent.getData("tenderProject");
		evaluationStep = (EvaluationStep) parent.getData("evaluationStep");

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		setLayout(gridLayout);

		Composite tabItem_composite = new Composite(this, SWT.NONE);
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

		ESepator expert_tab = new ESepator(tabItem_composite, SWT.NONE);
		expert_tab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		expert_tab.setBackground(ColorConstants.SKIN_BG);
		expert_tab.setLineWidth(2);

		Composite message_composite = new Composite(this, SWT.NONE);
		GridLayout gl_composite_6 = new GridLayout(2, false);
		message_composite.setLayout(gl_composite_6);
		message_composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		message_label = new Label(message_composite, SWT.NONE);
		message_label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		message_label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NONE));
		message_label.setForeground(ColorConstants.NOTE_TIPS_COLOR);

		applyReEvaluation_link = new ELink(message_composite, SWT.NONE);
		applyReEvaluation_link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				applyReEvaluationAction();
			}
		});
		applyReEvaluation_link.setImage(
				ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
		applyReEvaluation_link.setText("申请退回[" + evaluationStep.getStepName() + "]");

		Composite composite_2 = new Composite(this, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite_2.setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.marginHeight = 1;
		gl_composite_2.marginWidth = 1;
		composite_2.setLayout(gl_composite_2);

		load_composite = new Composite(composite_2, SWT.NONE);
		load_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		load_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		load_composite.setLayout(stackLayout);
		load_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Both views are created up front and only swapped through the stack layout, so switching
		// tabs never rebuilds them.
		businessVetoEvalResultComposite = new BusinessVetoEvalResultComposite(load_composite, SWT.NONE, false);
		businessSummariseResultComposite = new BusinessSummariseResultComposite(load_composite, SWT.NONE);

		// Must run last, since it fills the expert row and fires the first selection, which needs
		// the message label, link and both views to exist.
		init();
	}

	private void init() {
		refreshTenderInfo();

		refreshExpertListComposite();
	}

	private void refreshTenderInfo() {
		// Label for suppliers, looked up by tender type; it is only used in the summary message
		// text.
		supplierName = I18N.getString("supplierName", tenderProject.getTenderType());
		// 根据项目和评标步骤获取评标专家列表
		expertList = expertService.getEvaluationStepExpertList(tenderProject.getId(), evaluationStep);
		// Null lists are replaced by empty ones so the later loops need no null checks; with no
		// experts the row holds only the summary tab.
		if (CollectionUtils.isNull(expertList)) {
			expertList = new ArrayList<Expert>();
		}
		// 根据项目和评标步骤获取投标供应商列表
		supplierList = supplierService.getEvaluationStepSupplierList(tenderProject.getId(), evaluationStep);
		if (CollectionUtils.isNull(supplierList)) {
			supplierList = new ArrayList<Supplier>();
		}
	}

	private void refreshExpertListComposite() {
		// Old buttons are disposed so the row can be rebuilt without duplicates.
		for (Control child : expert_list_composite.getChildren()) {
			child.dispose();
		}

		for (final Expert expert : expertList) {
			AuthUser user = expert.getUser();

			final RectangleRadioButton button = new RectangleRadioButton(expert_list_composite, SWT.NONE);
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					// Swaps the selection: the previous button is cleared, this one marked, then
					// the expert's data is loaded.
					curExpertButton.setSelection(false);
					curExpertButton = button;
					curExpertButton.setSelection(true);

					selectExpertAction(expert);
				}
			});
			// A leader flag of "1" adds a leader suffix to the expert's name.
			button.setText(user.getUserName() + ("1".equals(expert.getIsLeader()) ? "（组长）" : ""));
			// The first expert button becomes the initial selection.
			if (curExpertButton == null) {
				curExpertButton = button;
			}
		}

		final RectangleRadioButton button = new RectangleRadioButton(expert_list_composite, SWT.NONE);
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				curExpertButton.setSelection(false);
				curExpertButton = button;
				curExpertButton.setSelection(true);

				showSummariseResult();
			}
		});
		button.setText(evaluationStep.getStepName() + "汇总");
		// Only reached with a null selection when the expert list was empty, making the summary
		// tab the initial one.
		if (curExpertButton == null) {
			curExpertButton = button;
		}
		// The synthetic MouseUp runs the selected button's own handler, which deselects and
		// reselects it and loads either the first expert's results or the summary.
		curExpertButton.notifyListeners(SWT.MouseUp, null);

		expert_list_composite.layout();
	}

	private void selectExpertAction(Expert expert) {
		refreshMessageLabel(expert);

		showExpertResultComposite(expert);

	}

	// 显示单个专家评标结果
	private void showExpertResultComposite(Expert expert) {
		// The per-expert view is brought to the top before its data is loaded.
		stackLayout.topControl = businessVetoEvalResultComposite;
		load_composite.layout();

		// 供应商的评标结论
		List<ExpertEvaluationResult> evaluationResultList = expertEvaluationResultService
				.getExpertStepAllSupplierEvaluationResultList(tenderProject.getId(), evaluationStep.getId(),
						expert.getUserId());
		// Keyed by supplier id so the per-expert view can look up each supplier's conclusion from
		// this expert.
		Map<String, ExpertEvaluationResult> evalResultMap = CollectionUtils.toHashMap(evaluationResultList,
				new CollectionUtils.NewMap<String, ExpertEvaluationResult>() {
					@Override
					public String getKey(ExpertEvaluationResult t) {
						return t.getSupplierId();
					}
				});
		businessVetoEvalResultComposite.refresh(tenderProject, supplierList, evalResultMap);
	}

	private void refreshMessageLabel(Expert expert) {
		// Hidden first so the link only appears in the one case that turns it back on below.
		applyReEvaluation_link.setVisible(false);
		StringBuilder msg = new StringBuilder();

		ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(
				tenderProject.getId(), evaluationStep.getId(), expert.getUserId());
		// Three cases: no expert step means not started; status "02" means finished, showing start
		// and end times; anything else shows start time and in progress.
		if (expertEvaluationStep == null) {
			msg.append("未开始[");
			msg.append(evaluationStep.getStepName());
			msg.append("]！");
		} else {
			msg.append("[");
			msg.append(evaluationStep.getStepName());
			msg.append("]评标开始时间：");
			msg.append(DateUtils.getTimestampFormat(expertEvaluationStep.getStartTime()));
			msg.append("---");
			if ("02".equals(expertEvaluationStep.getStepStatus())) {
				msg.append("评标结束时间：");
				msg.append(DateUtils.getTimestampFormat(expertEvaluationStep.getEndTime()));

				// The link is offered only when the viewed expert is the logged-in user.
				if (expert.getUserId().equals(Constants.USER.getId())) {
					applyReEvaluation_link.setVisible(true);
				}
				// Stored for any finished expert viewed, whichever user it belongs to; the link
				// click passes this value to the dialog.
				this.expertEvaluationStep = expertEvaluationStep;
			} else {
				msg.append("[");
				msg.append(evaluationStep.getStepName());
				msg.append("]进行中...   ");
			}

		}
		message_label.setText(msg.toString());
		message_label.getParent().layout();
	}

	private void showSummariseResult() {
		refreshSummariseMessageLable();
		showSummariseResultComposite();
	}

	private void showSummariseResultComposite() {
		stackLayout.topControl = businessSummariseResultComposite;
		load_composite.layout();

		// 所有专家结论
		List<ExpertEvaluationResult> evaluationResultList = expertEvaluationResultService
				.getExpertStepAllSupplierEvaluationResultList(tenderProject.getId(), evaluationStep.getId(), null);
		// Grouped into a list per supplier id, so each supplier maps to the conclusions of all
		// experts who evaluated it.
		Map<String, List<ExpertEvaluationResult>> evalResultListMap = CollectionUtils.toArrayListHashMap(
				evaluationResultList, new CollectionUtils.NewMap<String, ExpertEvaluationResult>() {
					@Override
					public String getKey(ExpertEvaluationResult t) {
						return t.getSupplierId();
					}
				});
		// 供应商的评标步骤
		List<SupplierEvaluationStep> supplierEvaluationStepList = supplierEvaluationStepService
				.getSupplierEvaluationStepByTenderIdAndStepId(tenderProject.getId(), evaluationStep.getId());
		// One supplier step per supplier id, carrying the step's overall conclusion for that
		// supplier.
		Map<String, SupplierEvaluationStep> evaluationStepMap = CollectionUtils.toHashMap(supplierEvaluationStepList,
				new CollectionUtils.NewMap<String, SupplierEvaluationStep>() {
					@Override
					public String getKey(SupplierEvaluationStep t) {
						return t.getSupplierId();
					}
				});
		List<BusinessSummariseResult> summariseResultList = new ArrayList<BusinessSummariseResult>();
		// One summary row per supplier in supplierList order; a supplier missing from either map
		// gets null here, which the builder below tolerates.
		for (Supplier supplier : supplierList) {
			summariseResultList.add(getBusinessSummariseResult(supplier, evalResultListMap.get(supplier.getId()),
					evaluationStepMap.get(supplier.getId())));
		}
		businessSummariseResultComposite.refresh(tenderProject, expertList, summariseResultList);
	}

	// 获取经贸汇总结果
	private BusinessSummariseResult getBusinessSummariseResult(Supplier supplier,
			List<ExpertEvaluationResult> evaluationResultList, SupplierEvaluationStep supplierEvaluationStep) {
		BusinessSummariseResult businessSummariseResult = new BusinessSummariseResult();
		businessSummariseResult.setSupplierName(supplier.getSupplierName());

		// Re-keyed by user id so the loop below can walk experts in expertList order and pick each
		// one's conclusion.
		Map<String, ExpertEvaluationResult> evalResultMap = CollectionUtils.toHashMap(evaluationResultList,
				new CollectionUtils.NewMap<String, ExpertEvaluationResult>() {
					@Override
					public String getKey(ExpertEvaluationResult t) {
						return t.getUserId();
					}
				});
		Map<String, String> expertResultMap = businessSummariseResult.getExpertResultMap();
		int accessYesCount = 0;
		int accessNoCount = 0;
		// Guards the case where the supplier had no results to map.
		if (evalResultMap != null) {
			for (Expert expert : expertList) {
				ExpertEvaluationResult evalResult = evalResultMap.get(expert.getUserId());
				if (evalResult == null) {
					continue;
				}
				String accessment = evalResult.getAccessment();
				// The stored map is keyed by the expert's id, while the lookup above uses the user
				// id.
				expertResultMap.put(expert.getId(), accessment);
				// "02" counts as a fail and "01" as a pass; other values are stored but counted in
				// neither. For example, experts answering 01, 02, 01 give 2 passes and 1 fail, and
				// an expert with no result is skipped entirely.
				if ("02".equals(accessment)) {
					accessNoCount++;
				} else if ("01".equals(accessment)) {
					accessYesCount++;
				}
			}
		}
		businessSummariseResult.setAccessYesCount(accessYesCount);
		businessSummariseResult.setAccessNoCount(accessNoCount);

		// The overall conclusion stays unset when the supplier has no step record.
		if (supplierEvaluationStep != null) {
			businessSummariseResult.setSummariseResult(supplierEvaluationStep.getAccessment());
		}
		return businessSummariseResult;
	}

	private void refreshSummariseMessageLable() {
		StringBuilder msg = new StringBuilder();
		// Uses the whole step's status, not a single expert's: "02" finished, "01" in progress,
		// anything else not started.
		if ("02".equals(evaluationStep.getStepStatus())) {
			msg.append("已完成[");
			msg.append(evaluationStep.getStepName());
			msg.append("]！   ");
		} else if ("01".equals(evaluationStep.getStepStatus())) {
			msg.append("[");
			msg.append(evaluationStep.getStepName());
			msg.append("]进行中...   ");
		} else {
			msg.append("未开始[");
			msg.append(evaluationStep.getStepName());
			msg.append("]！");
		}
		// Filter type "01" means suppliers concluded as failing stop here, by majority when pass
		// type is "01" and by one-vote veto otherwise; any other filter type lets every supplier
		// advance.
		if (ObjectUtils.equals(evaluationStep.getFilterType(), "01")) {
			// 评标规则
			msg.append("   评标规则：");
			if (ObjectUtils.equals(evaluationStep.getPassType(), "01")) {
				msg.append("“少数服从多数”");
			} else {
				msg.append("“一票否决”；");
			}
			msg.append("  结论为“");
			msg.append("不合格");
			msg.append("”的");
			msg.append(supplierName);
			msg.append("不能入围下一评标环节！");
		} else {
			msg.append("评标规则：所有");
			msg.append(supplierName);
			msg.append("全部入围下一评标环节！");
		}

		message_label.setText(msg.toString());

		// The summary view never offers the re-evaluation link.
		applyReEvaluation_link.setVisible(false);
		message_label.getParent().layout();
	}

	private void applyReEvaluationAction() {
		// Nothing happens while the link is disabled or before any finished expert step has been
		// captured.
		if (!applyReEvaluation_link.getEnabled()) {
			return;
		}
		if (expertEvaluationStep == null) {
			return;
		}

		// 申请退回重新评标
		ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(this.getShell(), evaluationStep,
				expertEvaluationStep);
		// The dialog result is not read and the panel is not refreshed afterwards.
		applyReEvaluationDialog.open();
	}

	/**
	 * The empty override turns off SWT's check against subclassing its widgets.
	 */
	@Override
	protected void checkSubclass() {
	}
}
