// Stands in for the vendor-customised Nebula Grid widget (org.eclipse.nebula.widgets.grid); no registry
// serves that build. A Canvas that paints a header and tree rows and handles clicks on them.
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A tree table. getItems, getItemCount, getItem and indexOf work on all rows in display order,
 * children included. Selection set from code fires no event; a click fires SWT.Selection with
 * event.item, event.button and event.index (the column), and a click on a check box toggles it
 * first and fires with detail SWT.CHECK. The vertical scroll bar counts rows.
 */
public class Grid extends Canvas {

	private static final int PAD = 4;
	private static final int BOX = 13;
	private static final int TOGGLE = 9;
	private static final Color HEADER_BACKGROUND = new Color(238, 241, 246);
	private static final Color HEADER_FOREGROUND = new Color(40, 40, 40);
	private static final Color LINE = new Color(221, 224, 229);
	private static final Color SELECTED = new Color(204, 228, 247);
	private static final Color DEFAULT_EVEN = new Color(246, 248, 251);
	private static final Color BOX_BORDER = new Color(120, 130, 145);
	private static final Color BOX_DISABLED = new Color(232, 232, 232);
	private static final Color CHECK_MARK = new Color(40, 100, 200);

	private final boolean multi;
	private final List<GridColumn> columns = new ArrayList<>();
	private final List<GridItem> items = new ArrayList<>();
	private final List<GridItem> selection = new ArrayList<>();
	private final List<GridEditor> editors = new ArrayList<>();

	private boolean headerVisible;
	private boolean linesVisible = true;
	private boolean treeLinesVisible = true;
	private boolean autoHeight;
	private boolean autoWidth;
	private boolean wordWrapHeader;
	private boolean showEvenBackground;
	private boolean columnScrolling;
	private Color evenBackground = DEFAULT_EVEN;
	private int itemHeight = 25;
	private int itemHeaderWidth;

	// ---- layout, recomputed when dirty ----
	private boolean dirty = true;
	private boolean inLayout;
	private boolean disposing;
	private final List<GridItem> shown = new ArrayList<>();
	private int[] widths = new int[0];
	private int[] lefts = new int[0];
	private int totalWidth;
	private int headerHeight;
	private int topIndex;
	private int scrollX;
	private GridItem anchorItem;

