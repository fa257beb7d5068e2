/*
 * Asks the user to confirm ending the current bidding round and requires a written reason for it.
 * createDialogArea stacks a red warning label, a reason text area and a button bar, then calls
 * init to attach a live character counter. The agree button goes through saveAction. That method
 * records the trimmed reason and sets the confirm flag only when the text is not blank, then
 * closes the shell. Callers read isConfirm and getOpinion after the dialog closes. Closing it any
 * other way leaves confirm false and the reason null.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 结束当前轮竞价弹出确认对话框
 */
public class EndRoundPriceConfirmDialog extends EDialog {

	/** 是否确认 */
	private boolean confirm = false;
	/**
	 * Kept as a field so saveAction can check whether the button is enabled before acting.
	 */
	private EButton confirm_btn;
	private Label tipsLabel;
	private Composite endReasonComposite;
	private Text endReasonText;
	/** 理由的字数提示 */
	private Label textCount;
	/** 结束报价的理由描述 */
	private String endReason;

	/**
	 * Only sets the title; all widgets are built later in createDialogArea.
	 */
	public EndRoundPriceConfirmDialog(Shell parentShell, BidPriceRound curbidPriceRound) {
		super(parentShell);
		LogUtils.logClass(EndRoundPriceConfirmDialog.class);
		setTitle(Messages.Button_endCurRound);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// The outer layout has zero margins and spacing so the sections and separators sit edge to
		// edge; only container adds a 10-pixel margin around the warning.
		Composite top = (Composite) super.createDialogArea(parent);
		GridLayout gl_top = new GridLayout(1, false);
		gl_top.verticalSpacing = 0;
		gl_top.horizontalSpacing = 0;
		gl_top.marginHeight = 0;
		gl_top.marginWidth = 0;
		top.setLayout(gl_top);

		Composite container = new Composite(top, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginHeight = 10;
		gl_container.marginWidth = 10;
		container.setLayout(gl_container);

		tipsLabel = new Label(container, SWT.WRAP);
		tipsLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		tipsLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.BOLD));
		tipsLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		tipsLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		tipsLabel.setText(Messages.Tips_endCurRound);

		endReasonComposite = new Composite(top, SWT.NONE);
		// This is the only section that grabs extra vertical space, so the reason text area takes
		// whatever height the 650 by 400 initial size leaves after the label, separators and
		// button bar.
		endReasonComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		endReasonComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_apply_composite = new GridLayout(1, false);
		gl_apply_composite.verticalSpacing = 0;
		gl_apply_composite.marginHeight = 0;
		gl_apply_composite.marginWidth = 0;
		endReasonComposite.setLayout(gl_apply_composite);

		CLabel message_label = new CLabel(endReasonComposite, SWT.WRAP);
		message_label.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/edit.png"));
		message_label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		message_label.setForeground(ColorConstants.FONT_BLACK_COLOR);
		message_label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		message_label.setText(Messages.Button_endCurRoundReason);

		ESepator messageSeparator = new ESepator(endReasonComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		messageSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		messageSeparator.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		endReasonText = new Text(endReasonComposite, SWT.WRAP | SWT.V_SCROLL);
		endReasonText.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		endReasonText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		ESepator separator = new ESepator(top, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		separator.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		// 下部按钮条
		Composite buttonBar = new Composite(top, SWT.NONE);
		buttonBar.setBackgroundMode(SWT.INHERIT_FORCE);
		buttonBar.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Three columns: the count label grabs the spare width, which pushes the two right-aligned
		// buttons to the far end.
		GridLayout gl_buttonBar = new GridLayout(3, false);
		buttonBar.setLayout(gl_buttonBar);

		textCount = new Label(buttonBar, SWT.NONE);
		textCount.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		textCount.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textCount.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		// Stays empty until the first edit triggers the modify listener.
		textCount.setText("");

		// 确认按钮
		confirm_btn = new EButton(buttonBar, SWT.NONE);
		// Confirmation runs on mouse release rather than on a selection event.
		confirm_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveAction();
			}
		});
		confirm_btn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		confirm_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/ok.png"));
		confirm_btn.setText(Messages.Button_agree);

		EButton cancel_btn = new EButton(buttonBar, SWT.NONE);
		cancel_btn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
		cancel_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Closing here skips saveAction, so confirm stays false and the reason stays null.
				getShell().close();
			}
		});
		cancel_btn.setText(Messages.Button_close);

		init();

		return container;
	}

	private void init() {

		// Focus goes to the reason field so the user can start typing straight away.
		endReasonText.forceFocus();

		// 输入时刷新字数提示
		endReasonText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Counts the trimmed text, so typing "  abc " shows 3, formatted together with 200
				// as the second argument.
				textCount.setText(MessageFormat.format(Messages.Tips_inputWordsCountWidthMax, endReasonText.getText().trim().length(), 200));
			}
		});
	}

	private void saveAction() {

		// Returns with no effect while the button is disabled.
		if (!confirm_btn.getEnabled()) {
			return;
		}

		// Blank or whitespace-only input shows a prompt and returns, leaving the dialog open and
		// confirm false.
		if (endReasonText.getText().trim().length() == 0) {
			MessageDialog.openShortMessage(MessageFormat.format(Messages.Tips_pleaseEnter, Messages.Button_endCurRoundReason));
			return;
		}

		// Both fields are set before the shell closes, so when isConfirm returns true, getOpinion
		// holds a non-empty trimmed string.
		confirm = true;
		endReason = endReasonText.getText().trim();
		getShell().close();

	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 650 by 400 pixels.
		return new Point(650, 400);
	}

	public boolean isConfirm() {
		return confirm;
	}

	/**
	 * Returns null unless saveAction accepted a reason.
	 */
	public String getOpinion() {
		return endReason;
	}
}
