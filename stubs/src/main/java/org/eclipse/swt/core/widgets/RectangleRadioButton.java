// Stands in for the vendor toolkit's org.eclipse.swt.core.widgets.RectangleRadioButton: the tab-like
// ImageButton with square corners and a bar under the selected one.
package org.eclipse.swt.core.widgets;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

import com.swtdesigner.SWTResourceManager;

public class RectangleRadioButton extends ImageButton {

	public RectangleRadioButton(Composite parent, int style) {
		super(parent, style);
		setSelectionBgColor(SWTResourceManager.getColor(232, 241, 252));
		// 画在 ImageButton 的内容之后
		addPaintListener(e -> {
			if (selection) {
				Rectangle r = getClientArea();
				e.gc.setBackground(SWTResourceManager.getColor(60, 138, 226));
				e.gc.fillRectangle(0, r.height - 2, r.width, 2);
			}
		});
	}

	/** 始终为直角 */
	@Override
	public void setArcWidth(int arcWidth) {
		super.setArcWidth(0);
	}
}
