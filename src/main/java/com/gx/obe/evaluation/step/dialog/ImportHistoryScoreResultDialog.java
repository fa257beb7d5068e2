/*
 * Dialog that copies the current user's evaluation results from an earlier project into the
 * current evaluation step. It works as a cascade of three grids. The project grid lists candidate
 * projects, excluding the current one. Selecting a project fills the supplier grid with suppliers
 * whose trimmed names also appear in the current supplier list. Selecting a supplier fills the
 * factor grid, where historical results are matched to the current factors by trimmed name and
 * importable rows are checked. Each refresh clears and rebuilds the grid below it and then calls
 * the next refresh, so the three grids always describe one project and one supplier. The import
 * button packs the checked rows into a map keyed by current supplier id and factor id, and hands
 * it to the callback; the dialog stays open for further imports.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.listener.ImportEvaluationResultListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Page;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.evaluation.EvaluationFactorResultService;
import com.gx.obe.web.vo.TenderProjectVo;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.Date;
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
import org.eclipse.swt.core.utils.GridUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELabel;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>Title:导入历史评审结果 </p>
 */
public class ImportHistoryScoreResultDialog extends EDialog {
	/**
	 * 供应商名称
	 */
	private String supplierName;
	/**
	 * 评审项目列表
	 */
	private Grid projectGrid;
	/**
	 * 供应商列表
	 */
	private Grid supplierGrid;
	/**
	 * 评审指标列表
	 */
	private Grid factorGrid;
	/**
	 * 当前评审项目
	 */
	private TenderProjectEntity tenderProject;

	/**
	 * 评审步骤 
	 */
	private EvaluationStep evaluationStep;
	/**
	 * 全选
	 */
	private EButton selectAllBtn;
	/**
	 * 提示项目
	 */
	private ELabel messageLabel;
	/**
	 * 反选
	 */
	private EButton selectBallAll;
	
	/**
	 * 导入分数
	 */
	private EButton importScortBtn;
	/**
	 * image初始化
	 */
	private ImageResolver imageResolver = new ImageResolver();
	/**
	 * 项目图标
	 */
	private Image projectImage;
	/**
	 * 单项目图标
	 */
	private Image singleProjectImage;
	/**
	 * 分包项目图标
	 */
	private Image subPackageImage;
	/**
	 * 初始化供应商列表 
	 */
	private List<Supplier> supplierList;
	/**
	 * 评审指标列表
	 */
	private List<EvaluationFactor> evaluationFactorList;
	/**
	 * 回调接口
	 */
	private ImportEvaluationResultListener callBack;

