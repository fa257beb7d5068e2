/*
 * A checkbox drawn as an image: a mouse-up on an enabled box flips the stored selection, swaps in
 * the checked or unchecked image and then fires Selection. Both images come from ToggleImages, are
 * rebuilt whenever the size changes and are disposed together with the widget.
 */
package com.gx.obe.common.widget.button;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * 图片勾选框：单击（可用时）切换勾选并发出 Selection 事件。
 */
public class ImageCheckBox extends ImageButton {
	/**
	 * Edge length in pixels passed to ToggleImages, which raises anything below 10 to 10.
	 */
	private int imageSize = 16;
	private Image checkedImage;
	private Image uncheckedImage;
	private boolean selection;

	public ImageCheckBox(Composite parent, int style) {
		super(parent, SWT.NONE);
		createImages();
		addListener(SWT.MouseUp, e -> {
			if (getEnabled()) {
				// The state flips before the event is sent, so listeners that read getSelection
				// see the new value.
				setSelection(!getSelection());
				notifyListeners(SWT.Selection, new Event());
			}
		});
		addListener(SWT.Dispose, e -> disposeImages());
	}

	/**
	 * 勾选框图片大小
	 */
	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
		createImages();
	}

	/**
	 * 监听勾选变化
	 */
	public void addSelectionListener(SelectionListener listener) {
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	@Override
	public void setSelection(boolean selection) {
		this.selection = selection;
		super.setImage(selection ? checkedImage : uncheckedImage);
	}

	/**
	 * 是否选中
	 */
	public boolean getSelection() {
		return selection;
	}

	private void createImages() {
		// The old pair is freed before a new pair is drawn, so repeated setImageSize calls do not
		// pile up images.
		disposeImages();
		checkedImage = ToggleImages.create(getDisplay(), imageSize, false, true);
		uncheckedImage = ToggleImages.create(getDisplay(), imageSize, false, false);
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
