/*
 * Builds the evaluation window: a toolbar, a tab folder holding the step table and the user's task
 * table, and a content area where actions place their views. A step's type code indexes STEP_KINDS
 * to find the class names of its review action, result action and configuration dialogs, which are
 * loaded by name. runStep and openTask both go through runAction, which records currentStep and
 * currentTask, fills the action's data and registers this window as the action's listener. The
 * callbacks onLoad (empties content, sets loading) and loadComposite (clears loading, lays out)
 * bracket the loading of a view. complete reopens the step's result view. reloadSteps rereads the
 * project, rule, steps and tasks from the services after each of these events.
 */
package com.gx.obe.evaluation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EDialog;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.bean.EAction;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.action.task.TaskListener;
import com.gx.obe.action.utils.ActionUtil;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.business.enumeration.MenuEnum;
import com.gx.obe.business.enumeration.TaskEnum;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.enumeration.EvaluationStepEnum;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.dialog.ViewResultDialog;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.PreEvaluationComposite;
import com.gx.obe.evaluation.step.shell.SelectEvaluationViewShell;
import com.gx.obe.web.entity.Task;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.MenuService;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.TaskService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.UserService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;

/**
 * 评标环节主窗口：左侧为项目的评标环节列表（按序号，附本人状态）和本人的待办任务，右侧为动作加载视图的内容区
 */
public class EvaluationStepWindow extends Composite implements ActionListener, ExpertEvaluationListener {

	/**
	 * Class names are built by plain concatenation, so these prefixes must match the package names
	 * exactly, including resutl.
	 */
	private static final String STEP = "com.gx.obe.evaluation.step.";
	private static final String REVIEW = STEP + "review.action.";
	private static final String RESULT = STEP + "resutl.action.";
	private static final String FORM = STEP + "form.";

	/** 环节类型 → {评审动作, 结果动作, 配置对话框...} */
	static final Map<String, String[]> STEP_KINDS = new LinkedHashMap<String, String[]>();
	static {
		kind("01", "ExpertSignEvaluationAction", "ExpertSignResutlAction", "AddExpertSignDialog");
		kind("02", "FeatureCodeCheckEvaluationAction", "FeatureCodeCheckResultAction", "FeatureEvaluationStepDialog");
		kind("03", "ClearTenderEvaluationAction", "ClearTenderEvaluationResultAction", "CleanTenderEvaluationStepDialog");
		kind("04", "FactorEvaluationAction", "ComplianceEvaluationResultAction", "ComplianceEvaluationStepDialog");
		kind("05", "FactorEvaluationAction", "ScoreEvaluationResultAction", "ScoreEvaluationStepDialog");
		// Type 21 repeats every name of 05. showAddMenu skips it so those dialogs appear once, but
		// a stored step of type 21 still resolves here.
		kind("21", "FactorEvaluationAction", "ScoreEvaluationResultAction", "ScoreEvaluationStepDialog");
		kind("06", "PriceEvaluationAction", "PriceEvaluationResultAction", "PriceScoreEvaluationStepDialog");
		kind("07", "RecommonedEvaluationAction", "RecommonedEvaluationResultAction", "RecommonedEvaluationStepDialog");
		kind("08", "LimitPriceEvaluationAction", "LimitPriceEvaluationResultAction", "LimitPriceEvaluationStepDialog");
		kind("09", "RecommendRankEvaluationAction", "RecommendRankEvaluationResultAction", "RecommendRankEvaluationStepDialog");
		kind("10", "VetoBidEvaluationAction", "VetoBidEvaluationResultAction", "VetoBidEvaluationStepDialog");
		kind("11", "BusinessEvaluationAction", "BusinessEvaluationResultAction", "BusinessEvaluationStepDialog", "BillEvaluationStepDialog", "EngineeringStepDialog");
		kind("12", "CreditEvaluationAction", "CreditEvaluationResultAction", "CreditEvaluationStepDialog");
		kind("13", "MultiWheelPriceEvaluationAction", "MultiWheelPriceEvaluationResultAction", "MultiRoundsPriceEvaluationStepDialog");
		kind("14", "AbandonEvalutionAction", "AbandonEvalutionAction", "WasteBidStepDialog");
		kind("15", "TotalPriceEvaluationAction", "TotalPriceEvaluationResultAction", "TotalPriceEvaluationStepDialog");
		kind("16", "PreEvaluationAction", "PreEvaluationResultAction", "PreEvaluationStepDialog");
		kind("17", "EditPriceAction", "EditPriceResultAction", "EditPriceStepDialog");
		kind("18", "BusinessVetoEvaluationAction", "BusinessVetoEvaluationResultAction", "BusinessVetoEvaluationStepDialog");
		kind("22", "TianYanCheckEvaluationAction", "TianYanCheckResultAction", "TianYanEvaluationStepDialog");
	}

