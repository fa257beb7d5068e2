// Stands in for the common base of the vendor KTable cell renderers (de.kupzog.ktable.renderers);
// no registry serves it.
package de.kupzog.ktable.renderers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;

import de.kupzog.ktable.model.CommonKtableCModel;

/**
 * Draws one cell: background, the model's image at the right edge, the content with the model's
 * alignment and colours, the grid lines and the focus frame. Subclasses choose the look (header or
 * body), wrapping, and special content (check box, link, button).
 */
public abstract class DefaultCellRenderer {

	/** Horizontal and vertical space between the cell border and its content. */
	protected static final int PADDING_X = 4;
	protected static final int PADDING_Y = 3;

	protected static final Color GRID_LINE = new Color(210, 214, 220);
	protected static final Color FIXED_BACKGROUND = new Color(238, 241, 246);
	protected static final Color FIXED_FOREGROUND = new Color(40, 40, 40);
	protected static final Color BODY_BACKGROUND = new Color(255, 255, 255);
	protected static final Color BODY_FOREGROUND = new Color(30, 30, 30);
	protected static final Color SELECTED_BACKGROUND = new Color(221, 235, 252);
	protected static final Color FOCUS_BORDER = new Color(60, 120, 216);

	private static final int TEXT_FLAGS = SWT.DRAW_DELIMITER | SWT.DRAW_TAB;

	private Font font;
	/** SWT.LEFT, SWT.CENTER or SWT.RIGHT set on the renderer; 0 when not set. */
	private int alignment;

	/** The font of the cells this renderer draws; null means the table's font. */
	public void setFont(Font font) {
		this.font = font;
	}

	/** Horizontal alignment used when the model has no CellAlignmentRender. */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	/** True when text wraps at the cell width. */
	protected boolean isWrap() {
		return false;
	}

	/** True for the header look (grey background). */
	protected boolean isFixedLook() {
		return false;
	}

	protected Color defaultForeground() {
		return isFixedLook() ? FIXED_FOREGROUND : BODY_FOREGROUND;
	}

	/**
	 * Draws the cell anchored at (col, row) into rect. The gc carries the table's font and is
	 * clipped to the visible part of the cell.
	 */
	public void drawCell(GC gc, Rectangle rect, Object content, int col, int row, boolean selected, boolean focus,
			CommonKtableCModel model) {
		// 表头（固定单元格）用自己的底色，不取模型的背景（背景回调只为内容单元格写）
		Color background = isFixedLook() ? null : model.getCellBackground(col, row);
		if (background == null) {
			background = isFixedLook() ? FIXED_BACKGROUND : (selected ? SELECTED_BACKGROUND : BODY_BACKGROUND);
		}
		gc.setBackground(background);
		gc.fillRectangle(rect);

		Rectangle area = new Rectangle(rect.x + PADDING_X, rect.y + PADDING_Y, rect.width - 2 * PADDING_X,
				rect.height - 2 * PADDING_Y);
		Image image = model.getCellImage(col, row);
		if (image != null && !image.isDisposed()) {
			Rectangle ib = image.getBounds();
			gc.drawImage(image, rect.x + rect.width - PADDING_X - ib.width, rect.y + (rect.height - ib.height) / 2);
			area.width -= ib.width + PADDING_X;
		}

		Color foreground = model.getCellForeground(col, row);
		gc.setForeground(foreground != null ? foreground : defaultForeground());
		if (font != null) {
			gc.setFont(font);
		}
		if (area.width > 0 && area.height > 0) {
			drawContent(gc, area, content, resolveAlignment(model, col, row));
		}

		gc.setForeground(GRID_LINE);
		int right = rect.x + rect.width - 1;
		int bottom = rect.y + rect.height - 1;
		gc.drawLine(right, rect.y, right, bottom);
		gc.drawLine(rect.x, bottom, right, bottom);
		if (focus) {
			gc.setForeground(FOCUS_BORDER);
			gc.drawRectangle(rect.x + 1, rect.y + 1, rect.width - 4, rect.height - 4);
			gc.drawRectangle(rect.x, rect.y, rect.width - 2, rect.height - 2);
		}
	}

