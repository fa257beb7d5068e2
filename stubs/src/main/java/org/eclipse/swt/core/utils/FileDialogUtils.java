// Stands in for the vendor toolkit's org.eclipse.swt.core.utils.FileDialogUtils: file and directory choosers
// that return the chosen path, or an empty string on cancel.
package org.eclipse.swt.core.utils;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileDialogUtils {

	/**
	 * 打开文件。style 为 SWT.SINGLE 或 SWT.MULTI（多选时返回第一个）；filterNames[i][0] 为第 i 个扩展名的名称。
	 */
	public static String getFileNames(int style, String title, String[] filterExtensions, String[][] filterNames) {
		FileDialog dialog = new FileDialog(shell(), SWT.OPEN | (style & (SWT.SINGLE | SWT.MULTI)));
		return open(dialog, title, filterExtensions, filterNames);
	}

	/**
	 * 选择目录，返回以分隔符结尾的目录路径（调用方直接在后面接名称）；取消返回空字符串。
	 * suggestedName 是调用方随后在目录中使用的名称，这里不用。
	 */
	public static String getDirectorySavePath(String message, String suggestedName) {
		DirectoryDialog dialog = new DirectoryDialog(shell(), SWT.NONE);
		dialog.setText(message == null ? "" : message);
		dialog.setMessage(message == null ? "" : message);
		String path = dialog.open();
		if (path == null) {
			return "";
		}
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/** 另存为：返回所选位置的目录（调用方自行接上文件名）；取消返回空字符串 */
	public static String getFileSavePath(String fileName, String title, String[] filterExtensions,
			String[][] filterNames) {
		FileDialog dialog = new FileDialog(shell(), SWT.SAVE);
		dialog.setFileName(fileName);
		String path = open(dialog, title, filterExtensions, filterNames);
		if (path.isEmpty()) {
			return path;
		}
		String parent = new File(path).getParent();
		return parent == null ? "" : parent;
	}

	private static String open(FileDialog dialog, String title, String[] filterExtensions, String[][] filterNames) {
		dialog.setText(title == null ? "" : title);
		if (filterExtensions != null && filterExtensions.length > 0) {
			dialog.setFilterExtensions(filterExtensions);
			String[] names = new String[filterExtensions.length];
			for (int i = 0; i < names.length; i++) {
				boolean named = filterNames != null && i < filterNames.length && filterNames[i] != null
						&& filterNames[i].length > 0;
				names[i] = named ? filterNames[i][0] + " (" + filterExtensions[i] + ")" : filterExtensions[i];
			}
			dialog.setFilterNames(names);
		}
		String path = dialog.open();
		return path == null ? "" : path;
	}

	/** 没有活动窗口时共用的隐藏窗口 */
	private static Shell hidden;

	private static Shell shell() {
		Display display = Display.getDefault();
		Shell active = display.getActiveShell();
		if (active != null) {
			return active;
		}
		if (hidden == null || hidden.isDisposed()) {
			hidden = new Shell(display);
		}
		return hidden;
	}
}
