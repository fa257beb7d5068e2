/*
 * A row of counters with one column per status. addStatusName adds a large blue value above a
 * smaller name and widens the grid by one column, and setCountValue later rewrites a value by
 * position, with its unit. valueLabels and units are parallel lists indexed in the order the
 * statuses were added.
 */
package com.gx.obe.common.widget.composite;

import com.gx.obe.ColorConstants;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 计数块：每个状态一列，显示名称和“数值+单位”
 */
public class ReBidPriceCountComposite extends Composite {
	private final List<Label> valueLabels = new ArrayList<Label>();
	private final List<String> units = new ArrayList<String>();

	public ReBidPriceCountComposite(Composite parent, int style) {
		super(parent, style);
		// The grid starts with zero columns; each added status raises numColumns, and equal widths
		// split the row evenly.
		GridLayout layout = new GridLayout(0, true);
		layout.marginHeight = 5;
		setLayout(layout);
		setBackgroundMode(SWT.INHERIT_DEFAULT);
	}

	/**
	 * 添加一个状态
	 * @param title 名称
	 * @param unit  单位（如“家”）
	 */
	public void addStatusName(String title, String unit) {
		Composite item = new Composite(this, SWT.NONE);
		item.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout itemLayout = new GridLayout(1, false);
		itemLayout.marginHeight = 0;
		item.setLayout(itemLayout);

		Label value = new Label(item, SWT.CENTER);
		// The value is anchored at the bottom of its cell and the name at the top, so the pair
		// meets in the middle.
		value.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true, 1, 1));
		value.setFont(SWTResourceManager.getFont("微软雅黑", 20, SWT.BOLD));
		value.setForeground(ColorConstants.FONT_BLUE_COLOR);
		value.setText("0" + (unit == null ? "" : unit));

		Label name = new Label(item, SWT.CENTER);
		name.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true, 1, 1));
		name.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		name.setForeground(ColorConstants.FONT_BLACK_COLOR);
		name.setText(title == null ? "" : title);

		valueLabels.add(value);
		units.add(unit == null ? "" : unit);
		((GridLayout) getLayout()).numColumns = valueLabels.size();
		layout(true, true);
	}

	/**
	 * 设置第 index 个状态的数值
	 */
	public void setCountValue(int index, int value) {
		if (index < 0 || index >= valueLabels.size() || valueLabels.get(index).isDisposed()) {
			return;
		}
		// Example: for a status added with unit 家 at index 0, setCountValue(0, 3) shows 3家. An
		// index out of range or a disposed label is ignored.
		valueLabels.get(index).setText(value + units.get(index));
		layout(true, true);
	}

	@Override
	protected void checkSubclass() {
	}
}
