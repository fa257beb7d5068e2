// Stands in for the vendor KTable model CommonKtableCModel (de.kupzog.ktable.model); no registry serves it.
// A pull model: it keeps sizes, spans and render callbacks, never cell data.
package de.kupzog.ktable.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.editors.KTableCellEditor;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellBackgroundRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellImageRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.CellTooltipRender;
import de.kupzog.ktable.renderers.DefaultCellRenderer;
import de.kupzog.ktable.renderers.RowHeightRender;

/**
 * Table model that pulls every value from render callbacks. Render callbacks take (row, col);
 * isFixedCell, belongsToCell and the table take (col, row); spans take (row, col, n).
 */
public class CommonKtableCModel {

	/** Height of rows that have no height of their own. */
	public static final int DEFAULT_ROW_HEIGHT = 25;
	/** Width of columns that have no width of their own. */
	public static final int DEFAULT_COLUMN_WIDTH = 100;

	private final KTable table;
	private final int fixedRows;
	private final int fixedCols;
	private final int rowCount;
	private final int colCount;

	private final Map<Integer, Integer> columnWidths = new HashMap<>();
	private final Map<Integer, Integer> columnMinWidths = new HashMap<>();
	private final Map<Integer, Integer> columnMaxWidths = new HashMap<>();
	/** Widths the table worked out from the set widths (autoComputerColumnWidth); 0 = none. */
	private int[] computedWidths = new int[0];
	private final Map<Integer, Integer> rowHeights = new HashMap<>();
	private int contentRowHeight = DEFAULT_ROW_HEIGHT;
	/** Heights the content needs, worked out by the table while laying out. */
	private int[] contentHeights = new int[0];

	/** Spans by anchor (row, col): {rows covered, columns covered}. */
	private final Map<Long, int[]> spans = new HashMap<>();
	/** Anchor of every cell, built on demand: anchors[row][col] = {col, row}. */
	private int[][][] anchors;

	private CellContentRender cellContentRender;
	private CellRender cellRender;
	private CellAlignmentRender cellAlignmentRender;
	private CellEditorRender cellEditorRender;
	private CellEditContentRender cellEditContentRender;
	private CellForegroundRender cellForegroundRender;
	private CellBackgroundRender cellBackgroundRender;
	private CellImageRender cellImageRender;
	private CellTooltipRender cellTooltipRender;
	private RowHeightRender rowHeightRender;

	private boolean changed;

	public CommonKtableCModel(KTable table, int fixedRows, int fixedCols, int contentRows, int contentCols) {
		this.table = table;
		this.fixedRows = Math.max(0, fixedRows);
		this.fixedCols = Math.max(0, fixedCols);
		this.rowCount = this.fixedRows + Math.max(0, contentRows);
		this.colCount = this.fixedCols + Math.max(0, contentCols);
	}

	// ---- counts ----

	public int getRowCount() {
		return rowCount;
	}

	public int getColCount() {
		return colCount;
	}

	public int getColumnCount() {
		return colCount;
	}

	public int getFixedRowCount() {
		return fixedRows;
	}

	public int getFixedColumnCount() {
		return fixedCols;
	}

	public int getFixedHeaderRowCount() {
		return fixedRows;
	}

	public int getFixedHeaderColumnCount() {
		return fixedCols;
	}

	public int getHeadRow() {
		return fixedRows;
	}

	/** Column first, then row. */
	public boolean isFixedCell(int col, int row) {
		return col < fixedCols || row < fixedRows;
	}

	// ---- widths and heights ----

	public void setColumnWidth(int col, int width) {
		columnWidths.put(col, width);
		if (col >= 0 && col < computedWidths.length) {
			computedWidths[col] = 0;
		}
		changed();
	}

	public void setColumnMinWidth(int col, int width) {
		columnMinWidths.put(col, width);
		changed();
	}

	public void setColumnMaxWidth(int col, int width) {
		columnMaxWidths.put(col, width);
		changed();
	}

	/**
	 * The column's width: the one the table last computed for it, else the set width kept within
	 * the column's minimum and maximum.
	 */
	public int getColumnWidth(int col) {
		if (col >= 0 && col < computedWidths.length && computedWidths[col] > 0) {
			return computedWidths[col];
		}
		return getSetColumnWidth(col);
	}

