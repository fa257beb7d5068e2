// Stands in for the vendor toolkit's org.eclipse.swt.core.utils.WidgetUtils: show/hide with layout exclusion,
// radio groups and combos that carry a value per item.
package org.eclipse.swt.core.utils;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class WidgetUtils {

	/** 显示或隐藏控件；隐藏时同时把它排除在布局之外，然后重新布局父容器 */
	public static void setControlVisible(Control control, boolean visible) {
		control.setVisible(visible);
		Object data = control.getLayoutData();
		if (data instanceof GridData) {
			((GridData) data).exclude = !visible;
		} else if (data instanceof RowData) {
			((RowData) data).exclude = !visible;
		}
		control.getParent().layout(true, true);
	}

	/** 选中的单选按钮上 key 对应的数据；没有选中时返回 null */
	public static Object getRadioVal(Composite composite, String key) {
		Button radio = selectedRadio(composite);
		return radio == null ? null : radio.getData(key);
	}

	/** 选中的单选按钮的数据（getData()）；没有选中时返回 null */
	public static Object getRadioVal(Composite composite) {
		Button radio = selectedRadio(composite);
		return radio == null ? null : radio.getData();
	}

	/** 选中 key 对应数据等于 value 的单选按钮，其余取消选中；不触发事件 */
	public static void setRadioChecked(Composite composite, Object value, String key) {
		for (Control child : composite.getChildren()) {
			if (isRadio(child)) {
				((Button) child).setSelection(Objects.equals(child.getData(key), value));
			}
		}
	}

	/** 选中数据（getData()）等于 value 的单选按钮，其余取消选中；不触发事件 */
	public static void setRadioChecked(Composite composite, Object value) {
		for (Control child : composite.getChildren()) {
			if (isRadio(child)) {
				((Button) child).setSelection(Objects.equals(child.getData(), value));
			}
		}
	}

	/** 下拉框选中项的值：调用方以 combo.setData(String.valueOf(下标), 值) 保存 */
	public static Object getComboSelection(Combo combo) {
		int index = combo.getSelectionIndex();
		return index < 0 ? null : combo.getData(String.valueOf(index));
	}

	/** 选中值等于 value 的项（值的存放方式同上）；不触发事件 */
	public static void setComboSelection(Combo combo, Object value) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (Objects.equals(combo.getData(String.valueOf(i)), value)) {
				combo.select(i);
				return;
			}
		}
	}

	private static Button selectedRadio(Composite composite) {
		for (Control child : composite.getChildren()) {
			if (isRadio(child) && ((Button) child).getSelection()) {
				return (Button) child;
			}
		}
		return null;
	}

	private static boolean isRadio(Control control) {
		return control instanceof Button && (control.getStyle() & SWT.RADIO) != 0;
	}
}
