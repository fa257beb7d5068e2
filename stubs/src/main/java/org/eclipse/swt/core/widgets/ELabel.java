// Stands in for the vendor toolkit's org.eclipse.swt.core.widgets.ELabel: a self-drawn label (image and text)
// with margins and a hover highlight; with SWT.WRAP the text wraps to the width the layout gives.
package org.eclipse.swt.core.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class ELabel extends Canvas {

	private static final int GAP = 4;

	private final boolean wrap;
	private String text = "";
	private Image image;
	private int leftMargin, topMargin, rightMargin, bottomMargin;
	private Color background;
	/** 悬停时的背景色及其透明度 */
	private Color activeColor;
	private int alpha = 255;
	private boolean hover;

	public ELabel(Composite parent, int style) {
		super(parent, (style & SWT.BORDER) | SWT.DOUBLE_BUFFERED);
		this.wrap = (style & SWT.WRAP) != 0;
		addPaintListener(this::paint);
		addListener(SWT.MouseEnter, e -> setHover(true));
		addListener(SWT.MouseExit, e -> setHover(false));
	}

	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text;
		redraw();
	}

	public void setImage(Image image) {
		checkWidget();
		this.image = image;
		redraw();
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
		redraw();
	}

	/** 左、上、右、下边距 */
	public void setMargins(int left, int top, int right, int bottom) {
		this.leftMargin = left;
		this.topMargin = top;
		this.rightMargin = right;
		this.bottomMargin = bottom;
		redraw();
	}

	public void setActiveColor(Color activeColor) {
		this.activeColor = activeColor;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void setBackground(Color color) {
		background = color;
		super.setBackground(color);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		int imageWidth = image == null ? 0 : image.getBounds().width + GAP;
		int imageHeight = image == null ? 0 : image.getBounds().height;
		int textWidth = wHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(1, wHint - leftMargin - rightMargin - imageWidth);
		GC gc = new GC(this);
		try {
			gc.setFont(getFont());
			List<String> lines = lines(gc, textWidth);
			int w = 0;
			for (String line : lines) {
				w = Math.max(w, gc.textExtent(line).x);
			}
			int h = Math.max(imageHeight, lines.size() * gc.getFontMetrics().getHeight());
			return new Point(wHint == SWT.DEFAULT ? leftMargin + imageWidth + w + rightMargin : wHint,
					hHint == SWT.DEFAULT ? topMargin + h + bottomMargin : hHint);
		} finally {
			gc.dispose();
		}
	}

	private void setHover(boolean hover) {
		this.hover = hover;
		if (activeColor != null) {
			redraw();
		}
	}

	private void paint(PaintEvent e) {
		GC gc = e.gc;
		Rectangle r = getClientArea();
		gc.setBackground(background != null ? background : getParent().getBackground());
		gc.fillRectangle(r);
		if (hover && activeColor != null) {
			gc.setAlpha(alpha);
			gc.setBackground(activeColor);
			gc.fillRectangle(r);
			gc.setAlpha(255);
		}
		int x = leftMargin;
		if (image != null) {
			Rectangle b = image.getBounds();
			gc.drawImage(image, x, topMargin + Math.max(0, (r.height - topMargin - bottomMargin - b.height) / 2));
			x += b.width + GAP;
		}
		gc.setFont(getFont());
		gc.setForeground(getForeground());
		List<String> lines = lines(gc, wrap ? Math.max(1, r.width - x - rightMargin) : SWT.DEFAULT);
		int lineHeight = gc.getFontMetrics().getHeight();
		int y = topMargin + Math.max(0, (r.height - topMargin - bottomMargin - lines.size() * lineHeight) / 2);
		for (String line : lines) {
			gc.drawText(line, x, y, true);
			y += lineHeight;
		}
	}

	/** 按行拆分；width 不为 SWT.DEFAULT 且为 WRAP 样式时按宽度折行（英文优先在空格处折） */
	private List<String> lines(GC gc, int width) {
		List<String> lines = new ArrayList<>();
		for (String paragraph : text.split("\r?\n", -1)) {
			if (!wrap || width == SWT.DEFAULT) {
				lines.add(paragraph);
				continue;
			}
			int start = 0;
			while (start < paragraph.length()) {
				int end = start + 1;
				while (end < paragraph.length() && gc.textExtent(paragraph.substring(start, end + 1)).x <= width) {
					end++;
				}
				if (end < paragraph.length()) {
					int space = paragraph.lastIndexOf(' ', end);
					if (space > start) {
						end = space + 1;
					}
				}
				lines.add(paragraph.substring(start, end));
				start = end;
			}
			if (paragraph.isEmpty()) {
				lines.add("");
			}
		}
		return lines;
	}
}