	/** The width set with setColumnWidth (or the default), kept within minimum and maximum. */
	public int getSetColumnWidth(int col) {
		int width = columnWidths.getOrDefault(col, DEFAULT_COLUMN_WIDTH);
		return Math.max(getColumnMinWidth(col), Math.min(getColumnMaxWidth(col), width));
	}

	/** Called by the table with the widths it spread the spare width into. */
	public void setComputedColumnWidths(int[] widths) {
		computedWidths = widths == null ? new int[0] : widths;
		changed();
	}

	/** Minimum width of a column (0 when none was set). */
	public int getColumnMinWidth(int col) {
		return columnMinWidths.getOrDefault(col, 0);
	}

	/** Maximum width of a column (Integer.MAX_VALUE when none was set). */
	public int getColumnMaxWidth(int col) {
		Integer max = columnMaxWidths.get(col);
		return max == null ? Integer.MAX_VALUE : Math.max(max, getColumnMinWidth(col));
	}

	/** Sets the row's own height; the row still grows when its content needs more. */
	public void setRowHeight(int row, int height) {
		rowHeights.put(row, height);
		if (row >= 0 && row < contentHeights.length) {
			contentHeights[row] = 0;
		}
		changed();
	}

	public void setContentRowHeight(int height) {
		contentRowHeight = height;
		changed();
	}

	public void setRowHeightRender(RowHeightRender rowHeightRender) {
		this.rowHeightRender = rowHeightRender;
		changed();
	}

	/**
	 * The row's height: the RowHeightRender's when set, otherwise the row's own height (or the
	 * default) grown to what its content needs.
	 */
	public int getRowHeight(int row) {
		if (rowHeightRender != null) {
			return rowHeightRender.receiveRowHeight(row);
		}
		Integer own = rowHeights.get(row);
		int height = own != null ? own : (row < fixedRows ? DEFAULT_ROW_HEIGHT : contentRowHeight);
		if (row >= 0 && row < contentHeights.length) {
			height = Math.max(height, contentHeights[row]);
		}
		return height;
	}

	/** True when the rows keep fixed heights, so content never grows them. */
	public boolean hasFixedRowHeights() {
		return rowHeightRender != null;
	}

	/** Called by the table with the heights the rows' content needs. */
	public void setContentHeights(int[] heights) {
		contentHeights = heights == null ? new int[0] : heights;
	}

	// ---- spans ----

	/** Merges n rows (the anchor included) downwards from (row, col). */
	public void addRowSpan(int row, int col, int n) {
		span(row, col)[0] = Math.max(1, n);
		anchors = null;
		changed();
	}

	/** Merges n columns (the anchor included) rightwards from (row, col). */
	public void addColSpan(int row, int col, int n) {
		span(row, col)[1] = Math.max(1, n);
		anchors = null;
		changed();
	}

	private int[] span(int row, int col) {
		return spans.computeIfAbsent(key(row, col), k -> new int[] { 1, 1 });
	}

	private static long key(int row, int col) {
		return ((long) row << 32) | (col & 0xffffffffL);
	}

	/** Number of rows the cell anchored at (col, row) covers. */
	public int getRowSpan(int col, int row) {
		int[] s = spans.get(key(row, col));
		return s == null ? 1 : Math.min(s[0], rowCount - row);
	}

	/** Number of columns the cell anchored at (col, row) covers. */
	public int getColSpan(int col, int row) {
		int[] s = spans.get(key(row, col));
		return s == null ? 1 : Math.min(s[1], colCount - col);
	}

	/** The anchor (x = col, y = row) of the merged cell that covers (col, row). */
	public Point belongsToCell(int col, int row) {
		if (row < 0 || col < 0 || row >= rowCount || col >= colCount) {
			return new Point(col, row);
		}
		if (anchors == null) {
			buildAnchors();
		}
		int[] a = anchors[row][col];
		return a == null ? new Point(col, row) : new Point(a[0], a[1]);
	}

