/*
 * Shows a tender project's bid opening result and bid evaluation result as two tabs. Each tab
 * appears only when its permission flag from the parent's data equals "01", and the evaluation tab
 * also needs a step of type "07". Each visible tab runs an action that loads its content into
 * loadComposite. As that action's listener, this class disposes the old content in onLoad, re-lays
 * out in loadComposite, and supplies loadComposite through getParentComposite. curBtn tracks the
 * selected tab. init fires a MouseUp on the last available button, so the evaluation tab opens
 * first when both exist. With neither available, a no-permission message is shown instead.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.action.utils.ActionUtil;
import com.gx.obe.evaluation.step.action.LoadBidPriceSingAction;
import com.gx.obe.evaluation.step.resutl.action.RecommonedEvaluationResultAction;
import com.gx.obe.message.Messages;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.RectangleRadioButton;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class BidOpenAndEvaluationResultComposite extends Composite implements ActionListener {

	private Composite loadComposite;
	// 招标项目实体类
	private TenderProjectEntity tenderProject;
	// 评标步骤服务层
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	/**
	 * Holds the two tab buttons and a separator spanning both columns. It is hidden when no tab is
	 * available.
	 */
	private Composite eTabFolder;
	/*推荐中标候选人环节*/
	private EvaluationStep recommonedStep;
	/*招标项目规则*/
	private TenderProjectRuleEntity projectRule;
	/*专家id*/
	private String expertSelfUserId;

	/** 是否有查看开标结果权限 */
	private String VIEW_OPEN_RESULT;
	/**是否有查看评标结果权限*/
	private String VIEW_EVAL_RESULT;

	private RectangleRadioButton openingResultBtn;
	private RectangleRadioButton evaluationResultBtn;
	/** 当前选中的tab按钮 */
	private RectangleRadioButton curBtn = null;

	/**
	 * The project, expert user id and both permission flags must be read from the parent's data
	 * before init runs, because init depends on all of them.
	 */
	public BidOpenAndEvaluationResultComposite(Composite parent, int style) {
		super(parent, style);
		this.tenderProject = (TenderProjectEntity) parent.getData("tenderProject");
		this.expertSelfUserId = (String) parent.getData("expertSelfUserId");
		this.VIEW_OPEN_RESULT = (String) parent.getData("viewOpenResult");
		this.VIEW_EVAL_RESULT = (String) parent.getData("viewEvalResult");
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		eTabFolder = new Composite(this, SWT.NONE);
		GridLayout gl_eTabFolder = new GridLayout(2, false);
		gl_eTabFolder.verticalSpacing = 0;
		eTabFolder.setLayout(gl_eTabFolder);
		eTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		openingResultBtn = new RectangleRadioButton(eTabFolder, SWT.NONE);
		openingResultBtn.setText(Messages.BidOpeningResult);

		evaluationResultBtn = new RectangleRadioButton(eTabFolder, SWT.NONE);
		evaluationResultBtn.setText(Messages.BidEvaluationResult);
		ESepator expert_tab = new ESepator(eTabFolder, SWT.NONE);
		expert_tab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		expert_tab.setBackground(ColorConstants.SKIN_BG);
		expert_tab.setLineWidth(2);

		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setBackground(SWTResourceManager.getColor(240, 240, 240));
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_composite_1 = new GridLayout(1, false);
		gl_composite_1.marginBottom = 1;
		gl_composite_1.marginRight = 1;
		gl_composite_1.marginLeft = 1;
		gl_composite_1.horizontalSpacing = 0;
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 0;
		gl_composite_1.verticalSpacing = 0;
		composite_1.setLayout(gl_composite_1);

		loadComposite = new Composite(composite_1, SWT.NONE);
		// INHERIT_FORCE makes loaded content take the white background.
		loadComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		loadComposite.setBackground(SWTResourceManager.getColor(255, 255, 255));
		FillLayout fl_loadComposite = new FillLayout(SWT.HORIZONTAL);
		fl_loadComposite.marginWidth = 5;
		fl_loadComposite.marginHeight = 5;
		loadComposite.setLayout(fl_loadComposite);
		loadComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		init();
	}


	private void init() {
		// Stores the project on loadComposite under the same key this composite read from its
		// parent.
		loadComposite.setData("tenderProject", tenderProject);
		if ("01".equals(VIEW_OPEN_RESULT)) {
			// 开标结果
			Action action = (Action) ActionUtil.getAction(LoadBidPriceSingAction.class.getName());
			action.setData("tenderProject", tenderProject);
			// Registering this class as listener routes the action's loading callbacks to onLoad
			// and loadComposite.
			action.addActionListener(this);
			openingResultBtn.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					// Deselects the previous tab before selecting this one. Clicking an already
					// selected tab still runs the action again.
					if (curBtn != null) {
						curBtn.setSelection(false);
					}
					curBtn = openingResultBtn;
					curBtn.setSelection(true);
					action.run();
				}
			});
			curBtn = openingResultBtn;
		} else {
			WidgetUtils.setControlVisible(openingResultBtn, false);
		}
		if ("01".equals(VIEW_EVAL_RESULT)) {
			// Only the first step of type "07" is used. An empty or null list hides the evaluation
			// button.
			List<EvaluationStep> recommonedStepList = this.evaluationStepService.getEvaluationStepListByType(this.tenderProject.getId(), "07");
			if (recommonedStepList != null && recommonedStepList.size() > 0) {
				this.recommonedStep = recommonedStepList.get(0);
				//评标结果
				Action action = (Action) ActionUtil.getAction(RecommonedEvaluationResultAction.class.getName());
				action.addActionListener(this);
				action.setData("evaluationStep", recommonedStep);
				// The project rule is fetched only when the evaluation tab will be available.
				this.projectRule = new ProjectRuleService().getProjectRule(this.tenderProject.getId());
				action.setTenderProjectRule(this.projectRule);
				action.setTenderProject(this.tenderProject);
				evaluationResultBtn.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseUp(MouseEvent e) {
						if (curBtn != null) {
							curBtn.setSelection(false);
						}
						curBtn = evaluationResultBtn;
						curBtn.setSelection(true);
						action.run();
					}
				});
				curBtn = evaluationResultBtn;
			} else {
				WidgetUtils.setControlVisible(evaluationResultBtn, false);
			}
		} else {
			WidgetUtils.setControlVisible(evaluationResultBtn, false);
		}

		if (curBtn != null) {
			// Fires the same handler a click would, which selects that button and loads its
			// content.
			curBtn.notifyListeners(SWT.MouseUp, null);
		} else {
			eTabFolder.setVisible(false);
			// Reached only when both tabs are hidden. A centered error label is placed in
			// loadComposite instead of loaded content.
			Composite composite = new Composite(loadComposite, SWT.NONE);
			composite.setLayout(new GridLayout(1,false));
			CLabel error = new CLabel(composite, SWT.NONE);
			error.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
			error.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/tips_error.png"));
			error.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.BOLD));
			error.setForeground(ColorConstants.FONT_BLUE_COLOR);
			error.setText("对不起，您当前没有可查看的权限！");
		}
	}

	@Override
	public void onLoad(Action action) {
		// Disposes the previous tab's content before the action builds new content, then passes
		// the expert user id through loadComposite's data.
		for (Control control : loadComposite.getChildren()) {
			control.dispose();
		}
		loadComposite.setData("expertSelfUserId", this.expertSelfUserId);
	}

	@Override
	public void loadComposite(Action action, Composite composite) {
		// Re-lays out loadComposite so newly added content gets sized.
		loadComposite.layout();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public Composite getParentComposite() {
		// Gives actions loadComposite as the parent for the content they build.
		return loadComposite;
	}

}
