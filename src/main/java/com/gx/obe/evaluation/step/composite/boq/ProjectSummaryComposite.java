/*
 * Shows a construction project's cost summary as a tree grid, rebuilt each time a caller invokes
 * the select method of the listener that getListener returns. The grid has one top row for the
 * project total, then a summary row whose children are single projects, each with its own unit
 * projects nested beneath. The constructor builds the six columns and then calls init, which
 * creates the listener that triggers the rebuild. Each refresh clears the grid first, so the rows
 * always reflect only the latest project passed in.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.components.core.Constants;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.NumericChineseUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.swtdesigner.ResourceManager;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 招标工程量清单.
 * 	投标单位：工程项目汇总：
 * 		工程造价汇总表
 */
public class ProjectSummaryComposite extends Composite {

	/**
	 * 项目汇总明细表.
	 */
	private Grid projectSumGrid;

	/**
	 * Created in init; its select call is the only path into refreshProjectSumGrid.
	 */
	private ProjectSelectListener listener;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ProjectSummaryComposite(Composite parent, int style) {
		super(parent, style);
		// FillLayout makes the single grid fill the whole composite.
		setLayout(new FillLayout(SWT.HORIZONTAL));
		
		projectSumGrid = new Grid(this, SWT.V_SCROLL | SWT.H_SCROLL);
		projectSumGrid.setHeaderVisible(true);

		GridColumn sortNumColumn = new GridColumn(projectSumGrid, SWT.NONE);
		sortNumColumn.setShowTreeTogglePic(false);
		// The sequence column holds the tree nodes, so single and unit project rows indent under
		// their parents in it.
		sortNumColumn.setTree(true);
		sortNumColumn.setText("序号");
		sortNumColumn.setTreeIndent(0);
		sortNumColumn.setWidth(20);
		
		GridColumn gridColumn_2 = new GridColumn(projectSumGrid, SWT.NONE);
		gridColumn_2.setText("名称");
		gridColumn_2.setWidth(200);
		
		GridColumn moneyColumn = new GridColumn(projectSumGrid,  SWT.RIGHT);
		moneyColumn.setText("金额(元)");
		moneyColumn.setWidth(100);
		
		GridColumn gridColumn_4 = new GridColumn(projectSumGrid, SWT.RIGHT);
		gridColumn_4.setText("安全文明施工费(元)");
		gridColumn_4.setWidth(150);
		
		GridColumn gridColumn_5 = new GridColumn(projectSumGrid, SWT.RIGHT);
		gridColumn_5.setText("规费(元)");
		gridColumn_5.setWidth(100);
		
		GridColumn zgjGridColumn = new GridColumn(projectSumGrid, SWT.RIGHT);
		zgjGridColumn.setText("暂估价(元)");
		zgjGridColumn.setWidth(100);
		
		GridItem gridItem = new GridItem(projectSumGrid, SWT.NONE);
		// This row shows only until the first refresh, because refreshProjectSumGrid calls
		// removeAll before adding rows.
		gridItem.setText("New Row");

		// init must run after the grid exists, since it configures projectSumGrid.
		init();
	}
	
	private void init() {
		projectSumGrid.setTreeLinesVisible(false);
		projectSumGrid.setItemHeight(Constants.ROW_HIGHT); //行高
		
		// Replacing this listener through setListener means later select calls on the new listener
		// no longer refresh this grid.
		listener = new ProjectSelectListener() {
			@Override
			public void select(TenderProjectEntity tenderProject, Supplier supplier, ConstructProject constructProject) {
				refreshProjectSumGrid(tenderProject, supplier, constructProject);
			}
		};
	}