	public Grid(Composite parent, int style) {
		// Only the scroll bar and border bits reach Canvas, and only SWT.MULTI is read from the
		// rest. Any other style bit is dropped, so SWT.VIRTUAL gives no SWT.SetData callbacks
		// here, unlike Nebula's Grid, which fills virtual rows on demand.
		super(parent, (style & (SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER)) | SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
		multi = (style & SWT.MULTI) != 0;
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		addListener(SWT.Paint, e -> paint(e.gc, new Rectangle(e.x, e.y, e.width, e.height)));
		addListener(SWT.Resize, e -> {
			dirty = true;
			redraw();
		});
		addListener(SWT.MouseDown, this::onMouseDown);
		addListener(SWT.MouseDoubleClick, this::onMouseDoubleClick);
		addListener(SWT.MouseMove, this::onMouseMove);
		addListener(SWT.KeyDown, this::onKeyDown);
		addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
				e.doit = false;
			}
		});
		addListener(SWT.Dispose, e -> {
			disposing = true;
			for (GridItem item : new ArrayList<>(items)) {
				if (!item.isDisposed() && item.getParentItem() == null) {
					item.dispose();
				}
			}
			for (GridColumn column : new ArrayList<>(columns)) {
				column.dispose();
			}
		});
		ScrollBar v = getVerticalBar();
		if (v != null) {
			v.setVisible(false);
			v.addListener(SWT.Selection, e -> {
				topIndex = v.getSelection();
				scrolled();
			});
		}
		ScrollBar h = getHorizontalBar();
		if (h != null) {
			h.setVisible(false);
			h.addListener(SWT.Selection, e -> {
				scrollX = h.getSelection();
				scrolled();
			});
		}
	}

	// ---- options ----

	public void setHeaderVisible(boolean headerVisible) {
		this.headerVisible = headerVisible;
		changed();
	}

	public void setLinesVisible(boolean linesVisible) {
		this.linesVisible = linesVisible;
		changed();
	}

	/** Draws dotted lines from a tree row's toggle to its children. */
	public void setTreeLinesVisible(boolean treeLinesVisible) {
		this.treeLinesVisible = treeLinesVisible;
		changed();
	}

	/** Height of a row; rows may grow with auto height. */
	public void setItemHeight(int itemHeight) {
		this.itemHeight = Math.max(1, itemHeight);
		changed();
	}

	/** True: rows grow to show the wrapped text of word-wrap columns. */
	public void setAutoHeight(boolean autoHeight) {
		this.autoHeight = autoHeight;
		changed();
	}

	public boolean isAutoHeight() {
		return autoHeight;
	}

	/** True: the columns stretch or shrink to fill the width, each within its minimum and maximum. */
	public void setAutoWidth(boolean autoWidth) {
		this.autoWidth = autoWidth;
		changed();
	}

	/** Width of the row header; the row header is not shown, so the value is only kept. */
	public void setItemHeaderWidth(int itemHeaderWidth) {
		this.itemHeaderWidth = itemHeaderWidth;
	}

	/** Scrolling by whole columns; kept, scrolling is by pixels here. */
	public void setColumnScrolling(boolean columnScrolling) {
		this.columnScrolling = columnScrolling;
	}

	/** Zebra rows: every second shown row gets the even background. */
	public void setShowEvenBackground(boolean showEvenBackground) {
		this.showEvenBackground = showEvenBackground;
		changed();
	}

	public void setEvenBackground(Color evenBackground) {
		this.evenBackground = evenBackground;
		changed();
	}

	/** True: every header text wraps at its column width. */
	public void setWordWrapHeader(boolean wordWrapHeader) {
		this.wordWrapHeader = wordWrapHeader;
		changed();
	}

	// ---- columns ----

	void addColumn(GridColumn column) {
		columns.add(column);
		changed();
	}

	void removeColumn(GridColumn column) {
		int index = columns.indexOf(column);
		if (index < 0) {
			return;
		}
		columns.remove(index);
		for (GridItem item : items) {
			item.columnRemoved(index);
		}
		changed();
	}

	public int getColumnCount() {
		checkWidget();
		return columns.size();
	}

	/** A copy: columns may be disposed while looping over it. */
	public GridColumn[] getColumns() {
		checkWidget();
		return columns.toArray(new GridColumn[0]);
	}

	public GridColumn getColumn(int index) {
		checkWidget();
		if (index < 0 || index >= columns.size()) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}
		return columns.get(index);
	}

	public int indexOf(GridColumn column) {
		checkWidget();
		return columns.indexOf(column);
	}

	/** Fits every column to its header and cells (see GridColumn.pack). */
	public void resizeColumnWidth() {
		for (GridColumn column : new ArrayList<>(columns)) {
			packColumn(column);
		}
	}

	/** Fits the column at index to its header and cells. */
	public void resizeColumnWidth(int index) {
		if (index >= 0 && index < columns.size()) {
			packColumn(columns.get(index));
		}
	}

	/**
	 * Width of the header and the widest cell on one line, within the column's minimum and maximum.
	 * A word-wrap column without a maximum keeps at most its current width, as its text wraps.
	 */
	void packColumn(GridColumn column) {
		int index = columns.indexOf(column);
		if (index < 0) {
			return;
		}
		GC gc = new GC(this);
		try {
			Font font = getFont();
			gc.setFont(column.getHeaderFont() != null ? column.getHeaderFont() : font);
			int width = gc.textExtent(column.getText(), SWT.DRAW_DELIMITER).x + 2 * PAD + imageWidth(column.getImage());
			for (GridItem item : items) {
				Font cellFont = item.getFont(index);
				gc.setFont(cellFont != null ? cellFont : font);
				int w = gc.textExtent(item.getText(index), SWT.DRAW_DELIMITER).x + 2 * PAD
						+ decorationWidth(item, index) + imageWidth(item.getImage(index));
				width = Math.max(width, w);
			}
			int max = column.getMaxWidth();
			if (column.getWordWrap() && max == Integer.MAX_VALUE) {
				max = Math.max(column.getWidth(), column.getMinimumWidth());
			}
			column.setWidth(Math.max(column.getMinimumWidth(), Math.min(max, width + 2)));
		} finally {
			gc.dispose();
		}
	}

	// ---- items ----

	void addItem(GridItem item, int index) {
		items.add(Math.max(0, Math.min(index, items.size())), item);
		changed();
	}

	void removeItem(GridItem item) {
		items.remove(item);
		selection.remove(item);
		if (anchorItem == item) {
			anchorItem = null;
		}
		changed();
	}

	/** Removes every row. */
	public void removeAll() {
		checkWidget();
		for (GridItem item : new ArrayList<>(items)) {
			if (!item.isDisposed() && item.getParentItem() == null) {
				item.dispose();
			}
		}
		items.clear();
		selection.clear();
		topIndex = 0;
		changed();
	}

	/** Removes the row at index (in display order) with its descendants. */
	public void remove(int index) {
		checkWidget();
		if (index < 0 || index >= items.size()) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}
		items.get(index).dispose();
	}

	/** Number of rows, children included. */
	public int getItemCount() {
		checkWidget();
		return items.size();
	}

	/** All rows in display order, children included. */
	public GridItem[] getItems() {
		checkWidget();
		return items.toArray(new GridItem[0]);
	}

	public GridItem getItem(int index) {
		checkWidget();
		if (index < 0 || index >= items.size()) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}
		return items.get(index);
	}

	public int indexOf(GridItem item) {
		checkWidget();
		return items.indexOf(item);
	}

	// ---- selection (no events) ----

	public GridItem[] getSelection() {
		checkWidget();
		return selection.toArray(new GridItem[0]);
	}

	public int getSelectionCount() {
		checkWidget();
		return selection.size();
	}

	/** Index of the first selected row, or -1. */
	public int getSelectionIndex() {
		checkWidget();
		return selection.isEmpty() ? -1 : items.indexOf(selection.get(0));
	}

	/** Selects only the row at index; an index out of range clears the selection. */
	public void setSelection(int index) {
		checkWidget();
		selection.clear();
		if (index >= 0 && index < items.size()) {
			selection.add(items.get(index));
		}
		redraw();
	}

	/** Selects only the given rows (only the first one in a single-selection grid). */
	public void setSelection(GridItem[] selected) {
		checkWidget();
		selection.clear();
		if (selected != null) {
			for (GridItem item : selected) {
				if (item != null && !item.isDisposed() && items.contains(item) && !selection.contains(item)) {
					selection.add(item);
					if (!multi) {
						break;
					}
				}
			}
		}
		redraw();
	}

	public void deselectAll() {
		checkWidget();
		selection.clear();
		redraw();
	}

	/** Adds the row at index to the selection (replaces it in a single-selection grid). */
	public void select(int index) {
		checkWidget();
		if (index < 0 || index >= items.size()) {
			return;
		}
		GridItem item = items.get(index);
		if (!multi) {
			selection.clear();
		}
		if (!selection.contains(item)) {
			selection.add(item);
		}
		redraw();
	}

	/** Adds a listener for SWT.Selection and SWT.DefaultSelection (double click). */
	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	// ---- editors ----

	void addEditor(GridEditor editor) {
		editors.add(editor);
	}

	void removeEditor(GridEditor editor) {
		editors.remove(editor);
	}

	/** Bounds of the cell in column col of item, or null when the row or column is not shown. */
	Rectangle getCellBounds(GridItem item, int col) {
		ensureLayout();
		if (item == null || item.isDisposed() || col < 0 || col >= columns.size() || widths[col] == 0) {
			return null;
		}
		int index = shown.indexOf(item);
		if (index < topIndex) {
			return null;
		}
		int y = headerHeight;
		for (int i = topIndex; i < index; i++) {
			y += shown.get(i).height;
		}
		if (y >= getClientArea().height) {
			return null;
		}
		return new Rectangle(lefts[col] - scrollX, y, spanWidth(item, col), item.height);
	}

	// ---- size ----

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		int width = 0;
		for (GridColumn column : columns) {
			if (column.getVisible()) {
				width += column.getWidth();
			}
		}
		ensureLayout();
		int height = headerHeight;
		for (GridItem item : shown) {
			height += item.height;
		}
		width = wHint != SWT.DEFAULT ? wHint : Math.max(width, 64);
		height = hHint != SWT.DEFAULT ? hHint : Math.max(height, 64);
		Rectangle trim = computeTrim(0, 0, width, height);
		return new Point(trim.width, trim.height);
	}

	// ---- layout ----

	/** Called by columns and rows when something that is drawn changed. */
	void changed() {
		if (!inLayout && !disposing) {
			dirty = true;
			if (!isDisposed()) {
				redraw();
			}
		}
	}

	private void ensureLayout() {
		if (!dirty || inLayout || isDisposed()) {
			return;
		}
		inLayout = true;
		try {
			for (int pass = 0; pass < 3; pass++) {
				// Showing or hiding a scroll bar changes the client area, so lay out again.
				Rectangle area = getClientArea();
				computeLayout(area);
				updateScrollBars(area);
				if (getClientArea().equals(area)) {
					break;
				}
			}
		} finally {
			inLayout = false;
			dirty = false;
		}
		layoutEditors();
	}

	private void computeLayout(Rectangle area) {
		int count = columns.size();
		widths = new int[count];
		int total = 0;
		for (int c = 0; c < count; c++) {
			GridColumn column = columns.get(c);
			widths[c] = column.getVisible() ? column.getWidth() : 0;
			total += widths[c];
		}
		if (autoWidth && total > 0 && area.width > 0) {
			fitWidths(area.width - total);
		}
		lefts = new int[count];
		int x = 0;
		for (int c = 0; c < count; c++) {
			lefts[c] = x;
			x += widths[c];
		}
		totalWidth = x;

		shown.clear();
		for (GridItem item : items) {
			if (item.isShown()) {
				shown.add(item);
			}
		}
		GC gc = new GC(this);
		TextLayout layout = new TextLayout(getDisplay());
		try {
			headerHeight = headerVisible ? headerHeight(gc, layout) : 0;
			for (GridItem item : shown) {
				item.height = autoHeight ? Math.max(itemHeight, neededHeight(gc, layout, item)) : itemHeight;
			}
		} finally {
			layout.dispose();
			gc.dispose();
		}
	}

	/** Spreads diff pixels over the shown columns in proportion, within their minimum and maximum. */
	private void fitWidths(int diff) {
		for (int round = 0; round < 8 && diff != 0; round++) {
			long weight = 0;
			for (int c = 0; c < widths.length; c++) {
				if (canChange(c, diff)) {
					weight += Math.max(1, widths[c]);
				}
			}
			if (weight == 0) {
				return;
			}
			int done = 0;
			int last = -1;
			for (int c = 0; c < widths.length; c++) {
				if (!canChange(c, diff)) {
					continue;
				}
				int step = (int) (diff * (long) Math.max(1, widths[c]) / weight);
				int target = clampWidth(c, widths[c] + step);
				done += target - widths[c];
				widths[c] = target;
				last = c;
			}
			if (done == 0 && last >= 0) {
				// Rounding left a few pixels: they go to the last column that can take them.
				int target = clampWidth(last, widths[last] + diff);
				done = target - widths[last];
				widths[last] = target;
				if (done == 0) {
					return;
				}
			}
			diff -= done;
		}
	}

	private boolean canChange(int c, int diff) {
		if (widths[c] == 0) {
			return false;
		}
		GridColumn column = columns.get(c);
		return diff > 0 ? widths[c] < column.getMaxWidth() : widths[c] > Math.max(column.getMinimumWidth(), 20);
	}

	private int clampWidth(int c, int width) {
		GridColumn column = columns.get(c);
		return Math.max(Math.max(column.getMinimumWidth(), Math.min(20, widths[c])), Math.min(column.getMaxWidth(), width));
	}

	private int headerHeight(GC gc, TextLayout layout) {
		int height = itemHeight;
		for (int c = 0; c < columns.size(); c++) {
			GridColumn column = columns.get(c);
			if (widths[c] == 0) {
				continue;
			}
			Font font = column.getHeaderFont() != null ? column.getHeaderFont() : getFont();
			int textWidth = widths[c] - 2 * PAD - imageWidth(column.getImage());
			int h;
			if (wordWrapHeader || column.getHeaderWordWrap()) {
				h = wrappedHeight(layout, font, column.getText(), textWidth);
			} else {
				gc.setFont(font);
				h = gc.textExtent(column.getText(), SWT.DRAW_DELIMITER).y;
			}
			height = Math.max(height, h + 2 * PAD);
		}
		return height;
	}

	/** Height the word-wrap cells of the row need. */
	private int neededHeight(GC gc, TextLayout layout, GridItem item) {
		int height = 0;
		for (int c = 0; c < columns.size(); c++) {
			GridColumn column = columns.get(c);
			if (!column.getWordWrap() || widths[c] == 0 || item.getText(c).isEmpty()) {
				continue;
			}
			int textWidth = spanWidth(item, c) - 2 * PAD - decorationWidth(item, c) - imageWidth(item.getImage(c));
			Font font = item.getFont(c) != null ? item.getFont(c) : getFont();
			height = Math.max(height, wrappedHeight(layout, font, item.getText(c), textWidth) + 2 * PAD);
		}
		return height;
	}

	private static int wrappedHeight(TextLayout layout, Font font, String text, int width) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		layout.setFont(font);
		layout.setText(text);
		layout.setWidth(Math.max(1, width));
		return layout.getBounds().height;
	}

	private void updateScrollBars(Rectangle area) {
		ScrollBar v = getVerticalBar();
		int view = Math.max(1, area.height - headerHeight);
		// Rows that fit at the bottom: the last top index that still shows the last row.
		int fit = 0;
		int used = 0;
		for (int i = shown.size() - 1; i >= 0; i--) {
			used += shown.get(i).height;
			if (used > view) {
				break;
			}
			fit++;
		}
		int thumb = Math.max(1, fit);
		if (shown.size() > fit && v != null) {
			topIndex = Math.max(0, Math.min(topIndex, shown.size() - thumb));
			v.setValues(topIndex, 0, shown.size(), thumb, 1, thumb);
			v.setVisible(true);
		} else {
			topIndex = 0;
			if (v != null) {
				v.setVisible(false);
			}
		}
		ScrollBar h = getHorizontalBar();
		if (totalWidth > area.width && h != null) {
			scrollX = Math.max(0, Math.min(scrollX, totalWidth - area.width));
			h.setValues(scrollX, 0, totalWidth, Math.max(1, area.width), 20, Math.max(1, area.width - 20));
			h.setVisible(true);
		} else {
			scrollX = 0;
			if (h != null) {
				h.setVisible(false);
			}
		}
	}

	private void scrolled() {
		ensureLayout();
		ScrollBar v = getVerticalBar();
		if (v != null) {
			// The bar may have been set from code past its range.
			topIndex = Math.max(0, Math.min(topIndex, Math.max(0, v.getMaximum() - v.getThumb())));
		}
		layoutEditors();
		redraw();
	}

	private void layoutEditors() {
		for (GridEditor editor : new ArrayList<>(editors)) {
			editor.layout();
		}
	}

	/** Width of the cell at col with its span (shown columns only). */
	private int spanWidth(GridItem item, int col) {
		int width = 0;
		int last = Math.min(widths.length - 1, col + item.getColumnSpan(col));
		for (int c = col; c <= last; c++) {
			width += widths[c];
		}
		return width;
	}

	/** Room taken before the text by the tree indent, toggle and check box. */
	private int decorationWidth(GridItem item, int col) {
		GridColumn column = columns.get(col);
		int width = 0;
		if (column.isTree()) {
			width += item.getLevel() * column.getTreeIndent() + toggleWidth(column) + PAD;
		}
		if (column.isCheck() && item.getCheckVisible(col)) {
			width += BOX + PAD;
		}
		return width;
	}

	private int toggleWidth(GridColumn column) {
		Image pic = column.getTogglePic(true);
		return pic != null ? pic.getBounds().width : TOGGLE;
	}

	private static int imageWidth(Image image) {
		return image == null || image.isDisposed() ? 0 : image.getBounds().width + PAD;
	}

	// ---- hit testing ----

	private GridItem itemAt(int y) {
		if (y < headerHeight) {
			return null;
		}
		int top = headerHeight;
		for (int i = topIndex; i < shown.size(); i++) {
			GridItem item = shown.get(i);
			if (y < top + item.height) {
				return item;
			}
			top += item.height;
		}
		return null;
	}

	private int rowTop(GridItem item) {
		int top = headerHeight;
		for (int i = topIndex; i < shown.size() && shown.get(i) != item; i++) {
			top += shown.get(i).height;
		}
		return top;
	}

	/** Column under x, taking spans into account (the spanning cell's column). */
	private int columnAt(GridItem item, int x) {
		int cx = x + scrollX;
		for (int c = 0; c < columns.size(); c++) {
			if (widths[c] == 0) {
				continue;
			}
			int width = item == null ? widths[c] : spanWidth(item, c);
			if (cx >= lefts[c] && cx < lefts[c] + width) {
				return c;
			}
			if (item != null) {
				c += item.getColumnSpan(c);
			}
		}
		return -1;
	}

	/** Left edge (in the grid) of the toggle of a tree cell. */
	private int toggleLeft(GridItem item, int col) {
		return lefts[col] - scrollX + PAD + item.getLevel() * columns.get(col).getTreeIndent();
	}

	/** Bounds of the check box of a cell, or null when it has none. */
	private Rectangle checkBounds(GridItem item, int col, int top) {
		GridColumn column = columns.get(col);
		if (!column.isCheck() || !item.getCheckVisible(col)) {
			return null;
		}
		int x;
		if (centeredBoxOnly(item, col)) {
			x = lefts[col] - scrollX + (spanWidth(item, col) - BOX) / 2;
		} else {
			x = lefts[col] - scrollX + PAD;
			if (column.isTree()) {
				x = toggleLeft(item, col) + toggleWidth(column) + PAD;
			}
		}
		return new Rectangle(x, top + (item.height - BOX) / 2, BOX, BOX);
	}

	private boolean centeredBoxOnly(GridItem item, int col) {
		GridColumn column = columns.get(col);
		return column.getAlignment() == SWT.CENTER && !column.isTree() && item.getText(col).isEmpty()
				&& item.getImage(col) == null;
	}

	// ---- events ----

	private void onMouseDown(Event e) {
		if (!isFocusControl()) {
			forceFocus();
		}
		ensureLayout();
		GridItem item = itemAt(e.y);
		// A press on the header finds no row and stops here, so header clicks do nothing in this
		// stub. Nebula's Grid lets the user drag a header border to resize a column, and fires the
		// column's selection event on a header click.
		if (item == null) {
			return;
		}
		int col = columnAt(item, e.x);
		int top = rowTop(item);
		if (e.button == 1 && col >= 0) {
			GridColumn column = columns.get(col);
			if (column.isTree() && item.hasChildren()) {
				int left = toggleLeft(item, col);
				if (e.x >= left - 2 && e.x < left + toggleWidth(column) + 2) {
					item.setExpanded(!item.isExpanded());
					Event ev = new Event();
					ev.item = item;
					notifyListeners(item.isExpanded() ? SWT.Expand : SWT.Collapse, ev);
					return;
				}
			}
			Rectangle box = checkBounds(item, col, top);
			if (box != null && e.x >= box.x - 2 && e.x < box.x + box.width + 2) {
				if (item.getCheckable(col)) {
					item.setChecked(col, !item.getChecked(col));
					fireSelection(item, col, e, SWT.CHECK);
				}
				return;
			}
		}
		if (e.button == 1 && multi && (e.stateMask & SWT.MOD1) != 0) {
			if (!selection.remove(item)) {
				selection.add(item);
			}
			anchorItem = item;
		} else if (e.button == 1 && multi && (e.stateMask & SWT.SHIFT) != 0 && anchorItem != null) {
			int from = shown.indexOf(anchorItem);
			int to = shown.indexOf(item);
			selection.clear();
			for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
				if (i >= 0) {
					selection.add(shown.get(i));
				}
			}
		} else {
			selection.clear();
			selection.add(item);
			anchorItem = item;
		}
		redraw();
		fireSelection(item, col, e, SWT.NONE);
	}

	private void fireSelection(GridItem item, int col, Event source, int detail) {
		Event ev = new Event();
		ev.item = item;
		ev.index = Math.max(0, col);
		ev.detail = detail;
		ev.button = source == null ? 1 : source.button;
		ev.stateMask = source == null ? 0 : source.stateMask;
		ev.x = source == null ? 0 : source.x;
		ev.y = source == null ? 0 : source.y;
		notifyListeners(SWT.Selection, ev);
	}

	private void onMouseDoubleClick(Event e) {
		if (e.button != 1) {
			return;
		}
		ensureLayout();
		GridItem item = itemAt(e.y);
		if (item == null) {
			return;
		}
		int col = columnAt(item, e.x);
		Rectangle box = col < 0 ? null : checkBounds(item, col, rowTop(item));
		if (box != null && e.x >= box.x - 2 && e.x < box.x + box.width + 2) {
			return;
		}
		Event ev = new Event();
		ev.item = item;
		ev.index = Math.max(0, col);
		ev.button = e.button;
		ev.stateMask = e.stateMask;
		notifyListeners(SWT.DefaultSelection, ev);
	}

	private void onMouseMove(Event e) {
		ensureLayout();
		GridItem item = itemAt(e.y);
		String tip = null;
		if (item != null) {
			int col = columnAt(item, e.x);
			tip = col < 0 ? null : item.getToolTipText(col);
		}
		String old = getToolTipText();
		if (tip == null ? old != null : !tip.equals(old)) {
			setToolTipText(tip == null || tip.isEmpty() ? null : tip);
		}
	}

	/** Up and down move the selection and fire SWT.Selection like a click. */
	private void onKeyDown(Event e) {
		// Only Up and Down are handled, and each one moves a single selection. Home, End, Page Up
		// and Page Down do nothing here, while Nebula's Grid moves the selection with them.
		if (e.keyCode != SWT.ARROW_UP && e.keyCode != SWT.ARROW_DOWN) {
			return;
		}
		ensureLayout();
		if (shown.isEmpty()) {
			return;
		}
		int current = selection.isEmpty() ? -1 : shown.indexOf(selection.get(0));
		int next = e.keyCode == SWT.ARROW_UP ? current - 1 : current + 1;
		if (current < 0) {
			next = 0;
		}
		if (next < 0 || next >= shown.size()) {
			return;
		}
		GridItem item = shown.get(next);
		selection.clear();
		selection.add(item);
		anchorItem = item;
		showItem(next);
		redraw();
		Event source = new Event();
		source.button = 1;
		fireSelection(item, 0, source, SWT.NONE);
	}

	private void showItem(int shownIndex) {
		ScrollBar v = getVerticalBar();
		if (v == null || !v.getVisible()) {
			return;
		}
		if (shownIndex < topIndex) {
			topIndex = shownIndex;
		} else if (shownIndex >= topIndex + v.getThumb()) {
			topIndex = shownIndex - v.getThumb() + 1;
		}
		topIndex = Math.max(0, Math.min(topIndex, v.getMaximum() - v.getThumb()));
		v.setSelection(topIndex);
		layoutEditors();
	}

	// ---- painting ----

	private void paint(GC gc, Rectangle damage) {
		gc.setBackground(getBackground());
		gc.fillRectangle(damage);
		ensureLayout();
		Rectangle area = getClientArea();
		Font font = getFont();
		int y = headerHeight;
		for (int i = topIndex; i < shown.size() && y < area.height; i++) {
			GridItem item = shown.get(i);
			if (y + item.height > damage.y && y < damage.y + damage.height) {
				paintRow(gc, item, i, y, area, font);
			}
			y += item.height;
		}
		if (headerVisible) {
			paintHeader(gc, area, font);
		}
		gc.setClipping((Rectangle) null);
	}

	private void paintHeader(GC gc, Rectangle area, Font font) {
		gc.setClipping(0, 0, area.width, headerHeight);
		gc.setBackground(HEADER_BACKGROUND);
		gc.fillRectangle(0, 0, area.width, headerHeight);
		TextLayout layout = new TextLayout(getDisplay());
		try {
			for (int c = 0; c < columns.size(); c++) {
				if (widths[c] == 0) {
					continue;
				}
				GridColumn column = columns.get(c);
				Rectangle cell = new Rectangle(lefts[c] - scrollX, 0, widths[c], headerHeight);
				if (cell.x + cell.width < 0 || cell.x > area.width) {
					continue;
				}
				gc.setClipping(cell.intersection(new Rectangle(0, 0, area.width, headerHeight)));
				gc.setFont(column.getHeaderFont() != null ? column.getHeaderFont() : font);
				gc.setForeground(HEADER_FOREGROUND);
				Rectangle inner = new Rectangle(cell.x + PAD, cell.y + PAD, cell.width - 2 * PAD, cell.height - 2 * PAD);
				Image image = column.getImage();
				if (image != null && !image.isDisposed()) {
					Rectangle ib = image.getBounds();
					gc.drawImage(image, inner.x, cell.y + (cell.height - ib.height) / 2);
					inner.x += ib.width + PAD;
					inner.width -= ib.width + PAD;
				}
				drawText(gc, layout, column.getText(), inner, column.getAlignment(),
						wordWrapHeader || column.getHeaderWordWrap());
				gc.setForeground(LINE);
				gc.drawLine(cell.x + cell.width - 1, cell.y, cell.x + cell.width - 1, cell.y + cell.height - 1);
			}
		} finally {
			layout.dispose();
		}
		gc.setClipping(0, 0, area.width, headerHeight);
		gc.setForeground(LINE);
		gc.drawLine(0, headerHeight - 1, area.width, headerHeight - 1);
	}

	private void paintRow(GC gc, GridItem item, int shownIndex, int top, Rectangle area, Font font) {
		Rectangle rowArea = new Rectangle(0, Math.max(top, headerHeight), area.width,
				top + item.height - Math.max(top, headerHeight));
		gc.setClipping(rowArea);
		Color background;
		if (selection.contains(item)) {
			background = SELECTED;
		} else if (item.getBackground() != null) {
			background = item.getBackground();
		} else if (showEvenBackground && shownIndex % 2 == 1) {
			background = evenBackground != null ? evenBackground : DEFAULT_EVEN;
		} else {
			background = getBackground();
		}
		gc.setBackground(background);
		gc.fillRectangle(0, top, Math.max(area.width, totalWidth - scrollX), item.height);
		TextLayout layout = new TextLayout(getDisplay());
		try {
			for (int c = 0; c < columns.size(); c++) {
				if (widths[c] == 0) {
					continue;
				}
				Rectangle cell = new Rectangle(lefts[c] - scrollX, top, spanWidth(item, c), item.height);
				if (cell.x < area.width && cell.x + cell.width > 0) {
					gc.setClipping(cell.intersection(rowArea));
					paintCell(gc, layout, item, c, cell, font);
					if (linesVisible) {
						gc.setForeground(LINE);
						gc.drawLine(cell.x + cell.width - 1, cell.y, cell.x + cell.width - 1, cell.y + cell.height - 1);
					}
				}
				c += item.getColumnSpan(c);
			}
		} finally {
			layout.dispose();
		}
		if (linesVisible) {
			gc.setClipping(rowArea);
			gc.setForeground(LINE);
			gc.drawLine(0, top + item.height - 1, Math.min(area.width, totalWidth - scrollX), top + item.height - 1);
		}
	}

	private void paintCell(GC gc, TextLayout layout, GridItem item, int col, Rectangle cell, Font font) {
		GridColumn column = columns.get(col);
		int x = cell.x + PAD;
		if (column.isTree()) {
			x += item.getLevel() * column.getTreeIndent();
			if (item.hasChildren()) {
				paintToggle(gc, column, item, x, cell);
			} else if (treeLinesVisible && item.getLevel() > 0) {
				gc.setForeground(LINE);
				gc.setLineStyle(SWT.LINE_DOT);
				gc.drawLine(x + toggleWidth(column) / 2, cell.y + cell.height / 2, x + toggleWidth(column),
						cell.y + cell.height / 2);
				gc.setLineStyle(SWT.LINE_SOLID);
			}
			x += toggleWidth(column) + PAD;
		}
		Rectangle box = checkBounds(item, col, cell.y);
		if (box != null) {
			paintCheckBox(gc, item, col, box);
			x = box.x + BOX + PAD;
		}
		Image image = item.getImage(col);
		if (image != null && !image.isDisposed()) {
			Rectangle ib = image.getBounds();
			gc.drawImage(image, x, cell.y + (cell.height - ib.height) / 2);
			x += ib.width + PAD;
		}
		String text = item.getText(col);
		if (text.isEmpty()) {
			return;
		}
		Font cellFont = item.getFont(col);
		gc.setFont(cellFont != null ? cellFont : font);
		Color foreground = item.getForeground(col);
		gc.setForeground(foreground != null ? foreground : getForeground());
		Rectangle inner = new Rectangle(x, cell.y + PAD, cell.x + cell.width - PAD - x, cell.height - 2 * PAD);
		drawText(gc, layout, text, inner, column.getAlignment(), column.getWordWrap());
	}

	private void paintToggle(GC gc, GridColumn column, GridItem item, int x, Rectangle cell) {
		Image pic = column.getTogglePic(item.isExpanded());
		if (pic != null) {
			Rectangle pb = pic.getBounds();
			gc.drawImage(pic, x, cell.y + (cell.height - pb.height) / 2);
			return;
		}
		int y = cell.y + (cell.height - TOGGLE) / 2;
		gc.setBackground(getBackground());
		gc.fillRectangle(x, y, TOGGLE, TOGGLE);
		gc.setForeground(BOX_BORDER);
		gc.drawRectangle(x, y, TOGGLE - 1, TOGGLE - 1);
		gc.drawLine(x + 2, y + TOGGLE / 2, x + TOGGLE - 3, y + TOGGLE / 2);
		if (!item.isExpanded()) {
			gc.drawLine(x + TOGGLE / 2, y + 2, x + TOGGLE / 2, y + TOGGLE - 3);
		}
	}

	private void paintCheckBox(GC gc, GridItem item, int col, Rectangle box) {
		boolean enabled = item.getCheckable(col);
		gc.setBackground(enabled ? getDisplay().getSystemColor(SWT.COLOR_WHITE) : BOX_DISABLED);
		gc.fillRectangle(box);
		gc.setForeground(BOX_BORDER);
		gc.drawRectangle(box.x, box.y, BOX - 1, BOX - 1);
		if (!item.getChecked(col)) {
			return;
		}
		if (item.getGrayed(col)) {
			gc.setBackground(enabled ? CHECK_MARK : BOX_BORDER);
			gc.fillRectangle(box.x + 3, box.y + 3, BOX - 6, BOX - 6);
		} else {
			gc.setForeground(enabled ? CHECK_MARK : BOX_BORDER);
			gc.setLineWidth(2);
			gc.drawPolyline(new int[] { box.x + 3, box.y + 6, box.x + 5, box.y + 9, box.x + 10, box.y + 3 });
			gc.setLineWidth(1);
		}
	}

	/** Draws text in area with SWT.LEFT/CENTER/RIGHT alignment, wrapped or on its own lines, middled. */
	private void drawText(GC gc, TextLayout layout, String text, Rectangle area, int alignment, boolean wrap) {
		if (text == null || text.isEmpty() || area.width <= 0) {
			return;
		}
		if (wrap) {
			layout.setFont(gc.getFont());
			layout.setText(text);
			layout.setWidth(Math.max(1, area.width));
			layout.setAlignment(alignment == SWT.CENTER || alignment == SWT.RIGHT ? alignment : SWT.LEFT);
			int height = layout.getBounds().height;
			layout.draw(gc, area.x, height >= area.height ? area.y : area.y + (area.height - height) / 2);
			return;
		}
		Point size = gc.textExtent(text, SWT.DRAW_DELIMITER);
		int x = area.x;
		if (size.x < area.width) {
			if (alignment == SWT.CENTER) {
				x += (area.width - size.x) / 2;
			} else if (alignment == SWT.RIGHT) {
				x += area.width - size.x;
			}
		}
		int y = size.y >= area.height ? area.y : area.y + (area.height - size.y) / 2;
		gc.drawText(text, x, y, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
	}
}
