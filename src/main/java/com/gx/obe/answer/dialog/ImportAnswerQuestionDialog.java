/*
 * Dialog that manages a per-project folder of answer files. createDialogArea builds a four-column
 * grid with a full-width table and four buttons, then fills the table through refreshTable. Import
 * copies the chosen files into the folder and delete removes the selected file; both end by
 * calling refreshTable so the table mirrors the folder's current contents. Each table row keeps
 * its File as item data, and open and delete read it back through selectedFile.
 */
package com.gx.obe.answer.dialog;

import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.FileUtils;
import com.gx.obe.util.utils.RuntimeUtils;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * 澄清答疑文件：列出项目已导入的答疑文件（招标文件目录下的 answer 目录），可导入、打开和删除。
 */
public class ImportAnswerQuestionDialog extends EDialog {
	private final TenderProjectEntity tenderProject;
	private Table table;

	/**
	 * @param expert 当前专家（导入不区分专家）
	 */
	public ImportAnswerQuestionDialog(Shell parentShell, TenderProjectEntity tenderProject, Expert expert) {
		super(parentShell);
		this.tenderProject = tenderProject;
	}

	/** 项目的答疑文件目录 */
	private File getAnswerFolder() {
		// The path is built by plain string concatenation onto the project's bidding file path; no
		// separator is inserted here.
		return new File(FileConstants.getBiddingFilePath(tenderProject.getId()) + "answer");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(4, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		container.setLayout(layout);

		table = new Table(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		table.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		// widgetDefaultSelected fires on a double-click or Enter on a row, so it behaves the same
		// as the open button.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				openAction();
			}
		});

		// All four buttons align right, and only this first one grabs the spare width, which
		// pushes the whole group to the right edge under the table.
		button(container, "导入文件", true).addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				importAction();
			}
		});
		button(container, Messages.Button_openFile, false).addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				openAction();
			}
		});
		button(container, Messages.Button_delete, false).addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				deleteAction();
			}
		});
		button(container, Messages.Button_close, false).addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		refreshTable();
		return container;
	}

	private EButton button(Composite parent, String text, boolean grab) {
		EButton button = new EButton(parent, SWT.NONE);
		button.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, grab, false, 1, 1));
		button.setText(text);
		return button;
	}

	private void refreshTable() {
		table.removeAll();
		// The File::isFile filter skips subfolders. listFiles returns null when the folder does
		// not exist yet or cannot be read, and the table then stays empty.
		File[] files = getAnswerFolder().listFiles(File::isFile);
		if (files == null) {
			return;
		}
		// File objects sort by path, and because they all share one folder this orders them by
		// name.
		Arrays.sort(files);
		for (File file : files) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(file.getName());
			item.setData(file);
		}
	}

	private void importAction() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
		dialog.setText("选择答疑文件");
		// open returns null when the user cancels, and then nothing is copied.
		if (dialog.open() == null) {
			return;
		}
		File folder = getAnswerFolder();
		// Creates the folder on the first import; the result of mkdirs is ignored.
		folder.mkdirs();
		int failed = 0;
		// getFileNames returns bare names relative to getFilterPath, so each source path is
		// rebuilt from the two. The target name passes through filterFileName, and each false from
		// copy is counted. For example, two failures out of five show "2个文件导入失败！" after the table
		// is refreshed.
		for (String name : dialog.getFileNames()) {
			File source = new File(dialog.getFilterPath(), name);
			if (!FileUtils.copy(source.getAbsolutePath(), new File(folder, FileUtils.filterFileName(name)).getAbsolutePath())) {
				failed++;
			}
		}
		refreshTable();
		if (failed > 0) {
			MessageDialog.openWarning(getShell(), failed + "个文件导入失败！");
		}
	}

	private File selectedFile() {
		if (table.getSelectionCount() == 0) {
			MessageDialog.openWarning(getShell(), "请选择文件！");
			return null;
		}
		// Only the first selected row is used; the table is single-select because SWT.MULTI is not
		// set.
		return (File) table.getSelection()[0].getData();
	}

	private void openAction() {
		File file = selectedFile();
		// When nothing is selected, selectedFile has already shown its warning and returns null,
		// so only a failed open reaches this warning.
		if (file != null && !RuntimeUtils.openFIle(file)) {
			MessageDialog.openWarning(getShell(), "无法打开文件：" + file.getName());
		}
	}

	private void deleteAction() {
		File file = selectedFile();
		if (file != null && MessageDialog.openConfirm(getShell(), "删除答疑文件“" + file.getName() + "”？")) {
			// refreshTable re-reads the folder, so the table shows whatever remains after the
			// delete call.
			file.delete();
			refreshTable();
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(560, 420);
	}
}
