/*
 * Builds and drives an SWT screen where the current user evaluates one step: a tree of evaluation
 * factors on the left, and on the right the selected factor's description above an
 * AiEvaluationSupplierComposite panel holding each supplier's result for that factor.
 * refreshAction reloads the factor tree, the supplier list, one ExpertEvaluationResult per
 * supplier and one EvaluationFactorResult per leaf factor and supplier; the panel reaches these
 * same map objects through the AiEvaluationListener getters and edits them in place. Selecting a
 * leaf, directly or with the previous/next buttons, sets curFactor and redraws the description and
 * the panel, while results reported back recolour the tree icons and decide whether submit is
 * enabled. Saving and submitting first regroup the factor results by supplier, recomputing each
 * supplier's conclusion or total score and rank, then pass both maps to the step service; submit
 * also stops on unfinished factors or unfinished earlier steps.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.dialog.ViewEvaluationResultDialog;
import com.gx.obe.evaluation.step.listener.AiEvaluationListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.SortUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.listener.GridSelectionListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AiEvaluationComposite extends EvaluationComposite implements AiEvaluationListener {

	/**
	 * Left column holding the factor tree; its GridData widthHint is toggled between 250 and 0 by
	 * hideOrShowFactorAction to collapse or restore the tree.
	 */
	private Composite factorGridComposite;
	/**
	 * Factor tree. Only leaf rows carry an "evaluationFactor" data entry; parent rows carry none,
	 * and the selection, navigation and icon code relies on that to tell them apart.
	 */
	private Grid factorGrid;
	
	/**
	 * Collapses or restores the factor tree; its "isHide" data holds the current state as a
	 * Boolean and must be set before the first click because hideOrShowFactorAction casts it
	 * without a null check.
	 */
	private ImageButton hideOrShowFactor_btn;
	
	/**
	 * Read-only style description of curFactor, rebuilt with style ranges by
	 * refreshEvaluationFactorMemo each time the selection changes.
	 */
	private StyledText evaluation_factor_memo;
	private Composite factorMemoComposite;
	/**
	 * Red tip bar; it is disposed once the user closes it, and on every later refresh while
	 * iKnowTips is set.
	 */
	private Composite tipsComposite;
	private ImageButton preFactorBtn;
	private ImageButton nextFactorBtn;
	
	/**
	 * Enabled by refreshFactorGridImage only while every leaf factor has a result for every
	 * supplier.
	 */
	private EButton submit_result_btn;
	
	/**
	 * Static, so once any instance's tip bar is closed, every composite created later in the same
	 * class loader drops its tip bar during refreshAction.
	 */
	private static boolean iKnowTips = false;

	// 菜单树的节点图片
	private Image menuImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/tree_item.png");
	/**
	 * Icon for parent rows; leaf rows get menuImage at first and are then replaced by a status
	 * icon in refreshFactorGridImage.
	 */
	private Image menuOpenImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/tree_parent.png");
	// 当前选择指标
	private EvaluationFactor curFactor;
	// 评审指标明细表
	private List<EvaluationFactor> factorList;
	// 投标商/供应商列表
	private List<Supplier> supplierList;
	// 评审指标结果表
	// <指标ID-<供应商ID-指标结果>>
	private Map<String, Map<String,EvaluationFactorResult>> factorResultSupplierMapFactorMap;
	
	/**
	 * Parent for the supplier panel, which refreshSupplierEvaluationComposite creates lazily on
	 * the first leaf selection.
	 */
	private Composite supplierListComposite;
	/**
	 * Created once and reused; it calls back into this class through the AiEvaluationListener
	 * methods to read shared state and report changes.
	 */
	private AiEvaluationSupplierComposite aiEvaluationSupplierComposite;
	// 评审结果表
	private Map<String, ExpertEvaluationResult> resultSupplierMap;
	
	/**
	 * First unfinished filter step ordered before the current step, reloaded on each
	 * refreshAction; a non-null value blocks submission.
	 */
	private EvaluationStep noComplateFilterStep = null;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public AiEvaluationComposite(Composite parent, int style) {
		super(parent, style);
		
		// The right-hand area stacks the evaluation table, a separator and the button row in one
		// column with no margins or spacing.
		Composite right_composite = new Composite(this.parentComposite, SWT.NONE);
		GridLayout gl_right_composite = new GridLayout(1, false);
		gl_right_composite.marginHeight = 0;
		gl_right_composite.marginWidth = 0;
		gl_right_composite.verticalSpacing = 0;
		gl_right_composite.horizontalSpacing = 0;
		right_composite.setLayout(gl_right_composite);
		right_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite evaluationTableComposite = new Composite(right_composite, SWT.NONE);
		// Five columns, one for each child added below in order: factor tree, separator, collapse
		// button, separator, factor content.
		GridLayout gl_evaluationTableComposite = new GridLayout(5, false);
		gl_evaluationTableComposite.verticalSpacing = 0;
		gl_evaluationTableComposite.horizontalSpacing = 0;
		gl_evaluationTableComposite.marginHeight = 0;
		gl_evaluationTableComposite.marginWidth = 0;
		evaluationTableComposite.setLayout(gl_evaluationTableComposite);
		evaluationTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		factorGridComposite = new Composite(evaluationTableComposite, SWT.NONE);
		GridLayout gl_factorGridComposite = new GridLayout(2, false);
		gl_factorGridComposite.verticalSpacing = 0;
		gl_factorGridComposite.horizontalSpacing = 0;
		gl_factorGridComposite.marginHeight = 0;
		gl_factorGridComposite.marginWidth = 0;
		factorGridComposite.setLayout(gl_factorGridComposite);
		GridData gd_factorComposite = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1);
		gd_factorComposite.widthHint = 250;
		factorGridComposite.setLayoutData(gd_factorComposite);
		
		factorGrid = new Grid(factorGridComposite, SWT.V_SCROLL | SWT.H_SCROLL);
		// Nebula Grid fires this listener on left-button selection; the handler reads whichever
		// row is now selected.
		factorGrid.addListener(SWT.Selection, new GridSelectionListener() {
			public void leftMouseButtonDown(GridItem item) {
				selectionFactorAction();
			};
		});
		factorGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Auto height lets wrapped factor names grow their row instead of being clipped at
		// ROW_HIGHT.
		factorGrid.setAutoHeight(true);
		factorGrid.setAutoWidth(true);
		factorGrid.setItemHeight(Constants.ROW_HIGHT);
		factorGrid.setTreeLinesVisible(true);
		factorGrid.setShowEvenBackground(true);
		
		// 树列
		GridColumn gridColumn = new GridColumn(factorGrid, SWT.NONE);
		gridColumn.setShowTreeTogglePic(true);
		gridColumn.setTree(true);
		gridColumn.setTreeIndent(10);
		// 打开展开图标
		Image treeExpandPic = ImageResolver.RESOLVER_INSTANCE.loadImage("com.gx.obe.common.icons", "icons/tree_expend.png");
		// 折叠关闭图标
		Image treeClosePic = ImageResolver.RESOLVER_INSTANCE.loadImage("com.gx.obe.common.icons", "icons/tree_close.png");
		// 树的关闭与展开图标
		gridColumn.setTreeTogglePic(treeExpandPic, treeClosePic);
		
		ESepator file_right_ver = new ESepator(evaluationTableComposite, SWT.VERTICAL);
		file_right_ver.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		file_right_ver.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1));
		
		// The collapse button sits between the two vertical separators; the top and bottom margins
		// of 50 make it a tall narrow handle.
		hideOrShowFactor_btn = new ImageButton(evaluationTableComposite, SWT.NONE);
		hideOrShowFactor_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				hideOrShowFactorAction();
			}
		});
		hideOrShowFactor_btn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		hideOrShowFactor_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/left_arrow.png"));
		hideOrShowFactor_btn.setBackgroundColor(SWTResourceManager.getColor(242,242,242));
		hideOrShowFactor_btn.setActiveBackgroundColor(SWTResourceManager.getColor(255,153,0));
		hideOrShowFactor_btn.setRightMargin(0);
		hideOrShowFactor_btn.setTopMargin(50);
		hideOrShowFactor_btn.setBottomMargin(50);
		hideOrShowFactor_btn.setLeftMargin(0);
		hideOrShowFactor_btn.setData("isHide", false);
		
		ESepator file_left_ver = new ESepator(evaluationTableComposite, SWT.VERTICAL);
		file_left_ver.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		file_left_ver.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1));
		
		Composite factorComposite = new Composite(evaluationTableComposite, SWT.NONE);
		GridLayout gl_supplierComposite = new GridLayout(1, false);
		gl_supplierComposite.verticalSpacing = 0;
		gl_supplierComposite.horizontalSpacing = 0;
		gl_supplierComposite.marginHeight = 0;
		gl_supplierComposite.marginWidth = 0;
		factorComposite.setLayout(gl_supplierComposite);
		factorComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		factorMemoComposite = new Composite(factorComposite, SWT.NONE);
		// Two columns: the description text and the navigation buttons on the first row, with the
		// tip bar below the text because nextComposite spans two rows.
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.verticalSpacing = 0;
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		gl_composite.horizontalSpacing = 0;
		factorMemoComposite.setLayout(gl_composite);
		GridData gd_factorMemoComposite = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_factorMemoComposite.heightHint = 75;
		factorMemoComposite.setLayoutData(gd_factorMemoComposite);
		
		evaluation_factor_memo = new StyledText(factorMemoComposite, SWT.MULTI|SWT.WRAP|SWT.V_SCROLL);
		evaluation_factor_memo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		evaluation_factor_memo.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));

		Composite nextComposite = new Composite(factorMemoComposite, SWT.NONE);
		GridLayout gl_nextComposite = new GridLayout(1, false);
		nextComposite.setLayout(gl_nextComposite);
		// Spans two rows so the previous/next buttons sit beside both the description and the tip
		// bar.
		nextComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2));
		
		tipsComposite = new Composite(factorMemoComposite, SWT.NONE);
		GridLayout gl_tipsComposite = new GridLayout(2, false);
		gl_tipsComposite.marginHeight = 0;
		gl_tipsComposite.marginWidth = 0;
		tipsComposite.setLayout(gl_tipsComposite);
		tipsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		tipsComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		
		CLabel evaluationTipsLabel = new CLabel(tipsComposite, SWT.NONE);
		evaluationTipsLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.BOLD));
		evaluationTipsLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		evaluationTipsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		String message = " 提示：专家评标时应仔细核对投标文件及相关附件，若响应内容与文件中不一致时，可以进行修正，不符合件招标文件要求的资质可进行作废处理！";
		// A configured "evaluationTips" property replaces the built-in tip text when present.
		evaluationTipsLabel.setText(PropertiesUtils.getProperty("evaluationTips", message));
		
		CLabel label = new CLabel(tipsComposite, SWT.NONE);
		label.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				closeMessageAction();
			}
		});
		label.setText(Messages.Button_iKnown);
		label.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		label.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		label.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/close.png"));
		
		preFactorBtn = new ImageButton(nextComposite,SWT.NONE);
		preFactorBtn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				previewAction();
			}
		});
		preFactorBtn.setAlpha(10);
		preFactorBtn.setTopMargin(5);
		preFactorBtn.setBottomMargin(5);
		preFactorBtn.setLeftMargin(10);
		preFactorBtn.setRightMargin(10);
		preFactorBtn.setText("上一评审指标");
		preFactorBtn.setBackground(ColorConstants.SKIN_BG);
		preFactorBtn.setBorderColor(ColorConstants.SKIN_BG);
		preFactorBtn.setActiveBorderColor(ColorConstants.SKIN_ACTIVE_BG);
		preFactorBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		preFactorBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/arrow_up.png"));
		
		nextFactorBtn = new ImageButton(nextComposite,SWT.NONE);
		nextFactorBtn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				nextAction();
			}
		});
		nextFactorBtn.setAlpha(10);
		nextFactorBtn.setTopMargin(5);
		nextFactorBtn.setBottomMargin(5);
		nextFactorBtn.setLeftMargin(10);
		nextFactorBtn.setRightMargin(10);
		nextFactorBtn.setText("下一评审指标");
		nextFactorBtn.setBackground(ColorConstants.SKIN_BG);
		nextFactorBtn.setBorderColor(ColorConstants.SKIN_BG);
		nextFactorBtn.setActiveBorderColor(ColorConstants.SKIN_ACTIVE_BG);
		nextFactorBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		nextFactorBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/arrow_down.png"));
		
		ESepator sepLabTop = new ESepator(factorComposite, SWT.HORIZONTAL);
		sepLabTop.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		sepLabTop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		supplierListComposite = new Composite(factorComposite, SWT.NONE);
		GridLayout gl_supplierListComposite = new GridLayout(1, false);
		gl_supplierListComposite.marginHeight = 0;
		gl_supplierListComposite.marginWidth = 0;
		supplierListComposite.setLayout(gl_supplierListComposite);
		supplierListComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		ESepator buttonSep = new ESepator(right_composite, SWT.HORIZONTAL);
		buttonSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		buttonSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Composite buttonComposite = new Composite(right_composite, SWT.NONE);
		// Three columns, one each for the save, view and submit buttons.
		GridLayout gl_button_composite = new GridLayout(3, false);
		buttonComposite.setLayout(gl_button_composite);
		buttonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		
		EButton save_result_btn = new EButton(buttonComposite, SWT.CHECK);
		// Saves a draft of the current results without any completeness check.
		save_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				saveEvaluationResultAction();
			}
		});
		GridData gd_save_result_btn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_save_result_btn.widthHint = 100;
		gd_save_result_btn.heightHint = 35;
		save_result_btn.setLayoutData(gd_save_result_btn);
		save_result_btn.setText(Messages.Button_saveEvaluationResult);
		save_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		save_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/save.png"));
		
		EButton view_result_btn = new EButton(buttonComposite, SWT.CHECK);
		view_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				vieweEvaluationResultAction();
			}
		});
		GridData gd_view_result_btn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_view_result_btn.widthHint = 100;
		gd_view_result_btn.heightHint = 35;
		view_result_btn.setLayoutData(gd_view_result_btn);
		view_result_btn.setText("查看结果");
		view_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		view_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/view.png"));
		
		submit_result_btn = new EButton(buttonComposite, SWT.CHECK);
		// Submission runs the checks and confirmation dialogs in submitEvaluationResultAction
		// before calling the service.
		submit_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
			}
		});
		GridData gd_submit_result_btn = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_submit_result_btn.widthHint = 100;
		gd_submit_result_btn.heightHint = 35;
		submit_result_btn.setLayoutData(gd_submit_result_btn);
		submit_result_btn.setText(Messages.Button_submitEvaluationResult);
		submit_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		submit_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/submit.png"));
		
		// Runs after every widget exists, because refreshAction fills the grid, the memo and the
		// supplier panel.
		init();
	}
	
	/**
	 * Lets the superclass initialise its state first; the first refresh reads curTender, curStep
	 * and curUser from that state.
	 */
	protected void init() {
		super.init();
		refreshAction();
	}
	
	/**
	 * Refreshes inherited state, drops the tip bar if it was closed before, reloads the blocking
	 * filter step, then rebuilds the tree; submit reuses this to reload after the user chooses
	 * refresh.
	 */
	protected void refreshAction() {
		super.refreshAction();
		if(iKnowTips) {
			tipsComposite.dispose();
		}
		getNoComplateFilterStep();
		refreshFactorTree();
	}

	/**
	 * Rebuilds the tree and all result maps from the services. When no factors come back, the grid
	 * is left empty and factorList, supplierList and both maps keep the values from the previous
	 * refresh, which may be null on the first one.
	 */
	private void refreshFactorTree() {
		factorGrid.removeAll();
		List<EvaluationFactor> topFactorList = evaluationFactorService.getExpertEvaluationStepFactorTreeList(curTender.getId(), curStep, curUser.getId());
		if(CollectionUtils.isNotNull(topFactorList)) {
			// A new list each time; initChildGridItem appends leaves to it in depth-first order,
			// so its order matches the top-to-bottom order of leaf rows.
			factorList = new ArrayList<EvaluationFactor>();
			for(EvaluationFactor factor : topFactorList) {
				initChildGridItem(factor, new GridItem(factorGrid, SWT.NONE));
			}
			// 供应商列表
			supplierList = supplierService.getEvaluationStepSupplierList(curTender.getId(), curStep);
			// 供应商列表为空时使用空列表
			if(CollectionUtils.isNull(supplierList)) {
				supplierList = new ArrayList<Supplier>();
			}
			// Both maps are built only after factorList is complete, since every leaf factor needs
			// an entry for each supplier.
			resultSupplierMap = getResultSupplierMap(supplierList);
			factorResultSupplierMapFactorMap = getFactorResultSupplierMapFactorMap(factorList, supplierList);
			refreshFactorGridImage();
			// 未选中指标时，默认选中第一个叶子指标
			if(factorGrid.getSelectionCount() == 0 && factorGrid.getItemCount() > 0) {
				factorGrid.select(getFactorGridSelection(factorGrid.getItems()));
			}
			// Updates curFactor and the right-hand panel even when the selection did not change,
			// because the maps behind the panel were replaced.
			selectionFactorAction();
			factorGridOrientate();
		}
		factorGrid.getParent().layout();
	}
	
	/**
	 * Mirrors the factor tree into grid rows recursively. Factors with children become expanded
	 * parent rows; childless ones become selectable leaves tagged with their factor and added to
	 * factorList. A factor whose child list is empty counts as a leaf.
	 */
	private void initChildGridItem(EvaluationFactor factor, GridItem gridItem) {
		gridItem.setText(0, factor.getFactorName());
		gridItem.setToolTipText(0, factor.getFactorName());
		if(!CollectionUtils.isNull(factor.getChildFactorList())) {
			gridItem.setImage(0, menuOpenImage);
			gridItem.setExpanded(true);
			for(EvaluationFactor childFactor : factor.getChildFactorList()) {
				initChildGridItem(childFactor, new GridItem(gridItem, SWT.NONE));
			}
		} else {
			gridItem.setData("evaluationFactor", factor);
			gridItem.setImage(0, menuImage);
			factorList.add(factor);
		}
		// Matching by id rather than by object matters because the factors are fresh instances
		// after each reload.
		if(curFactor != null && curFactor.getId().equals(factor.getId())) {
			factorGrid.setSelection(new GridItem[] {gridItem});
		}
	}
	
	/**
	 * Follows the first child at each level until it reaches a row with no children and returns
	 * that row's index in the grid. Example: with A holding A1 holding A1a as the first rows, A1a
	 * is reached and its index, 2, is returned. An empty array gives 0.
	 */
	private int getFactorGridSelection(GridItem[] gridItems) {
		if(gridItems.length != 0) {
			GridItem item = gridItems[0];
			if(item.getItemCount() == 0) {
				return factorGrid.indexOf(item);
			}
			return getFactorGridSelection(item.getItems());
		}
		return 0;
	}
	
	/**
	 * Maps supplier id to that supplier's saved step result, or to a new unsaved result carrying
	 * the tender, step, user and supplier ids when none exists, so later code can set a conclusion
	 * or scores on any supplier without null checks.
	 */
	private Map<String, ExpertEvaluationResult> getResultSupplierMap(List<Supplier> supplierList) {
		Map<String, ExpertEvaluationResult> resultSupplierIdMap = new HashMap<String, ExpertEvaluationResult>();
		List<ExpertEvaluationResult> resultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(curTender.getId(), curStep.getId(), curUser.getId());
		for(Supplier supplier : supplierList) {
			// Linear search through the saved results for each supplier, returning the first whose
			// supplier id matches.
			ExpertEvaluationResult result = (ExpertEvaluationResult) CollectionUtils.get(resultList, item -> {
				return ((ExpertEvaluationResult)item).getSupplierId().equals(supplier.getId());
			});
			if(result == null) {
				result = new ExpertEvaluationResult();
				result.setTenderId(curTender.getId());
				result.setStepId(curStep.getId());
				result.setUserId(curUser.getId());
				result.setSupplierId(supplier.getId());
			}
			resultSupplierIdMap.put(supplier.getId(), result);
		}
		return resultSupplierIdMap;
	}
	
	/**
	 * Builds factor id -> supplier id -> result for every leaf factor and supplier. Missing pairs
	 * get a new result holding only the ids, with no score and no result, so they count as not yet
	 * evaluated. Example: 4 leaves and 3 suppliers give 4 inner maps of 3 entries each, whatever
	 * was saved before.
	 */
	private Map<String, Map<String,EvaluationFactorResult>> getFactorResultSupplierMapFactorMap(List<EvaluationFactor> factorList, List<Supplier> supplierList) {
		Map<String, Map<String,EvaluationFactorResult>> factorResultSupplierMapFactorMap = new HashMap<String, Map<String,EvaluationFactorResult>>();
		List<EvaluationFactorResult> factorResultList = evaluationFactorResultService.getExpertEvaluationFactorResult(curTender.getId(), curStep.getId(), curUser.getId(), null);
		for(EvaluationFactor evaluationFactor : factorList) {	// 评审指标
			Map<String,EvaluationFactorResult> supplierFactorResult = new HashMap<String,EvaluationFactorResult>();
			for(Supplier supplier : supplierList) {	// 供应商
				// Scans the whole saved list for each pair, so the cost grows with factors ×
				// suppliers × saved results.
				EvaluationFactorResult evaluationFactorResult = (EvaluationFactorResult) CollectionUtils.get(factorResultList, item -> {
					EvaluationFactorResult t = (EvaluationFactorResult) item;
					if(t.getSupplierId().equals(supplier.getId()) && t.getFactorId().equals(evaluationFactor.getId())) {
						return true;
					}
					return false;
				});
				if(evaluationFactorResult == null) {
					evaluationFactorResult = new EvaluationFactorResult();
					evaluationFactorResult.setTenderId(curTender.getId());
					evaluationFactorResult.setUserId(curUser.getId());
					evaluationFactorResult.setStepId(curStep.getId());
					evaluationFactorResult.setSupplierId(supplier.getId());
					evaluationFactorResult.setFactorId(evaluationFactor.getId());
				}
				supplierFactorResult.put(supplier.getId(), evaluationFactorResult);
			}
			factorResultSupplierMapFactorMap.put(evaluationFactor.getId(), supplierFactorResult);
		}
		return factorResultSupplierMapFactorMap;
	}
	
	/**
	 * Sets each leaf row's status icon from how many suppliers have a final score or a result, and
	 * disables submit if any leaf is incomplete. Example: with 3 suppliers, 3 done shows the
	 * submit icon, 0 the question icon and 1 or 2 the warning icon.
	 */
	public void refreshFactorGridImage() {
		// Enabled first and only switched off inside the loop, so the button ends up enabled only
		// when no leaf falls into the incomplete branches.
		submit_result_btn.setEnabled(true);
		for(GridItem gridItem : factorGrid.getItems()) {
			EvaluationFactor factor = (EvaluationFactor)gridItem.getData("evaluationFactor");
			// Parent rows carry no factor and have no results.
			if(factor == null) continue;
			Map<String, EvaluationFactorResult> factorResultSupplierMap = factorResultSupplierMapFactorMap.get(factor.getId());
			Collection<EvaluationFactorResult> results = factorResultSupplierMap.values();
			// Filters a copy so that the map's own values are left untouched.
			Collection<EvaluationFactorResult> filterResults = new ArrayList<EvaluationFactorResult>(results);
			CollectionUtils.filter(filterResults, item -> {
				EvaluationFactorResult t = (EvaluationFactorResult)item;
				return t.getEvaluationFinalScore() != null || t.getEvaluationResult() != null;
			});
			// A leaf with no suppliers has 0 of 0 done and counts as complete.
			if(filterResults.size() == results.size()) {
				gridItem.setImage(0, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/submit.png"));
			} else if(filterResults.size() == 0) {
				submit_result_btn.setEnabled(false);	// 存在未评审结果时，禁止提交
				gridItem.setImage(0, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/question.png"));
			} else {
				submit_result_btn.setEnabled(false);
				gridItem.setImage(0, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/warning.png"));
			}
		}
		factorGrid.getParent().layout();
	}
	
	/**
	 * Leaf rows change curFactor and refresh the buttons, the description and the supplier panel
	 * in that order; with nothing selected, or a parent row selected, nothing changes and the
	 * previous factor stays shown.
	 */
	private void selectionFactorAction() {
		EvaluationFactor evaluationFactor = null;
		if(factorGrid.getSelectionCount() > 0) {
			evaluationFactor = (EvaluationFactor)factorGrid.getSelection()[0].getData("evaluationFactor");
		}
		if(evaluationFactor == null) {
			return;
		}
		curFactor = evaluationFactor;
		refreshBtnStatus();
		refreshEvaluationFactorMemo();
		refreshSupplierEvaluationComposite();
	}
	
	/**
	 * Uses the selection index across all grid rows, not only leaves. An index of -1 (no
	 * selection) or 0 disables previous, and the last row disables next.
	 */
	private void refreshBtnStatus() {
		int selectIndex = factorGrid.getSelectionIndex();
		preFactorBtn.setEnabled(true);
		nextFactorBtn.setEnabled(true);
		if(selectIndex <= 0) {
			this.preFactorBtn.setEnabled(false);
		}
		if(selectIndex == factorGrid.getItemCount() - 1) {
			this.nextFactorBtn.setEnabled(false);
		}
	}
	
	/**
	 * Builds the description text and then colours it by character offset. Titles such as "评审指标："
	 * are 5 characters, so each value starts 5 after its title. Example, for a step type other
	 * than "05", name "价格" and memo "xx": the name covers 5–6, "\r\n" 7–8, the memo title 9–13 and
	 * the memo 14–15.
	 */
	private void refreshEvaluationFactorMemo() {
		StringBuilder evaluationFactorMemo = new StringBuilder();
		// Step type "05" adds a score range prefix, and an optional weight, ahead of the factor
		// name, which moves every later offset right by the prefix length.
		if(curStep.getStepType().equals("05")) {
			// 将分值格式化为常用格式
			String factorMinScore =  NumberFormat.getInstance().format(curFactor.getFactorMinScore());
			String factorMaxScore =  NumberFormat.getInstance().format(curFactor.getFactorMaxScore());
			evaluationFactorMemo.append("分值范围：[").append(factorMinScore).append("-").append(factorMaxScore).append("分]");
			if(curFactor.getFactorWeight() != null) {
				evaluationFactorMemo.append("(权重").append(BigDecimalUtils.round(curFactor.getFactorWeight(), 2).toString()).append("%)");
			}
			evaluationFactorMemo.append("   ");
		}
		// “评审指标：” 5个字符
		int startIndex = evaluationFactorMemo.length();
		StyleRange factorNameTitleStyleRange = getTitleStyleRange(startIndex, 5);
		StyleRange styleFactorNameRange = new StyleRange();
		styleFactorNameRange.start = startIndex + 5;
		styleFactorNameRange.length = curFactor.getFactorName().length();
		styleFactorNameRange.foreground = SWTResourceManager.getColor(20,20,20);
        styleFactorNameRange.fontStyle = SWT.NORMAL;
        evaluationFactorMemo.append("评审指标：").append(curFactor.getFactorName());
        StyleRange factorMemoTitleStyleRange = null;
        StyleRange styleFactorMemoRange = null;
		if(curFactor.getMemo() != null && curFactor.getMemo().length() > 0) {
			evaluationFactorMemo.append("\r\n");
			startIndex = evaluationFactorMemo.length();
			factorMemoTitleStyleRange = getTitleStyleRange(startIndex, 5);
			evaluationFactorMemo.append("评分细则：").append(curFactor.getMemo());
			styleFactorMemoRange = new StyleRange();
			styleFactorMemoRange.start = startIndex + 5;
			styleFactorMemoRange.length = curFactor.getMemo().length();
			styleFactorMemoRange.foreground = SWTResourceManager.getColor(100,100,100);
			styleFactorMemoRange.fontStyle = SWT.NORMAL;
		}
        StyleRange styleScoreRange = new StyleRange();
        // Green bold covers everything after the first 5 characters; the ranges applied after it
        // replace the style on the parts they cover, so only the remaining text, such as the score
        // range or the line break, stays green.
        styleScoreRange.start = 5;
       	styleScoreRange.length = evaluationFactorMemo.length() - 5;
        styleScoreRange.foreground = SWTResourceManager.getColor(77,163,19);
        styleScoreRange.fontStyle = SWT.BOLD;
       	// 设置评审因素说明
		evaluation_factor_memo.setText(evaluationFactorMemo.toString());
		// 标题字体加粗
		evaluation_factor_memo.setStyleRange(getTitleStyleRange(0, 5));
		evaluation_factor_memo.setStyleRange(styleScoreRange);
		evaluation_factor_memo.setStyleRange(factorNameTitleStyleRange);
		evaluation_factor_memo.setStyleRange(styleFactorNameRange);
		// The two memo ranges are set together because both are only built when the factor has a
		// non-empty memo.
		if(factorMemoTitleStyleRange != null) {
			evaluation_factor_memo.setStyleRange(factorMemoTitleStyleRange);
			evaluation_factor_memo.setStyleRange(styleFactorMemoRange);
		}
	}
	
	/**
	 * Blue bold style used for every title in the description.
	 */
	private StyleRange getTitleStyleRange(int start, int length) {
		StyleRange styleRange = new StyleRange();
		styleRange.start = start;
        styleRange.length = length;
        styleRange.foreground = SWTResourceManager.getColor(SWT.COLOR_BLUE);
        styleRange.fontStyle = SWT.BOLD;
        return styleRange;
	}
	
	/**
	 * Recreates the supplier panel only when it is missing or disposed, so the listener is
	 * registered once per panel instance.
	 */
	private void refreshSupplierEvaluationComposite() {
		if(aiEvaluationSupplierComposite == null || aiEvaluationSupplierComposite.isDisposed()) {
			aiEvaluationSupplierComposite = new AiEvaluationSupplierComposite(supplierListComposite, SWT.NONE);
			aiEvaluationSupplierComposite.addAiEvaluationListener(this);
		}
		aiEvaluationSupplierComposite.refresh(curFactor);
	}
	
	/**
	 * Forwards a supplier's structure refresh to the supplier panel, which must already exist,
	 * that is after a leaf has been selected.
	 */
	public void refreshSupplierStruct(String supplierId) {
		aiEvaluationSupplierComposite.refreshSupplierStruct(supplierId);
	}
	
	/**
	 * After the panel updates one supplier's result, the whole tree's icons and the submit state
	 * are recomputed, because one change can complete or reopen a factor.
	 */
	public void refreshSupplierResult(String supplierId) {
		aiEvaluationSupplierComposite.refreshSupplierResult(supplierId);
		refreshFactorGridImage();
	}
	
	/**
	 * Switches between collapsed (width hint 0, right arrow) and expanded (width hint 250, left
	 * arrow), then lays out the parent so the new hint applies.
	 */
	private void hideOrShowFactorAction() {
		if((Boolean) hideOrShowFactor_btn.getData("isHide")) {
			((GridData) factorGridComposite.getLayoutData()).widthHint = 250;
			hideOrShowFactor_btn.setData("isHide", false);
			hideOrShowFactor_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/left_arrow.png"));
		} else {
			((GridData) factorGridComposite.getLayoutData()).widthHint = 0;
			hideOrShowFactor_btn.setData("isHide", true);
			hideOrShowFactor_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/right_arrow.png"));
		}
		factorGridComposite.getParent().layout();
	}
	
	/**
	 * Records the dismissal in the static flag before disposing the bar, then lays out the
	 * description area so the text and buttons take the freed space.
	 */
	private void closeMessageAction() {
		iKnowTips = true;
		tipsComposite.dispose();
		factorMemoComposite.layout();
	}
	
	/**
	 * Selects the row above. That row may be a parent, in which case selectionFactorAction leaves
	 * curFactor and the panels as they were.
	 */
	private void previewAction() {
		if(!preFactorBtn.getEnabled()) {
			return;
		}
		int selectIndex = this.factorGrid.getSelectionIndex();
		if(selectIndex > 0) {
			this.factorGrid.setSelection(selectIndex - 1);
			selectionFactorAction();
			factorGridOrientate();
		}
	}
	
	/**
	 * Selects the row below; the button is disabled on the last row, which keeps the index inside
	 * the grid.
	 */
	private void nextAction() {
		if(!nextFactorBtn.getEnabled()) {
			return;
		}
		int selectIndex = this.factorGrid.getSelectionIndex();
		if(selectIndex < this.factorGrid.getItemCount()) {
			this.factorGrid.setSelection(selectIndex + 1);
			selectionFactorAction();
			factorGridOrientate();
		}
	}
	
	/**
	 * Scrolls the grid to the selected row: it first calls scroll over the grid's whole bounds
	 * with no offset, then puts the vertical bar at the selected index and fires Selection on the
	 * bar so the grid's scroll handling runs as if the user had moved it.
	 */
	private void factorGridOrientate() {
		Rectangle rectangle = factorGrid.getBounds();
		factorGrid.scroll(0, 0, 0, 0, rectangle.width, rectangle.height, true);
		factorGrid.getVerticalBar().setSelection(factorGrid.getSelectionIndex());
		factorGrid.getVerticalBar().notifyListeners(SWT.Selection, null);
	}
	
	/**
	 * 暂存评审结果
	 */
	private void saveEvaluationResultAction() {
		// getFactorResultFactorMapSupplierMap runs before the service call and writes the
		// recomputed conclusion or totals and ranks into the ExpertEvaluationResult objects in
		// resultSupplierMap, so the saved step results match the factor results.
		if(expertEvaluationStepService.saveEvaluationResult(curTender.getId(), curUser.getId(), curStep, resultSupplierMap, getFactorResultFactorMapSupplierMap())) {
			MessageDialog.openShortMessage(Messages.Tips_saveEvalResultSuccess);
		} else {
			MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips, Messages.Tips_saveEvalResultFailed);
		}
	}
	
	/**
	 * 查看评审结果
	 */
	private void vieweEvaluationResultAction() {
		ViewEvaluationResultDialog viewEvaluationResultDialog = new ViewEvaluationResultDialog(getShell(), curTender, curStep, curExpert);
		viewEvaluationResultDialog.setOperator(SWT.MAX | SWT.CLOSE);
		viewEvaluationResultDialog.setTitle(new StringBuilder(String.valueOf(curStep.getStepName())).append("评审结果").toString());
		viewEvaluationResultDialog.open();
	}

	/**
	 * 提交评审结果
	 */
	private void submitEvaluationResultAction() {
		// 检查评审指标结果填写完整性
		if(isNullFactorResult()) {
			// Completeness is checked before anything is saved, so an incomplete step is neither
			// saved nor submitted here.
			MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips, MessageFormat.format(Messages.Tips_existNoEvaluationFactor, curStep.getStepName()));
			return;
		}
		// Saves before the step-order checks, so results are stored even when a later check stops
		// the submission.
		if(!expertEvaluationStepService.saveEvaluationResult(curTender.getId(), curUser.getId(), curStep, resultSupplierMap, getFactorResultFactorMapSupplierMap())) {
			MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips, Messages.Tips_saveEvalResultFailed);
			return;
		}
		// 顺序评审时，前序阶段必须全部完成
		if(ObjectUtils.equals(curRule.getOrderReview(), "04")) {
			List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateStepList(curTender.getId(), curStep.getSortNo());
			if(evaluationStepList != null && evaluationStepList.size() > 0) {
				MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips, MessageFormat.format(Messages.Tips_saveAllComplate, evaluationStepList.get(0).getStepName()));
				return;
			}
		}
		// 前面存在未完成的筛选阶段，禁止提交该阶段评标
		if(noComplateFilterStep != null) {
			if(MessageDialog.openConfirm(getShell(), Messages.Dialog_warmTips, MessageFormat.format(Messages.Tips_preStepNotCompletedBeforeEntry, noComplateFilterStep.getStepName()), new String[] {Messages.Button_refresh, Messages.Button_cancel})) {
				refreshAction();		// 刷新信息继续评标
			}
			return;
		}
		String message = MessageFormat.format(Messages.Tips_submitEvaluationResult, curStep.getStepName());
		// Final confirmation; declining keeps the user on this screen with the results already
		// saved.
		if(!MessageDialog.openConfirm(getShell(), Messages.Button_submitEvaluationResult, message, new String[] {Messages.Button_confirmComplate, Messages.Button_continueEvaluation})) {
			return;
		}
		// Submits with the current supplier list; only when this succeeds does the screen navigate
		// back.
		if(!expertEvaluationStepService.submitEvaluationResult(curTender.getId(), curRule, curUser.getId(), curStep, supplierList)) {
			MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips, Messages.Tips_submitEvalResultFailed);
			return;
		}
		goBackAction();
	}
	
	/**
	 * 获取存在未完成评标的筛选阶段
	 */
	private void getNoComplateFilterStep() {
		// Keeps the first unfinished filter step ordered before curStep's sort number, or null
		// when the list is null or empty.
		List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateFilterStepList(curTender.getId(), curStep.getSortNo());
		if(evaluationStepList != null && evaluationStepList.size() > 0) {
			noComplateFilterStep = evaluationStepList.get(0);
		} else {
			noComplateFilterStep = null;
		}
	}
	/**
	 * 检查是否存在未评审指标
	 * @return true 存在未评审指标
	 */
	private boolean isNullFactorResult() {
		// String factorId -> (String supplierId -> EvaluationFactorResult)
		for(String factorId : factorResultSupplierMapFactorMap.keySet()) {
			// Applies the same rule as refreshFactorGridImage: a pair is open when it has neither
			// a final score nor a result. An empty map gives false.
			Map<String, EvaluationFactorResult> factorResultSupplierMap = factorResultSupplierMapFactorMap.get(factorId);
			for(String supplierId : factorResultSupplierMap.keySet()) {
				EvaluationFactorResult factorResult = factorResultSupplierMap.get(supplierId);
				if(factorResult.getEvaluationFinalScore() == null && factorResult.getEvaluationResult() == null) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 按供应商汇总指标结果，并刷新评审结论或总分
	 * @return <供应商ID-<指标ID-指标结果>>
	 */
	private Map<String, Map<String,EvaluationFactorResult>> getFactorResultFactorMapSupplierMap() {
		// Regroups the factor results as supplier id -> factor id -> result for the service. Step
		// type "04" recomputes each supplier's conclusion, and any other type recomputes totals
		// and ranks; both write into resultSupplierMap as a side effect.
		Map<String,Map<String,EvaluationFactorResult>> factorResultFactorMapSupplierMap = new HashMap<String,Map<String,EvaluationFactorResult>>();
		List<EvaluationFactorResult> evaluationFactorResultList = CollectionUtils.mapToArrayList(factorResultSupplierMapFactorMap);
		if(curStep.getStepType().equals("04")) {
			refreshResultAccessment(evaluationFactorResultList, factorResultFactorMapSupplierMap);
		} else {
			refreshResultTotalScore(evaluationFactorResultList, factorResultFactorMapSupplierMap);
		}
		return factorResultFactorMapSupplierMap;
	}
	
	/**
	 * 刷新评审结果评审结论
	 * @param factorResultList
	 * @param factorResultFactorMapSupplierMap
	 */
	private void refreshResultAccessment(List<EvaluationFactorResult> factorResultList, Map<String ,Map<String,EvaluationFactorResult>> factorResultFactorMapSupplierMap) {
		// Number of failed deviation clauses that eliminates a supplier, defaulting to 1. Example
		// with a threshold of 2: one failed clause of type "02" keeps "01", two give "02". A
		// threshold of 0 eliminates every supplier, since 0 >= 0.
		Integer unqualifiedDeviateClauseCount = (Integer)curStep.getEvaluationParamByKey("UNQUALIFIED_DEVIATE_CLAUSE_COUNT", Integer.class, 1);
		for(Supplier supplier : supplierList) {
			String accessment = "01";
			int deviateClauseCount = 0;
			Map<String,EvaluationFactorResult> factorResultFactorMap = new HashMap<String,EvaluationFactorResult>();
			for(EvaluationFactor evaluationFactor : factorList) {
				// The result is dereferenced without a null check, so the list must hold an entry
				// for every supplier and leaf factor.
				EvaluationFactorResult evaluationFactorResult = (EvaluationFactorResult) CollectionUtils.get(factorResultList, item -> {
					EvaluationFactorResult t = (EvaluationFactorResult)item;
					if(t.getSupplierId().equals(supplier.getId()) && t.getFactorId().equals(evaluationFactor.getId()))
						return true;
					return false;
				});
				// Only a result of "02" counts as failed; a failed clause of type "02" is only
				// counted, while a failed clause of any other type eliminates the supplier at
				// once.
				if("02".equals(evaluationFactorResult.getEvaluationResult())) {
					if("02".equals(evaluationFactor.getClauseType())) {		// 偏离条款统计，大于等于指定数量，淘汰
						deviateClauseCount ++;
					} else {	// 其他不符合条款直接淘汰
						accessment = "02";
					}
				}
				factorResultFactorMap.put(evaluationFactor.getId(), evaluationFactorResult);
			}
			if(deviateClauseCount >= unqualifiedDeviateClauseCount) {
				accessment = "02";
			}
			// Every supplier in supplierList has an entry, because getResultSupplierMap was built
			// from the same list.
			ExpertEvaluationResult result = resultSupplierMap.get(supplier.getId());
			result.setAccessment(accessment);
			factorResultFactorMapSupplierMap.put(supplier.getId(), factorResultFactorMap);
		}
	}

	/**
	 * 刷新评审结果总分
	 * @param factorResultList
	 * @param factorResultFactorMapSupplierMap
	 */
	private void refreshResultTotalScore(List<EvaluationFactorResult> factorResultList, Map<String ,Map<String,EvaluationFactorResult>> factorResultFactorMapSupplierMap) {
		// Holds one final total per supplier, with 0 standing in for null, and is used only to
		// build the ranking.
		List<Double> sortList = new ArrayList<Double>();
		for(Supplier supplier : supplierList) {
			BigDecimal totalEvaluationScore = null;
			BigDecimal totalEvaluationFinalScore = null;
			Map<String, EvaluationFactorResult> factorResultFactorMap = new HashMap<String,EvaluationFactorResult>();
			for(EvaluationFactor evaluationFactor : factorList) {
				EvaluationFactorResult evaluationFactorResult = (EvaluationFactorResult) CollectionUtils.get(factorResultList, item -> {
					EvaluationFactorResult t = (EvaluationFactorResult)item;
					if(t.getSupplierId().equals(supplier.getId()) && t.getFactorId().equals(evaluationFactor.getId()))
						return true;
					return false;
				});
				// Totals start at null and are added through BigDecimalUtils, so how null factor
				// scores are combined depends on that utility.
				totalEvaluationScore = BigDecimalUtils.add(totalEvaluationScore, evaluationFactorResult.getEvaluationScore());
				totalEvaluationFinalScore = BigDecimalUtils.add(totalEvaluationFinalScore, evaluationFactorResult.getEvaluationFinalScore());
				factorResultFactorMap.put(evaluationFactor.getId(), evaluationFactorResult);
			}
			ExpertEvaluationResult result = resultSupplierMap.get(supplier.getId());
			result.setEvaluationScore(totalEvaluationScore);
			result.setEvaluationFinalScore(totalEvaluationFinalScore);
			sortList.add(BigDecimalUtils.doubleValue(totalEvaluationFinalScore, 0D));
			factorResultFactorMapSupplierMap.put(supplier.getId(), factorResultFactorMap);
		}
		// 按最终得分为结果分配名次
		SortUtils sortUtils = new SortUtils(sortList, true);
		for(String supplierId : resultSupplierMap.keySet()) {
			ExpertEvaluationResult result = resultSupplierMap.get(supplierId);
			result.setSortNo(sortUtils.getSortNo(BigDecimalUtils.doubleValue(result.getEvaluationFinalScore(), 0D)));
		}
	}

	/**
	 * Lets the supplier panel's selection logic handle a supplier chosen through the listener.
	 */
	@Override
	public void selectingSupplierAction(Supplier curSupplier) {
		aiEvaluationSupplierComposite.selectingSupplierAction(curSupplier);
	}

	@Override
	public TenderProjectEntity getCurTender() {
		return curTender;
	}

	@Override
	public EvaluationStep getCurStep() {
		return curStep;
	}

	@Override
	public Expert getCurExpert() {
		return curExpert;
	}

	@Override
	public List<Supplier> getSupplierList() {
		return supplierList;
	}

	/**
	 * Returns the supplier id -> result map of curFactor, which the panel edits in place;
	 * curFactor must be set, which happens on the first leaf selection.
	 */
	@Override
	public Map<String, EvaluationFactorResult> getFactorResultMap() {
		return factorResultSupplierMapFactorMap.get(curFactor.getId());
	}

	@Override
	public Map<String, ExpertEvaluationResult> getResultSupplierMap() {
		return resultSupplierMap;
	}

	/**
	 * Localised label for suppliers, chosen by the tender type.
	 */
	@Override
	public String getSupplierName() {
		return I18N.getString("supplierName", curTender.getTenderType());
	}
	
	/**
	 * Rounding scale for expert scores, taken from the step parameter "EXPERT_SCORE_ROUND", or 2
	 * when it is absent.
	 */
	@Override
	public int getScoreRound() {
		return ObjectUtils.getIntValue(curStep.getEvaluationParamByKey("EXPERT_SCORE_ROUND"), 2);
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