	/** Draws the content into area (inside the padding) with the given alignment bits. */
	protected void drawContent(GC gc, Rectangle area, Object content, int align) {
		String text = toText(content);
		if (text.isEmpty()) {
			return;
		}
		if (isWrap()) {
			TextLayout layout = new TextLayout(gc.getDevice());
			try {
				prepareLayout(layout, gc.getFont(), text, area.width, horizontal(align));
				Rectangle bounds = layout.getBounds();
				layout.draw(gc, area.x, top(area, bounds.height, align));
			} finally {
				layout.dispose();
			}
		} else {
			Point size = gc.textExtent(text, TEXT_FLAGS);
			gc.drawText(text, left(area, size.x, align), top(area, size.y, align), TEXT_FLAGS | SWT.DRAW_TRANSPARENT);
		}
	}

	/** Sets up a layout to wrap text at width; subclasses may add styles. */
	protected void prepareLayout(TextLayout layout, Font layoutFont, String text, int width, int swtAlignment) {
		layout.setFont(layoutFont);
		layout.setText(text);
		layout.setStyle(null, 0, Integer.MAX_VALUE);
		layout.setWidth(Math.max(1, width));
		layout.setAlignment(swtAlignment);
	}

	/**
	 * Height the content needs at the given cell width. The gc carries the table's font; layout is
	 * a scratch layout shared by the caller.
	 */
	public int getOptimalHeight(GC gc, TextLayout layout, Object content, int cellWidth, Image image) {
		String text = toText(content);
		if (text.isEmpty()) {
			return 0;
		}
		Font f = font != null ? font : gc.getFont();
		int width = cellWidth - 2 * PADDING_X;
		if (image != null && !image.isDisposed()) {
			width -= image.getBounds().width + PADDING_X;
		}
		int height;
		if (isWrap()) {
			prepareLayout(layout, f, text, width, SWT.LEFT);
			height = layout.getBounds().height;
		} else {
			Font old = gc.getFont();
			gc.setFont(f);
			height = gc.textExtent(text, TEXT_FLAGS).y;
			gc.setFont(old);
		}
		return height + 2 * PADDING_Y;
	}

	/** Width the content needs on one line (lines broken only at line breaks). */
	public int getOptimalWidth(GC gc, Object content, Image image) {
		String text = toText(content);
		int width = 0;
		if (!text.isEmpty()) {
			Font old = gc.getFont();
			if (font != null) {
				gc.setFont(font);
			}
			width = gc.textExtent(text, TEXT_FLAGS).x;
			gc.setFont(old);
		}
		if (image != null && !image.isDisposed()) {
			width += image.getBounds().width + PADDING_X;
		}
		return width + 2 * PADDING_X + 2;
	}

	// ---- helpers ----

	protected static String toText(Object content) {
		return content == null ? "" : String.valueOf(content);
	}

	/** The model's alignment bits, else the renderer's own alignment, else centred. */
	protected int resolveAlignment(CommonKtableCModel model, int col, int row) {
		int align = model.getCellAlignment(col, row);
		if (align >= 0) {
			return align;
		}
		if (alignment == SWT.LEFT) {
			return 0x31;
		} else if (alignment == SWT.RIGHT) {
			return 0x34;
		}
		return 0x37;
	}

	/** SWT.LEFT, SWT.CENTER or SWT.RIGHT from the low nibble (1 left, 4 right, 7 centre). */
	protected static int horizontal(int align) {
		int h = align & 0x0F;
		if (h == 7) {
			return SWT.CENTER;
		}
		return h >= 4 && h <= 6 ? SWT.RIGHT : SWT.LEFT;
	}

	protected static int left(Rectangle area, int width, int align) {
		if (width >= area.width) {
			return area.x;
		}
		switch (horizontal(align)) {
		case SWT.CENTER:
			return area.x + (area.width - width) / 2;
		case SWT.RIGHT:
			return area.x + area.width - width;
		default:
			return area.x;
		}
	}

	/** Top of content of the given height: 0x10 top, 0x20 bottom, anything else middle. */
	protected static int top(Rectangle area, int height, int align) {
		int v = align & 0xF0;
		if (v == 0x10 || height >= area.height) {
			return area.y;
		} else if (v == 0x20) {
			return area.y + area.height - height;
		}
		return area.y + (area.height - height) / 2;
	}
}
