/*
 * Approval dialog with two options, adopt and return. Choosing return reveals a reason box and
 * makes the shell taller. Each option button calls selectionAction, which records the choice in
 * isAdopt, shows or hides the reason pane and resizes the shell while keeping its location.
 * Confirm passes the choice and the trimmed reason to the registered AuditListener, if there is
 * one, and closes. It does so only when adopt is chosen or the reason passes
 * ValidateUtils.checkInput.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.common.widget.button.ImageRaido;
import com.gx.obe.message.Messages;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.listener.TextHintListener;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.ValidateUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 验收
 */
public class AuditDialog extends EDialog {

	/**
	 * 验收信息
	 */
	private Text messageText;

	private Composite buttonComposite;
	private Composite messageComposite;

	/**
	 * Shell height used at start and whenever adopt is chosen again. Choosing return uses 300
	 * instead.
	 */
	private int pointY = 120;

	/**
	 * Starts true to match the adopt option, which is preselected in createDialogArea.
	 */
	private boolean isAdopt = true;

	/**
	 * Single listener. addAuditListener replaces any earlier one, and with none set, confirm just
	 * closes the shell.
	 */
	private AuditListener listener;

	public AuditDialog(Shell parentShell) {
		super(parentShell);
		this.setTitle(Messages.Button_approval);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));
		buttonComposite = new Composite(container, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(2, false));
		buttonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
				true, false, 1, 1));

		this.createImageRaido(Messages.Audit_adopt, true).setSelection(true);
		this.createImageRaido(Messages.Audit_return, false);

		messageComposite = new Composite(container, SWT.NONE);
		messageComposite.setLayout(new GridLayout(1, false));
		messageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));
		// Hidden and excluded from layout at start, so the 120-pixel-high shell holds only the
		// options and the confirm button.
		messageComposite.setVisible(false);
		((GridData) messageComposite.getLayoutData()).exclude = true;

		messageText = new Text(messageComposite, SWT.BORDER
				| SWT.V_SCROLL);
		messageText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 1));
		messageText.setTextLimit(500);
		
		messageText.addPaintListener(new TextHintListener(MessageFormat.format(Messages.Tips_pleaseEnter,Messages.Title_reBackReason), 500));
		// The required-field listener carries the same prompt as the hint. At confirm, checkInput
		// is run over messageComposite, the parent of this box.
		messageText.addVerifyListener(new VerifyRequiredListener(messageText, new String[]{MessageFormat.format(Messages.Tips_pleaseEnter,Messages.Title_reBackReason)}));
		
		Composite composite_2 = new Composite(container, SWT.NONE);
		composite_2.setLayout(new GridLayout(1, false));
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		EButton confirmButton = new EButton(composite_2, SWT.NONE);
		confirmButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				confirmAction();
			}
		});
		confirmButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true,
				false, 1, 1));
		confirmButton.setText(Messages.Button_confirm);
		confirmButton.setLeftMargin(50);

		return container;
	}

	private ImageButton createImageRaido(String name, final boolean isAdopt) {
		final ImageRaido imageButton = new ImageRaido(buttonComposite,
				SWT.NONE);
		imageButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				true, 1, 1));
		imageButton.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		imageButton.setText(name);
		imageButton.setImageSize(24);

		imageButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clicking an option always marks it selected, so clicking the chosen option again
				// keeps it selected and reruns selectionAction.
				imageButton.setSelection(true);
				selectionAction(isAdopt);
			}
		});

		return imageButton;
	}

	private void selectionAction(boolean isAdopt) {
		this.isAdopt = isAdopt;

		this.messageComposite.setVisible(!isAdopt);
		((GridData) messageComposite.getLayoutData()).exclude = isAdopt;
		messageComposite.getParent().layout();

		// The location is read before resizing and applied again afterwards, so the top-left
		// corner stays where it was.
		Point location = getShell().getLocation();
		if (isAdopt) {
			// Going back to adopt clears the reason, so confirming after that passes an empty
			// string.
			messageText.setText("");
			getShell().setSize(getInitialSize().x, pointY);
		} else {
			getShell().setSize(getInitialSize().x, 300);
		}
		getShell().setLocation(location);
		getShell().layout();
	}

	private void confirmAction() {

		// Short-circuit: for adopt the reason is not validated at all. For return, confirm does
		// nothing until checkInput passes.
		if (isAdopt  || ValidateUtils.checkInput(messageText.getParent())) {
			if (listener != null) {
				listener.audit(isAdopt, messageText.getText().trim());
			}
			getShell().close();
		}
	}

	public interface AuditListener {
		/**
		 * 验收
		 * @param isAdopt
		 * @param messageText
		 */
		void audit(boolean isAdopt, String messageText);

		/**
		 * 添加验收成功
		 * 
		 * @return
		 */
		boolean isSuccess();
	}

	public void addAuditListener(AuditListener listener) {
		this.listener = listener;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(400, pointY);
	}
}
