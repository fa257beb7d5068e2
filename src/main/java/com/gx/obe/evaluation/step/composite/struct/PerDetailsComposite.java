/*
 * Shows one PerformanceDetails group as a panel with a title row (the group memo plus add, edit
 * and delete links) above a three-column grid of its detail rows, and lets the user change those
 * rows. refresh must run first, because it stores the PerformanceDetails that the three actions
 * read and change. Grid rows are kept in the same order as the detail list: refreshDetailsGrid
 * rebuilds them from the list, addAction appends to both, and deleteAction removes the same index
 * from both. setEdit turns the actions on or off through the links' enabled state.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.components.core.vo.PerformanceDetails;
import com.gx.obe.evaluation.step.dialog.PerDetailsDialog;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.ObjectUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 业绩详情布局
 */
public class PerDetailsComposite extends Composite {
	private Label titleLabel;
	private Grid detailGrid;
	private ELink addLink;
	private ELink editLink;
	private ELink deleteLink;

	/**
	 * Group last passed to refresh; each action reads and changes its detail list, so the actions
	 * need refresh to have run first.
	 */
	private PerformanceDetails performanceDetails;

	public PerDetailsComposite(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);

		// The gray background, 1-pixel margins and 1-pixel vertical spacing, with white children
		// on top, make the gray show as thin lines around and between the title row and the table.
		Composite contentComposite = new Composite(this, SWT.NONE);
		contentComposite.setBackground(SWTResourceManager.getColor(220, 220, 220));
		GridLayout gl_contentComposite = new GridLayout(1, false);
		gl_contentComposite.verticalSpacing = 1;
		gl_contentComposite.marginHeight = 1;
		gl_contentComposite.marginWidth = 1;
		contentComposite.setLayout(gl_contentComposite);
		GridData gd_contentComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		contentComposite.setLayoutData(gd_contentComposite);

