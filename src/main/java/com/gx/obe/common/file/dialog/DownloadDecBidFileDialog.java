/*
 * Lets the user pick suppliers of a tender and downloads each one's decrypted bid file archive,
 * then unzips it into that supplier's bid file folder. createDialogArea lists all suppliers and
 * pre-checks those with no local folder. startAction copies the checked rows and downloads them
 * one by one on a daemon thread. The worker sends row status and a final summary back to the UI
 * thread through asyncExec. The volatile flags are shared between the two threads: running blocks
 * a second start, and closed ends the loop and cancels the current download.
 */
package com.gx.obe.common.file.dialog;

import com.gx.obe.common.file.download.DownloadFileUtill;
import com.gx.obe.common.file.download.infer.FileDownloadListener;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.file.http.HttpURLDownload;
import com.gx.obe.common.file.utils.ZipUtils;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierService;
import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 下载解密后的投标文件：每个供应商一个压缩包 &lt;tenderId&gt;/bidfile/&lt;supplierId&gt;.zip，
 * 在线方式从文件服务器（设置 fileServerUrl）下载，FTP 方式从设置 {@value #FTP_URL_KEY} 的地址下载；
 * 下载后解压到供应商的投标文件目录。
 */
public class DownloadDecBidFileDialog extends EDialog {
	/** FTP 服务器地址的设置项，如 ftp://用户:密码@主机:端口 */
	public static final String FTP_URL_KEY = "bidFileFtpUrl";

	private final TenderProjectEntity tenderProject;
	/**
	 * Fixed for the dialog's lifetime: true builds the URL from the FTP setting, false from the
	 * file server setting.
	 */
	private final boolean ftp;
	private Table table;
	private Label stateLabel;
	private EButton startButton;
	/**
	 * Both flags are read on a thread other than the one that writes them, hence volatile. running
	 * is set on the UI thread and cleared in the final asyncExec; closed is set by close and read
	 * by the worker loop and by each download's status check.
	 */
	private volatile boolean running;
	private volatile boolean closed;

	/**
	 * @param ftp true 为 FTP 下载，false 为在线下载
	 */
	public DownloadDecBidFileDialog(Shell parentShell, TenderProjectEntity tenderProject, boolean ftp) {
		super(parentShell);
		this.tenderProject = tenderProject;
		this.ftp = ftp;
		setTitle(Messages.Button_downloadDecBidFile + (ftp ? "（FTP）" : "（在线）"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		container.setLayout(layout);

		table = new Table(container, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		TableColumn nameColumn = new TableColumn(table, SWT.LEFT);
		nameColumn.setText("供应商");
		nameColumn.setWidth(320);
		TableColumn stateColumn = new TableColumn(table, SWT.LEFT);
		stateColumn.setText("状态");
		stateColumn.setWidth(160);
		List<Supplier> supplierList = new SupplierService().getAllSupplierList(tenderProject.getId());
		for (Supplier supplier : supplierList) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setData(supplier);
			item.setText(0, supplier.getSupplierName() == null ? "" : supplier.getSupplierName());
			// A supplier whose folder already exists shows 已有本地文件 and starts unchecked, so by
			// default only missing ones are downloaded; checking it downloads again.
			boolean exists = new File(FileConstants.getBidFilePath(tenderProject.getId(), supplier.getId())).isDirectory();
			item.setText(1, exists ? "已有本地文件" : "未下载");
			item.setChecked(!exists);
		}

		stateLabel = new Label(container, SWT.NONE);
		stateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		stateLabel.setText("勾选要下载的供应商");
		startButton = new EButton(container, SWT.NONE);
		startButton.setText(Messages.Button_download);
		startButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				startAction();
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

	private void startAction() {
		// Ignores a second click while a run is in progress or the button is disabled.
		if (running || !startButton.getEnabled()) {
			return;
		}
		// Checked rows are gathered here on the UI thread, because SWT widgets may not be read
		// from the worker. items and suppliers keep the same order, so index i pairs a row with
		// its supplier.
		final List<TableItem> items = new ArrayList<TableItem>();
		for (TableItem item : table.getItems()) {
			if (item.getChecked()) {
				items.add(item);
			}
		}
		// With nothing checked, the run never starts and running stays false.
		if (items.isEmpty()) {
			stateLabel.setText("请勾选要下载的供应商！");
			return;
		}
		// Both running and the disabled button are set before the thread starts; only the summary
		// runnable resets them.
		running = true;
		startButton.setEnabled(false);
		final List<Supplier> suppliers = new ArrayList<Supplier>();
		for (TableItem item : items) {
			suppliers.add((Supplier) item.getData());
		}
		final Display display = getShell().getDisplay();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				int ok = 0;
				// The loop stops once the dialog is closed, and suppliers not reached count as
				// failed: 5 checked, 2 finished, then close gives ok 2 and failed 3.
				for (int i = 0; i < suppliers.size() && !closed; i++) {
					final TableItem item = items.get(i);
					setState(display, item, "正在下载...");
					boolean success = download(suppliers.get(i));
					if (success) {
						ok++;
					}
					setState(display, item, success ? "下载完成" : "下载失败");
				}
				final String summary = "下载完成 " + ok + " 家，失败 " + (suppliers.size() - ok) + " 家";
				display.asyncExec(new Runnable() {
					public void run() {
						running = false;
						// After the dialog closes its widgets are disposed, so the summary is
						// dropped and only running is reset.
						if (!stateLabel.isDisposed()) {
							stateLabel.setText(summary);
							startButton.setEnabled(true);
						}
					}
				});
			}
		}, "download bid files");
		// A daemon thread, so an unfinished download does not keep the JVM running at exit.
		thread.setDaemon(true);
		thread.start();
	}

	/** 下载并解压一个供应商的投标文件 */
	private boolean download(Supplier supplier) {
		// Server path of the archive, e.g. /T1/bidfile/S1.zip for tender T1 and supplier S1.
		String path = "/" + tenderProject.getId() + "/bidfile/" + supplier.getId() + ".zip";
		String url;
		if (ftp) {
			// An empty FTP setting fails this supplier without making any request.
			String base = PropertiesUtils.getProperty(FTP_URL_KEY, "");
			if (base.isEmpty()) {
				return false;
			}
			// One trailing slash is dropped from the base, so joining it with the path does not
			// double the slash.
			url = (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
		} else {
			// In online mode each path segment is encoded by DownloadFileUtill.getFileUrl against
			// the file server setting.
			url = DownloadFileUtill.getFileUrl(path);
		}
		// The archive is saved in the temp folder under the tender and supplier ids, so two
		// suppliers never share one zip file.
		File zip = new File(FileConstants.TEMP_FOLDER + "bidfile" + File.separator + tenderProject.getId() + File.separator + supplier.getId() + ".zip");
		HttpURLDownload download = new HttpURLDownload(url, 0, zip.getAbsolutePath(), null) {
			@Override
			public FileDownloadListener.DOWN_STATUS downloadStatus() {
				// Reports CANCEL once the dialog is closed and null otherwise; per
				// FileDownloadListener, CANCEL asks the download to stop.
				return closed ? FileDownloadListener.DOWN_STATUS.CANCEL : null;
			}
		};
		download.setMessageStartName(supplier.getSupplierName());
		// Because && short-circuits, the unzip runs only after a successful download.
		boolean success = download.downLoad()
				&& ZipUtils.unZipFile(zip.getAbsolutePath(), FileConstants.getBidFilePath(tenderProject.getId(), supplier.getId()));
		// The temp archive is deleted whether the download and unzip succeeded or failed.
		zip.delete();
		return success;
	}

	/**
	 * Row text may only change on the UI thread, so the worker posts each update; a row disposed
	 * in the meantime is skipped.
	 */
	private void setState(Display display, final TableItem item, final String state) {
		display.asyncExec(new Runnable() {
			public void run() {
				if (!item.isDisposed()) {
					item.setText(1, state);
				}
			}
		});
	}

	@Override
	public boolean close() {
		// closed is set before the shell goes away, so the worker sees it at its next check and
		// stops.
		closed = true;
		return super.close();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(560, 460);
	}
}
