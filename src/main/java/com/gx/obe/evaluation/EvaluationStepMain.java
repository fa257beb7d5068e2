/*
 * Command-line entry that opens one SWT window for a tender project and a user: args[0] is the
 * project id and args[1] the user id, and either may be missing. main builds the shell and lets
 * open look both up. Then main either shows an error box and returns, or runs the event loop until
 * the shell is disposed. open sets the global Constants.USER before creating EvaluationStepWindow,
 * because that window's constructor already reads it through reloadSteps.
 */
package com.gx.obe.evaluation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import com.gx.obe.components.core.Constants;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.UserService;

/**
 * 评标环节客户端入口：EvaluationStepMain 招标项目ID 用户ID（产品根目录由 -Dobe.root 指定）
 */
public class EvaluationStepMain {

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("评标环节");
		shell.setLayout(new FillLayout());
		// A missing argument becomes null, which open reports as not found.
		String error = open(shell, args.length > 0 ? args[0] : null, args.length > 1 ? args[1] : null);
		if (error != null) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setText("评标环节");
			box.setMessage(error);
			box.open();
			// The display is disposed before returning, and the same text also goes to stderr.
			display.dispose();
			System.err.println(error);
			return;
		}
		// The size is set before maximizing, so the shell has a normal size to restore to.
		shell.setSize(1366, 860);
		shell.setMaximized(true);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	/**
	 * 载入登录用户与招标项目，在 shell 中创建主窗口；返回错误信息，成功时返回 null
	 */
	public static String open(Shell shell, String tenderId, String userId) {
		TenderProjectEntity tenderProject = tenderId == null ? null : new TenderProjectService().getById(tenderId);
		if (tenderProject == null) {
			return "招标项目不存在：" + tenderId;
		}
		AuthUser user = userId == null ? null : new UserService().findById(userId);
		if (user == null) {
			return "用户不存在：" + userId;
		}
		Constants.USER = user;
		// A project with no stored rule gets an empty rule tied to its id, so the window never
		// receives a null rule.
		TenderProjectRuleEntity rule = new ProjectRuleService().getProjectRule(tenderProject.getId());
		if (rule == null) {
			rule = new TenderProjectRuleEntity();
			rule.setTenderId(tenderProject.getId());
		}
		shell.setText("评标环节 - " + tenderProject.getTenderName());
		new EvaluationStepWindow(shell, tenderProject, rule);
		shell.layout();
		return null;
	}
}
