// Stands in for the vendor-customised KTable widget (de.kupzog.ktable.KTable); no registry serves it.
// A Canvas that paints cells pulled from a CommonKtableCModel, scrolls, selects and edits them.
package de.kupzog.ktable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

import de.kupzog.ktable.editors.KTableCellEditor;
import de.kupzog.ktable.editors.KTableCellEditorMultilineWrapText;
import de.kupzog.ktable.editors.KTableCellEditorText;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.ButtonCellRenderer;
import de.kupzog.ktable.renderers.DefaultCellRenderer;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.LinkCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

/**
 * A table drawn from a pull model. Coordinates are (col, row) here, in the listeners and in
 * isFixedCell; the model's render callbacks take (row, col).
 * <p>
 * Layout: fixed rows stay at the top and fixed columns at the left while the rest scrolls (in
 * pixels). Locked rows are pinned right under the fixed rows. Rows grow to fit their content
 * unless the model has a RowHeightRender.
 */
public class KTable extends Canvas {

	/*
	 * Bits of the KTable style word besides SWT's: 1 << 10 scroll bars only when needed (always so
	 * here), FILL_WITH_LASTCOL the last column takes the spare width, EDIT_ON_KEY typing opens the
	 * editor. Only the scroll bar and border bits reach the Canvas.
	 */
	private static final int FILL_WITH_LASTCOL = 1 << 17;
	private static final int EDIT_ON_KEY = 1 << 30;

	private static final Color DEFAULT_BORDER = new Color(210, 214, 220);
	private static final DefaultCellRenderer DEFAULT_FIXED_RENDERER = new FixedCellRenderer();
	private static final DefaultCellRenderer DEFAULT_RENDERER = new TextCellRenderer();

	private final boolean fullSelection;
	private final boolean fillWithLastCol;
	private final boolean editOnKey;

	private CommonKtableCModel model;
	/** The focus cell (x = col, y = row); callers may move it through getCurCell(). */
	private final Point curCell = new Point(-1, -1);
	private final List<KTableCellSelectionAdapter> selectionListeners = new ArrayList<>();
	private final List<KTableCellDoubleClickListener> doubleClickListeners = new ArrayList<>();
	private final List<KTableCellMouseRightAdapter> mouseRightListeners = new ArrayList<>();
	private final TreeSet<Integer> lockedRows = new TreeSet<>();
	private boolean autoComputerSurplusWidth = true;
	private Color colorLeftBorder = DEFAULT_BORDER;
	private Color colorTopBorder = DEFAULT_BORDER;
	private Color colorRightBorder = DEFAULT_BORDER;
	private KTableCellEditor editor;

	// ---- layout, recomputed when dirty ----
	private boolean dirty = true;
	private boolean busy;
	private int rows;
	private int cols;
	private int fixedRows;
	private int fixedCols;
	private int[] colWidth = new int[0];
	/** Fixed columns: x in the table; other columns: x from the scroll origin. */
	private int[] colX = new int[0];
	private int[] rowHeight = new int[0];
	/** Fixed and locked rows: y in the table; other rows: y from the scroll origin. */
	private int[] rowY = new int[0];
	private boolean[] locked = new boolean[0];
	private int[] topRows = new int[0];
	private int[] bodyRows = new int[0];
	private int fixedWidth;
	private int scrollWidth;
	private int headerHeight;
	private int topHeight;
	private int bodyHeight;
	private int scrollX;
	private int scrollY;

	private Point mouseDownCell;
	private Point tooltipCell;

