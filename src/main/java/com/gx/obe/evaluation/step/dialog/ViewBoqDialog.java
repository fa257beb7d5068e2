/*
 * Shows a full-screen dialog for browsing bill-of-quantities data for one tender, either the
 * tender's own bill or one supplier's. A header shows the tender number and name, and a left tree
 * grid lists the project, its "02" rows and their "03" rows with totals. The right pane shows a
 * different composite depending on which tree row is selected. createDialogArea builds the
 * widgets, then init fills the header, loads the suppliers and the combo, and registers listeners.
 * A combo choice runs selectSupplierCombo, then refreshSupplierProjectGrid, then
 * selectSupplierProject, sharing selectSupplierId, selectProjectIndex and curItemCode along the
 * way.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.file.entity.BidFile;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.composite.boq.DwgcDetailComposite;
import com.gx.obe.evaluation.step.composite.boq.DxgcSummaryComposite;
import com.gx.obe.evaluation.step.composite.boq.ProjectSummaryComposite;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.RuntimeUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.boq.ConstructProjectService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.listener.GridSelectionListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ECombo;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ViewBoqDialog extends EDialog {
	/**
	 * Combo value of the first entry, which stands for the tender's own bill rather than a
	 * supplier; refreshSupplierProjectGrid turns it into a null supplier id, and
	 * viewSupplierBillFile ignores it.
	 */
	private final String BID_BILL = "bid_bill";
	
	private SupplierService supplierService = new SupplierService();
	private TenderProjectService tenderProjectService = new TenderProjectService();
	private ConstructProjectService constructProjectService = new ConstructProjectService();

	private TenderProjectEntity tenderProject;
	private EvaluationStep evaluationStep;
	/**
	 * Supplier given by the caller; initSupplierCombo preselects it, and selectSupplierProject
	 * passes it to every pane it creates.
	 */
	private Supplier supplier;
	private List<Supplier> supplierList = new ArrayList<Supplier>();
	/**
	 * Value of the current combo entry, either BID_BILL or a supplier id; it stays null until a
	 * combo entry is first selected.
	 */
	private String selectSupplierId;

	/**
	 * Row index the tree reselects after refreshSupplierProjectGrid rebuilds it, so switching
	 * supplier keeps the same row position; selectSupplierProject resets it to 0 when nothing is
	 * selected.
	 */
	private int selectProjectIndex = 0;

	private Grid projectGrid;
	private ECombo supplierCombo;
	private ELink preSupplierBtn;
	private ELink nextSupplierBtn;
	private Composite load_composite;
	/**
	 * Item code carried from one "03" detail pane to the next, so a newly built detail pane can
	 * open at the same item.
	 */
	private String curItemCode;
	/**
	 * Listener of the last "03" detail pane created; it is kept after that pane is disposed and is
	 * read again on the next row selection.
	 */
	private DwgcDetailComposite.DwgcSelectListener dwgcSelectListener;
	/**
	 * A three-column GridLayout holding the project list, the hide/show toggle and the right pane.
	 */
	private Composite sashForm;
	private Label tenderNoLabel;
	private Label tenderNameLabel;
	private Label packageNameLabel;
	private CLabel hideOrShowSupplier_btn;
	private Composite left_composite;
	private Composite right_omposite;
	private Label title_label_1;
	private GridColumn gridColumn;
	private ELink viewPdfBtn;

	/**
	 * Only stores the inputs; widgets and data are built later in createDialogArea through init.
	 */
	public ViewBoqDialog(Shell parentShell, TenderProjectEntity tenderProject, Supplier supplier, EvaluationStep evaluationStep) {
		super(parentShell);
		LogUtils.logClass(ViewBoqDialog.class);
		this.tenderProject = tenderProject;
		this.supplier = supplier;
		this.evaluationStep = evaluationStep;
		setTitle("工程量清单");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The outer container has zero margins and spacing, so the header, separator and main area
		// sit edge to edge.
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.verticalSpacing = 0;
		gl_container.horizontalSpacing = 0;
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		container.setLayout(gl_container);

		Composite project_composite = new Composite(container, SWT.NONE);
		project_composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		RowLayout rl_project_composite = new RowLayout(SWT.HORIZONTAL);
		rl_project_composite.marginHeight = 5;
		project_composite.setLayout(rl_project_composite);

		tenderNoLabel = new Label(project_composite, SWT.NONE);
		tenderNoLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		tenderNoLabel.setForeground(SWTResourceManager.getColor(100, 100, 100));

		tenderNameLabel = new Label(project_composite, SWT.NONE);
		tenderNameLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		tenderNameLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		// Placeholder text; init replaces it with the real tender name before the dialog is shown.
		tenderNameLabel.setText("2014年国家航空航天遥感影像获取项目(三期)");

		packageNameLabel = new Label(project_composite, SWT.NONE);
		packageNameLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		packageNameLabel.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		packageNameLabel.setText("分包一");

		ESepator projectSep = new ESepator(container, SWT.NONE);
		projectSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		projectSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		sashForm = new Composite(container, SWT.NONE);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_sashForm = new GridLayout(3, false);
		gl_sashForm.verticalSpacing = 0;
		gl_sashForm.horizontalSpacing = 0;
		sashForm.setLayout(gl_sashForm);

		// 供应商 composite
		left_composite = new Composite(sashForm, SWT.NONE);
		GridData gd_left_composite = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		// 350 is the expanded width; hideOrShowSupplierAction switches this hint between 350 and
		// 0.
		gd_left_composite.widthHint = 350;
		left_composite.setLayoutData(gd_left_composite);
		left_composite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gl_supplierComposite = new GridLayout(1, false);
		gl_supplierComposite.marginHeight = 1;
		gl_supplierComposite.marginWidth = 1;
		left_composite.setLayout(gl_supplierComposite);

		Composite composite_3 = new Composite(left_composite, SWT.NONE);
		composite_3.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_composite_3 = new GridLayout(1, false);
		gl_composite_3.verticalSpacing = 0;
		gl_composite_3.horizontalSpacing = 0;
		gl_composite_3.marginHeight = 0;
		gl_composite_3.marginWidth = 0;
		composite_3.setLayout(gl_composite_3);

		projectGrid = new Grid(composite_3, SWT.H_SCROLL | SWT.V_SCROLL);
		projectGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		projectGrid.setHeaderVisible(true);

		gridColumn = new GridColumn(projectGrid, SWT.NONE);
		gridColumn.setShowTreeTogglePic(false);
		gridColumn.setTree(true);
		gridColumn.setText("名称");
		gridColumn.setWordWrap(true);
		gridColumn.setWidth(248);
		gridColumn.setTreeIndent(10);

		GridColumn moneyColumn = new GridColumn(projectGrid, SWT.RIGHT);
		moneyColumn.setText("总价（元）");
		moneyColumn.setWordWrap(true);
		moneyColumn.setWidth(98);
		moneyColumn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/sum.png"));

		// Designer sample row; init's removeAll clears it before any data is loaded.
		GridItem gridItem = new GridItem(projectGrid, SWT.NONE);
		gridItem.setText("New Row");

		// 供应商 和 工程量清单详情 布局
		Composite center_composite = new Composite(sashForm, SWT.NONE);
		center_composite.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1));
		GridLayout gl_center_composite = new GridLayout(1, false);
		gl_center_composite.marginWidth = 0;
		gl_center_composite.marginHeight = 0;
		center_composite.setLayout(gl_center_composite);

		hideOrShowSupplier_btn = new CLabel(center_composite, SWT.NONE);
		hideOrShowSupplier_btn.setRightMargin(0);
		hideOrShowSupplier_btn.setLeftMargin(0);
		hideOrShowSupplier_btn.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1));
		hideOrShowSupplier_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				hideOrShowSupplierAction();
			}
		});
		// The left arrow matches the expanded state; hideOrShowSupplierAction swaps it for the
		// right arrow when the list is collapsed.
		hideOrShowSupplier_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/left_arrow.png"));

		// 供应商详情
		right_omposite = new Composite(sashForm, SWT.NONE);
		right_omposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_right_omposite = new GridLayout(1, false);
		gl_right_omposite.horizontalSpacing = 0;
		gl_right_omposite.marginHeight = 1;
		gl_right_omposite.marginWidth = 1;
		right_omposite.setLayout(gl_right_omposite);

		Composite top_right_composite = new Composite(right_omposite, SWT.NONE);
		top_right_composite.setLayout(new GridLayout(1, false));
		top_right_composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		top_right_composite.setBackground(SWTResourceManager.getColor(60, 138, 226));
		top_right_composite.setBackgroundMode(SWT.INHERIT_FORCE);

		title_label_1 = new Label(top_right_composite, SWT.NONE);
		title_label_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		title_label_1.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		title_label_1.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/sing.png"));
		title_label_1.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.BOLD));
		// A single space keeps the label's height until selectSupplierProject sets the title of
		// the selected row.
		title_label_1.setText(" ");

		Composite supplier_composite = new Composite(right_omposite, SWT.NONE);
		GridLayout gl_composite_2 = new GridLayout(4, false);
		gl_composite_2.marginWidth = 0;
		gl_composite_2.marginHeight = 2;
		supplier_composite.setLayout(gl_composite_2);

		// 供应商 选项
		supplierCombo = new ECombo(supplier_composite, SWT.NONE);
		supplierCombo.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		GridData gd_selectCaType_combo_combo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_selectCaType_combo_combo.widthHint = 300;
		supplierCombo.setBorderColor(SWTResourceManager.getColor(60, 138, 226));
		supplierCombo.setLayoutData(gd_selectCaType_combo_combo);
		supplierCombo.setText("");
		supplierCombo.setHintText("--请选择供应商--");
		supplierCombo.setDownArrowImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/arrow_down_simp.png"));

		preSupplierBtn = new ELink(supplier_composite, SWT.NONE);
		preSupplierBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				viewPreviewSupplier();
			}
		});
		preSupplierBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		preSupplierBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/arrow_up.png"));
		preSupplierBtn.setText("上一家");

		nextSupplierBtn = new ELink(supplier_composite, SWT.NONE);
		nextSupplierBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				viewNextSupplier();
			}
		});
		nextSupplierBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		nextSupplierBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/arrow_down.png"));
		nextSupplierBtn.setText("下一家");

		viewPdfBtn = new ELink(supplier_composite, SWT.NONE);
		viewPdfBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				viewSupplierBillFile();
			}
		});
		viewPdfBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		viewPdfBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/pdf_16.png"));
		viewPdfBtn.setText("查看清单文件");

		// 加载数据
		Composite load_border_composite = new Composite(right_omposite, SWT.NONE);
		load_border_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_load_border_1 = new GridLayout(1, false);
		gl_load_border_1.verticalSpacing = 1;
		gl_load_border_1.horizontalSpacing = 1;
		gl_load_border_1.marginHeight = 1;
		gl_load_border_1.marginWidth = 1;
		load_border_composite.setLayout(gl_load_border_1);
		load_border_composite.setBackground(ColorConstants.BORDER_LINE_COLOR);

		load_composite = new Composite(load_border_composite, SWT.NONE);
		load_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		load_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Host for the detail pane; selectSupplierProject disposes all of its children and adds
		// exactly one new composite on each selection.
		load_composite.setLayout(new FillLayout(SWT.HORIZONTAL));

		// Must run after all widgets exist, because init writes to the labels, grid column, combo
		// and buttons built above.
		init();

		return container;
	}

	private void init() {
		projectGrid.setItemHeight(Constants.ROW_HIGHT);
		projectGrid.setLinesVisible(false);
		projectGrid.setAutoHeight(true);
		projectGrid.removeAll();

		// A non-empty parent id marks a sub-package: the header then shows the parent's number and
		// name plus " － " and the package name, otherwise the tender's own number and name with an
		// empty package label.
		if (tenderProject.getParentId() != null && !"".equals(tenderProject.getParentId())) {
			TenderProjectEntity parentProject = tenderProjectService.getById(tenderProject.getParentId());
			tenderNoLabel.setText(new StringBuilder("[").append(parentProject.getTenderNo()).append("]").toString());
			tenderNameLabel.setText(parentProject.getTenderName());
			packageNameLabel.setText(new StringBuilder(" － ").append(tenderProject.getTenderName()).toString());
		} else {
			tenderNoLabel.setText(new StringBuilder("[").append(tenderProject.getTenderNo()).append("]").toString());
			tenderNameLabel.setText(tenderProject.getTenderName());
			packageNameLabel.setText("");
		}

		// 供应商信息列表
		supplierList = supplierService.getEvaluationStepSupplierList(tenderProject.getId(), evaluationStep);

		// The column header lists the tree levels; for a sub-package the first level uses the
		// localized "subPackage" text for the tender type.
		if (tenderProject.getParentId() == null || "".equals(tenderProject.getParentId())) {
			gridColumn.setText("（项目/单项工程/单位工程）名称");
		} else {
			gridColumn.setText(new StringBuilder("（").append(I18N.getString("subPackage", tenderProject.getTenderType())).append("/单项工程/单位工程）名称").toString());
		}

		// Runs before the listeners below are added; it calls selectSupplierCombo itself, so the
		// first load does not depend on the combo listener.
		initSupplierCombo();

		supplierCombo.addSelectionListener(new ECombo.ComboSelectoinListener() {
			@Override
			public void itemSelectoin(String name, Object value, int index) {
				selectSupplierCombo();
			}
		});

		projectGrid.addListener(SWT.Selection, new GridSelectionListener() {
			@Override
			public void leftMouseButtonDown(GridItem item) {
				selectSupplierProject();
			}
		});
	}

	/**
	 * 显示/隐藏左侧的工程列表
	 */
	private void hideOrShowSupplierAction() {
		// The "hide" data key is the toggle flag: null means the list is shown, so a click hides
		// it by setting the flag and a zero width, and the next click restores 350 and clears the
		// flag.
		if (hideOrShowSupplier_btn.getData("hide") != null) { // 显示
			((GridData) left_composite.getLayoutData()).widthHint = 350;
			// 清除隐藏标记
			hideOrShowSupplier_btn.setData("hide", null);
			hideOrShowSupplier_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/left_arrow.png"));
		} else { // 隐藏
			// 设置隐藏标记
			hideOrShowSupplier_btn.setData("hide", true);
			((GridData) left_composite.getLayoutData()).widthHint = 0;
			hideOrShowSupplier_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/right_arrow.png"));
		}
		// Changing a layout hint has no visible effect until the parent lays out again.
		sashForm.layout();
	}

	/**
	 * Index 0 is always the tender's own bill, and suppliers follow from index 1 in list order,
	 * which the prev/next links and refreshBtnStatus rely on.
	 */
	private void initSupplierCombo() {
		supplierCombo.removeAll();
		supplierCombo.addItem("招标工程量清单", BID_BILL);
		if (supplierList != null && supplierList.size() > 0) {
			for (Supplier supplier : supplierList) {
				supplierCombo.addItem(supplier.getSupplierName(), supplier.getId());
			}
			// Precedence is the caller's supplier, then the first supplier at index 1; with one
			// supplier, passing none gives 2 entries and selects index 1.
			if (this.supplier != null) {
				supplierCombo.setSelectionValue(this.supplier.getId());
			} else if (supplierCombo.getItemCount() > 1) {
				supplierCombo.select(1);
			} else {
				supplierCombo.select(0);
			}
			selectSupplierCombo();
		} else {
			// With no suppliers the combo holds only the bid-bill entry, nothing is selected, no
			// data is loaded and the PDF link is disabled.
			viewPdfBtn.setEnabled(false);
		}
	}

	private void selectSupplierCombo() {
		// Index -1 means no selection; the PDF link is disabled and the grid keeps whatever it
		// showed before.
		if (supplierCombo.getSelectionIndex() > -1) {
			viewPdfBtn.setEnabled(true);
			selectSupplierId = (String) supplierCombo.getSelectionValue();
			refreshBtnStatus();
			refreshSupplierProjectGrid();
		} else {
			viewPdfBtn.setEnabled(false);
		}
	}

	/**
	 * Rebuilds the whole tree from the service result, with three levels: the root (no plain
	 * data), "02" rows and "03" rows. It then reselects selectProjectIndex and refreshes the right
	 * pane.
	 */
	private void refreshSupplierProjectGrid() {
		projectGrid.removeAll();
		projectGrid.setAutoHeight(true);

		// Null asks the service for the tender's own bill; any other value is the selected
		// supplier's id.
		String supplierId = null;
		if (!BID_BILL.equals(selectSupplierId)) {
			supplierId = selectSupplierId;
		}

		ConstructProject constructProject = constructProjectService.getAllConstructProject(tenderProject.getId(), supplierId);
		// With no data the grid stays empty and the method returns before selectSupplierProject,
		// so the previous right-hand pane is not replaced.
		if (constructProject == null) {
			return;
		}

		GridItem projectItem = new GridItem(projectGrid, SWT.NONE);
		projectItem.setText(tenderProject.getTenderName());
		// Uses the bill's own project name when it is non-empty, otherwise the tender name.
		if (constructProject.getProjectName() != null && constructProject.getProjectName().length() > 0) {
			projectItem.setText(0, constructProject.getProjectName());
		} else {
			projectItem.setText(0, tenderProject.getTenderName());
		}

		projectItem.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/engineering_buildings.png"));

		if (constructProject != null) {
			projectItem.setData("constructProject", constructProject);
			projectItem.setExpanded(true);

			if (tenderProject.getParentId() == null || "".equals(tenderProject.getParentId())) {
				// The title shown above the pane is prefixed with the level name, e.g. "[项目]"
				// followed by the tender name for a plain tender.
				projectItem.setData("title", new StringBuilder("[项目]").append(tenderProject.getTenderName()).toString());
			} else {
				projectItem.setData("title",
						new StringBuilder("[").append(I18N.getString("subPackage", tenderProject.getTenderType())).append("]").append(tenderProject.getTenderName())
								.toString());
			}

			projectItem.setText(1, ObjectUtils.getObjString(constructProject.getTotal()));

			List<ConstructProject> singleConstructionList = constructProject.getChildProjectList();
			if (singleConstructionList != null) {

				for (ConstructProject singleConstruction : singleConstructionList) {
					GridItem dxgcItem = new GridItem(projectItem, SWT.NONE);
					dxgcItem.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/engineering_building.png"));
					// The plain data value is the row-type code that selectSupplierProject
					// switches on; the root row has none, which routes it to the project summary.
					dxgcItem.setData("02");
					dxgcItem.setData("constructProject", singleConstruction);
					dxgcItem.setExpanded(true);

					dxgcItem.setText(0, ObjectUtils.getObjString(singleConstruction.getProjectName()));
					dxgcItem.setText(1, ObjectUtils.getObjString(singleConstruction.getTotal()));
					dxgcItem.setData("title", new StringBuilder("[单项工程]").append(singleConstruction.getProjectName()).toString());

					List<ConstructProject> unitConstructionList = singleConstruction.getChildProjectList();
					if (unitConstructionList != null) {
						for (ConstructProject unitConstruction : unitConstructionList) {
							GridItem dwgcItem = new GridItem(dxgcItem, SWT.NONE);
							dwgcItem.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/engineering_building_item.png"));
							dwgcItem.setData("03");
							dwgcItem.setData("constructProject", unitConstruction);
							dwgcItem.setText(0, ObjectUtils.getObjString(unitConstruction.getProjectName()));
							dwgcItem.setText(1, ObjectUtils.getObjString(unitConstruction.getTotal()));
							// An "03" row's title names its parent too, e.g. "[单项工程]A > [单位工程]B".
							dwgcItem.setData("title", new StringBuilder("[单项工程]").append(singleConstruction.getProjectName()).append(" > [单位工程]")
									.append(unitConstruction.getProjectName()).toString());
						}
					}
				}
			}
		}

		// Reselects by index, not by project, so after a supplier switch the same row position is
		// shown, e.g. index 2 stays index 2.
		projectGrid.select(selectProjectIndex);
		selectSupplierProject();
	}

	/**
	 * Replaces the right pane with one composite for the selected row: project summary for the
	 * root, an "02" summary or an "03" detail pane. It then records the selection index for the
	 * next rebuild.
	 */
	private void selectSupplierProject() {
		for (Control control : load_composite.getChildren()) {
			control.dispose();
		}

		if (projectGrid.getSelectionCount() > 0) {
			if (dwgcSelectListener != null) {
				// Picks up the item code the last detail pane ended on, so the next "03" pane can
				// reopen it.
				curItemCode = dwgcSelectListener.getItemCode();
			}
			GridItem selectItem = projectGrid.getSelection()[0];
			// Plain data is null for the root row, "02" or "03"; a row with any other value gets
			// no pane, but its title is still set.
			String selectProjectType = (String) selectItem.getData();
			ConstructProject constructProject = (ConstructProject) selectItem.getData("constructProject");

			String title = (String) selectItem.getData("title");
			title_label_1.setText(title == null ? "" : title);

			if (selectProjectType == null) {// 项目级工程
				ProjectSummaryComposite composite = new ProjectSummaryComposite(load_composite, SWT.NONE);
				composite.getListener().select(tenderProject, supplier, constructProject);
			} else if (selectProjectType.equals("02")) {// 单项工程
				DxgcSummaryComposite composite = new DxgcSummaryComposite(load_composite, SWT.NONE);
				composite.getListener().select(tenderProject, supplier, constructProject);
			} else if (selectProjectType.equals("03")) {// 单位工程
				DwgcDetailComposite composite = new DwgcDetailComposite(load_composite, SWT.NONE);
				dwgcSelectListener = composite.getListener();
				dwgcSelectListener.select(tenderProject, supplier, constructProject, curItemCode);
				constructProject.getParentProject();
				// Reads the code back after select, so it holds what the new pane actually opened.
				curItemCode = dwgcSelectListener.getItemCode();
			}
			// Composites are added after the last layout pass, so load_composite must lay out
			// again to size the new child.
			load_composite.layout();
		}
		// Reset first, so an empty grid leaves the saved index at 0.
		selectProjectIndex = 0;
		if (projectGrid.getSelectionCount() > 0) {
			selectProjectIndex = projectGrid.getSelectionIndex();
		}
	}

	private void viewPreviewSupplier() {
		int index = supplierCombo.getSelectionIndex();
		// Index 0 is the first entry, so there is no earlier one to step to; the direct
		// selectSupplierCombo call reloads the data for the new entry.
		if (index > 0) {
			supplierCombo.select(index - 1);
			selectSupplierCombo();
		}
	}

	private void viewNextSupplier() {
		int index = supplierCombo.getSelectionIndex();
		// Steps only while a later entry exists, e.g. with 3 entries index 2 stays, and from index
		// -1 this selects index 0.
		if (index < supplierCombo.getItemCount() - 1) {
			supplierCombo.select(index + 1);
			selectSupplierCombo();
		}
	}

	private void viewSupplierBillFile() {
		// Clicks reach an ELink even when it is disabled, so the enabled state is checked here as
		// well.
		if (!viewPdfBtn.getEnabled()) {
			return;
		}
		if (selectSupplierId == null) {
			return;
		}
		// The tender's own bill has no supplier PDF to open.
		if (BID_BILL.equals(selectSupplierId)) {
			return;
		} else {
			// Opens the supplier's bill PDF with the system handler only if the file is on disk;
			// otherwise the click does nothing.
			File billFile = BidFile.getSupplierBidBillFile(tenderProject.getId(), selectSupplierId, FileConstants.PDF);
			if (billFile != null && billFile.exists()) {
				RuntimeUtils.openFIle(billFile);
			}
		}
	}

	/**
	 * Enables the prev/next links from the combo position: at index 0 only "next" is enabled, at
	 * the last index only "previous", and both are enabled in between.
	 */
	private void refreshBtnStatus() {
		int selectIndex = supplierCombo.getSelectionIndex();
		if (selectIndex == 0) {
			preSupplierBtn.setEnabled(false);
			nextSupplierBtn.setEnabled(true);
		} else if (selectIndex == supplierCombo.getItemCount() - 1) {
			preSupplierBtn.setEnabled(true);
			nextSupplierBtn.setEnabled(false);
		} else {
			preSupplierBtn.setEnabled(true);
			nextSupplierBtn.setEnabled(true);
		}
	}

	@Override
	protected Point getInitialSize() {
		// The dialog's first size is the full primary screen size from AWT, converted to an SWT
		// Point.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int w = d.width;
		int h = d.height;
		return new Point(w, h);
	}
}
