/*
 * A radio button drawn as an image, using the round ToggleImages. A mouse-up on an enabled button
 * only fires Selection. The checked state changes through setSelection, which on true clears every
 * other selected ImageRaido under the same parent.
 */
package com.gx.obe.common.widget.button;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * 图片单选按钮：单击（MouseUp，可用时）发出 Selection 事件；选中一个时，同一容器中的其他 ImageRaido 取消选中。
 */
public class ImageRaido extends ImageButton {
	private int imageSize = 16;
	private Image checkedImage;
	private Image uncheckedImage;
	private boolean selection;

	public ImageRaido(Composite parent, int style) {
		super(parent, style);
		createImages();
		// No state change happens on the click itself; the dot appears only when a Selection
		// listener or other code calls setSelection(true).
		addListener(SWT.MouseUp, e -> {
			if (getEnabled()) {
				notifyListeners(SWT.Selection, new Event());
			}
		});
		addListener(SWT.Dispose, e -> disposeImages());
	}

	/**
	 * 圆点图片大小
	 */
	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
		createImages();
	}

	/**
	 * 监听单击
	 */
	public void addSelectionListener(SelectionListener listener) {
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	@Override
	public void setSelection(boolean selection) {
		this.selection = selection;
		if (selection) {
			// Siblings are found through the parent's children, so grouping is by container, and
			// all radios in one parent form one group. The recursive call passes false, so it
			// never walks the siblings again.
			for (Control sibling : getParent().getChildren()) {
				if (sibling != this && sibling instanceof ImageRaido && ((ImageRaido) sibling).getSelection()) {
					((ImageRaido) sibling).setSelection(false);
				}
			}
		}
		super.setImage(selection ? checkedImage : uncheckedImage);
	}

	/**
	 * 是否选中
	 */
	public boolean getSelection() {
		return selection;
	}

	private void createImages() {
		disposeImages();
		checkedImage = ToggleImages.create(getDisplay(), imageSize, true, true);
		uncheckedImage = ToggleImages.create(getDisplay(), imageSize, true, false);
		super.setImage(getSelection() ? checkedImage : uncheckedImage);
	}

	private void disposeImages() {
		if (checkedImage != null) {
			checkedImage.dispose();
		}
		if (uncheckedImage != null) {
			uncheckedImage.dispose();
		}
	}
}
