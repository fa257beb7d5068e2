/*
 * Builds a borderless tool palette. addToolBar appends a titled group and returns its wrapping row
 * container, and addTool puts a 110-pixel-wide image button into such a container, so addToolBar
 * must be called first. setWidth fixes the width that pack uses, so the groups wrap to it.
 * Deactivation closes the shell through a deferred close.
 */
package com.gx.obe.common.widget.shell;

import com.gx.obe.ColorConstants;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 工具面板：若干带标题的工具组，每个工具一个按钮；单击工具执行其回调（回调自行决定是否关闭面板），失去焦点时关闭。
 */
public class ToolsShell extends Shell {

	/** 工具单击回调 */
	public interface ClickListener {
		void click();
	}

	/**
	 * SWT.DEFAULT means pack uses the preferred width.
	 */
	private int width = SWT.DEFAULT;

	public ToolsShell(Shell parent) {
		super(parent, SWT.NO_TRIM | SWT.ON_TOP);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 8;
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
	 * 添加一个工具组
	 * @param title    组标题
	 * @param image    标题图标，可为 null
	 * @param separate 是否在组前加分隔线
	 * @return 放置工具的容器
	 */
	public Composite addToolBar(String title, Image image, boolean separate) {
		// The separator is skipped for the first group, so it only sits between groups.
		if (separate && getChildren().length > 0) {
			Label line = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
			line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		}
		Composite titleComposite = new Composite(this, SWT.NONE);
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout titleLayout = new GridLayout(2, false);
		titleLayout.marginHeight = 0;
		titleLayout.marginWidth = 0;
		titleComposite.setLayout(titleLayout);
		if (image != null) {
			Label icon = new Label(titleComposite, SWT.NONE);
			icon.setImage(image);
		} else {
			// The layout drops to one column when there is no icon, since the title is then the
			// row's only child.
			titleLayout.numColumns = 1;
		}
		Label titleLabel = new Label(titleComposite, SWT.NONE);
		titleLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		titleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		titleLabel.setText(title == null ? "" : title);

		Composite group = new Composite(this, SWT.NONE);
		GridData groupData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		group.setLayoutData(groupData);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		// Wrapping lets tools flow onto new rows when setWidth has fixed the panel width.
		rowLayout.wrap = true;
		rowLayout.spacing = 6;
		group.setLayout(rowLayout);
		return group;
	}

	/**
	 * 在工具组中添加一个工具
	 * @param group    addToolBar 返回的容器
	 * @param text     名称
	 * @param image    图标，可为 null
	 * @param enabled  是否可用
	 * @param listener 单击回调
	 */
	public void addTool(Composite group, String text, Image image, boolean enabled, final ClickListener listener) {
		final ImageButton tool = new ImageButton(group, SWT.BOTTOM);
		tool.setText(text == null ? "" : text);
		if (image != null) {
			tool.setImage(image);
		}
		tool.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		tool.setForeground(ColorConstants.FONT_BLACK_COLOR);
		tool.setActiveBgColor(ColorConstants.SKIN_SELECTION_BG);
		tool.setTopMargin(5);
		tool.setBottomMargin(5);
		tool.setLeftMargin(5);
		tool.setRightMargin(5);
		tool.setArcWidth(5);
		// The fixed 110-pixel width keeps the tools aligned, and the height follows the content.
		tool.setLayoutData(new RowData(110, SWT.DEFAULT));
		tool.setEnabled(enabled);
		tool.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// A disabled tool ignores clicks, and a null listener makes the tool do nothing.
				if (!tool.getEnabled()) {
					return;
				}
				if (listener != null) {
					listener.click();
				}
			}
		});
	}

	/**
	 * 面板宽度（pack 时使用）
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public void pack() {
		// The height is computed for the given width, so wrapped rows are counted. For example,
		// setWidth(300) keeps the width at 300 and adds height for each extra row of tools.
		Point size = computeSize(width, SWT.DEFAULT);
		setSize(width == SWT.DEFAULT ? size.x : width, size.y);
	}

	/** 失去焦点后关闭（推迟到当前事件处理完） */
	private void closeLater() {
		// The close is deferred past the Deactivate dispatch, and the disposed check skips it if
		// the shell has already closed.
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!isDisposed()) {
					close();
				}
			}
		});
	}

	@Override
	protected void checkSubclass() {
	}
}
