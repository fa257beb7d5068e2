// Stands in for the vendor-customised Nebula GridColumn (org.eclipse.nebula.widgets.grid); no registry
// serves that build.
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Item;

/**
 * A column of a Grid: header text, font and image, width (with minimum and maximum), alignment,
 * word wrap, a check box per cell (style SWT.CHECK) and the tree toggles (setTree).
 */
public class GridColumn extends Item {

	private final Grid parent;
	private int width = 60;
	private int minimumWidth;
	private int maxmumWidth;
	private int alignment;
	private boolean check;
	private boolean wordWrap;
	private boolean headerWordWrap;
	private Font headerFont;
	private boolean visible = true;
	private boolean tree;
	private int treeIndent = 10;
	private boolean showTreeTogglePic;
	private Image treeExpandedPic;
	private Image treeCollapsedPic;

	/** Style: SWT.LEFT, SWT.CENTER or SWT.RIGHT, plus SWT.CHECK for check boxes, SWT.WRAP for wrapping. */
	public GridColumn(Grid parent, int style) {
		super(parent, style);
		this.parent = parent;
		check = (style & SWT.CHECK) != 0;
		wordWrap = (style & SWT.WRAP) != 0;
		alignment = (style & SWT.CENTER) != 0 ? SWT.CENTER : (style & SWT.RIGHT) != 0 ? SWT.RIGHT : SWT.LEFT;
		parent.addColumn(this);
	}

	@Override
	protected void checkSubclass() {
		// Subclassing Item is how the grid's columns are made.
	}

	public Grid getParent() {
		return parent;
	}

	@Override
	public void setText(String text) {
		super.setText(text == null ? "" : text);
		parent.changed();
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		parent.changed();
	}

	public void setWidth(int width) {
		this.width = Math.max(0, width);
		parent.changed();
	}

	public int getWidth() {
		return width;
	}

	public void setMinimumWidth(int minimumWidth) {
		this.minimumWidth = Math.max(0, minimumWidth);
		if (width < this.minimumWidth) {
			width = this.minimumWidth;
		}
		parent.changed();
	}

	int getMinimumWidth() {
		return minimumWidth;
	}

	/** Maximum width (sic); auto width and fitting never make the column wider. 0 means none. */
	public void setMaxmumWidth(int maxmumWidth) {
		this.maxmumWidth = Math.max(0, maxmumWidth);
		parent.changed();
	}

	/** The maximum width, or Integer.MAX_VALUE when there is none. */
	int getMaxWidth() {
		return maxmumWidth > 0 ? Math.max(maxmumWidth, minimumWidth) : Integer.MAX_VALUE;
	}

	/** SWT.LEFT, SWT.CENTER or SWT.RIGHT. */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
		parent.changed();
	}

	int getAlignment() {
		return alignment;
	}

	boolean isCheck() {
		return check;
	}

	public void setWordWrap(boolean wordWrap) {
		this.wordWrap = wordWrap;
		parent.changed();
	}

	boolean getWordWrap() {
		return wordWrap;
	}

	public void setHeaderWordWrap(boolean headerWordWrap) {
		this.headerWordWrap = headerWordWrap;
		parent.changed();
	}

	boolean getHeaderWordWrap() {
		return headerWordWrap;
	}

	public void setHeaderFont(Font headerFont) {
		this.headerFont = headerFont;
		parent.changed();
	}

	Font getHeaderFont() {
		return headerFont;
	}

	/** A hidden column takes no room. */
	public void setVisible(boolean visible) {
		this.visible = visible;
		parent.changed();
	}

	public boolean getVisible() {
		return visible;
	}

	/** This column shows the tree: indentation by level and the expand toggles. */
	public void setTree(boolean tree) {
		this.tree = tree;
		parent.changed();
	}

	boolean isTree() {
		return tree;
	}

	/** Pixels of indentation per tree level. */
	public void setTreeIndent(int treeIndent) {
		this.treeIndent = Math.max(0, treeIndent);
		parent.changed();
	}

	int getTreeIndent() {
		return treeIndent;
	}

	/** True: the toggles are the images given to setTreeTogglePic instead of +/- boxes. */
	public void setShowTreeTogglePic(boolean showTreeTogglePic) {
		this.showTreeTogglePic = showTreeTogglePic;
		parent.changed();
	}

	public void setTreeTogglePic(Image expanded, Image collapsed) {
		this.treeExpandedPic = expanded;
		this.treeCollapsedPic = collapsed;
		parent.changed();
	}

	/** The toggle image for the state, or null when +/- boxes are drawn. */
	Image getTogglePic(boolean expanded) {
		if (!showTreeTogglePic) {
			return null;
		}
		Image image = expanded ? treeExpandedPic : treeCollapsedPic;
		return image == null || image.isDisposed() ? null : image;
	}

	/** Sets the width to fit the header and the cells (within the minimum and maximum widths). */
	public void pack() {
		parent.packColumn(this);
	}

	/** Removes the column from the grid. */
	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		parent.removeColumn(this);
		super.dispose();
	}
}
