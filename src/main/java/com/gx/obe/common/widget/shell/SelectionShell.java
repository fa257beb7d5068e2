/*
 * Provides a borderless drop-down that rebuilds its rows from a caption-to-item map on each
 * listCache call and reports the clicked item to registered listeners. Clicking a row closes the
 * shell before the listeners are told, and deactivation closes it through a deferred close.
 */
package com.gx.obe.common.widget.shell;

import com.gx.obe.ColorConstants;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 下拉选择层：按标题列出候选项，单击选中后关闭；失去焦点时关闭。
 * @param <T> 候选项类型
 */
public class SelectionShell<T> extends Shell {

	/** 选择回调，列表为空时可能收到 null */
	public interface SelectionListener<T> {
		void selection(T item);
	}

	/**
	 * Listeners are notified in the order they were added.
	 */
	private final List<SelectionListener<T>> listeners = new ArrayList<SelectionListener<T>>();

	public SelectionShell(Shell parent) {
		super(parent, SWT.NO_TRIM | SWT.ON_TOP);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.verticalSpacing = 0;
		setLayout(layout);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		addListener(SWT.Deactivate, new Listener() {
			public void handleEvent(Event event) {
				closeLater();
			}
		});
	}

	/**
	 * 列出候选项
	 * @param captionToItem 标题到候选项（按 map 的顺序显示）
	 */
	public void listCache(Map<String, T> captionToItem) {
		// Rows from any earlier call are disposed, so repeated calls replace the rows rather than
		// add to them.
		for (Control control : getChildren()) {
			control.dispose();
		}
		// A null map counts as empty, which shows a single placeholder row that reports null when
		// clicked.
		Map<String, T> items = captionToItem == null ? new LinkedHashMap<String, T>() : captionToItem;
		if (items.isEmpty()) {
			Label empty = new Label(this, SWT.NONE);
			empty.setText("（无）");
			empty.setForeground(ColorConstants.NOTE_TIPS_COLOR);
			empty.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			empty.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					select(null);
				}
			});
		}
		for (Map.Entry<String, T> entry : items.entrySet()) {
			final T item = entry.getValue();
			final Label label = new Label(this, SWT.NONE);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			data.heightHint = 26;
			label.setLayoutData(data);
			label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
			// A leading space pads the caption, and a null key shows as blank.
			label.setText(" " + (entry.getKey() == null ? "" : entry.getKey()));
			label.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			label.addMouseTrackListener(new MouseTrackAdapter() {
				@Override
				public void mouseEnter(MouseEvent e) {
					// This is the hover highlight; on exit the background is reset to null, so the
					// label takes the shell's white background again.
					label.setBackground(ColorConstants.SKIN_SELECTION_BG);
				}

				@Override
				public void mouseExit(MouseEvent e) {
					label.setBackground(null);
				}
			});
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					select(item);
				}
			});
		}
		// The relayout makes rows added to an already visible shell appear; listCache does not
		// resize the shell.
		layout(true);
	}

	/**
	 * 监听选择
	 */
	public void addSelectionListener(SelectionListener<T> listener) {
		listeners.add(listener);
	}

	private void select(T item) {
		if (!isDisposed()) {
			close();
		}
		// The loop iterates a copy, so a listener can add another listener during notification
		// without a ConcurrentModificationException.
		for (SelectionListener<T> listener : new ArrayList<SelectionListener<T>>(listeners)) {
			listener.selection(item);
		}
	}

	/** 失去焦点后关闭（推迟到当前事件处理完） */
	private void closeLater() {
		// The close is deferred so the shell is not disposed while SWT is still dispatching the
		// Deactivate event.
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!isDisposed()) {
					close();
				}
			}
		});
	}

	/**
	 * The empty override lets this class extend Shell, which SWT otherwise rejects.
	 */
	@Override
	protected void checkSubclass() {
	}
}