	public KTable(Composite parent, int style) {
		super(parent, (style & (SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER)) | SWT.DOUBLE_BUFFERED
				| SWT.NO_BACKGROUND);
		// Of the style bits, only these three are read, so SWT.MULTI is dropped. The table keeps
		// one focus cell and never a multi-cell selection, unlike KTable, which with SWT.MULTI
		// lets several cells be selected at once.
		fullSelection = (style & SWT.FULL_SELECTION) != 0;
		fillWithLastCol = (style & FILL_WITH_LASTCOL) != 0;
		editOnKey = (style & EDIT_ON_KEY) != 0;
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

		addListener(SWT.Paint, e -> paint(e.gc, new Rectangle(e.x, e.y, e.width, e.height)));
		addListener(SWT.Resize, e -> dirty = true);
		addListener(SWT.MouseDown, this::onMouseDown);
		addListener(SWT.MouseUp, this::onMouseUp);
		addListener(SWT.MouseDoubleClick, this::onMouseDoubleClick);
		addListener(SWT.MouseMove, this::onMouseMove);
		addListener(SWT.KeyDown, this::onKeyDown);
		addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS
					|| e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
			}
		});
		// A table that goes away drops an edit still open: its callbacks would meet disposed widgets.
		addListener(SWT.Dispose, e -> {
			KTableCellEditor open = editor;
			editor = null;
			if (open != null && open.isOpen()) {
				open.close(false);
			}
		});
		ScrollBar h = getHorizontalBar();
		if (h != null) {
			h.setVisible(false);
			h.addListener(SWT.Selection, e -> {
				// Scroll bar values are pixels in this stub, so a row or column can show only in
				// part at the top or left edge. KTable's bars count rows and columns and scroll a
				// whole cell at a time.
				scrollX = h.getSelection();
				scrolled();
			});
		}
		ScrollBar v = getVerticalBar();
		if (v != null) {
			v.setVisible(false);
			v.addListener(SWT.Selection, e -> {
				scrollY = v.getSelection();
				scrolled();
			});
		}
	}

	// ---- model ----

	public void setModel(CommonKtableCModel model) {
		closeCellEditor();
		this.model = model;
		curCell.x = -1;
		curCell.y = -1;
		scrollX = 0;
		scrollY = 0;
		redraw();
	}

	/** Called by the model when sizes, spans or renders change. */
	public void modelChanged(CommonKtableCModel changedModel) {
		if (changedModel == model && !busy) {
			dirty = true;
			super.redraw();
		}
	}

	/** Lays out again (content may have changed) and repaints. */
	@Override
	public void redraw() {
		dirty = true;
		super.redraw();
	}

	/** Repaints the given cells; heights are worked out again as content may have changed. */
	public void redraw(int col, int row, int numCols, int numRows) {
		// The cell range is ignored, and the whole table is laid out and repainted. KTable itself
		// repaints only the area of the given cells.
		redraw();
	}

	/** Lays out and repaints after the model or its sizes changed. */
	public void refresh() {
		redraw();
	}

	/** Works out again the heights of the row from its content. */
	public void refreshRowResize(int row) {
		redraw();
	}

	/** Works out again the heights of rows from to to (inclusive) from their content. */
	public void refreshRowResize(int from, int to) {
		redraw();
	}

	// ---- listeners ----

	public void addCellSelectionListener(KTableCellSelectionAdapter listener) {
		selectionListeners.add(listener);
	}

	public void addCellDoubleClickListener(KTableCellDoubleClickListener listener) {
		doubleClickListeners.add(listener);
	}

	public void addCellMouseRightListener(KTableCellMouseRightAdapter listener) {
		mouseRightListeners.add(listener);
	}

	// ---- selection ----

	/** The live focus cell (x = col, y = row); changing it moves the focus. */
	public Point getCurCell() {
		return curCell;
	}

	/** Moves the focus to the cell, without firing an event; scroll brings it into view. */
	public void setSelection(int col, int row, boolean scroll) {
		Point anchor = model == null ? new Point(col, row) : model.belongsToCell(col, row);
		curCell.x = anchor.x;
		curCell.y = anchor.y;
		if (scroll && model != null) {
			ensureLayout();
			scrollToCell(anchor.x, anchor.y);
		}
		super.redraw();
	}

	// ---- locked rows ----

	/** Pins a content row right under the fixed rows. */
	public void addLockedRow(int row) {
		if (model == null || row >= model.getFixedRowCount()) {
			lockedRows.add(row);
			redraw();
		}
	}

	public void releaseLockRow(int row) {
		if (lockedRows.remove(row)) {
			redraw();
		}
	}

	public boolean isLockedRow(int row) {
		return lockedRows.contains(row);
	}

	// ---- borders ----

	public void setColorLeftBorder(Color color) {
		colorLeftBorder = color;
		super.redraw();
	}

	public void setColorTopBorder(Color color) {
		colorTopBorder = color;
		super.redraw();
	}

	public void setColorRightBorder(Color color) {
		colorRightBorder = color;
		super.redraw();
	}

	// ---- column widths ----

	/** True: spare width is spread over the columns whenever the table is laid out. */
	public void setAutoComputerSurplusWidth(boolean autoComputerSurplusWidth) {
		this.autoComputerSurplusWidth = autoComputerSurplusWidth;
		redraw();
	}

	/**
	 * Spreads the spare width of the table over the columns (in proportion to their set widths,
	 * up to their maximum widths) and stores the result, so getColumnWidth reads it.
	 */
	public void autoComputerColumnWidth() {
		if (model == null) {
			return;
		}
		int count = model.getColCount();
		int[] widths = new int[count];
		for (int c = 0; c < count; c++) {
			widths[c] = model.getSetColumnWidth(c);
		}
		spreadSurplus(widths, getClientArea().width);
		busy = true;
		try {
			model.setComputedColumnWidths(widths);
		} finally {
			busy = false;
		}
		redraw();
	}

	/** Widens each column to show its content on one line (within the column's maximum). */
	public void fillColumnWidth() {
		fitColumns(true);
	}

	/** Sets each column to the width of its content (within the column's minimum and maximum). */
	public void resizeColumnOptimal() {
		fitColumns(false);
	}

	private void fitColumns(boolean onlyWiden) {
		if (model == null) {
			return;
		}
		int[] optimal = new int[model.getColCount()];
		GC gc = new GC(this);
		try {
			gc.setFont(getFont());
			for (int r = 0; r < model.getRowCount(); r++) {
				for (int c = 0; c < optimal.length; c++) {
					if (!isAnchor(c, r) || model.getColSpan(c, r) > 1) {
						continue;
					}
					int width = rendererFor(c, r).getOptimalWidth(gc, model.getContentAt(c, r), model.getCellImage(c, r));
					optimal[c] = Math.max(optimal[c], width);
				}
			}
		} finally {
			gc.dispose();
		}
		busy = true;
		try {
			for (int c = 0; c < optimal.length; c++) {
				int width = Math.min(optimal[c], model.getColumnMaxWidth(c));
				if (onlyWiden) {
					width = Math.max(width, model.getColumnWidth(c));
				}
				model.setColumnWidth(c, Math.max(width, model.getColumnMinWidth(c)));
			}
		} finally {
			busy = false;
		}
		redraw();
	}

	/** Adds avail minus the total width to the columns, in proportion, up to their maximums. */
	private void spreadSurplus(int[] widths, int avail) {
		int total = 0;
		for (int w : widths) {
			total += w;
		}
		int surplus = avail - total;
		while (surplus > 0) {
			long weight = 0;
			for (int c = 0; c < widths.length; c++) {
				if (widths[c] < model.getColumnMaxWidth(c)) {
					weight += Math.max(1, widths[c]);
				}
			}
			if (weight == 0) {
				return;
			}
			int given = 0;
			for (int c = 0; c < widths.length; c++) {
				int room = model.getColumnMaxWidth(c) - widths[c];
				if (room > 0) {
					int add = (int) Math.min(room, surplus * (long) Math.max(1, widths[c]) / weight);
					widths[c] += add;
					given += add;
				}
			}
			for (int c = 0; given == 0 && c < widths.length; c++) {
				// What rounding left over goes one pixel at a time.
				for (int k = c; k < widths.length && given < surplus; k++) {
					if (widths[k] < model.getColumnMaxWidth(k)) {
						widths[k]++;
						given++;
					}
				}
				if (given == 0) {
					return;
				}
			}
			surplus -= given;
		}
	}

	// ---- editing ----

	/** Commits the open editor, if any. */
	public void closeCellEditor() {
		KTableCellEditor open = editor;
		editor = null;
		if (open != null && open.isOpen()) {
			open.close(true);
		}
	}

	private void openEditor(KTableCellEditor cellEditor, int col, int row, String typed) {
		closeCellEditor();
		if (isDisposed() || model == null) {
			return;
		}
		Object content = model.getContentAt(col, row);
		if (cellEditor.isActionEditor()) {
			cellEditor.activate(this, model, col, row, content);
			if (!isDisposed()) {
				redraw();
			}
			return;
		}
		ensureLayout();
		scrollToCell(col, row);
		editor = cellEditor;
		cellEditor.open(this, model, col, row, getCellRect(col, row), content, typed);
	}

	// ---- events ----

	private void onMouseDown(Event e) {
		mouseDownCell = null;
		if (model == null) {
			return;
		}
		if (!isFocusControl()) {
			forceFocus();
		}
		closeCellEditor();
		if (isDisposed() || model == null) {
			return;
		}
		ensureLayout();
		Point cell = cellAt(e.x, e.y);
		if (cell == null) {
			return;
		}
		if (e.button == 3) {
			Rectangle bounds = getCellRect(cell.x, cell.y);
			for (KTableCellMouseRightAdapter l : new ArrayList<>(mouseRightListeners)) {
				if (isDisposed()) {
					return;
				}
				l.cellMouseRightClick(cell.x, cell.y, bounds);
			}
			return;
		}
		if (e.button != 1) {
			return;
		}
		mouseDownCell = cell;
		// A press on a fixed cell only fires fixedCellSelected here. This stub has no dragging of
		// a column or row border to resize it, which KTable offers in its header cells.
		if (model.isFixedCell(cell.x, cell.y)) {
			for (KTableCellSelectionAdapter l : new ArrayList<>(selectionListeners)) {
				if (isDisposed()) {
					return;
				}
				l.fixedCellSelected(cell.x, cell.y, e.stateMask);
			}
		} else {
			curCell.x = cell.x;
			curCell.y = cell.y;
			super.redraw();
			fireCellSelected(cell.x, cell.y, e.stateMask);
		}
	}

	private void fireCellSelected(int col, int row, int stateMask) {
		for (KTableCellSelectionAdapter l : new ArrayList<>(selectionListeners)) {
			if (isDisposed()) {
				return;
			}
			l.cellSelected(col, row, stateMask);
		}
	}

	private void onMouseUp(Event e) {
		Point down = mouseDownCell;
		mouseDownCell = null;
		if (e.button != 1 || down == null || model == null || isDisposed()) {
			return;
		}
		ensureLayout();
		Point cell = cellAt(e.x, e.y);
		if (!down.equals(cell) || model.isFixedCell(cell.x, cell.y)) {
			return;
		}
		KTableCellEditor cellEditor = model.getCellEditor(cell.x, cell.y);
		if (cellEditor != null && (cellEditor.isActionEditor() || cellEditor.isSingleClickEdit())) {
			openEditor(cellEditor, cell.x, cell.y, null);
		}
	}

	private void onMouseDoubleClick(Event e) {
		if (e.button != 1 || model == null) {
			return;
		}
		ensureLayout();
		Point cell = cellAt(e.x, e.y);
		if (cell == null) {
			return;
		}
		boolean fixed = model.isFixedCell(cell.x, cell.y);
		for (KTableCellDoubleClickListener l : new ArrayList<>(doubleClickListeners)) {
			if (isDisposed()) {
				return;
			}
			if (fixed) {
				l.fixedCellDoubleClicked(cell.x, cell.y, e.stateMask);
			} else {
				l.cellDoubleClicked(cell.x, cell.y, e.stateMask);
			}
		}
		if (fixed || isDisposed() || model == null || (editor != null && editor.isOpen())) {
			return;
		}
		KTableCellEditor cellEditor = model.getCellEditor(cell.x, cell.y);
		if (cellEditor != null && !cellEditor.isActionEditor() && !cellEditor.isSingleClickEdit()) {
			openEditor(cellEditor, cell.x, cell.y, null);
		}
	}

	private void onMouseMove(Event e) {
		if (model == null) {
			return;
		}
		ensureLayout();
		Point cell = cellAt(e.x, e.y);
		if (Objects.equals(cell, tooltipCell)) {
			return;
		}
		tooltipCell = cell;
		String tip = cell == null ? null : model.getCellTooltip(cell.x, cell.y);
		setToolTipText(tip == null || tip.isEmpty() ? null : tip);
		DefaultCellRenderer renderer = cell == null ? null : model.getCellRenderer(cell.x, cell.y);
		boolean hand = renderer instanceof LinkCellRenderer || renderer instanceof ButtonCellRenderer;
		setCursor(hand ? getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
	}

	private void onKeyDown(Event e) {
		if (model == null) {
			return;
		}
		ensureLayout();
		switch (e.keyCode) {
		case SWT.ARROW_UP:
			moveFocus(0, -1, e.stateMask);
			return;
		case SWT.ARROW_DOWN:
			moveFocus(0, 1, e.stateMask);
			return;
		case SWT.ARROW_LEFT:
			moveFocus(-1, 0, e.stateMask);
			return;
		case SWT.ARROW_RIGHT:
			moveFocus(1, 0, e.stateMask);
			return;
		// Page Up, Page Down, Home and End reach this branch and move nothing in this stub, while
		// KTable moves the focus by a page or to the first or last cell.
		default:
			break;
		}
		if (!isContentCell(curCell.x, curCell.y)) {
			return;
		}
		boolean enter = e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.F2;
		boolean typed = editOnKey && e.character >= ' ' && e.character != SWT.DEL
				&& (e.stateMask & (SWT.CTRL | SWT.ALT)) == 0;
		if (!enter && !typed) {
			return;
		}
		KTableCellEditor cellEditor = model.getCellEditor(curCell.x, curCell.y);
		if (cellEditor == null) {
			return;
		}
		if (cellEditor.isActionEditor()) {
			if (enter || e.character == ' ') {
				openEditor(cellEditor, curCell.x, curCell.y, null);
			}
		} else if (typed && (cellEditor instanceof KTableCellEditorText
				|| cellEditor instanceof KTableCellEditorMultilineWrapText)) {
			openEditor(cellEditor, curCell.x, curCell.y, String.valueOf(e.character));
		} else {
			openEditor(cellEditor, curCell.x, curCell.y, null);
		}
	}

	/** Moves the focus by one cell within the content cells and fires cellSelected. */
	private void moveFocus(int dCol, int dRow, int stateMask) {
		if (rows <= fixedRows || cols <= fixedCols) {
			return;
		}
		int col = curCell.x;
		int row = curCell.y;
		if (!isContentCell(col, row)) {
			col = fixedCols;
			row = fixedRows;
		} else {
			Point anchor = model.belongsToCell(col, row);
			col = anchor.x + (dCol > 0 ? model.getColSpan(anchor.x, anchor.y) : dCol);
			row = anchor.y + (dRow > 0 ? model.getRowSpan(anchor.x, anchor.y) : dRow);
		}
		if (col < fixedCols || col >= cols || row < fixedRows || row >= rows) {
			return;
		}
		Point anchor = model.belongsToCell(col, row);
		curCell.x = anchor.x;
		curCell.y = anchor.y;
		scrollToCell(anchor.x, anchor.y);
		super.redraw();
		fireCellSelected(anchor.x, anchor.y, stateMask);
	}

	private boolean isContentCell(int col, int row) {
		return col >= fixedCols && col < cols && row >= fixedRows && row < rows;
	}

	// ---- scrolling ----

	private void scrolled() {
		if (editor != null && editor.isOpen()) {
			editor.setBounds(getCellRect(editor.getColumn(), editor.getRow()));
		}
		super.redraw();
	}

	/** Scrolls so that the cell anchored at (col, row) is in view. */
	private void scrollToCell(int col, int row) {
		if (col < 0 || row < 0 || col >= cols || row >= rows) {
			return;
		}
		Rectangle area = getClientArea();
		if (col >= fixedCols) {
			int left = colX[col];
			int right = left + spanWidth(col, row);
			int view = Math.max(0, area.width - fixedWidth);
			if (left < scrollX || right - left > view) {
				scrollX = left;
			} else if (right > scrollX + view) {
				scrollX = right - view;
			}
		}
		if (row >= fixedRows && !locked[row]) {
			int top = rowY[row];
			int bottom = top + spanHeight(col, row);
			int view = Math.max(0, area.height - topHeight);
			if (top < scrollY || bottom - top > view) {
				scrollY = top;
			} else if (bottom > scrollY + view) {
				scrollY = bottom - view;
			}
		}
		scrollX = Math.max(0, Math.min(scrollX, Math.max(0, scrollWidth - Math.max(0, area.width - fixedWidth))));
		scrollY = Math.max(0, Math.min(scrollY, Math.max(0, bodyHeight - Math.max(0, area.height - topHeight))));
		ScrollBar h = getHorizontalBar();
		if (h != null) {
			h.setSelection(scrollX);
		}
		ScrollBar v = getVerticalBar();
		if (v != null) {
			v.setSelection(scrollY);
		}
		scrolled();
	}

	// ---- layout ----

	private void ensureLayout() {
		if (!dirty || model == null || busy) {
			return;
		}
		busy = true;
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
			busy = false;
			dirty = false;
		}
	}

	private void computeLayout(Rectangle area) {
		rows = model.getRowCount();
		cols = model.getColCount();
		fixedRows = Math.min(model.getFixedRowCount(), rows);
		fixedCols = Math.min(model.getFixedColumnCount(), cols);

		colWidth = new int[cols];
		int total = 0;
		for (int c = 0; c < cols; c++) {
			colWidth[c] = autoComputerSurplusWidth ? model.getSetColumnWidth(c) : model.getColumnWidth(c);
			total += colWidth[c];
		}
		if (autoComputerSurplusWidth) {
			spreadSurplus(colWidth, area.width);
		} else if (fillWithLastCol && cols > 0 && total < area.width) {
			colWidth[cols - 1] += area.width - total;
		}
		colX = new int[cols];
		int x = 0;
		for (int c = 0; c < fixedCols; c++) {
			colX[c] = x;
			x += colWidth[c];
		}
		fixedWidth = x;
		x = 0;
		for (int c = fixedCols; c < cols; c++) {
			colX[c] = x;
			x += colWidth[c];
		}
		scrollWidth = x;

		computeContentHeights();
		rowHeight = new int[rows];
		for (int r = 0; r < rows; r++) {
			rowHeight[r] = Math.max(1, model.getRowHeight(r));
		}
		locked = new boolean[rows];
		for (int r : lockedRows) {
			if (r >= fixedRows && r < rows) {
				locked[r] = true;
			}
		}
		rowY = new int[rows];
		List<Integer> top = new ArrayList<>();
		List<Integer> body = new ArrayList<>();
		int y = 0;
		for (int r = 0; r < fixedRows; r++) {
			rowY[r] = y;
			y += rowHeight[r];
			top.add(r);
		}
		headerHeight = y;
		for (int r = fixedRows; r < rows; r++) {
			if (locked[r]) {
				rowY[r] = y;
				y += rowHeight[r];
				top.add(r);
			}
		}
		topHeight = y;
		y = 0;
		for (int r = fixedRows; r < rows; r++) {
			if (!locked[r]) {
				rowY[r] = y;
				y += rowHeight[r];
				body.add(r);
			}
		}
		bodyHeight = y;
		topRows = top.stream().mapToInt(Integer::intValue).toArray();
		bodyRows = body.stream().mapToInt(Integer::intValue).toArray();
	}

	/** Asks every cell's renderer how high its content is and hands the heights to the model. */
	private void computeContentHeights() {
		int[] needed = new int[rows];
		if (!model.hasFixedRowHeights()) {
			GC gc = new GC(this);
			TextLayout layout = new TextLayout(getDisplay());
			try {
				Font font = getFont();
				for (int r = 0; r < rows; r++) {
					for (int c = 0; c < cols; c++) {
						if (!isAnchor(c, r) || model.getRowSpan(c, r) > 1) {
							continue;
						}
						gc.setFont(font);
						int height = rendererFor(c, r).getOptimalHeight(gc, layout, model.getContentAt(c, r),
								spanWidth(c, r), model.getCellImage(c, r));
						needed[r] = Math.max(needed[r], height);
					}
				}
			} finally {
				layout.dispose();
				gc.dispose();
			}
		}
		model.setContentHeights(needed);
	}

	private void updateScrollBars(Rectangle area) {
		ScrollBar v = getVerticalBar();
		int viewHeight = Math.max(1, area.height - topHeight);
		if (bodyHeight > viewHeight && v != null) {
			scrollY = Math.min(scrollY, bodyHeight - viewHeight);
			v.setValues(scrollY, 0, bodyHeight, viewHeight, 20, Math.max(1, viewHeight - 20));
			v.setVisible(true);
		} else {
			scrollY = 0;
			if (v != null) {
				v.setVisible(false);
			}
		}
		ScrollBar h = getHorizontalBar();
		int viewWidth = Math.max(1, area.width - fixedWidth);
		if (scrollWidth > viewWidth && h != null) {
			scrollX = Math.min(scrollX, scrollWidth - viewWidth);
			h.setValues(scrollX, 0, scrollWidth, viewWidth, 20, Math.max(1, viewWidth - 20));
			h.setVisible(true);
		} else {
			scrollX = 0;
			if (h != null) {
				h.setVisible(false);
			}
		}
	}

	private boolean isAnchor(int col, int row) {
		Point anchor = model.belongsToCell(col, row);
		return anchor.x == col && anchor.y == row;
	}

	private int spanWidth(int col, int row) {
		int width = 0;
		int span = model.getColSpan(col, row);
		for (int c = col; c < col + span && c < cols; c++) {
			width += colWidth[c];
		}
		return width;
	}

	private int spanHeight(int col, int row) {
		int height = 0;
		int span = model.getRowSpan(col, row);
		for (int r = row; r < row + span && r < rows; r++) {
			height += rowHeight[r];
		}
		return height;
	}

	private int colLeft(int col) {
		return col < fixedCols ? colX[col] : fixedWidth + colX[col] - scrollX;
	}

	private int rowTop(int row) {
		return row < fixedRows || locked[row] ? rowY[row] : topHeight + rowY[row] - scrollY;
	}

	/** Bounds in the table of the cell anchored at (col, row), merged cells included. */
	private Rectangle getCellRect(int col, int row) {
		if (col < 0 || row < 0 || col >= cols || row >= rows) {
			return new Rectangle(0, 0, 0, 0);
		}
		return new Rectangle(colLeft(col), rowTop(row), spanWidth(col, row), spanHeight(col, row));
	}

	/** The anchor of the cell under (x, y), or null. */
	private Point cellAt(int x, int y) {
		if (x < 0 || y < 0) {
			return null;
		}
		int col = -1;
		if (x < fixedWidth) {
			for (int c = 0; c < fixedCols && col < 0; c++) {
				if (x < colX[c] + colWidth[c]) {
					col = c;
				}
			}
		} else {
			int cx = x - fixedWidth + scrollX;
			for (int c = fixedCols; c < cols && col < 0; c++) {
				if (cx >= colX[c] && cx < colX[c] + colWidth[c]) {
					col = c;
				}
			}
		}
		int row = -1;
		if (y < topHeight) {
			for (int r : topRows) {
				if (y >= rowY[r] && y < rowY[r] + rowHeight[r]) {
					row = r;
					break;
				}
			}
		} else {
			int cy = y - topHeight + scrollY;
			for (int r : bodyRows) {
				if (cy >= rowY[r] && cy < rowY[r] + rowHeight[r]) {
					row = r;
					break;
				}
			}
		}
		return col < 0 || row < 0 ? null : model.belongsToCell(col, row);
	}

	private DefaultCellRenderer rendererFor(int col, int row) {
		DefaultCellRenderer renderer = model.getCellRenderer(col, row);
		if (renderer != null) {
			return renderer;
		}
		return model.isFixedCell(col, row) ? DEFAULT_FIXED_RENDERER : DEFAULT_RENDERER;
	}

	// ---- painting ----

	private void paint(GC gc, Rectangle damage) {
		gc.setBackground(getBackground());
		gc.fillRectangle(damage);
		if (model == null) {
			return;
		}
		ensureLayout();
		if (rows == 0 || cols == 0) {
			return;
		}
		busy = true;
		try {
			Rectangle area = getClientArea();
			int[] scrollCols = visibleScrollColumns(area.width);
			int[] fixedColumns = new int[fixedCols];
			for (int c = 0; c < fixedCols; c++) {
				fixedColumns[c] = c;
			}
			int[] visibleBody = visibleBodyRows(area.height);
			int bodyTop = Math.min(topHeight, area.height);
			int bodyLeft = Math.min(fixedWidth, area.width);
			paintRegion(gc, damage, new Rectangle(bodyLeft, bodyTop, area.width - bodyLeft, area.height - bodyTop),
					scrollCols, visibleBody);
			paintRegion(gc, damage, new Rectangle(0, bodyTop, bodyLeft, area.height - bodyTop), fixedColumns,
					visibleBody);
			paintRegion(gc, damage, new Rectangle(bodyLeft, 0, area.width - bodyLeft, bodyTop), scrollCols, topRows);
			paintRegion(gc, damage, new Rectangle(0, 0, bodyLeft, bodyTop), fixedColumns, topRows);
			gc.setClipping((Rectangle) null);
			paintBorders(gc, area);
		} finally {
			busy = false;
		}
	}

	private void paintRegion(GC gc, Rectangle damage, Rectangle region, int[] columns, int[] regionRows) {
		Rectangle clipBase = region.intersection(damage);
		if (clipBase.isEmpty()) {
			return;
		}
		Point focus = isContentCell(curCell.x, curCell.y) ? model.belongsToCell(curCell.x, curCell.y) : null;
		Font font = getFont();
		Set<Long> drawn = new HashSet<>();
		for (int row : regionRows) {
			for (int col : columns) {
				Point anchor = model.belongsToCell(col, row);
				if (!drawn.add(((long) anchor.y << 32) | anchor.x)) {
					continue;
				}
				Rectangle cell = getCellRect(anchor.x, anchor.y);
				Rectangle clip = cell.intersection(clipBase);
				if (clip.isEmpty()) {
					continue;
				}
				gc.setClipping(clip);
				gc.setFont(font);
				boolean fixed = model.isFixedCell(anchor.x, anchor.y);
				boolean isFocus = !fixed && focus != null && focus.equals(anchor);
				boolean selected = !fixed && focus != null && (fullSelection ? focus.y == anchor.y : isFocus);
				rendererFor(anchor.x, anchor.y).drawCell(gc, cell, model.getContentAt(anchor.x, anchor.y), anchor.x,
						anchor.y, selected, isFocus, model);
			}
		}
	}

	private int[] visibleScrollColumns(int width) {
		List<Integer> list = new ArrayList<>();
		for (int c = fixedCols; c < cols; c++) {
			int left = fixedWidth + colX[c] - scrollX;
			if (left + colWidth[c] > fixedWidth && left < width) {
				list.add(c);
			}
		}
		return list.stream().mapToInt(Integer::intValue).toArray();
	}

	private int[] visibleBodyRows(int height) {
		List<Integer> list = new ArrayList<>();
		for (int r : bodyRows) {
			int top = topHeight + rowY[r] - scrollY;
			if (top + rowHeight[r] > topHeight && top < height) {
				list.add(r);
			}
		}
		return list.stream().mapToInt(Integer::intValue).toArray();
	}

	private void paintBorders(GC gc, Rectangle area) {
		int right = Math.min(fixedWidth + scrollWidth - scrollX, area.width) - 1;
		int bottom = Math.min(topHeight + bodyHeight - scrollY, area.height) - 1;
		if (right < 0 || bottom < 0) {
			return;
		}
		gc.setForeground(colorLeftBorder != null ? colorLeftBorder : DEFAULT_BORDER);
		gc.drawLine(0, 0, 0, bottom);
		gc.setForeground(colorTopBorder != null ? colorTopBorder : DEFAULT_BORDER);
		gc.drawLine(0, 0, right, 0);
		gc.setForeground(colorRightBorder != null ? colorRightBorder : DEFAULT_BORDER);
		gc.drawLine(right, 0, right, bottom);
	}
}
