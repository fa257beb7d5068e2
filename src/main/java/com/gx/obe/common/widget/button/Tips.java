/*
 * A tip bar made of an optional icon label and a text label in a two-column grid, with an optional
 * rounded border painted by the composite itself. The icon takes no space until setImage gets a
 * non-null image, and the text wraps only if SWT.WRAP was in the constructor style.
 */
package com.gx.obe.common.widget.button;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 提示条：图标 + 自动换行的文字，外围圆角边框
 */
public class Tips extends Composite {
	private final Label imageLabel;
	private final Label textLabel;
	private Color surroundColor;

	public Tips(Composite parent, int style) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 6;
		layout.marginWidth = 8;
		setLayout(layout);
		setBackgroundMode(SWT.INHERIT_DEFAULT);

		imageLabel = new Label(this, SWT.NONE);
		imageLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		GridData iconData = (GridData) imageLabel.getLayoutData();
		// The icon is excluded and hidden at start, so the text label has the whole row until an
		// image is set.
		iconData.exclude = true;
		imageLabel.setVisible(false);

		textLabel = new Label(this, (style & SWT.WRAP) != 0 ? SWT.WRAP : SWT.NONE);
		GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		// With grabbing fill, a small width hint lets the label wrap to the width it is given
		// instead of asking for the width of its whole text.
		textData.widthHint = 100;
		textLabel.setLayoutData(textData);

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (surroundColor == null) {
					return;
				}
				Rectangle area = getClientArea();
				e.gc.setAntialias(SWT.ON);
				e.gc.setForeground(surroundColor);
				// Width and height minus one keep the right and bottom edges inside the client
				// area; the corner arcs are 6 pixels.
				e.gc.drawRoundRectangle(0, 0, area.width - 1, area.height - 1, 6, 6);
			}
		});
	}

	public void setText(String text) {
		textLabel.setText(text == null ? "" : text);
		layout();
	}

	public String getText() {
		return textLabel.getText();
	}

	public void setImage(Image image) {
		imageLabel.setImage(image);
		((GridData) imageLabel.getLayoutData()).exclude = image == null;
		imageLabel.setVisible(image != null);
		layout();
	}

	/**
	 * 边框颜色
	 */
	public void setSurroundColor(Color color) {
		this.surroundColor = color;
		redraw();
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		textLabel.setForeground(color);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		textLabel.setFont(font);
		layout();
	}

	@Override
	protected void checkSubclass() {
	}
}
