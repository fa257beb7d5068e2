// Stand-in for the outside document viewer (an OLE control on Windows originally): shows the file's name, page and bookmark.
package com.gx.tools.ole;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 文档查看器。这里没有内嵌的 PDF/Office 控件：查看区显示文件名、路径、当前页和书签，
 * 工具栏上的按钮用系统程序打开文件。
 */
public class DocumentLoader {
	private final String filePath;
	private final String pdfType;
	private final List<LoadFileListener> listeners = new ArrayList<>();
	private Composite view;
	private Composite toolBar;
	private Label pageLabel;
	private Label bookmarkLabel;
	private int page;
	private String bookmark;

	DocumentLoader(String filePath, String pdfType) {
		this.filePath = filePath;
		this.pdfType = pdfType;
	}

	public void addLoadFileListener(LoadFileListener listener) {
		listeners.add(listener);
	}

	/**
	 * 在 parent 中打开文档；文件存在时随后（界面线程上）通知载入完成。
	 * @param options 原查看器的打开选项，这里不用
	 */
	public void openDocument(Composite parent, boolean... options) {
		close();
		if (parent.getLayout() == null) {
			parent.setLayout(new FillLayout());
		}
		File file = filePath == null ? null : new File(filePath);
		view = new Composite(parent, SWT.NONE);
		view.setLayout(new GridLayout(1, false));

		toolBar = new Composite(view, SWT.NONE);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		toolBar.setLayout(new GridLayout(1, false));
		Button openButton = new Button(toolBar, SWT.PUSH);
		openButton.setText("用系统程序打开");
		openButton.setEnabled(file != null && file.isFile());
		openButton.addListener(SWT.Selection, event -> Program.launch(file.getAbsolutePath()));

		Label nameLabel = new Label(view, SWT.WRAP);
		nameLabel.setText(file == null ? "没有文件" : file.getName());
		nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Label pathLabel = new Label(view, SWT.WRAP);
		pathLabel.setText(file == null ? "" : (file.isFile() ? "" : "文件不存在：") + file.getAbsolutePath());
		pathLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Label typeLabel = new Label(view, SWT.NONE);
		typeLabel.setText("查看方式：" + (pdfType == null || pdfType.isEmpty() ? "默认" : pdfType));
		pageLabel = new Label(view, SWT.NONE);
		pageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		bookmarkLabel = new Label(view, SWT.WRAP);
		bookmarkLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		showPosition();
		parent.layout(true, true);

		if (file != null && file.isFile()) {
			view.getDisplay().asyncExec(() -> {
				if (view != null && !view.isDisposed()) {
					for (LoadFileListener listener : new ArrayList<>(listeners)) {
						listener.fileLoaded(this);
					}
				}
			});
		}
	}

	/** 显示或隐藏工具栏 */
	public void showOrHiddenToolBar(boolean show) {
		if (isOpen()) {
			toolBar.setVisible(show);
			((GridData) toolBar.getLayoutData()).exclude = !show;
			view.layout(true, true);
		}
	}

	/**
	 * 定位到书签。这里读不出文件里的书签：记下并显示所要的书签，返回 false，由调用方改按页码定位。
	 */
	public boolean bookmarkLocate(String bookmark) {
		this.bookmark = bookmark;
		showPosition();
		return false;
	}

	/** 转到页 */
	public void gotoPage(int page) {
		this.page = page;
		showPosition();
	}

	/** 激活（取得焦点） */
	public void activate() {
		if (isOpen()) {
			view.setFocus();
		}
	}

	/** 关闭查看器 */
	public void close() {
		if (view != null && !view.isDisposed()) {
			view.dispose();
		}
		view = null;
	}

	private boolean isOpen() {
		return view != null && !view.isDisposed();
	}

	private void showPosition() {
		if (isOpen()) {
			pageLabel.setText("页码：" + (page > 0 ? String.valueOf(page) : "—"));
			bookmarkLabel.setText("书签：" + (bookmark == null || bookmark.isEmpty() ? "—" : bookmark));
			view.layout(true, true);
		}
	}
}
