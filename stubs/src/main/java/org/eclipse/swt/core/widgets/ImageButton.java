// Stands in for the vendor toolkit's org.eclipse.swt.core.widgets.ImageButton: a self-drawn image-and-text
// button with hover ("active") and selected looks. With SWT.BOTTOM the text sits under the image, otherwise
// beside it (centred with SWT.CENTER). Selection is a look only; callers do the radio logic. Clicks arrive
// through addMouseListener, also while disabled: the callers check getEnabled() themselves.
package org.eclipse.swt.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import com.swtdesigner.SWTResourceManager;

public class ImageButton extends DrawnControl {

	private static final int GAP = 4;

	private final boolean textBelow, centered;
	/** 大于 0 时按此大小画图片 */
	private int imageWidth, imageHeight;
	private int topMargin = 5, bottomMargin = 5, leftMargin = 5, rightMargin = 5;
	private int arcWidth, alpha = 255;
	private Color backgroundColor, borderColor;
	private Color activeBgColor, activeBorderColor, activeForeground;
	private Color selectionBgColor, selectionForeground;
	boolean selection;

	public ImageButton(Composite parent, int style) {
		super(parent, style);
		this.textBelow = (style & SWT.BOTTOM) != 0;
		this.centered = (style & (SWT.CENTER | SWT.BOTTOM)) != 0;
	}

	public void setImage(Image image) {
		setImage(image, 0, 0);
	}

	/** 按 width x height 画图片 */
	public void setImage(Image image, int width, int height) {
		checkWidget();
		this.image = image;
		this.imageWidth = width;
		this.imageHeight = height;
		redraw();
	}

	/** 设置的图片本身（未设置时为 null） */
	public Image getImage() {
		checkWidget();
		return image;
	}

	/** 常态的填充色 */
	public void setBackgroundColor(Color color) {
		backgroundColor = color;
		redraw();
	}

	public void setBorderColor(Color color) {
		borderColor = color;
		redraw();
	}

	/** 悬停时的填充色 */
	public void setActiveBackgroundColor(Color color) {
		activeBgColor = color;
	}

	public Color getActiveBackgroundColor() {
		return activeBgColor;
	}

	/** 同 setActiveBackgroundColor */
	public void setActiveBgColor(Color color) {
		activeBgColor = color;
	}

	public void setActiveBorderColor(Color color) {
		activeBorderColor = color;
	}

	public void setActiveForeground(Color color) {
		activeForeground = color;
	}

	public void setSelectionBgColor(Color color) {
		selectionBgColor = color;
		redraw();
	}

	public void setSelectionForeground(Color color) {
		selectionForeground = color;
		redraw();
	}

	/** 悬停和选中填充的透明度（0-255） */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	/** 圆角直径 */
	public void setArcWidth(int arcWidth) {
		this.arcWidth = arcWidth;
		redraw();
	}

	public void setTopMargin(int margin) {
		topMargin = margin;
	}

	public void setBottomMargin(int margin) {
		bottomMargin = margin;
	}

	public void setLeftMargin(int margin) {
		leftMargin = margin;
	}

	public void setRightMargin(int margin) {
		rightMargin = margin;
	}

	/** 选中的外观 */
	public void setSelection(boolean selection) {
		checkWidget();
		this.selection = selection;
		redraw();
	}

	public boolean getSelection() {
		checkWidget();
		return selection;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		Point i = imageSize();
		Point t = textSize();
		int gap = i.x > 0 && t.x > 0 ? GAP : 0;
		int w = textBelow ? Math.max(i.x, t.x) : i.x + gap + t.x;
		int h = textBelow ? i.y + gap + t.y : Math.max(i.y, t.y);
		return new Point(wHint == SWT.DEFAULT ? leftMargin + w + rightMargin : wHint,
				hHint == SWT.DEFAULT ? topMargin + h + bottomMargin : hHint);
	}

	private Point imageSize() {
		if (image == null || image.isDisposed()) {
			return new Point(0, 0);
		}
		Rectangle b = image.getBounds();
		return new Point(imageWidth > 0 ? imageWidth : b.width, imageHeight > 0 ? imageHeight : b.height);
	}

	private Point textSize() {
		if (text.isEmpty()) {
			return new Point(0, 0);
		}
		GC gc = new GC(this);
		try {
			gc.setFont(getFont());
			return gc.textExtent(text, SWT.DRAW_DELIMITER);
		} finally {
			gc.dispose();
		}
	}

	@Override
	protected void paint(PaintEvent e) {
		GC gc = e.gc;
		Rectangle r = getClientArea();
		gc.setAntialias(SWT.ON);
		gc.setBackground(background());
		gc.fillRectangle(r);
		boolean active = enabled && hover;
		Color fill = selection && selectionBgColor != null ? selectionBgColor
				: active && activeBgColor != null ? activeBgColor : backgroundColor;
		if (fill != null) {
			gc.setAlpha(fill == backgroundColor ? 255 : alpha);
			gc.setBackground(fill);
			gc.fillRoundRectangle(0, 0, r.width, r.height, arcWidth, arcWidth);
			gc.setAlpha(255);
		}
		Color border = (active || selection) && activeBorderColor != null ? activeBorderColor : borderColor;
		if (border != null) {
			gc.setForeground(border);
			gc.drawRoundRectangle(0, 0, r.width - 1, r.height - 1, arcWidth, arcWidth);
		}

		Point i = imageSize();
		Point t = textSize();
		int gap = i.x > 0 && t.x > 0 ? GAP : 0;
		int w = textBelow ? Math.max(i.x, t.x) : i.x + gap + t.x;
		int h = textBelow ? i.y + gap + t.y : Math.max(i.y, t.y);
		int x = centered ? (r.width - w) / 2 : leftMargin;
		int y = (r.height - h) / 2;
		if (i.x > 0) {
			Rectangle b = image.getBounds();
			int ix = textBelow ? x + (w - i.x) / 2 : x;
			int iy = textBelow ? y : y + (h - i.y) / 2;
			if (!enabled) {
				gc.setAlpha(120);
			}
			gc.drawImage(image, 0, 0, b.width, b.height, ix, iy, i.x, i.y);
			gc.setAlpha(255);
		}
		if (t.x > 0) {
			Color fg = !enabled ? SWTResourceManager.getColor(160, 160, 160)
					: selection && selectionForeground != null ? selectionForeground
					: active && activeForeground != null ? activeForeground : getForeground();
			gc.setForeground(fg);
			gc.setFont(getFont());
			int tx = textBelow ? x + (w - t.x) / 2 : x + i.x + gap;
			int ty = textBelow ? y + i.y + gap : y + (h - t.y) / 2;
			gc.drawText(text, tx, ty, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
		}
	}
}
