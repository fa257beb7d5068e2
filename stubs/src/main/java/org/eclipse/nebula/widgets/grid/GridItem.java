// Stands in for the vendor-customised Nebula GridItem (org.eclipse.nebula.widgets.grid); no registry
// serves that build.
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Item;

/**
 * A row of a Grid, a root row or a tree child. Per column it keeps text, image, colours, font,
 * tooltip, check state (checked, checkable, grayed, box visible) and column span.
 */
public class GridItem extends Item {

	/** What a row keeps for one column. */
	static final class Cell {
		String text = "";
		Image image;
		Color foreground;
		Font font;
		String toolTip;
		boolean checked;
		boolean checkable = true;
		boolean grayed;
		boolean checkVisible = true;
		int span;
	}

	private final Grid grid;
	private final GridItem parentItem;
	private final List<GridItem> children = new ArrayList<>();
	private final List<Cell> cells = new ArrayList<>();
	private final int level;
	private boolean expanded;
	private Color background;
	private Font font;
	/** Height worked out by the grid's last layout. */
	int height;

	/** A root row added at the end of the grid. */
	public GridItem(Grid parent, int style) {
		super(parent, style);
		this.grid = parent;
		this.parentItem = null;
		this.level = 0;
		grid.addItem(this, grid.getItemCount());
	}

	/** A child row added after the parent's last descendant. */
	public GridItem(GridItem parent, int style) {
		super(parent.getParent(), style);
		this.grid = parent.getParent();
		this.parentItem = parent;
		this.level = parent.level + 1;
		int index = grid.indexOf(parent) + parent.getDescendantCount() + 1;
		parent.children.add(this);
		grid.addItem(this, index);
	}

	@Override
	protected void checkSubclass() {
		// Subclassing Item is how the grid's rows are made.
	}

	public Grid getParent() {
		return grid;
	}

	/** The parent row, or null for a root row. */
	public GridItem getParentItem() {
		return parentItem;
	}

	int getLevel() {
		return level;
	}

	private int getDescendantCount() {
		int count = children.size();
		for (GridItem child : children) {
			count += child.getDescendantCount();
		}
		return count;
	}

	Cell cell(int col) {
		while (cells.size() <= col) {
			cells.add(new Cell());
		}
		return cells.get(col);
	}

	/** The cell's data without creating it; null when never set. */
	Cell peek(int col) {
		return col >= 0 && col < cells.size() ? cells.get(col) : null;
	}

	void columnRemoved(int col) {
		if (col >= 0 && col < cells.size()) {
			cells.remove(col);
		}
	}

	// ---- text and look ----

	/** Text of column 0. */
	@Override
	public void setText(String text) {
		setText(0, text);
	}

	@Override
	public String getText() {
		return getText(0);
	}

	public void setText(int col, String text) {
		checkWidget();
		cell(col).text = text == null ? "" : text;
		if (col == 0) {
			super.setText(cell(0).text);
		}
		grid.changed();
	}

	public String getText(int col) {
		checkWidget();
		Cell c = peek(col);
		return c == null ? "" : c.text;
	}

	public void setToolTipText(int col, String text) {
		cell(col).toolTip = text;
	}

	String getToolTipText(int col) {
		Cell c = peek(col);
		return c == null ? null : c.toolTip;
	}

	/** Image of column 0. */
	@Override
	public void setImage(Image image) {
		setImage(0, image);
	}

	public void setImage(int col, Image image) {
		checkWidget();
		cell(col).image = image;
		if (col == 0) {
			super.setImage(image);
		}
		grid.changed();
	}

	public Image getImage(int col) {
		Cell c = peek(col);
		return c == null ? null : c.image;
	}

	public void setForeground(int col, Color color) {
		cell(col).foreground = color;
		grid.changed();
	}

	public Color getForeground(int col) {
		Cell c = peek(col);
		return c == null ? null : c.foreground;
	}

	/** Background of the whole row; null means the grid's. */
	public void setBackground(Color color) {
		background = color;
		grid.changed();
	}

	Color getBackground() {
		return background;
	}

	/** Font of the whole row; null means the grid's. */
	public void setFont(Font font) {
		this.font = font;
		grid.changed();
	}

	public void setFont(int col, Font font) {
		cell(col).font = font;
		grid.changed();
	}

	/** The font of a cell: its own, else the row's, else null (the grid's). */
	Font getFont(int col) {
		Cell c = peek(col);
		return c != null && c.font != null ? c.font : font;
	}

	/** Makes the cell at col cover extra more columns to its right. */
	public void setColumnSpan(int col, int extra) {
		cell(col).span = Math.max(0, extra);
		grid.changed();
	}

	int getColumnSpan(int col) {
		Cell c = peek(col);
		return c == null ? 0 : c.span;
	}

	// ---- check boxes ----

	/** Check state of column 0. */
	public boolean getChecked() {
		return getChecked(0);
	}

	public boolean getChecked(int col) {
		checkWidget();
		Cell c = peek(col);
		return c != null && c.checked;
	}

	public void setChecked(int col, boolean checked) {
		checkWidget();
		cell(col).checked = checked;
		grid.changed();
	}

	/** False: the box is drawn disabled and a click does not change it. */
	public void setCheckable(int col, boolean checkable) {
		cell(col).checkable = checkable;
		grid.changed();
	}

	public boolean getCheckable(int col) {
		Cell c = peek(col);
		return c == null || c.checkable;
	}

	/** Grayed: the box shows a partial state. */
	public void setGrayed(int col, boolean grayed) {
		cell(col).grayed = grayed;
		grid.changed();
	}

	public boolean getGrayed(int col) {
		Cell c = peek(col);
		return c != null && c.grayed;
	}

	/** False: the box is neither drawn nor clickable; the checked state stays as it is. */
	public void setCheckVisible(int col, boolean visible) {
		cell(col).checkVisible = visible;
		grid.changed();
	}

	public boolean getCheckVisible(int col) {
		Cell c = peek(col);
		return c == null || c.checkVisible;
	}

	// ---- tree ----

	/** A collapsed row hides its descendants. */
	public void setExpanded(boolean expanded) {
		checkWidget();
		this.expanded = expanded;
		grid.changed();
	}

	public boolean isExpanded() {
		return expanded;
	}

	/** The direct children. */
	public GridItem[] getItems() {
		return children.toArray(new GridItem[0]);
	}

	/** The number of direct children. */
	public int getItemCount() {
		return children.size();
	}

	boolean hasChildren() {
		return !children.isEmpty();
	}

	/** True when every ancestor is expanded. */
	boolean isShown() {
		for (GridItem p = parentItem; p != null; p = p.parentItem) {
			if (!p.expanded) {
				return false;
			}
		}
		return true;
	}

	/** Removes the row and its descendants from the grid. */
	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		for (GridItem child : new ArrayList<>(children)) {
			child.dispose();
		}
		if (parentItem != null) {
			parentItem.children.remove(this);
		}
		grid.removeItem(this);
		super.dispose();
	}
}
