/*
 * Asks for one line of text, showing the message as both title and prompt. The confirm button and
 * Enter in the field both go through okAction, which stores the trimmed text and closes. Cancel
 * only closes, so the caller reads getInputValue() after open() returns.
 */
package com.gx.obe.common.widget.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.message.Messages;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 单行输入对话框。确定后 {@link #getInputValue()} 为输入内容（去掉首尾空格）；
 * 取消或直接关闭时为初始值（即不作修改）。
 */
public class InputDialog extends EDialog {
	private final String message;
	private final String initialValue;
	/**
	 * Starts equal to initialValue, so cancel or a plain close yields the initial value unchanged.
	 */
	private String inputValue;
	private Text text;

	/**
	 * @param parentShell  父窗口
	 * @param message      标题及提示
	 * @param initialValue 初始值
	 */
	public InputDialog(Shell parentShell, String message, String initialValue) {
		super(parentShell);
		// Null message and initial value become "", so the title, label and field never receive
		// null.
		this.message = message == null ? "" : message;
		this.initialValue = initialValue == null ? "" : initialValue;
		this.inputValue = this.initialValue;
		setTitle(this.message);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 20;
		layout.marginHeight = 15;
		layout.verticalSpacing = 10;
		container.setLayout(layout);

		Label label = new Label(container, SWT.WRAP);
		GridData labelData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		labelData.widthHint = 200;
		label.setLayoutData(labelData);
		label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		label.setForeground(ColorConstants.FONT_BLACK_COLOR);
		label.setText(message);

		text = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		textData.heightHint = 24;
		text.setLayoutData(textData);
		text.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		text.setText(initialValue);
		// The initial text is selected so that typing replaces it.
		text.selectAll();
		text.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					// Setting doit to false cancels Return's default traversal, leaving okAction
					// as the only effect of pressing Return.
					e.doit = false;
					okAction();
				}
			}
		});

		EButton okButton = new EButton(container, SWT.NONE);
		// The confirm button grabs the spare width and aligns right, so both buttons end up at the
		// bottom right.
		okButton.setLayoutData(new GridData(SWT.RIGHT, SWT.END, true, true, 1, 1));
		okButton.setText(Messages.Button_confirm);
		okButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				okAction();
			}
		});
		EButton cancelButton = new EButton(container, SWT.NONE);
		cancelButton.setLayoutData(new GridData(SWT.RIGHT, SWT.END, false, true, 1, 1));
		cancelButton.setText(Messages.Button_cancel);
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		text.setFocus();
		return container;
	}

	private void okAction() {
		// Trimmed, so "  ab " is returned as "ab" and an all-space input becomes "".
		inputValue = text.getText().trim();
		close();
	}

	/**
	 * 输入值；未确定时为初始值
	 */
	public String getInputValue() {
		return inputValue;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(400, 200);
	}
}