	/**
	 * The array length is 2 plus the number of dialogs, and every dialog gets the FORM prefix. For
	 * example, kind("02", ...) yields three names, with names[1] = STEP +
	 * "resutl.action.FeatureCodeCheckResultAction".
	 */
	private static void kind(String type, String review, String result, String... dialogs) {
		String[] names = new String[2 + dialogs.length];
		names[0] = REVIEW + review;
		// 天眼查结果动作位于 review/action 包；废标环节的结果也由其评审动作（result 模式）显示
		names[1] = ("TianYanCheckResultAction".equals(result) || result.equals(review) ? REVIEW : RESULT) + result;
		for (int i = 0; i < dialogs.length; i++) {
			names[2 + i] = FORM + dialogs[i];
		}
		STEP_KINDS.put(type, names);
	}

	/**
	 * Replaced on every reloadSteps with the latest stored copy. The old object is kept when the
	 * lookup returns null.
	 */
	private TenderProjectEntity tenderProject;
	private TenderProjectRuleEntity projectRule;
	private final EvaluationStepService evaluationStepService = new EvaluationStepService();
	private final ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	private final ExpertService expertService = new ExpertService();
	private final TaskService taskService = new TaskService();
	private final TabFolder tabs;
	private final Table stepTable;
	private final Table taskTable;
	private final Composite content;
	/**
	 * The filtered list shown in stepTable. Each row carries its step as item data.
	 */
	private List<EvaluationStep> steps;
	/**
	 * The step of the last action run. complete() uses its id to reopen that step's result view.
	 */
	private EvaluationStep currentStep;
	/** 正在办理的待办任务；运行环节时为 null */
	private Task currentTask;
	/** 待办任务视图的监听：完成时任务置为已完成，返回时回到任务列表 */
	private final TaskListener taskListener = new TaskListener() {
		// currentTask is non-null only for views opened through openTask, which is also the only
		// case in which loadComposite registers this listener. Only the state property is written
		// back.
		@Override
		public void completeTask() {
			currentTask.setState(TaskEnum.STATE.COMPLETED.getKey());
			taskService.updateAssignProperty(currentTask, new String[] { "state" });
		}

		@Override
		public void returnMyTask() {
			// Deferred with asyncExec, so the reload and the switch to the task tab happen after
			// the current event finishes.
			getDisplay().asyncExec(() -> {
				reloadSteps();
				tabs.setSelection(1);
			});
		}
	};
	/** onLoad 正在换下内容区的旧视图 */
	private boolean replacing;
	/** 已换下旧视图、新视图尚未载入完成（loadComposite） */
	private boolean loading;

