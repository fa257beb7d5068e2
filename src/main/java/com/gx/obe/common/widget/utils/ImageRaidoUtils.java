/*
 * Scans only the direct children of a composite and returns the first ImageRaido whose
 * getSelection is true; a null or disposed composite, or no selected child, gives null.
 */
package com.gx.obe.common.widget.utils;

import com.gx.obe.common.widget.button.ImageRaido;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 图片单选按钮工具
 */
public class ImageRaidoUtils {

	/**
	 * 取容器中选中的图片单选按钮
	 * @return 选中的按钮，没有选中时为 null
	 */
	public static ImageRaido getSelectionRadio(Composite composite) {
		if (composite == null || composite.isDisposed()) {
			return null;
		}
		for (Control control : composite.getChildren()) {
			if (control instanceof ImageRaido && ((ImageRaido) control).getSelection()) {
				return (ImageRaido) control;
			}
		}
		return null;
	}
}
