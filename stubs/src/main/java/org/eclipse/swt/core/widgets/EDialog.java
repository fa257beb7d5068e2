// Stands in for the vendor toolkit's org.eclipse.swt.core.widgets.EDialog, the base of the program's dialogs
// (JFace-like, without JFace). open() is modal and returns only once the shell is disposed.
package org.eclipse.swt.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.listener.MouseDragListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.swtdesigner.SWTResourceManager;

public class EDialog {

	private final Shell parentShell;
	private Shell shell;
	private String title = "";
	private Image titleImage;
	/** 标题栏按钮：SWT.CLOSE、SWT.MAX 的组合 */
	private int operator = SWT.CLOSE;
	/** true 时使用系统标题栏，否则画自己的标题栏 */
	private boolean shellTrim;
	private int shellStyle = SWT.RESIZE;
	private Label titleLabel;
	private Composite operatorBar;
	private Rectangle restoreBounds;

	public EDialog(Shell parentShell) {
		this.parentShell = parentShell;
	}

	/**
	 * 建立模态窗口（标题栏 + createDialogArea 的内容），按 getInitialSize() 定大小、居中于父窗口并显示，
	 * 运行事件循环直到窗口被释放后返回 0。
	 */
	public int open() {
		Display display = Display.getDefault();
		int style = SWT.APPLICATION_MODAL | shellStyle
				| (shellTrim ? SWT.DIALOG_TRIM | (operator & SWT.MAX) : SWT.NO_TRIM);
		boolean hasParent = parentShell != null && !parentShell.isDisposed();
		shell = hasParent ? new Shell(parentShell, style) : new Shell(display, style);
		shell.setText(title);
		// getShell().close() 也走 close()，子类覆盖的 close() 因而总会执行
		shell.addListener(SWT.Close, e -> {
			e.doit = false;
			close();
		});
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = layout.marginHeight = shellTrim ? 0 : 1;
		layout.verticalSpacing = layout.horizontalSpacing = 0;
		shell.setLayout(layout);
		if (shellTrim) {
			if (titleImage != null) {
				shell.setImage(titleImage);
			}
		} else {
			shell.setBackground(SWTResourceManager.getColor(60, 138, 226)); // 1 像素边框
			createTitleBar();
		}
		Control area = createDialogArea(shell);
		if (area != null && !area.isDisposed() && area.getParent() == shell && area.getLayoutData() == null) {
			area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}

		Point size = getInitialSize();
		Rectangle screen = (hasParent ? parentShell.getMonitor() : display.getPrimaryMonitor()).getClientArea();
		size = new Point(Math.min(size.x, screen.width), Math.min(size.y, screen.height));
		Rectangle over = hasParent && parentShell.isVisible() ? parentShell.getBounds() : screen;
		int x = over.x + (over.width - size.x) / 2;
		int y = over.y + (over.height - size.y) / 2;
		x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.x));
		y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.y));
		shell.setBounds(x, y, size.x, size.y);
		shell.layout(true, true);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return 0;
	}

	/** 对话框内容区：返回一个填满窗口的空 Composite，布局由子类设置 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return composite;
	}

	/** 初始大小；子类覆盖 */
	protected Point getInitialSize() {
		return shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	}

	/** 释放窗口；open() 随之返回 */
	public boolean close() {
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
		return true;
	}

	/** 对话框窗口；open() 之前为 null */
	public Shell getShell() {
		return shell;
	}

	protected Shell getParentShell() {
		return parentShell;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
		if (shell != null && !shell.isDisposed()) {
			shell.setText(this.title);
		}
		if (titleLabel != null && !titleLabel.isDisposed()) {
			titleLabel.setText(this.title);
			titleLabel.getParent().layout();
		}
	}

	protected void setTitleImage(Image image) {
		this.titleImage = image;
	}

	/** 标题栏按钮（SWT.CLOSE、SWT.MAX）；自画标题栏打开后再调用也会更新 */
	public void setOperator(int operator) {
		this.operator = operator;
		if (operatorBar != null && !operatorBar.isDisposed()) {
			fillOperatorBar();
		}
	}

	/** 使用系统标题栏 */
	protected void setShellTrim() {
		this.shellTrim = true;
	}

	/** 附加的窗口样式，默认 SWT.RESIZE；SWT.NONE 表示大小不可调 */
	protected void setShellStyle(int style) {
		this.shellStyle = style;
	}

	private void createTitleBar() {
		Color bg = SWTResourceManager.getColor(60, 138, 226);
		Composite bar = new Composite(shell, SWT.NONE);
		bar.setBackground(bg);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 6;
		bar.setLayout(layout);
		Label imageLabel = new Label(bar, SWT.NONE);
		imageLabel.setBackground(bg);
		imageLabel.setImage(titleImage);
		imageLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		titleLabel = new Label(bar, SWT.NONE);
		titleLabel.setBackground(bg);
		titleLabel.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		titleLabel.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.BOLD));
		titleLabel.setText(title);
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		operatorBar = new Composite(bar, SWT.NONE);
		operatorBar.setBackground(bg);
		operatorBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		fillOperatorBar();
		MouseDragListener drag = new MouseDragListener(shell);
		for (Control c : new Control[] { bar, titleLabel, imageLabel }) {
			c.addListener(SWT.MouseDown, drag);
			c.addListener(SWT.MouseMove, drag);
			c.addListener(SWT.MouseUp, drag);
			c.addListener(SWT.MouseDoubleClick, e -> {
				if ((operator & SWT.MAX) != 0) {
					toggleMaximized();
				}
			});
		}
	}

	private void fillOperatorBar() {
		for (Control c : operatorBar.getChildren()) {
			c.dispose();
		}
		GridLayout layout = new GridLayout(0, false);
		layout.marginWidth = layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		operatorBar.setLayout(layout);
		if ((operator & SWT.MAX) != 0) {
			createOperatorButton(false);
		}
		if ((operator & SWT.CLOSE) != 0) {
			createOperatorButton(true);
		}
		operatorBar.getParent().layout(true, true);
	}

	/** 标题栏上的关闭（画叉）或最大化（画方框）按钮 */
	private void createOperatorButton(final boolean isClose) {
		((GridLayout) operatorBar.getLayout()).numColumns++;
		final Canvas button = new Canvas(operatorBar, SWT.NONE);
		button.setBackground(operatorBar.getBackground());
		button.setLayoutData(new GridData(32, 30));
		button.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		final boolean[] hover = { false };
		button.addPaintListener(e -> {
			GC gc = e.gc;
			Rectangle r = button.getClientArea();
			if (hover[0]) {
				gc.setBackground(isClose ? SWTResourceManager.getColor(232, 17, 35) : SWTResourceManager.getColor(90, 160, 236));
				gc.fillRectangle(r);
			}
			gc.setForeground(button.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			gc.setLineWidth(1);
			int cx = r.width / 2, cy = r.height / 2;
			if (isClose) {
				gc.drawLine(cx - 5, cy - 5, cx + 5, cy + 5);
				gc.drawLine(cx - 5, cy + 5, cx + 5, cy - 5);
			} else {
				gc.drawRectangle(cx - 5, cy - 5, 10, 10);
			}
		});
		button.addListener(SWT.MouseEnter, e -> {
			hover[0] = true;
			button.redraw();
		});
		button.addListener(SWT.MouseExit, e -> {
			hover[0] = false;
			button.redraw();
		});
		button.addListener(SWT.MouseUp, e -> {
			if (isClose) {
				close();
			} else {
				toggleMaximized();
			}
		});
	}

	/** 在显示器工作区与原大小之间切换 */
	private void toggleMaximized() {
		if (restoreBounds == null) {
			restoreBounds = shell.getBounds();
			shell.setBounds(shell.getMonitor().getClientArea());
		} else {
			shell.setBounds(restoreBounds);
			restoreBounds = null;
		}
		shell.layout(true, true);
	}
}