	/**
	 * 供应商service
	 */
	private SupplierService supplierService;
	/**
	 * 评审分值得接口
	 */
	private EvaluationFactorResultService evaluationFactorResultService;
	/**
	 * 业务service
	 */
	private TenderProjectService tenderProjectService;
	/**
	 * 标签二
	 */
	private Label tipSecondLabel;
	/**
	 * 阶段类型图标
	 */
	private Image phaseTypeImage;
	/**
	 * Only stores its arguments; no widgets exist yet, and the grids are built and filled later in
	 * createDialogArea and init. tenderProject must not be null, because its tender type is read
	 * here and its id and parent id are read while the project grid is filled.
	 */
	public ImportHistoryScoreResultDialog(Shell parentShell,TenderProjectEntity tenderProject,EvaluationStep evaluationStep,
			List<Supplier> supplierList ,List<EvaluationFactor> evaluationFactorList,ImportEvaluationResultListener callBack) {
		super(parentShell);
		LogUtils.logClass(ImportHistoryScoreResultDialog.class);
		this.tenderProject = tenderProject;
		this.evaluationStep = evaluationStep;
		this.supplierList = supplierList;
		this.callBack = callBack;
		this.evaluationFactorList = evaluationFactorList;
		// Label used for suppliers, looked up per tender type. It is concatenated into the step
		// labels, the grid header, the title and the messages, so it must be set before
		// createDialogArea runs.
		this.supplierName = I18N.getString("supplierName", tenderProject.getTenderType());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Builds the top tip label, a three-column body and a five-column button bar. In the body,
		// the project panel sits in the first cell, while a vertical separator and the factor
		// panel each span three rows. This pushes the horizontal separator and the supplier panel
		// into column one beneath the projects.
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.verticalSpacing = 0;
		gl_container.horizontalSpacing = 0;
		gl_container.marginWidth = 0;
		gl_container.marginHeight = 0;
		container.setLayout(gl_container);
		// Disposes the images loaded through imageResolver when the dialog area is disposed. The
		// button icons come from ResourceManager and are not released here.
		container.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
			}
		});
		/**
		 * 顶部标签
		 */
		Composite topComposite = new Composite(container, SWT.NONE);
		topComposite.setLayout(new GridLayout(1, false));
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		tipSecondLabel = new Label(topComposite, SWT.WRAP);
		tipSecondLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		tipSecondLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		tipSecondLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		tipSecondLabel.setText("");
		
		ESepator label_top = new ESepator(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_top.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		label_top.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Composite composite_1 = new Composite(container, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(3, false);
		gl_composite_1.verticalSpacing = 0;
		gl_composite_1.horizontalSpacing = 0;
		gl_composite_1.marginWidth = 0;
		gl_composite_1.marginHeight = 0;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		//左侧选择评审的项目
		Composite composite = new Composite(composite_1, SWT.NONE);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.verticalSpacing = 0;
		gl_composite.horizontalSpacing = 0;
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Fixed height hint for the project panel; the supplier panel below uses 230, so the two
		// stacked lists share the left column.
		gd_composite.heightHint = 250;
		composite.setLayoutData(gd_composite);
		/**
		 * 顶部标签
		 */
		Composite composite_5 = new Composite(composite, SWT.NONE);
		composite_5.setLayout(new GridLayout(1, false));
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		CLabel label = new CLabel(composite_5, SWT.NONE);
		label.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label.setFont(SWTResourceManager.getFont("宋体", 10, SWT.BOLD));
		label.setText("1、选择要导入的历史评审项目");
		ESepator sep = new ESepator(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		projectGrid = new Grid(composite,SWT.V_SCROLL);
		projectGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));
		projectGrid.setHeaderVisible(true);
		GridColumn gridColumn_1 = new GridColumn(projectGrid, SWT.NONE);
		// Tree column, so that sub-packages loaded by loadSubPackage appear indented under their
		// package row.
		gridColumn_1.setTree(true);
		gridColumn_1.setText("编号");
		gridColumn_1.setWidth(150);
		GridColumn gridColumn = new GridColumn(projectGrid,SWT.NONE);
		gridColumn.setText(Messages.Name);
		gridColumn.setWidth(200);
		gridColumn.setWordWrap(true);
		
		ESepator label_3 = new ESepator(composite_1, SWT.SEPARATOR | SWT.VERTICAL);
		// Spans three rows so that the line runs beside the project panel, the horizontal
		// separator and the supplier panel.
		label_3.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 3));
		label_3.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Composite composite_2 = new Composite(composite_1, SWT.NONE);
		GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.verticalSpacing = 0;
		gl_composite_2.horizontalSpacing = 0;
		gl_composite_2.marginHeight = 0;
		gl_composite_2.marginWidth = 0;
		composite_2.setLayout(gl_composite_2);
		// Also spans three rows, so the factor list fills the whole right side next to both
		// left-hand panels.
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 3));
		/**
		 * 顶部标签
		 */
		Composite composite_9 = new Composite(composite_2, SWT.NONE);
		composite_9.setLayout(new GridLayout(1, false));
		composite_9.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		CLabel label_2 = new CLabel(composite_9, SWT.NONE);
		label_2.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		label_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		label_2.setFont(SWTResourceManager.getFont("宋体", 10, SWT.BOLD));
		label_2.setText("3、选择要导入历史结果的评审指标");
		ESepator sep3 = new ESepator(composite_2, SWT.SEPARATOR | SWT.HORIZONTAL);
		sep3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		sep3.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		factorGrid = new Grid(composite_2,SWT.V_SCROLL | SWT.H_SCROLL);
		factorGrid.setHeaderVisible(true);
		factorGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));
		// Check column: its per-row check state is what importHistoryResultAction reads to decide
		// which factors to import.
		GridColumn gridColumn_4 = new GridColumn(factorGrid,  SWT.CHECK);
		gridColumn_4.setTree(true);
		gridColumn_4.setText(Messages.EvalFactor);
		gridColumn_4.setWidth(200);
		gridColumn_4.setWordWrap(true);
		
		GridColumn gridColumn_5 = new GridColumn(factorGrid, SWT.RIGHT);
		gridColumn_5.setText("历史结果");
		gridColumn_5.setWidth(50);

		GridColumn gridColumn_3 = new GridColumn(factorGrid, SWT.CENTER);
		gridColumn_3.setText("备注");
		gridColumn_3.setWidth(60);
		gridColumn_3.setWordWrap(true);
		
		// Lands in column one of the second row because the other two columns are already taken by
		// the row-spanning widgets.
		ESepator label_5 = new ESepator(composite_1, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		label_5.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		//供应商
		Composite composite_3 = new Composite(composite_1, SWT.NONE);
		GridLayout gl_composite_3 = new GridLayout(1, false);
		gl_composite_3.verticalSpacing = 0;
		gl_composite_3.horizontalSpacing = 0;
		gl_composite_3.marginHeight = 0;
		gl_composite_3.marginWidth = 0;
		composite_3.setLayout(gl_composite_3);
		GridData gd_composite_3 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite_3.heightHint = 230;
		composite_3.setLayoutData(gd_composite_3);
		/**
		 * 顶部标签
		 */
		Composite composite_7 = new Composite(composite_3, SWT.NONE);
		composite_7.setLayout(new GridLayout(1, false));
		composite_7.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		CLabel label_1 = new CLabel(composite_7, SWT.NONE);
		label_1.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		label_1.setFont(SWTResourceManager.getFont("宋体", 10, SWT.BOLD));
		label_1.setText("2、选择要导入历史结果的"+supplierName);
		ESepator sep2 = new ESepator(composite_3, SWT.SEPARATOR | SWT.HORIZONTAL);
		sep2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		sep2.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		supplierGrid = new Grid(composite_3, SWT.V_SCROLL);
		supplierGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));
		//供应商表头
		GridColumn gridColumn_2 = new GridColumn(supplierGrid, SWT.NONE);
		gridColumn_2.setText(supplierName);
		gridColumn_2.setWidth(300);
		gridColumn_2.setWordWrap(true);
		
		ESepator label_4 = new ESepator(composite_1, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		label_4.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Composite composite_4 = new Composite(container, SWT.NONE);
		composite_4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_composite_4 = new GridLayout(5, false);
		composite_4.setLayout(gl_composite_4);
		 messageLabel = new ELabel(composite_4,SWT.WRAP);
		messageLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		// Grabs the spare horizontal space, which pushes the four buttons to the right of the bar.
		messageLabel.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,1,1));
		messageLabel.setText("每次只能选择一个相同的"+supplierName+"并为其导入拥有相同评审指标的分值！");
		
		selectAllBtn = new EButton(composite_4, SWT.NONE);
		GridData gd_selectAllBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		selectAllBtn.setLayoutData(gd_selectAllBtn);
		selectAllBtn.setText(Messages.Button_selectAll);
		// Wired to mouseUp rather than to a selection event, so the handlers run on mouse release
		// over the button.
		selectAllBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// true checks every row in the factor check column.
				selectAllHistoryResultAction(true);
			}
		});
		
		selectBallAll = new EButton(composite_4, SWT.NONE);
		GridData gd_button = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		selectBallAll.setLayoutData(gd_button);
		selectBallAll.setText(Messages.Button_selectInvert);
		selectBallAll.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// false inverts the check state of the factor rows instead of clearing them.
				selectAllHistoryResultAction(false);
			}
		});
		
		importScortBtn = new EButton(composite_4, SWT.NONE);
		importScortBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Does nothing unless the import button is enabled; see importHistoryResultAction.
				importHistoryResultAction();
				
			}
		});
		importScortBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/download.png"));
		importScortBtn.setText("导入历史结果");
		
		EButton cancle_btn = new EButton(composite_4, SWT.NONE);
		cancle_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
		cancle_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Closes without returning a result, because every import has already been
				// delivered through the callback.
				getShell().close();
				
			}
		});
		GridData gd_button_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		cancle_btn.setLayoutData(gd_button_1);
		cancle_btn.setText(Messages.Button_close);
		
		// Must come last, because init sizes the grids and its refresh chain enables or disables
		// the three action buttons, so all of these widgets must already exist.
		init();
		return container;
	}
	
	/**
	 * Creates the services, loads the tree icons, applies row heights and the title, and fills the
	 * project grid, which cascades into the supplier and factor grids. The selection listeners are
	 * attached only after this first fill, so the initial population runs through direct calls,
	 * not through events.
	 */
	private void init() {
		supplierService = new SupplierService();
		this.evaluationFactorResultService = new EvaluationFactorResultService();
		this.tenderProjectService = new TenderProjectService();
		 projectImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/project_parent.png");
		 subPackageImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/project_package.png");
		 singleProjectImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/project_project.png");
		projectGrid.setItemHeight(Constants.ROW_HIGHT);
		supplierGrid.setItemHeight(Constants.ROW_HIGHT);
		factorGrid.setItemHeight(Constants.ROW_HIGHT);
		// Lets rows grow so that wrapped factor names and notes stay readable.
		factorGrid.setAutoHeight(true);
		setTitle("从您已评审过的项目中导入相同"+supplierName+"的历史评审结果");
		tipSecondLabel.setText("1、选择要导入的历史评审项目  〉〉 2、选择要导入历史结果的"+supplierName+" 〉〉"
				+ " 3、选择要导入分值的评审指标 〉〉 4、点击“导入历史结果”");
		refreshProjectGrid();
		
		//选择项目
		projectGrid.addListener(SWT.Selection, new GridSelectionListener() {
			@Override
			public void leftMouseButtonDown(GridItem item) {
				refreshSupplierGrid();
			}
		});
		//选择供应商
		supplierGrid.addListener(SWT.Selection, new GridSelectionListener() {
			
			@Override
			public void leftMouseButtonDown(GridItem item) {
				refreshFactorResultGrid();
			}
		});
		
	}
	
	/**
	 * Rebuilds the project list in one of two modes. If the current project has a parent, it is a
	 * sub-package, and its sibling sub-packages are listed as top-level rows. Otherwise, the
	 * projects the user evaluated within a date range from DateUtils are listed. In both modes the
	 * current project is skipped. Afterwards a first selection is set and the supplier grid is
	 * refreshed.
	 */
	private void refreshProjectGrid() {
		projectGrid.removeAll();
		//分包项目
		if (tenderProject.getParentId() != null) {
				loadSubPackage(tenderProject.getParentId(),null);
		}else {
			Date startTime = DateUtils.getBeginDayOfMonth(-3);
			Date endTime = DateUtils.getDayEnd();
			// Page 1 with a page size of 9999 fetches the whole range in one call, and no further
			// pages are requested.
			final Page<TenderProjectVo> projectPages = tenderProjectService.getEvaluationProjectPageList(Constants.USER.getId(), 
							Constants.USER.getUserType(), null, null, startTime, endTime, 1, 9999);
				// syncExec runs the runnable on the UI thread and waits for it, so the rows exist
				// before the selection code that follows reads getItemCount.
				Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							if (projectGrid.isDisposed()) {
								return ;
							}
							// A null page or null record list leaves the grid empty, which leads
							// to the placeholder row below.
							if (projectPages == null || projectPages.getRecords() == null) {
								return;
							}
							for (TenderProjectVo tenderProjectVo : projectPages.getRecords()) {
								// The project being evaluated cannot be its own history source, so
								// it is never listed.
								if (tenderProject.getId().equals(tenderProjectVo.getTenderId())) {
									continue;
								}
								GridItem parentItem = new GridItem(projectGrid, SWT.NONE);
								// The tenderId stored on the row is what both later refreshes
								// read; rows without it, such as the placeholder, lead to no
								// suppliers and no scores.
								parentItem.setData("tenderId", tenderProjectVo.getTenderId());
								parentItem.setText(0,tenderProjectVo.getTenderNo());
								parentItem.setText(1, tenderProjectVo.getTenderName());
								parentItem.setToolTipText(0, parentItem.getText(0));
								parentItem.setToolTipText(1, parentItem.getText(1));
								// The phase icon is loaded once, cached in phaseTypeImage and
								// reused by loadSubPackage, and it is disposed together with
								// imageResolver.
								if (tenderProjectVo.getPhaseType() != null && tenderProjectVo.getPhaseType().equals("00")) {
									if (phaseTypeImage == null) {
										phaseTypeImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/phase_type.png");
									}
									parentItem.setImage(1, phaseTypeImage);
								}
								if ("01".equals(tenderProjectVo.getIsPack())) {
									// The IS_PACK marker tells refreshSupplierGrid to expand this
									// row into its sub-packages instead of querying suppliers for
									// it.
									parentItem.setData("IS_PACK", "01");
									parentItem.setImage(0, projectImage);
								}else {
									parentItem.setImage(0, singleProjectImage);
								}
							}
						}});	
			}	
			// Selects index 1 when the first row already has child rows, otherwise index 0. If
			// that row is a package, refreshSupplierGrid expands it and moves the selection
			// onward.
			if (projectGrid.getItemCount()>0) {
				if (projectGrid.getItem(0).getItemCount() > 0) {
					projectGrid.setSelection(1);
				}else {
					projectGrid.setSelection(0);
				}
			}else {
				// The placeholder spans both columns and carries no tenderId, and it is not
				// selected, so the supplier grid then shows its own placeholder.
				GridItem parentItem = new GridItem(projectGrid, SWT.NONE);
				parentItem.setColumnSpan(0, 2);
				parentItem.setText(0,"未检索到您近三月的历史评审项目！");
			}
			//刷新项目供应商
			refreshSupplierGrid();
	}
	/**
	 * 加载子包项目
	 * @param parentId
	 * @param parentItem
	 */
	private void loadSubPackage(String parentId,GridItem parentItem){
		if (parentItem != null) {
			for (GridItem item : parentItem.getItems()) {
				item.dispose();
			}
		}
		List<TenderProjectEntity> tenderProjectList = tenderProjectService.getSubPackageList(parentId);
		if (tenderProjectList != null) {
			for (TenderProjectEntity tenderPack : tenderProjectList) {
				// Skips the current project, so a sibling list never offers the project being
				// evaluated.
				if (tenderProject.getId().equals(tenderPack.getId())) {
					continue;
				}
				GridItem gridItem  = null;
				if (parentItem != null) {
					gridItem = new GridItem(parentItem, SWT.NONE);
				}else {
					gridItem = new GridItem(projectGrid, SWT.NONE);
				}
				gridItem.setData("tenderId", tenderPack.getId());
				gridItem.setText(0,tenderPack.getTenderNo());
				gridItem.setText(1, tenderPack.getTenderName());
				gridItem.setToolTipText(0, gridItem.getText(0));
				gridItem.setToolTipText(1, gridItem.getText(1));
				if (tenderPack.getPhaseType() != null && tenderPack.getPhaseType().equals("00")) {
					if (phaseTypeImage == null) {
						phaseTypeImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/phase_type.png");
					}
					gridItem.setImage(1, phaseTypeImage);
				}
			}
		}
	}	
	/**
	 * 刷新供应商
	 */
	private void refreshSupplierGrid() {
		//供应商集合
		supplierGrid.removeAll();
		//选择了历史评审项目
		if (projectGrid.getSelectionCount() > 0) {
			// The index is kept so that, after a package row is expanded, the selection can step
			// to the row just after it.
			int selectIndex = projectGrid.getSelectionIndex();
			GridItem selectGridItem = projectGrid.getSelection()[0];
			String tenderId = (String)selectGridItem.getData("tenderId");
			if (tenderId != null) {
				String IS_PACK = (String)selectGridItem.getData("IS_PACK");
				// 分包
				if ("01".equals(IS_PACK)) {
					// Clicking a package toggles it. Expanding reloads its children from the
					// service; collapsing keeps them.
					if (selectGridItem.isExpanded()) {
						selectGridItem.setExpanded(false);
					}else {
						selectGridItem.setExpanded(true);
						loadSubPackage(tenderId,selectGridItem);
					}
					// After expanding, the next index is normally the first sub-package: for a
					// package at 0 with two children, the count becomes 3 and the selection moves
					// to 1. With no next row, the selection is cleared, and the recursive call
					// then shows the supplier placeholder.
					if (projectGrid.getItemCount() > selectIndex + 1) {
						projectGrid.setSelection(selectIndex + 1);						
					}else {
						projectGrid.deselectAll();
					}
					// Recurses with the new selection. A plain project row ends the recursion,
					// because it falls through to the supplier query below.
					refreshSupplierGrid();
					return;
				}
				List<Supplier> selectSupplierList = supplierService.getSupplierList(tenderId);	
				// Both lists are needed: only suppliers of the historical project that also exist
				// in the current project can receive imported results.
				if (selectSupplierList != null && supplierList != null) {
					for (Supplier selectSupplier : selectSupplierList) {
						for (Supplier supplier : supplierList) {
							//在导入的供应商中是否存在该供应商
							if (ObjectUtils.equals(selectSupplier.getSupplierName().trim(),supplier.getSupplierName().trim())) {
								GridItem gridItem = new GridItem(supplierGrid, SWT.NONE);
								// The historical supplier id is used to fetch its past scores, and
								// the current supplier id is used as the import key; the row shows
								// the current supplier's name.
								gridItem.setData("supplier", selectSupplier);
								gridItem.setData("importSupplierId", supplier.getId());
								gridItem.setText(0,ObjectUtils.getObjString(supplier.getSupplierName()));
								gridItem.setToolTipText(0, gridItem.getText(0));
							}
						}
					}
				}
			}
			
		}
		if (supplierGrid.getItemCount()>0) {
			// Auto-selects the first match so that its scores load at once. The placeholder
			// otherwise added carries no supplier data, so the factor grid then has nothing to
			// match.
			supplierGrid.setSelection(0);	
		}else {
			GridItem gridItem = new GridItem(supplierGrid, SWT.NONE);
			gridItem.setText(0,"未检索到与当前项目相同的"+supplierName);
		}
		//刷新评审分值
		refreshFactorResultGrid();
	}
	
	/**
	 * 刷新分值
	 */
	private void refreshFactorResultGrid() {
		// Lists one row for every current factor and fills in the selected supplier's historical
		// result where a result with the same trimmed factor name exists. Rows start unchecked
		// with the checkbox hidden, and only importable matches become checked and visible.
		// equalsResultCount then decides whether the three action buttons are enabled.
		factorGrid.removeAll();
		List<EvaluationFactorResult> evaluationFactorResultList = null;
		if (supplierGrid.getSelectionCount() > 0 && projectGrid.getSelectionCount() > 0) {
			Supplier supplier = (Supplier)supplierGrid.getSelection()[0].getData("supplier");
			String tenderId = (String)projectGrid.getSelection()[0].getData("tenderId");
			if (supplier != null && tenderId != null) {
				// Results are fetched for the logged-in user only, so a user imports only their
				// own earlier judgements.
				evaluationFactorResultList = evaluationFactorResultService.getExpertEvaluationFactorResult(tenderId, null, Constants.USER.getId(), supplier.getId());
			}
		}
		int equalsResultCount = 0;
		if (evaluationFactorList != null && evaluationFactorList.size() > 0) {
			//初始化评审指标
			for (EvaluationFactor evaluationFactor : evaluationFactorList) {
				GridItem gridItem = new GridItem(factorGrid, SWT.NONE);
				gridItem.setText(0,evaluationFactor.getFactorName());
				gridItem.setToolTipText(0,evaluationFactor.getFactorName());
				gridItem.setChecked(0,false);
				gridItem.setCheckVisible(0,false);
				if (evaluationFactorResultList != null && evaluationFactorResultList.size() > 0) {
					//寻找对应的评审分值
					for (EvaluationFactorResult evaluationFactorResult : evaluationFactorResultList) {
						if (evaluationFactor != null && ObjectUtils.equals(evaluationFactorResult.getFactorName().trim(), evaluationFactor.getFactorName().trim())) {
								//符合性
							 if (evaluationStep.getStepType().equals("04")) {
								 if (evaluationFactorResult.getEvaluationResult() != null) {
									 gridItem.setText(1,evaluationFactorResult.getEvalPassTypeCN(evaluationFactor.getEvalContent()));
									 gridItem.setData("evaluationFactorId", evaluationFactor.getId());
									 gridItem.setData("evaluationFactorResult", evaluationFactorResult);
									 gridItem.setText(2, "可以导入！");
									 gridItem.setChecked(0, true);
									 gridItem.setCheckVisible(0, true);
									 equalsResultCount ++;
								}
							}else {
								// Score steps check the historical score against the current
								// factor's bounds. With min 0 and max 10, a score of 12 is shown
								// as too high and stays unchecked, while 8 is stored and checked.
								// Out-of-range matches leave the row's data unset and keep the
								// search going, so a later in-range result with the same name can
								// still fill the row.
								if (evaluationFactorResult.getEvaluationScore() != null) {
									gridItem.setText(1,NumberFormatUtils.format(evaluationFactorResult.getEvaluationScore(),5));
									if (evaluationFactor.getFactorMaxScore() != null && evaluationFactorResult.getEvaluationScore().compareTo(evaluationFactor.getFactorMaxScore()) > 0) {
										gridItem.setText(2,"超过最大评分范围，不能导入！");
									}else if (evaluationFactor.getFactorMinScore() != null && evaluationFactorResult.getEvaluationScore().compareTo(evaluationFactor.getFactorMinScore()) < 0) {
											gridItem.setData("checked", "0");
											gridItem.setText(2,"小于最小评分范围，不能导入！");
									}else {
										gridItem.setData("evaluationFactorId", evaluationFactor.getId());
										gridItem.setData("evaluationFactorResult", evaluationFactorResult);
										gridItem.setText(2, "可以导入！");
										gridItem.setChecked(0, true);
										gridItem.setCheckVisible(0, true);
										equalsResultCount ++;
										break;
									}
								}
							}
						}
					}
				}
			}
		}
			// Rows exist whenever the current factor list is non-empty, whether or not anything
			// matched. The count alone decides whether anything can be selected or imported.
			if (factorGrid.getItemCount() > 0) {
					//有可导入的评审分值
					if (equalsResultCount > 0) {
						selectBallAll.setEnabled(true);
						selectAllBtn.setEnabled(true);
						importScortBtn.setEnabled(true);
					}else {
						selectBallAll.setEnabled(false);
						selectAllBtn.setEnabled(false);
						importScortBtn.setEnabled(false);
					}
			}else {
				// Reached only when there are no current factors. The single message row spans all
				// three columns and has no visible checkbox.
				GridItem gridItem = new GridItem(factorGrid, SWT.NONE);
				gridItem.setColumnSpan(0, 3);
				gridItem.setText(0, "未检索到可导入的历史结果！");
				gridItem.setCheckVisible(0, false);
				selectBallAll.setEnabled(false);
				selectAllBtn.setEnabled(false);
				importScortBtn.setEnabled(false);
			}
	}
	
	
	/**
	 * 选择全部历史结果
	 */
	private void selectAllHistoryResultAction(boolean selectAll) {
		if (selectAll) {
			GridUtils.checkAll(factorGrid, 0, true);			
		}else {
			GridUtils.checkAllBack(factorGrid, 0);
		}
	}
	/**
	 * 导入评审分值
	 */
	private void importHistoryResultAction() {
		// The enabled flag is set by refreshFactorResultGrid only when at least one importable row
		// exists, so it also guarantees that a supplier row is selected below.
		if (importScortBtn.getEnabled()) {
			//评审分值
			Map<String,Map<String,EvaluationFactorResult>> importResultMap = new HashMap<String, Map<String,EvaluationFactorResult>>();
			//获取选中得评审分值
			List<GridItem> gridItemList = GridUtils.getCheckedItems(factorGrid, 0, true);
			if (gridItemList != null && gridItemList.size() > 0) {
				//评审分值Map<评审指标-评审分值>
				Map<String,EvaluationFactorResult> supplierEvalResultMap = new HashMap<String, EvaluationFactorResult>();
				//导入的供应商Id
				String importSupplierId = (String)supplierGrid.getSelection()[0].getData("importSupplierId");
				for (GridItem gridItem : gridItemList) {
					supplierEvalResultMap.put((String)gridItem.getData("evaluationFactorId"), (EvaluationFactorResult)gridItem.getData("evaluationFactorResult"));
				}
				// The outer key is the current project's supplier id, not the historical one, so
				// the callback applies the results to the matching supplier of this evaluation.
				importResultMap.put(importSupplierId, supplierEvalResultMap);
				if (callBack != null) {
					callBack.importEvalResult(importResultMap);
					// Marks the supplier row with an icon once its results have been handed over,
					// so the user can see which suppliers were already imported.
					supplierGrid.getSelection()[0].setImage(0, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/ok.png"));
				}
				// Shown even when no callback is set; the dialog stays open for importing the next
				// supplier.
				MessageDialog.openShortMessage("已导入！");
			}else {
				MessageDialog.openWarning(getShell(), "请选择要导入历史评审结果的评审指标！");
			}
		}
	}
	@Override
	protected Point getInitialSize() {
		// Fixed initial size that fits the three panels side by side.
		return new Point(867, 565);
	}
}