	private void buildAnchors() {
		int[][][] map = new int[rowCount][colCount][];
		for (Map.Entry<Long, int[]> e : spans.entrySet()) {
			int row = (int) (e.getKey() >> 32);
			int col = (int) e.getKey().longValue();
			if (row < 0 || col < 0 || row >= rowCount || col >= colCount) {
				continue;
			}
			int rows = Math.min(e.getValue()[0], rowCount - row);
			int cols = Math.min(e.getValue()[1], colCount - col);
			for (int r = row; r < row + rows; r++) {
				for (int c = col; c < col + cols; c++) {
					if (r != row || c != col) {
						map[r][c] = new int[] { col, row };
					}
				}
			}
		}
		anchors = map;
	}

	// ---- renders ----

	public void setCellContentRender(CellContentRender cellContentRender) {
		this.cellContentRender = cellContentRender;
		changed();
	}

	public void setCellRender(CellRender cellRender) {
		this.cellRender = cellRender;
		changed();
	}

	public void setCellAlignmentRender(CellAlignmentRender cellAlignmentRender) {
		this.cellAlignmentRender = cellAlignmentRender;
		changed();
	}

	public void setCellEditorRender(CellEditorRender cellEditorRender) {
		this.cellEditorRender = cellEditorRender;
	}

	public void setCellEditContentRender(CellEditContentRender cellEditContentRender) {
		this.cellEditContentRender = cellEditContentRender;
	}

	public void setCellForegroundRender(CellForegroundRender cellForegroundRender) {
		this.cellForegroundRender = cellForegroundRender;
		changed();
	}

	public void setCellBackgroundRender(CellBackgroundRender cellBackgroundRender) {
		this.cellBackgroundRender = cellBackgroundRender;
		changed();
	}

	public void setCellImageRender(CellImageRender cellImageRender) {
		this.cellImageRender = cellImageRender;
		changed();
	}

	public void setCellTooltipRender(CellTooltipRender cellTooltipRender) {
		this.cellTooltipRender = cellTooltipRender;
	}

	/** Content of the cell anchored at (col, row); "" when there is no content render. */
	public Object getContentAt(int col, int row) {
		return cellContentRender == null ? "" : cellContentRender.receiveContent(row, col);
	}

	/** Passes an edited value to the CellEditContentRender; without one the edit is dropped. */
	public void setContentAt(int col, int row, Object value) {
		if (cellEditContentRender != null) {
			cellEditContentRender.receiveContent(row, col, value);
		}
	}

	/** The render's renderer, or null when the default one should be used. */
	public DefaultCellRenderer getCellRenderer(int col, int row) {
		Object renderer = cellRender == null ? null : cellRender.receiveCellRender(row, col);
		return renderer instanceof DefaultCellRenderer ? (DefaultCellRenderer) renderer : null;
	}

	/** Alignment bits, or -1 when there is no alignment render. */
	public int getCellAlignment(int col, int row) {
		return cellAlignmentRender == null ? -1 : cellAlignmentRender.receiveCellAlignment(row, col);
	}

	/** The cell's editor, or null when the cell is read-only. */
	public KTableCellEditor getCellEditor(int col, int row) {
		Object editor = cellEditorRender == null ? null : cellEditorRender.receiveCellEditor(row, col);
		return editor instanceof KTableCellEditor ? (KTableCellEditor) editor : null;
	}

	public Color getCellForeground(int col, int row) {
		return cellForegroundRender == null ? null : cellForegroundRender.receiveCellForeground(row, col);
	}

	public Color getCellBackground(int col, int row) {
		return cellBackgroundRender == null ? null : cellBackgroundRender.receiveCellBackground(row, col);
	}

	public Image getCellImage(int col, int row) {
		return cellImageRender == null ? null : cellImageRender.receiveCellImage(row, col);
	}

	public String getCellTooltip(int col, int row) {
		return cellTooltipRender == null ? null : cellTooltipRender.receiveCellTooltip(row, col);
	}

	/** The dirty flag. */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/** Tells the table that sizes or looks changed, so that it lays out again on its next paint. */
	private void changed() {
		if (table != null && !table.isDisposed()) {
			table.modelChanged(this);
		}
	}
}
