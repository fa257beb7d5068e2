/*
 * Shows the day-works entries of one construction project as a two-level tree table. The
 * constructor builds a seven-column Nebula Grid inside a zero-margin, single-column layout, and
 * refreshDetail fills it later. It clears every row, asks DayWorksService for the project's
 * top-level entries, and adds one row per entry with that entry's children nested beneath it.
 * setRowContent writes the six data columns for both levels, so its column indexes must follow the
 * column order set up in the constructor.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.evaluation.step.inter.IDwgcDetail;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.DayWorks;
import com.gx.obe.web.service.boq.DayWorksService;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 其他项目 计日工
 *
 */
public class OtherItemJrgComposite extends Composite implements IDwgcDetail{
	/**
	 * Tree table whose first column holds the sequence number; setRowContent fills every other
	 * column.
	 */
	private Grid itemGrid;
	private DayWorksService dayWorksService;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public OtherItemJrgComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(OtherItemJrgComposite.class);
		dayWorksService = new DayWorksService();
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		itemGrid = new Grid(this, SWT.V_SCROLL|SWT.H_SCROLL);
		itemGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		itemGrid.setHeaderVisible(true);

		GridColumn col1 = new GridColumn(itemGrid, SWT.NONE);
		// Making the first column the tree column puts the expand toggle and the child indentation
		// beside the sequence number.
		col1.setTree(true);
		col1.setText("序号");
		col1.setWidth(60);
		col1.setMaxmumWidth(60);

		GridColumn col2 = new GridColumn(itemGrid, SWT.NONE);
		col2.setText("名称");
		col2.setWidth(100);
		col2.setWordWrap(true);

		GridColumn col3 = new GridColumn(itemGrid, SWT.CENTER);
		col3.setText("单位");
		col3.setWidth(50);

		GridColumn col4 = new GridColumn(itemGrid, SWT.RIGHT);
		col4.setText("数量");
		col4.setWidth(60);

		GridColumn col5 = new GridColumn(itemGrid, SWT.RIGHT);
		col5.setText("单价");
		col5.setWidth(50);

		GridColumn col6 = new GridColumn(itemGrid, SWT.RIGHT);
		col6.setText("合价");
		col6.setWidth(100);

		GridColumn col7 = new GridColumn(itemGrid, SWT.NONE);
		col7.setText("备注");
		col7.setWidth(150);
		col7.setWordWrap(true);

		// Placeholder row shown until refreshDetail runs; its removeAll call deletes this row
		// along with any earlier rows.
		GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
		gridItem.setText("New Row");
		init();
	}
	private void init() {
		// Auto height lets a row grow past the 25-pixel base when word-wrapped name or remark text
		// runs onto several lines.
		itemGrid.setItemHeight(25);
		itemGrid.setAutoHeight(true);
	}

	@Override
	public void refreshDetail(ConstructProject unitConstructProject) {
		// Clearing first means a null project or a null list leaves an empty table rather than the
		// previous project's rows.
		itemGrid.removeAll();
		if(unitConstructProject == null){
			return;
		}
		List<DayWorks> dayWorksList = dayWorksService.getDayWorksListByProjectId(unitConstructProject.getId());
		if(dayWorksList == null){
			return;
		}
		for(DayWorks dayWorks : dayWorksList){
			GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
			// Top-level rows show the entry's own ordCode, while initChildDayWorks numbers child
			// rows itself.
			gridItem.setText(0, ObjectUtils.getObjString(dayWorks.getOrdCode()));
			setRowContent(gridItem, dayWorks);
			initChildDayWorks(gridItem, dayWorks);
		}
	}

	/**
	 * Adds one level of children only, so children of a child are never shown. The parent row is
	 * expanded only when it has at least one child, and a null or empty list leaves it as a plain
	 * leaf row.
	 */
	private void initChildDayWorks(GridItem parentItem, DayWorks dayWorks){
		List<DayWorks> dayWorksList = dayWorks.getChildDayWorksList();
		if(dayWorksList == null || dayWorksList.size() <=0){
			return;
		}
		parentItem.setExpanded(true);
		int index = 1;
		for(DayWorks childDayWorks : dayWorksList){
			GridItem gridItem = new GridItem(parentItem, SWT.NONE);
			// Numbering restarts at 1 for each parent because index is local to this call: a
			// parent with three children shows 1, 2, 3 beneath it.
			gridItem.setText(0, index++ + "");
			setRowContent(gridItem,childDayWorks);
		}
	}
	/**
	 * Each getter's value is passed through ObjectUtils.getObjString before it is written. Indexes
	 * 1 to 6 line up with the name, unit, quantity, unit price, total and remark columns.
	 */
	private void setRowContent(GridItem gridItem, DayWorks dayWorks){
		gridItem.setText(1, ObjectUtils.getObjString(dayWorks.getWorksName()));
		gridItem.setText(2, ObjectUtils.getObjString(dayWorks.getUnit()));
		gridItem.setText(3, ObjectUtils.getObjString(dayWorks.getQuantity()));
		gridItem.setText(4, ObjectUtils.getObjString(dayWorks.getPrice()));
		gridItem.setText(5, ObjectUtils.getObjString(dayWorks.getTotal()));
		gridItem.setText(6, ObjectUtils.getObjString(dayWorks.getRemark()));
	}
	@Override
	protected void checkSubclass() {
	}
	@Override
	public Composite getComposite() {
		return this;
	}
}
