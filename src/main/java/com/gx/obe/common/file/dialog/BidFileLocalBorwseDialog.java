/*
 * Shows a read-only table of the bid files the caller passes in, with their display names and
 * sizes. The user can open the selected file with the system program or open the supplier's bid
 * file folder. Each row keeps its BidFile as item data, and openAction reads it back for both
 * double-click and the open button. The tender project and supplier are used only to build the
 * folder path.
 */
package com.gx.obe.common.file.dialog;

import com.gx.obe.common.file.entity.BidFile;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.widget.utils.MenuFunctionUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.RuntimeUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.util.List;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 浏览供应商的本地投标文件：列出调用方给的文件（名称、大小），双击或“打开”用系统程序打开，
 * “打开文件夹”打开供应商的投标文件目录。
 */
public class BidFileLocalBorwseDialog extends EDialog {
	private final TenderProjectEntity tenderProject;
	private final Supplier supplier;
	private final List<BidFile> bidFileList;
	private Table table;

	/**
	 * @param bidFileList       要列出的文件（调用方已按查看权限过滤）
	 * @param menuFunctionUtils 调用方界面的功能权限（本对话框没有受限的功能）
	 */
	public BidFileLocalBorwseDialog(Shell parentShell, TenderProjectEntity tenderProject, Supplier supplier, List<BidFile> bidFileList,
			MenuFunctionUtils menuFunctionUtils) {
		super(parentShell);
		this.tenderProject = tenderProject;
		this.supplier = supplier;
		this.bidFileList = bidFileList;
		// Requests the close and maximize style bits; the starting size comes from getInitialSize.
		setOperator(SWT.CLOSE | SWT.MAX);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Child controls inherit the white background unless they set their own.
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Three grid columns: the table spans all three, and the row below holds the folder, open
		// and close buttons, with the folder button's cell taking the spare width.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		container.setLayout(layout);

		table = new Table(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		TableColumn nameColumn = new TableColumn(table, SWT.LEFT);
		nameColumn.setText("文件名称");
		nameColumn.setWidth(420);
		TableColumn sizeColumn = new TableColumn(table, SWT.RIGHT);
		sizeColumn.setText("大小");
		sizeColumn.setWidth(100);
		// A null list leaves the table empty instead of failing.
		if (bidFileList != null) {
			for (BidFile file : bidFileList) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setData(file);
				// Rows show the display name from the index where there is one, e.g. 技术标.pdf for a
				// file stored on disk as TechnicalFile.pdf.
				String name = file.getSimpleName() != null && !file.getSimpleName().isEmpty() ? file.getSimpleName() : file.getName();
				item.setText(0, name);
				// A listed path that is not a regular file on disk shows 不存在 instead of a size.
				item.setText(1, file.isFile() ? formatSize(file.length()) : "不存在");
			}
		}
		// widgetDefaultSelected fires on double-click or Enter, so both open the selected file
		// just as the open button does.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				openAction();
			}
		});

		EButton folderButton = new EButton(container, SWT.NONE);
		folderButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		folderButton.setText("打开文件夹");
		folderButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The folder path is rebuilt from the project and supplier ids on each click.
				String dir = FileConstants.getBidFilePath(tenderProject.getId(), supplier.getId());
				// isDirectory is checked first, so openDirector only runs for an existing folder;
				// a missing folder and a failed open show the same warning.
				if (!new File(dir).isDirectory() || !RuntimeUtils.openDirector(dir)) {
					MessageDialog.openWarning(getShell(), "无法打开文件夹：" + dir);
				}
			}
		});
		EButton openButton = new EButton(container, SWT.NONE);
		openButton.setText(Messages.Button_openFile);
		openButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				openAction();
			}
		});
		EButton closeButton = new EButton(container, SWT.NONE);
		closeButton.setText(Messages.Button_close);
		closeButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		return container;
	}

	private void openAction() {
		// Stops when no row is selected; the table is single-select, so only the first selected
		// item is ever used.
		if (table.getSelectionCount() == 0) {
			MessageDialog.openWarning(getShell(), "请选择文件！");
			return;
		}
		// Every row's data is the BidFile set while the table was filled, so the cast to File
		// always holds.
		File file = (File) table.getSelection()[0].getData();
		// The file is checked again at open time, since it may have gone since the table was
		// filled.
		if (!file.isFile()) {
			MessageDialog.openWarning(getShell(), file.getName() + "不存在！");
		} else if (!RuntimeUtils.openFIle(file)) {
			MessageDialog.openWarning(getShell(), "无法打开文件：" + file.getName());
		}
	}

	/**
	 * Whole bytes below 1024, whole kilobytes rounded down below 1024 × 1024, otherwise megabytes
	 * to one decimal: 1023 gives 1023B, 1536 gives 1KB, 3145728 gives 3.0MB.
	 */
	private static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			return (size / 1024) + "KB";
		}
		return String.format("%.1fMB", size / 1024.0 / 1024.0);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(620, 460);
	}
}
