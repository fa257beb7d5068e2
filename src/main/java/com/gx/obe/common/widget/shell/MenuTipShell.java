/*
 * Shows a borderless, on-top shell over an ImageButton that repeats the button's image and uses
 * its tooltip text as a title. Clicks on the copied icon are forwarded to the real button. The
 * shell closes itself on deactivation or when the cursor leaves its bounds, each time through a
 * deferred close.
 */
package com.gx.obe.common.widget.shell;

import com.gx.obe.ColorConstants;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 左侧单项按钮的悬停提示：按钮图标加标题（按钮的提示文字），盖在按钮上。
 * 单击图标等同单击按钮；失去焦点或鼠标离开时关闭。
 */
public class MenuTipShell extends Shell {
	private final ImageButton button;

	public MenuTipShell(Shell parent, ImageButton button) {
		super(parent, SWT.NO_TRIM | SWT.ON_TOP);
		this.button = button;
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		// The shell uses the button's active background when it has one, else the skin background,
		// so the tip matches the hovered button.
		setBackground(button.getActiveBackgroundColor() != null ? button.getActiveBackgroundColor() : ColorConstants.SKIN_BG);
		setBackgroundMode(SWT.INHERIT_FORCE);

		ImageButton icon = new ImageButton(this, SWT.NONE);
		icon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		icon.setImage(button.getImage());
		icon.setLeftMargin(5);
		icon.setRightMargin(5);
		icon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The close is queued first, so the forwarded click runs while the tip is still
				// open and the tip closes afterwards.
				closeLater();
				if (!MenuTipShell.this.button.isDisposed() && MenuTipShell.this.button.getEnabled()) {
					// A synthetic MouseUp is sent to the real button so its own listeners run;
					// this is skipped if the button is disposed or disabled.
					MenuTipShell.this.button.notifyListeners(SWT.MouseUp, new Event());
				}
			}
		});

		Label title = new Label(this, SWT.NONE);
		GridData titleData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		titleData.horizontalIndent = 8;
		title.setLayoutData(titleData);
		title.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		title.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		String text = button.getToolTipText();
		title.setText(text == null ? "" : text);

		addListener(SWT.Deactivate, new Listener() {
			public void handleEvent(Event event) {
				closeLater();
			}
		});
		MouseTrackAdapter exit = new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				if (isDisposed()) {
					return;
				}
				// Leaving the icon or title also fires mouseExit, so the tip closes only when the
				// cursor is outside the whole shell.
				Point mouse = Display.getDefault().getCursorLocation();
				Rectangle bounds = getBounds();
				if (!bounds.contains(mouse)) {
					closeLater();
				}
			}
		};
		icon.addMouseTrackListener(exit);
		title.addMouseTrackListener(exit);
		addMouseTrackListener(exit);
	}

	@Override
	public void open() {
		pack();
		Point size = getSize();
		// The packed size is widened to at least 150 pixels and to the button's height, and the
		// shell is placed at the button's top-left in display coordinates, so it covers the
		// button.
		setSize(Math.max(size.x, 150), Math.max(size.y, button.getSize().y));
		setLocation(button.toDisplay(new Point(0, 0)));
		super.open();
	}

	/** 失去焦点后关闭（推迟到当前事件处理完） */
	private void closeLater() {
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