	public EvaluationStepWindow(Composite parent, TenderProjectEntity tenderProject, TenderProjectRuleEntity projectRule) {
		super(parent, SWT.NONE);
		this.tenderProject = tenderProject;
		this.projectRule = projectRule;
		setLayout(new GridLayout(1, false));

		Composite toolbar = new Composite(this, SWT.NONE);
		toolbar.setLayout(new RowLayout(SWT.HORIZONTAL));
		toolbar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Every button with a runnable runs it through guard, so failures become error messages.
		// The step-based targets handle a null selection themselves.
		button(toolbar, "评审", () -> runStep(selectedStep(), false));
		button(toolbar, "查看结果", () -> runStep(selectedStep(), true));
		button(toolbar, "配置环节", () -> configureStep(selectedStep()));
		// Created with null so no guard listener is added; the listener is added afterwards
		// because the popup needs the button as its anchor.
		final Button add = button(toolbar, "新增环节", null);
		add.addListener(SWT.Selection, e -> showAddMenu(add));
		button(toolbar, "查看报价", () -> viewBidPrice(selectedStep()));
		button(toolbar, "评标结果", this::viewFinalResult);

		SashForm sash = new SashForm(this, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabs = new TabFolder(sash, SWT.NONE);
		stepTable = new Table(tabs, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		stepTable.setHeaderVisible(true);
		String[] titles = { "序号", "评标环节", "类型", "我的状态" };
		int[] widths = { 50, 150, 100, 70 };
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(stepTable, SWT.NONE);
			column.setText(titles[i]);
			column.setWidth(widths[i]);
		}
		// Double-click opens the result view when the user's status is 02, which statusName shows
		// as completed, and the review view otherwise.
		stepTable.addListener(SWT.DefaultSelection, e -> {
			EvaluationStep step = selectedStep();
			if (step != null) {
				guard(() -> runStep(step, "02".equals(myStatus(step))));
			}
		});
		new TabItem(tabs, SWT.NONE).setText("评标环节");
		tabs.getItem(0).setControl(stepTable);
		// 待办任务（如预评审的专家复核、项目经理审核）：双击办理
		taskTable = new Table(tabs, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		taskTable.setHeaderVisible(true);
		for (String title : new String[] { "评标环节", "专家" }) {
			TableColumn column = new TableColumn(taskTable, SWT.NONE);
			column.setText(title);
			column.setWidth(150);
		}
		taskTable.addListener(SWT.DefaultSelection, e -> {
			if (taskTable.getSelectionCount() > 0) {
				guard(() -> openTask((Task) taskTable.getSelection()[0].getData()));
			}
		});
		new TabItem(tabs, SWT.NONE).setText("我的任务");
		tabs.getItem(1).setControl(taskTable);
		content = new Composite(sash, SWT.NONE);
		content.setLayout(new FillLayout());
		// Proportional weights: the tab folder gets 28 parts and the content area 72 of the width.
		sash.setWeights(new int[] { 28, 72 });
		// The initial fill needs both tables to exist and Constants.USER to be set.
		reloadSteps();
	}

	private Button button(Composite parent, String text, Runnable runnable) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		if (runnable != null) {
			button.addListener(SWT.Selection, e -> guard(runnable));
		}
		return button;
	}

	/** 动作抛出的错误（如授权校验不通过）以消息提示，窗口保持打开 */
	private void guard(Runnable runnable) {
		// The message shows the innermost cause. For example, the IllegalStateException thrown by
		// openStepDialog shows the dialog's own exception. Errors are caught as well, since the
		// catch is on Throwable.
		try {
			runnable.run();
		} catch (Throwable t) {
			t.printStackTrace();
			Throwable cause = t;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			// 载入中失败（如授权检查拒绝）的视图只建了一半，不能留在内容区
			if (loading) {
				onLoad(null);
				// onLoad sets loading back to true, so the flag is cleared after the call.
				loading = false;
			}
			message(SWT.ICON_ERROR, "操作失败：" + cause);
		}
	}

	/** 提示框：用工具包的 MessageDialog（SWT 窗口，可经 Display 关闭） */
	private void message(int icon, String text) {
		if (icon == SWT.ICON_ERROR) {
			MessageDialog.openError(getShell(), text);
		} else if (icon == SWT.ICON_WARNING) {
			MessageDialog.openWarning(getShell(), "评标环节", text);
		} else {
			MessageDialog.openInformation(getShell(), "评标环节", text);
		}
	}

	/** 重新载入环节列表（按序号）与待办任务，隐藏当前用户不参与的环节（项目经理看到全部环节） */
	public void reloadSteps() {
		// Can run from asyncExec after the window was closed, hence the disposed check.
		if (isDisposed()) {
			return;
		}
		// The selection is captured before removeAll and restored by comparing ids, since the rows
		// are rebuilt.
		EvaluationStep selected = selectedStep();
		// 环节配置与评审会改写项目和规则：每次重新载入
		TenderProjectEntity reloaded = new TenderProjectService().getById(tenderProject.getId());
		tenderProject = reloaded == null ? tenderProject : reloaded;
		TenderProjectRuleEntity rule = new ProjectRuleService().getProjectRule(tenderProject.getId());
		projectRule = rule == null ? projectRule : rule;
		steps = evaluationStepService.getEvaluationStepList(tenderProject.getId());
		// The owner test compares the current user with the project's userId. For anyone else,
		// takesPart runs one expert query per step.
		steps.removeIf(step -> !Constants.USER.getId().equals(tenderProject.getUserId()) && !takesPart(step));
		stepTable.removeAll();
		for (EvaluationStep step : steps) {
			TableItem item = new TableItem(stepTable, SWT.NONE);
			item.setText(new String[] { String.valueOf(step.getSortNo()), String.valueOf(step.getStepName()),
					EvaluationStepEnum.getEvaluationStepName(step.getStepType()), statusName(myStatus(step)) });
			item.setData(step);
			if (selected != null && selected.getId().equals(step.getId())) {
				stepTable.setSelection(item);
			}
		}
		taskTable.removeAll();
		for (Task task : taskService.getMyTaskList(tenderProject.getId(), Constants.USER.getId())) {
			// The step name comes from the store and is blank when the id is unknown. The expert
			// name comes from the task's userId parameter.
			EvaluationStep step = storedStep(task.getParams().get("stepId"));
			TableItem item = new TableItem(taskTable, SWT.NONE);
			item.setText(new String[] { step == null ? "" : step.getStepName(), new UserService().findById(task.getParams().get("userId")).getUserName() });
			item.setData(task);
		}
	}

	/** 当前用户是否在环节的专家中 */
	private boolean takesPart(EvaluationStep step) {
		for (Expert expert : expertService.getEvaluationStepExpertList(tenderProject.getId(), step)) {
			if (Constants.USER.getId().equals(expert.getUserId())) {
				return true;
			}
		}
		return false;
	}

	/** 按 id 取存储中的环节 */
	private EvaluationStep storedStep(String stepId) {
		return EvaluationStepService.STORE.get(stepId);
	}

	/**
	 * Status 01 shows as in review and 02 as completed. 11, 12 and 03 show as under audit, and
	 * null or any other code shows as not started.
	 */
	private static String statusName(String status) {
		if ("01".equals(status)) {
			return "评审中";
		} else if ("02".equals(status)) {
			return "已完成";
		} else if ("11".equals(status) || "12".equals(status) || "03".equals(status)) {
			return "审核中";
		}
		return "未开始";
	}

	private String myStatus(EvaluationStep step) {
		ExpertEvaluationStep progress = expertEvaluationStepService.getExpertEvaluationStep(tenderProject.getId(), step.getId(), Constants.USER.getId());
		// Null when the user has no progress record for the step, which statusName then shows as
		// not started.
		return progress == null ? null : progress.getStepStatus();
	}

	private EvaluationStep selectedStep() {
		TableItem[] selection = stepTable == null ? new TableItem[0] : stepTable.getSelection();
		// Single-selection table, so only the first selected row counts.
		return selection.length == 0 ? null : (EvaluationStep) selection[0].getData();
	}

	private EvaluationStep firstStepOfType(String type) {
		List<EvaluationStep> ofType = evaluationStepService.getEvaluationStepListByType(tenderProject.getId(), type);
		// fillData calls this on every action run to pass the first step of type 09, or null when
		// there is none.
		return ofType.isEmpty() ? null : ofType.get(0);
	}

	/** 运行环节的评审动作或结果动作；不在环节专家中的用户只看结果 */
	public void runStep(final EvaluationStep step, boolean result) {
		if (step == null) {
			message(SWT.ICON_INFORMATION, "请先选择评标环节");
			return;
		}
		String[] kind = STEP_KINDS.get(step.getStepType());
		if (kind == null) {
			message(SWT.ICON_WARNING, "不支持的环节类型：" + step.getStepType());
			return;
		}
		// A user who is not among the step's experts is switched to result mode even when review
		// was requested.
		result = result || !takesPart(step);
		String type = step.getStepType();
		// Types 04, 05 and 21 share FactorEvaluationAction. They ask for a view type first, and
		// skip that prompt once EVALUATION_TYPE is stored in the step's parameters.
		boolean factorStep = "04".equals(type) || "05".equals(type) || "21".equals(type);
		if (!result && factorStep && step.getEvaluationParamByKey("EVALUATION_TYPE") == null) {
			// 符合性/评分环节首次评审：选择评审视图（集中评审或智能评审）
			SelectEvaluationViewShell viewShell = new SelectEvaluationViewShell(getShell());
			// 选择在所选视图打开后才保存：视图被拒绝时下次仍可选择
			viewShell.addSelectEvaluationViewListener(viewType -> getDisplay().asyncExec(() -> guard(() -> {
				// Runs through asyncExec and guard, so it executes after the selection shell's
				// event returns and its failures show as messages. It reads the step from the
				// store at that moment.
				EvaluationStep chosen = storedStep(step.getId());
				chosen.setEvaluationParam("EVALUATION_TYPE", viewType);
				runAction(chosen, kind[0], false, null);
				evaluationStepService.updateAssignProperty(chosen, new String[] { "params" });
			})));
			viewShell.open();
			return;
		}
		// kind[1] is the result action and kind[0] the review action.
		runAction(step, result ? kind[1] : kind[0], result, null);
	}

	/** 办理待办任务：以任务的专家（curUser）运行任务环节的评审动作 */
	private void openTask(Task task) {
		// Always uses type 16's review action, whatever the step's type. The task is passed on so
		// runAction adds curUser and hideLeft.
		runAction(storedStep(task.getParams().get("stepId")), STEP_KINDS.get("16")[0], false, task);
	}

	private void runAction(EvaluationStep step, String actionClass, boolean result, Task task) {
		// Set before the action runs, because loadComposite, complete and the task listener read
		// these fields.
		currentStep = step;
		currentTask = task;
		Action action = ActionUtil.getAction(actionClass);
		fillData(action, step, result);
		if (task != null) {
			// Overwrites the curUser value that fillData stored from Constants.USER, so the view
			// works as the task's expert.
			action.setData("curUser", new UserService().findById(task.getParams().get("userId")));
			action.setData("hideLeft", task.getParams().get("hideLeft"));
		}
		// Registered before run, so the action's callbacks reach this window.
		action.addActionListener(this);
		action.run();
	}

	/** 填写动作读取的全部数据键 */
	private void fillData(Action action, EvaluationStep step, boolean result) {
		Expert expert = expertService.getEvaluationStepExpert(tenderProject.getId(), step);
		com.gx.obe.web.entity.auth.Menu menu = new MenuService().getMenutByMenuCode(MenuEnum.EVALUATION_STEP_RULE);
		action.setTenderProject(tenderProject);
		action.setTenderProjectRule(projectRule);
		action.setMenu(menu);
		// The project and rule are stored under several keys and through the setters, so actions
		// that read any of these names get the same objects.
		action.setData("tenderProject", tenderProject);
		action.setData("tenderProjectEntity", tenderProject);
		action.setData("tenderProjectRuleEntity", projectRule);
		action.setData("evaluationStep", step);
		action.setData("expert", expert);
		action.setData("curUser", Constants.USER);
		action.setData("operatorUserId", Constants.USER.getId());
		action.setData("expertEvaluationListener", this);
		action.setData("menu", menu);
		action.setData("09", firstStepOfType("09"));
		// Only set when true, so the key is absent for review mode. onLoad clears the content
		// area's own "result" value for the same reason.
		if (result) {
			action.setData("result", Boolean.TRUE);
		}
	}

	/** 打开环节的配置对话框；step 为空时新增 */
	private void openStepDialog(String dialogClass, EvaluationStep step) {
		EDialog dialog;
		try {
			// Only classes whose name ends in PriceScoreEvaluationStepDialog take the rule as an
			// extra constructor argument.
			Class<?> type = Class.forName(dialogClass);
			if (dialogClass.endsWith("PriceScoreEvaluationStepDialog")) {
				dialog = (EDialog) type.getConstructor(Shell.class, TenderProjectEntity.class, TenderProjectRuleEntity.class, EvaluationStep.class)
						.newInstance(getShell(), tenderProject, projectRule, step);
			} else {
				dialog = (EDialog) type.getConstructor(Shell.class, TenderProjectEntity.class, EvaluationStep.class)
						.newInstance(getShell(), tenderProject, step);
			}
			// 保存后由本窗口关闭对话框（废标环节对话框不自行关闭）
			type.getMethod("setCallBack", CallBack.class).invoke(dialog, new CallBack() {
				@Override
				public void callBackObject(Object object) {
					// The close and the reload happen on the next turn of the event loop, outside
					// the dialog's own callback.
					getDisplay().asyncExec(() -> {
						dialog.close();
						reloadSteps();
					});
				}
			});
		} catch (ReflectiveOperationException e) {
			// guard unwraps this again to the innermost cause for the message. A constructor
			// failure arrives as an InvocationTargetException, whose cause is the dialog's
			// exception.
			throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
		}
		dialog.open();
		// Reloads once more after open returns, in addition to the reload in the callback.
		reloadSteps();
	}

	private void configureStep(EvaluationStep step) {
		if (step == null) {
			message(SWT.ICON_INFORMATION, "请先选择评标环节");
			return;
		}
		String[] kind = STEP_KINDS.get(step.getStepType());
		if (kind == null) {
			message(SWT.ICON_WARNING, "不支持的环节类型：" + step.getStepType());
			return;
		}
		// Length 3 means exactly one dialog, which opens directly.
		if (kind.length == 3) {
			openStepDialog(kind[2], step);
			return;
		}
		// 清单/商务环节有多个配置对话框，由用户选择
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		// Disposal is deferred with asyncExec, so the menu still exists when the chosen item's
		// selection is handled.
		menu.addListener(SWT.Hide, e -> getDisplay().asyncExec(menu::dispose));
		for (int i = 2; i < kind.length; i++) {
			dialogItem(menu, kind[i], step);
		}
		// Without setLocation, SWT opens the popup at the pointer.
		menu.setVisible(true);
	}

	private void showAddMenu(Control anchor) {
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		menu.addListener(SWT.Hide, e -> getDisplay().asyncExec(menu::dispose));
		// Every dialog of every kind becomes an item with a null step, so choosing one creates a
		// new step.
		for (Map.Entry<String, String[]> entry : STEP_KINDS.entrySet()) {
			if ("21".equals(entry.getKey())) {
				continue;
			}
			for (int i = 2; i < entry.getValue().length; i++) {
				dialogItem(menu, entry.getValue()[i], null);
			}
		}
		// Placed under the button's lower-left corner, in display coordinates.
		menu.setLocation(anchor.toDisplay(0, anchor.getSize().y));
		menu.setVisible(true);
	}

	private void dialogItem(Menu menu, final String dialogClass, final EvaluationStep step) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		// The label is the simple class name. For example, FORM + "WasteBidStepDialog" shows as
		// WasteBidStepDialog.
		item.setText(dialogClass.substring(FORM.length()));
		item.addListener(SWT.Selection, e -> guard(() -> openStepDialog(dialogClass, step)));
	}

