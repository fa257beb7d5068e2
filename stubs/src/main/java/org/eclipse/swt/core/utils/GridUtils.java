// Stands in for the vendor toolkit's org.eclipse.swt.core.utils.GridUtils: check-box helpers over every item
// (all depths) of a Nebula Grid column. Uses Grid.getItems() (flat, display order, children included) and
// GridItem.getItems()/getItemCount() (direct children), getChecked/setChecked/setGrayed/getCheckable and
// the vendor getCheckVisible.
package org.eclipse.swt.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;

public class GridUtils {

	/**
	 * 全选或全不选。可见但不可勾选的复选框是锁定的，保持不变；隐藏的复选框跟随变化。
	 */
	public static void checkAll(Grid grid, int col, boolean checked) {
		for (GridItem item : grid.getItems()) {
			if (!isLocked(item, col)) {
				item.setChecked(col, checked);
				item.setGrayed(col, false);
			}
		}
	}

	/** 反选（锁定的复选框保持不变），然后按子项重算父项 */
	public static void checkAllBack(Grid grid, int col) {
		for (GridItem item : grid.getItems()) {
			if (!isLocked(item, col) && item.getItemCount() == 0) {
				item.setChecked(col, !item.getChecked(col));
			}
		}
		refreshGridCheckedStatus(grid, col);
	}

	/**
	 * 由子项自下而上重算父项的勾选状态：有子项勾选则勾选；可勾选的父项在部分勾选时显示为灰色（半选）。
	 * 不可勾选的父项保留调用方设置的灰色。
	 */
	public static void refreshGridCheckedStatus(Grid grid, int col) {
		GridItem[] items = grid.getItems();
		// 倒序：子项总在父项之后，所以先算完子项
		for (int i = items.length - 1; i >= 0; i--) {
			GridItem item = items[i];
			if (item.getItemCount() == 0) {
				continue;
			}
			int checked = 0;
			boolean partial = false;
			GridItem[] children = item.getItems();
			for (GridItem child : children) {
				if (child.getChecked(col)) {
					checked++;
					if (child.getCheckable(col) && child.getGrayed(col)) {
						partial = true;
					}
				}
			}
			item.setChecked(col, checked > 0);
			if (item.getCheckable(col)) {
				item.setGrayed(col, checked > 0 && (partial || checked < children.length));
			}
		}
	}

	/** 勾选项上 key 对应的数据（所有层级，只算复选框可见的项），同 getCheckedValues(grid, col, key, true) */
	public static <T> List<T> getCheckedValues(Grid grid, int col, String key) {
		return getCheckedValues(grid, col, key, true);
	}

	/**
	 * 勾选项上 key 对应的数据（所有层级）。visibleOnly 为 true 时只算复选框可见的项；数据为 null 时照样加入，
	 * 由调用方判断。
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getCheckedValues(Grid grid, int col, String key, boolean visibleOnly) {
		List<T> values = new ArrayList<>();
		for (GridItem item : getCheckedItems(grid, col, visibleOnly)) {
			values.add((T) item.getData(key));
		}
		return values;
	}

	/** 勾选的项（所有层级）；visibleOnly 为 true 时只算复选框可见的项 */
	public static List<GridItem> getCheckedItems(Grid grid, int col, boolean visibleOnly) {
		List<GridItem> checked = new ArrayList<>();
		for (GridItem item : grid.getItems()) {
			if (item.getChecked(col) && (!visibleOnly || item.getCheckVisible(col))) {
				checked.add(item);
			}
		}
		return checked;
	}

	/** 所有勾选项（所有层级，包括复选框隐藏的项）上 key 对应的非 null 数据 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getRealCheckedValues(Grid grid, int col, String key) {
		List<T> values = new ArrayList<>();
		for (GridItem item : getCheckedItems(grid, col, false)) {
			Object value = item.getData(key);
			if (value != null) {
				values.add((T) value);
			}
		}
		return values;
	}

	/** 可见但不可勾选：用户看得到的锁定复选框 */
	private static boolean isLocked(GridItem item, int col) {
		return !item.getCheckable(col) && item.getCheckVisible(col);
	}
}
