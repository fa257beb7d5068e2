// Stands in for the vendor toolkit's org.eclipse.swt.core.widgets.EMenu: a popup menu drawn in its own
// trimless shell. A click runs the item's ClickListener on the UI thread after the menu has closed.
package org.eclipse.swt.core.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.swtdesigner.SWTResourceManager;

public class EMenu {

	/** 菜单项的点击回调 */
	public interface ClickListener {
		void click();
	}

	private final Shell parent;
	/** 每项为 {文字, 图片, 是否可用, 回调}；null 表示分隔线 */
	private final List<Object[]> items = new ArrayList<>();
	private int alpha = 255;
	private Color background, foreground;
	private Font font;
	private boolean autoClickOnlyOneItem;

	public EMenu(Shell parent) {
		this.parent = parent;
	}

	public void addMenuItem(String text, Image image, boolean enabled, ClickListener listener) {
		items.add(new Object[] { text == null ? "" : text, image, enabled, listener });
	}

	public void addSeparator() {
		items.add(null);
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/** 只有一项（可用）时直接执行它，不显示菜单 */
	public void setAutoClickOnlyOneItem(boolean autoClickOnlyOneItem) {
		this.autoClickOnlyOneItem = autoClickOnlyOneItem;
	}

	/** 在光标处打开 */
	public void open() {
		show(parent.getDisplay().getCursorLocation());
	}

	/** 在 anchor 下方打开 */
	public void open(Control anchor) {
		show(anchor.toDisplay(0, anchor.getSize().y));
	}

	private void show(Point at) {
		if (autoClickOnlyOneItem && items.size() == 1 && items.get(0) != null && (Boolean) items.get(0)[2]) {
			((ClickListener) items.get(0)[3]).click();
			return;
		}
		if (items.isEmpty()) {
			return;
		}
		final Shell shell = new Shell(parent, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
		Color bg = background != null ? background : shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		Color hoverBg = SWTResourceManager.getColor(232, 241, 252);
		shell.setBackground(SWTResourceManager.getColor(200, 200, 200)); // 1 像素边框
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = layout.marginHeight = 1;
		layout.verticalSpacing = 0;
		shell.setLayout(layout);
		Composite body = new Composite(shell, SWT.NONE);
		body.setBackground(bg);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout bodyLayout = new GridLayout(1, false);
		bodyLayout.marginWidth = 0;
		bodyLayout.marginHeight = 4;
		bodyLayout.verticalSpacing = 0;
		body.setLayout(bodyLayout);
		for (Object[] item : items) {
			if (item == null) {
				Label line = new Label(body, SWT.SEPARATOR | SWT.HORIZONTAL);
				line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				continue;
			}
			final boolean enabled = (Boolean) item[2];
			final ClickListener listener = (ClickListener) item[3];
			final Composite row = new Composite(body, SWT.NONE);
			row.setBackground(bg);
			row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			GridLayout rowLayout = new GridLayout(2, false);
			rowLayout.marginWidth = 10;
			rowLayout.marginHeight = 5;
			row.setLayout(rowLayout);
			Label icon = new Label(row, SWT.NONE);
			icon.setBackground(bg);
			icon.setImage((Image) item[1]);
			icon.setEnabled(enabled);
			Label label = new Label(row, SWT.NONE);
			label.setBackground(bg);
			label.setText((String) item[0]);
			if (font != null) {
				label.setFont(font);
			}
			label.setForeground(enabled ? (foreground != null ? foreground : shell.getDisplay().getSystemColor(SWT.COLOR_BLACK))
					: SWTResourceManager.getColor(160, 160, 160));
			if (!enabled) {
				continue;
			}
			for (final Control c : new Control[] { row, icon, label }) {
				c.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
				c.addListener(SWT.MouseEnter, e -> paintRow(row, hoverBg));
				c.addListener(SWT.MouseExit, e -> paintRow(row, bg));
				c.addListener(SWT.MouseUp, e -> {
					shell.dispose();
					if (listener != null) {
						listener.click();
					}
				});
			}
		}
		shell.addListener(SWT.Deactivate, e -> shell.getDisplay().asyncExec(() -> {
			if (!shell.isDisposed()) {
				shell.dispose();
			}
		}));
		shell.pack();
		Point size = shell.getSize();
		Rectangle screen = parent.getMonitor().getClientArea();
		int x = Math.max(screen.x, Math.min(at.x, screen.x + screen.width - size.x));
		int y = Math.max(screen.y, Math.min(at.y, screen.y + screen.height - size.y));
		shell.setLocation(x, y);
		shell.setAlpha(alpha);
		shell.open();
	}

	private static void paintRow(Composite row, Color color) {
		if (row.isDisposed()) {
			return;
		}
		row.setBackground(color);
		for (Control c : row.getChildren()) {
			c.setBackground(color);
		}
	}
}