	/** 查看报价 */
	private void viewBidPrice(EvaluationStep step) {
		if (step == null) {
			message(SWT.ICON_INFORMATION, "请先选择评标环节");
			return;
		}
		// No listener is added, so this action triggers none of this window's callbacks and leaves
		// content unchanged.
		EAction action = ActionUtil.getEAction("com.gx.obe.evaluation.step.action.ViewBidPriceEvaluationResultAction");
		action.setTenderProject(tenderProject);
		action.setData("evaluationStep", step);
		action.setData("expert", expertService.getEvaluationStepExpert(tenderProject.getId(), step));
		action.setName("查看价格");
		action.setParent(getShell());
		action.run();
	}

	/** 查看最终评审结果：组长可看全部，其他专家按项目规则 */
	private void viewFinalResult() {
		Expert self = expertService.getExpert(tenderProject.getId(), Constants.USER.getId());
		String viewOpenResult = "01";
		String viewEvalResult = "01";
		String expertSelfUserId = null;
		// A leader ("1") keeps 01 for both values and no user filter. Anyone else takes each value
		// from the rule, falls back to the config entry when it is null or empty, and then to 01.
		// For example, a blank getViewBidPrice and no viewOpenResult entry give 01. That user is
		// also limited to their own user id.
		if (self == null || !"1".equals(self.getIsLeader())) {
			viewOpenResult = projectRule.getViewBidPrice();
			if (viewOpenResult == null || viewOpenResult.isEmpty()) {
				viewOpenResult = PropertiesUtils.getProperty("viewOpenResult", "01");
			}
			viewEvalResult = projectRule.getViewPriceScore();
			if (viewEvalResult == null || viewEvalResult.isEmpty()) {
				viewEvalResult = PropertiesUtils.getProperty("viewEvalResult", "01");
			}
			expertSelfUserId = Constants.USER.getId();
		}
		new ViewResultDialog(getShell(), tenderProject, viewOpenResult, viewEvalResult, expertSelfUserId).open();
	}

