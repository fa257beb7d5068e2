/*
 * A modal prompt for recording that an expert withdraws, asking for a reason of at most 200
 * characters. The caller reads the outcome with isAvoidYes and getAvoidReason after the shell
 * closes. Confirming needs a non-blank reason and a second yes/no prompt. Answering no at that
 * prompt, or pressing cancel, leaves avoidYes false. When no user is supplied, init disables the
 * confirm button, so no result can be produced.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.auth.AuthUser;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.TextHintListener;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELabel;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 专家回避Dialog
 */
public class ExpertAvoidDialog extends EDialog {
	/**
	 * Holds the typed reason. It is read only in confirmAction, where it is trimmed both for the
	 * empty check and for the stored value.
	 */
	private  Text revokeReasonText;
	/**
	 * The user whose name is shown. When it is null, the confirm button is disabled and the name
	 * label stays empty.
	 */
	private  AuthUser  user;
	/**
	 * Stays the empty string unless the second prompt is accepted; then it holds the trimmed text.
	 */
	private  String avoidReason = ""; //回避理由
	private  EButton revode_confirm;	
	private  ELabel memberName;	
	/**
	 * The dialog's result flag. Both cancel and a declined prompt force it to false before the
	 * shell closes.
	 */
	private  boolean  avoidYes = false;
	public ExpertAvoidDialog(Shell parentShell,AuthUser user) {
		super(parentShell);
		LogUtils.logClass(ExpertAvoidDialog.class);
		setTitle(Messages.Button_expertAvoid);
		this.user = user;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Zero margins and spacing on the outer grid let the separators and the button strip run
		// edge to edge.
		Composite top = (Composite) super.createDialogArea(parent);
		GridLayout gl_top = new GridLayout(1, false);
		gl_top.verticalSpacing = 0;
		gl_top.marginWidth = 0;
		gl_top.horizontalSpacing = 0;
		gl_top.marginHeight = 0;
		top.setLayout(gl_top);
		Composite container = new Composite(top, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginHeight = 10;
		gl_container.marginWidth = 10;
		container.setLayout(gl_container);
		
		// Created empty here; init fills it once the user is checked.
		memberName = new ELabel(container,SWT.WRAP);
		memberName.setFont(SWTResourceManager.getFont("宋体", 10, SWT.BOLD));
		memberName.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, true, false, 1, 1));
		memberName.setText("");
		
		Label lblsbd = new Label(container, SWT.WRAP);
		lblsbd.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
		lblsbd.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, true, false, 1, 1));
		lblsbd.setText(Messages.Tips_expertAvoid);
		
		ESepator label = new ESepator(top, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Composite composite = new Composite(top, SWT.NONE);
		FillLayout fl_composite = new FillLayout(SWT.HORIZONTAL);
		fl_composite.marginWidth = 2;
		composite.setLayout(fl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		// A fixed 80-pixel height band. Its FillLayout makes the reason text box take up the whole
		// band.
		gd_composite.heightHint = 80;
		composite.setLayoutData(gd_composite);
		
		revokeReasonText = new Text(composite, SWT.V_SCROLL | SWT.WRAP);
		revokeReasonText.setTextLimit(200);		
		// The hint is the same message shown as the warning when the box is left empty.
		revokeReasonText.addPaintListener(new TextHintListener(Messages.Tips_avoidReason));
		
		ESepator label1 = new ESepator(top, SWT.SEPARATOR | SWT.HORIZONTAL);
		label1.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		label1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Composite composite_1 = new Composite(top, SWT.NONE);
		composite_1.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		composite_1.setLayout(gl_composite_1);
		
		revode_confirm = new EButton(composite_1, SWT.NONE);
		revode_confirm.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				confirmAction();
			}
		});
		GridData gd_revokeBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		revode_confirm.setLayoutData(gd_revokeBtn);
		revode_confirm.setText(Messages.Button_expertAvoid);
		
		EButton cancle_btn = new EButton(composite_1, SWT.NONE);
		cancle_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				cancelAction();
			}
		});
		GridData gd_cancleBtn = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		cancle_btn.setLayoutData(gd_cancleBtn);
		cancle_btn.setText(Messages.Button_cancel);
		
		
		// Must run after revode_confirm and memberName exist, because init touches both.
		init();
		return container;
	}
	
	private  void init(){
		if(user == null){
			revode_confirm.setEnabled(false);
		}else{
			memberName.setText(Messages.FullName + "："+ ObjectUtils.getObjString(user.getUserName()));
		}
	}
	
	private  void confirmAction(){
		// A disabled button, meaning no user was given, makes a click do nothing.
		if(revode_confirm.getEnabled()){
			// Whitespace-only input counts as empty. For example, "   " trims to length 0, so the
			// warning shows and the dialog stays open.
			if(revokeReasonText.getText().trim().length()<=0){
				MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips, Messages.Tips_avoidReason);
				return;
			}
			// On yes, the trimmed reason is stored and avoidYes is set to true. On no, the flag is
			// false. The shell closes in both branches, so declining here also ends the dialog.
			if(MessageDialog.openConfirm(getShell(), Messages.Dialog_warmTips, Messages.Tips_expertAvoid, new String[]{Messages.Button_confirm,Messages.Button_cancel})){
				avoidReason = revokeReasonText.getText().trim();
				avoidYes = true;
			}else{
			   avoidYes = false;
			}
			getShell().close();
		}
		
	}
	
	private  void cancelAction(){
		avoidYes = false;
		getShell().close();
	}
	
	
		
	public boolean isAvoidYes() {
		return avoidYes;
	}

	public void setAvoidYes(boolean avoidYes) {
		this.avoidYes = avoidYes;
	}

	public String getAvoidReason() {
		return avoidReason;
	}

	public void setAvoidReason(String avoidReason) {
		this.avoidReason = avoidReason;
	}

	/**
	 * A fixed 400x250 size, regardless of screen size.
	 */
	protected Point getInitialSize() {
		return new Point(400,250);
	}
	
}