	/**
	 * Rebuilds the rows from constructProject; with a null project the grid is left empty apart
	 * from the column resize.
	 */
	private void refreshProjectSumGrid(TenderProjectEntity tenderProject, Supplier supplier, ConstructProject constructProject) {
		projectSumGrid.removeAll();
		if(constructProject != null) {
			{// 工程项目总价
				GridItem item = new GridItem(projectSumGrid, SWT.NONE);
				item.setText(0, "一");
				item.setText(1, "工程项目总价");
				item.setText(2, ObjectUtils.getObjString(constructProject.getTotal()));
				// On the top row the fee cells are filled only when the value is non-null and
				// greater than zero, so a zero fee leaves the cell blank, while child rows below
				// always write their values.
				if(constructProject.getSafeFee() != null && constructProject.getSafeFee().compareTo(BigDecimal.ZERO) > 0) {
					item.setText(3, ObjectUtils.getObjString(constructProject.getSafeFee()));
				}
				if(constructProject.getLawFee() != null && constructProject.getLawFee().compareTo(BigDecimal.ZERO) > 0) {
					item.setText(4, ObjectUtils.getObjString(constructProject.getLawFee()));
				}
				if(constructProject.getAppraisal() != null && constructProject.getAppraisal().compareTo(BigDecimal.ZERO) > 0) {
					item.setText(5, ObjectUtils.getObjString(constructProject.getAppraisal()));
				}
			}
			
			{// 单项工程费汇总
				List<ConstructProject> singleConstructionList = constructProject.getChildProjectList();
				// With no child list, the summary row is not added, so only the total row appears.
				if(singleConstructionList != null) {
					GridItem dxgcSumItem = new GridItem(projectSumGrid, SWT.NONE);
					dxgcSumItem.setExpanded(true);
					// Numbers this summary row 2, following the top row labelled 一.
					dxgcSumItem.setText(0, NumericChineseUtils.getChinese(2L));
					dxgcSumItem.setText(1, "单项工程费汇总");
					// je starts at zero but the three fee sums start as null, so each is built
					// only from what BigDecimalUtils.add makes of the child values.
					BigDecimal je = BigDecimal.ZERO;
					BigDecimal aqwmsgf = null;
					BigDecimal gf = null;
					BigDecimal zgj = null;
					
					int dxgcIndex = 1;
					for(ConstructProject singleConstruction : singleConstructionList) {
						// 单项工程
						GridItem dxgcItem = new GridItem(dxgcSumItem, SWT.NONE);
						// Single project rows are expanded so their unit projects show without a
						// click.
						dxgcItem.setExpanded(true);
						dxgcItem.setText(0, String.valueOf(dxgcIndex));
						// The summary totals are accumulated from each single project's own stored
						// figures, not from its unit project rows.
						je = BigDecimalUtils.add(je, singleConstruction.getTotal());
						aqwmsgf = BigDecimalUtils.add(aqwmsgf, singleConstruction.getSafeFee());
						gf = BigDecimalUtils.add(gf, singleConstruction.getLawFee());
						zgj = BigDecimalUtils.add(zgj, singleConstruction.getAppraisal());
						
						dxgcItem.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/engineering_building.png"));
						dxgcItem.setText(1, ObjectUtils.getObjString(singleConstruction.getProjectName()));
						dxgcItem.setText(2, ObjectUtils.getObjString(singleConstruction.getTotal()));
						dxgcItem.setText(3, ObjectUtils.getObjString(singleConstruction.getSafeFee()));
						dxgcItem.setText(4, ObjectUtils.getObjString(singleConstruction.getLawFee()));
						dxgcItem.setText(5, ObjectUtils.getObjString(singleConstruction.getAppraisal()));
						
						List<ConstructProject> unitConstructionList = singleConstruction.getChildProjectList();
						if(unitConstructionList != null) {
							int dwgcIndex = 1;
							for(ConstructProject unitConstruction : unitConstructionList) {
								GridItem dwgcItem = new GridItem(dxgcItem, SWT.NONE);
								dwgcItem.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/engineering_building_item.png"));
								// Unit rows are numbered from their parent's index, so the third
								// unit under the second single project reads 2.3.
								dwgcItem.setText(0, String.valueOf(dxgcIndex) + "." + dwgcIndex);
								dwgcItem.setText(1, ObjectUtils.getObjString(unitConstruction.getProjectName()));
								dwgcItem.setText(2, ObjectUtils.getObjString(unitConstruction.getTotal()));
								dwgcItem.setText(3, ObjectUtils.getObjString(unitConstruction.getSafeFee()));
								dwgcItem.setText(4, ObjectUtils.getObjString(unitConstruction.getLawFee()));
								dwgcItem.setText(5, ObjectUtils.getObjString(unitConstruction.getAppraisal()));
								dwgcIndex ++;
							}
						}
						// Incremented after the unit loop because the unit labels above use the
						// current single project's index.
						dxgcIndex ++;
					}
					
					// The summary row's cells are filled only after the loop, once all single
					// projects have been added up.
					dxgcSumItem.setText(2, ObjectUtils.getObjString(je));
					dxgcSumItem.setText(3, ObjectUtils.getObjString(aqwmsgf));
					dxgcSumItem.setText(4, ObjectUtils.getObjString(gf));
					dxgcSumItem.setText(5, ObjectUtils.getObjString(zgj));
				}
			}
		}
		
		// Resized after rows are added so column widths fit the new content.
		projectSumGrid.resizeColumnWidth();
	}
	
	public ProjectSelectListener getListener() {
		return listener;
	}

	public void setListener(ProjectSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void checkSubclass() {
	}

	
	/** 工程项目选中监听. */
	public interface ProjectSelectListener {
		/**
		 * 工程项目选中.
		 * @param tenderProject 招标项目
		 * @param supplier 投标单位
		 * @param constructProject 工程项目
		 */
		void select(TenderProjectEntity tenderProject, Supplier supplier, ConstructProject constructProject);
	}
}
