// Shared part of the self-drawn stand-ins for the vendor toolkit's EButton, ELink and ImageButton: text, image,
// background, hover, and an enabled state kept here (the control itself stays enabled, so clicks still arrive
// while "disabled": the callers check getEnabled() themselves).
package org.eclipse.swt.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public abstract class DrawnControl extends Canvas {

	protected String text = "";
	protected Image image;
	protected boolean enabled = true;
	protected boolean hover;
	private Color background;

	protected DrawnControl(Composite parent, int style) {
		super(parent, (style & SWT.BORDER) | SWT.DOUBLE_BUFFERED);
		setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		addPaintListener(this::paint);
		addListener(SWT.MouseEnter, e -> {
			hover = true;
			redraw();
		});
		addListener(SWT.MouseExit, e -> {
			hover = false;
			redraw();
		});
	}

	protected abstract void paint(PaintEvent e);

	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text;
		redraw();
	}

	public String getText() {
		checkWidget();
		return text;
	}

	public void setImage(Image image) {
		checkWidget();
		this.image = image;
		redraw();
	}

	/** 背景色：设置过的用设置值，否则跟随父容器 */
	@Override
	public void setBackground(Color color) {
		background = color;
		super.setBackground(color);
	}

	protected Color background() {
		return background != null ? background : getParent().getBackground();
	}

	@Override
	public void setEnabled(boolean enabled) {
		checkWidget();
		this.enabled = enabled;
		setCursor(getDisplay().getSystemCursor(enabled ? SWT.CURSOR_HAND : SWT.CURSOR_ARROW));
		redraw();
	}

	@Override
	public boolean getEnabled() {
		checkWidget();
		return enabled;
	}
}
