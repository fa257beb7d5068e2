// Stands in for the vendor's Nebula Grid add-on GridSelectionListener
// (org.eclipse.nebula.widgets.grid.listener); no registry serves it.
package org.eclipse.nebula.widgets.grid.listener;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Added for SWT.Selection on a Grid: a row chosen with the right mouse button goes to
 * rightMouseButtonDown, any other choice to leftMouseButtonDown. Check box clicks are not row
 * choices and are left to other listeners.
 */
public abstract class GridSelectionListener implements Listener {

	@Override
	public void handleEvent(Event event) {
		if (event.type != SWT.Selection || event.detail == SWT.CHECK) {
			return;
		}
		GridItem item = event.item instanceof GridItem ? (GridItem) event.item : null;
		if (item == null && event.widget instanceof Grid) {
			GridItem[] selection = ((Grid) event.widget).getSelection();
			item = selection.length > 0 ? selection[0] : null;
		}
		if (item == null) {
			return;
		}
		if (event.button == 3) {
			rightMouseButtonDown(item);
		} else {
			leftMouseButtonDown(item);
		}
	}

	public void leftMouseButtonDown(GridItem item) {
	}

	public void rightMouseButtonDown(GridItem item) {
	}
}
