// Stands in for the vendor's Nebula Grid add-on GridCheckedListener
// (org.eclipse.nebula.widgets.grid.listener); no registry serves it.
package org.eclipse.nebula.widgets.grid.listener;

import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Added for SWT.Selection on a tree Grid (before listeners that read the check states): when a
 * check box is clicked, the new state goes down to every descendant whose box is not locked, and
 * each ancestor becomes checked (all children checked), unchecked (none) or checked and grayed
 * (some), as GridUtils.refreshGridCheckedStatus does.
 */
public class GridCheckedListener implements Listener {

	/**
	 * The flag's meaning in the original is not known; callers always pass false, which is the
	 * plain cascade done here.
	 */
	public GridCheckedListener(boolean flag) {
	}

	@Override
	public void handleEvent(Event event) {
		if (event.type != SWT.Selection || event.detail != SWT.CHECK || !(event.item instanceof GridItem)) {
			return;
		}
		GridItem item = (GridItem) event.item;
		int col = event.index;
		boolean checked = item.getChecked(col);
		item.setGrayed(col, false);
		cascade(item, col, checked);
		for (GridItem parent = item.getParentItem(); parent != null; parent = parent.getParentItem()) {
			int checkedChildren = 0;
			boolean partial = false;
			GridItem[] children = parent.getItems();
			for (GridItem child : children) {
				if (child.getChecked(col)) {
					checkedChildren++;
					partial |= child.getCheckable(col) && child.getGrayed(col);
				}
			}
			parent.setChecked(col, checkedChildren > 0);
			// A box the caller locked (not checkable) keeps the grayed look it was given.
			if (parent.getCheckable(col)) {
				parent.setGrayed(col, checkedChildren > 0 && (partial || checkedChildren < children.length));
			}
		}
	}

	private void cascade(GridItem item, int col, boolean checked) {
		for (GridItem child : item.getItems()) {
			// A visible box that is not checkable is locked and keeps its state.
			if (child.getCheckable(col) || !child.getCheckVisible(col)) {
				child.setChecked(col, checked);
				child.setGrayed(col, false);
			}
			cascade(child, col, checked);
		}
	}
}