		Composite titleComposite = new Composite(contentComposite, SWT.NONE);
		titleComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Four columns hold the title label and the three links in one row; the label grabs the
		// extra width, which pushes the links to the right.
		GridLayout gl_composite = new GridLayout(4, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		titleComposite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		titleComposite.setLayoutData(gd_composite);

		titleLabel = new Label(titleComposite, SWT.NONE);
		GridData gd_titleLabel = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		titleLabel.setLayoutData(gd_titleLabel);

		addLink = new ELink(titleComposite, SWT.NONE);
		addLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/add.png"));
		// Each link runs its action on mouse-up; the action itself checks whether the link is
		// enabled.
		addLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				addAction();
			}
		});
		addLink.setText(Messages.Button_addTo);

		editLink = new ELink(titleComposite, SWT.NONE);
		editLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/edit.png"));
		editLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				editAction();
			}
		});
		editLink.setText("编辑");

		deleteLink = new ELink(titleComposite, SWT.NONE);
		deleteLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/delete.png"));
		deleteLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				deleteAction();
			}
		});
		deleteLink.setText(Messages.Button_delete);

		Composite detailsTableComposite = new Composite(contentComposite, SWT.NONE);
		detailsTableComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_detailsTableComposite = new GridLayout(1, false);
		gl_detailsTableComposite.marginHeight = 0;
		gl_detailsTableComposite.marginWidth = 0;
		detailsTableComposite.setLayout(gl_detailsTableComposite);
		detailsTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		detailGrid = new Grid(detailsTableComposite, SWT.V_SCROLL);
		detailGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		detailGrid.setHeaderVisible(true);

		// Column indexes 0, 1 and 2 (name, quantity, unit) are the ones newDetailItem and
		// editAction write to, so adding or reordering columns means changing those setText calls
		// too.
		GridColumn firstColumn = new GridColumn(detailGrid, SWT.LEFT | SWT.WRAP);
		firstColumn.setText(Messages.Name);
		firstColumn.setWidth(150);

		GridColumn secondColumn = new GridColumn(detailGrid, SWT.RIGHT);
		secondColumn.setText("数量");
		secondColumn.setWidth(50);

		GridColumn thirdColumn = new GridColumn(detailGrid, SWT.CENTER);
		thirdColumn.setText("单位");
		thirdColumn.setWidth(50);

	}

	/**
	 * Shows the memo as the title and rebuilds the rows; the object is stored so that later add,
	 * edit and delete work on this group's list.
	 */
	public void refresh(PerformanceDetails performanceDetails) {
		this.performanceDetails = performanceDetails;

		titleLabel.setText(ObjectUtils.getObjString(performanceDetails.getMemo()));

		refreshDetailsGrid();
	}

	/**
	 * Clears every row before re-adding them in list order, so grid index i matches list index i,
	 * which deleteAction depends on.
	 */
	private void refreshDetailsGrid() {
		detailGrid.removeAll();

		for (PerformanceDetails.Detail detail : performanceDetails.getDetailList()) {
			newDetailItem(detail);
		}
	}

	/**
	 * Returns early when the link is disabled, so after setEdit(false) this does nothing.
	 */
	private void addAction() {
		if (!addLink.getEnabled())
			return;
		// The new detail is put into the list and the grid only after the dialog is confirmed; on
		// cancel nothing is appended.
		PerformanceDetails.Detail detail = performanceDetails.newDetail();
		PerDetailsDialog detailsDialog = new PerDetailsDialog(this.getShell(), detail);
		detailsDialog.setTitle(Messages.Button_addTo);
		detailsDialog.open();
		if (!detailsDialog.isConfirm())
			return;

		performanceDetails.getDetailList().add(detail);
		newDetailItem(detail);
	}

	/**
	 * Appends one row at the end of the grid, which keeps it in step with an append to the list.
	 */
	private void newDetailItem(PerformanceDetails.Detail detail) {
		GridItem gridItem = new GridItem(detailGrid, SWT.NONE);
		gridItem.setText(0, ObjectUtils.getObjString(detail.getGoodsName()));
		gridItem.setText(1, ObjectUtils.getObjString(detail.getGoodsQuantity()));
		gridItem.setText(2, ObjectUtils.getObjString(detail.getGoodsUnit()));

		gridItem.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Stores the detail on the row under the key "detail", so editAction can get it back from
		// the selected row.
		gridItem.setData("detail", detail);
	}

	private void editAction() {
		if (!editLink.getEnabled())
			return;
		if (detailGrid.getSelectionCount() == 0) {
			MessageDialog.openWarning(this.getShell(), "请选择一条明细！");
			return;
		}

		// Takes the row at the selection index and opens the dialog on that row's own detail
		// object; after confirmation the row text is read again from that same object.
		GridItem gridItem = detailGrid.getItem(detailGrid.getSelectionIndex());
		PerformanceDetails.Detail detail = (PerformanceDetails.Detail) gridItem.getData("detail");

		PerDetailsDialog detailsDialog = new PerDetailsDialog(this.getShell(), detail);
		detailsDialog.setTitle("编辑");
		detailsDialog.open();
		if (!detailsDialog.isConfirm())
			return;

		gridItem.setText(0, ObjectUtils.getObjString(detail.getGoodsName()));
		gridItem.setText(1, ObjectUtils.getObjString(detail.getGoodsQuantity()));
		gridItem.setText(2, ObjectUtils.getObjString(detail.getGoodsUnit()));
	}

	/**
	 * Needs a selection and a confirmation; because rows and list entries share positions, one
	 * index removes both.
	 */
	private void deleteAction() {
		if (!deleteLink.getEnabled())
			return;
		if (detailGrid.getSelectionCount() == 0) {
			MessageDialog.openWarning(this.getShell(), "请选择一条明细！");
			return;
		}

		boolean isConfiem = MessageDialog.openConfirm(this.getShell(), "删除后将不参与得分计算，是否确定删除？");
		if (!isConfiem)
			return;

		int index = detailGrid.getSelectionIndex();

		performanceDetails.getDetailList().remove(index);
		detailGrid.remove(index);

		// Keeps a row selected after the delete: with 3 rows, deleting index 2 leaves 2 rows, 2 >
		// 2 fails, so index 1 is selected; deleting index 0 leaves 2 rows and index 0, the former
		// second row, is selected. When the last row is deleted nothing is selected.
		if (detailGrid.getItemCount() > index) {
			detailGrid.setSelection(index);
		} else if (detailGrid.getItemCount() > 0) {
			detailGrid.setSelection(index - 1);
		}

	}

	/**
	 * Only sets the enabled state of the links; the action methods check it, so disabling turns
	 * all three actions into no-ops.
	 */
	public void setEdit(boolean isEdit) {
		addLink.setEnabled(isEdit);
		editLink.setEnabled(isEdit);
		deleteLink.setEnabled(isEdit);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