	@Override
	public void onLoad(Action action) {
		// 废标视图在销毁时通知 complete()：换下旧视图时不能因此再次打开结果视图
		replacing = true;
		try {
			// The finally block resets replacing even if a dispose throws, so complete() is not
			// muted afterwards.
			for (Control control : content.getChildren()) {
				control.dispose();
			}
		} finally {
			replacing = false;
		}
		// 多轮报价、废标视图只看 "result" 是否存在：上一个结果视图留在内容区上的值不能带入评审视图
		content.setData("result", null);
		// Stays true until loadComposite runs. guard uses it to remove a half-built view.
		loading = true;
	}

	@Override
	public void loadComposite(Action action, Composite composite) {
		loading = false;
		// Only a PreEvaluationComposite opened from a task gets the task listener. For the same
		// view opened through runStep, currentTask is null.
		if (currentTask != null && composite instanceof PreEvaluationComposite) {
			((PreEvaluationComposite) composite).addTaskListener(taskListener);
		}
		// Deep layout, so the new view is sized to fill content.
		content.layout(true, true);
		// 评审视图打开时会把本人状态置为评审中
		reloadSteps();
	}

	@Override
	public Composite getParentComposite() {
		return content;
	}

	@Override
	public void refresh() {
		// Deferred, so a refresh requested while an action handles an event runs after that event.
		getDisplay().asyncExec(this::reloadSteps);
	}

	@Override
	public void complete() {
		// The replacing check is made at once, not inside asyncExec, because the flag is true only
		// during onLoad's dispose loop.
		if (replacing || isDisposed()) {
			return;
		}
		getDisplay().asyncExec(() -> {
			reloadSteps();
			if (currentStep != null && !isDisposed()) {
				// 以存储中的环节打开结果：评审中（如查看结果）改动的环节对象不带入
				guard(() -> runStep(storedStep(currentStep.getId()), true));
			}
		});
	}
}
