/*
 * A borderless, always-on-top window that shows one bid file at a time, chosen from a list handed
 * to refresh. refresh picks the first file, and the drop-down list built in fileListAction calls
 * back into selection when the user picks another. selection either reuses a cached document
 * composite or creates one through DocumentFactory, then raises it in a StackLayout. The cache
 * holds at most five composites and disposes the one it drops. The custom title bar supplies
 * dragging, minimise, maximise and close, since the shell has no native trim.
 */
package com.gx.obe.evaluation.step.shell;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.file.entity.BidFile;
import com.gx.obe.common.widget.shell.SelectionShell;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.tools.ole.DocumentFactory;
import com.gx.tools.ole.DocumentLoader;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.listener.MouseDragListener;
import org.eclipse.swt.core.widgets.ELabel;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 查看标书的窗口
 */
public class BidDocumentLoaderShell extends Shell implements SelectionShell.SelectionListener<BidFile> {

	/**
	 * Scales the parent shell's background image for the drop-down list; disposite releases it
	 * when this shell is disposed.
	 */
	private ImageResolver imageResolver = new ImageResolver(); // 背景图

	/**
	 * Keyed by the file's absolute path, so selecting the same path twice reuses one composite and
	 * one document loader.
	 */
	private FileCompositeLRU compositeLRU = new FileCompositeLRU();// 标书复合缓存,保证最多只有5个标书

	/**
	 * Switches between noFileComposite and the cached document composites; selection sets
	 * topControl and then lays out fileComposite so the change shows.
	 */
	private StackLayout fileStackLayout = new StackLayout();// 标书显示布局

	private Composite fileComposite;// 显示标书的容器

	private Composite noFileComposite;// 显示"无文件"字样的容器

	private CLabel fileLabel;// 显示文件名称的label

	private CLabel bidFileListLabel;// 所有标书列表展示按钮

	/**
	 * Kept from the last refresh call and used only to fill the drop-down list; it may be null or
	 * empty.
	 */
	private List<BidFile> fileList;// 当前标书列表

	public BidDocumentLoaderShell(Shell parent) {
		// NO_TRIM removes the native title bar, so the header row built below supplies dragging
		// and the window buttons.
		super(parent, SWT.NO_TRIM | SWT.ON_TOP);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		setLayout(gridLayout);
		setBackground(ColorConstants.SKIN_BG);
		// INHERIT_FORCE makes child widgets take the skin background unless they set their own, as
		// the white content area does.
		setBackgroundMode(SWT.INHERIT_FORCE);
		setText("查看文件");
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Releases images held by the image resolver; child widgets, including cached
				// document composites, are disposed by SWT along with the shell.
				disposite();
			}
		});
		// 头部
		Composite composite = new Composite(this, SWT.NONE);
		GridLayout gl_composite = new GridLayout(4, false);
		gl_composite.marginLeft = 5;
		gl_composite.marginWidth = 0;
		gl_composite.horizontalSpacing = 0;
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		composite.setLayoutData(gd_composite);

		CLabel label = new CLabel(composite, SWT.NONE);
		label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NONE));
		label.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_label = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		label.setLayoutData(gd_label);
		label.setText("查看文件");
		// 添加拖动
		MouseDragListener mouseDragListener = new MouseDragListener(this);
		// The drag listener needs down, move and up events on the title label to track a drag and
		// move this shell.
		label.addListener(SWT.MouseDown, mouseDragListener);
		label.addListener(SWT.MouseUp, mouseDragListener);
		label.addListener(SWT.MouseMove, mouseDragListener);

		// 最小化按钮
		ELabel min_size_btn = new ELabel(composite, SWT.MULTI);
		min_size_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/min_size.png"));
		min_size_btn.setMargins(5, 5, 5, 5);
		min_size_btn.setActiveColor(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		min_size_btn.setAlpha(10);
		min_size_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				setMinimized(true);
			}
		});
		// 最大化按钮
		ELabel max_btn = new ELabel(composite, SWT.MULTI);
		max_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/max.png"));
		max_btn.setMargins(5, 5, 5, 5);
		max_btn.setActiveColor(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		max_btn.setAlpha(10);
		max_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// isMax records the last state set through this button, so each click flips
				// between maximised and restored.
				setMaximized(!isMax);
				isMax = !isMax;
			}
		});
		// 关闭按钮
		ELabel close_btn = new ELabel(composite, SWT.MULTI);
		close_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/close.png"));
		close_btn.setMargins(5, 5, 5, 5);
		close_btn.setActiveColor(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		close_btn.setAlpha(10);
		close_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				closeAction();
			}
		});
		// 内容
		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_composite_1 = new GridLayout(1, false);
		gl_composite_1.verticalSpacing = 0;
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);
		GridData gd_composite_1 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		composite_1.setLayoutData(gd_composite_1);
		// 顶部标签
		Composite composite_2 = new Composite(composite_1, SWT.NONE);
		composite_2.setLayout(new GridLayout(2, false));
		GridData gd_composite_2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		composite_2.setLayoutData(gd_composite_2);
		// 文件名称
		fileLabel = new CLabel(composite_2, SWT.NONE);
		fileLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		fileLabel.setText("文件名称");
		// 标书列表展示按钮
		bidFileListLabel = new CLabel(composite_2, SWT.NONE);
		bidFileListLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.BOLD));
		bidFileListLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		bidFileListLabel.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		bidFileListLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/next.png"));
		bidFileListLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The arrow points down while the list is open; the list's dispose listener
				// restores the "next" icon. A relayout is needed because the image size may
				// change.
				bidFileListLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/arrow_down_simp.png"));
				bidFileListLabel.getParent().layout();
				fileListAction();
			}
		});
		// 分隔条
		ESepator noBidFileSep = new ESepator(composite_1, SWT.HORIZONTAL);
		noBidFileSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		noBidFileSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		// 显示标书的容器
		fileComposite = new Composite(composite_1, SWT.NONE);
		fileComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		fileComposite.setLayout(fileStackLayout);

		// 显示"无文件"字样的容器
		noFileComposite = new Composite(fileComposite, SWT.NONE);
		GridLayout gl_noBidFileComposite = new GridLayout(1, false);
		gl_noBidFileComposite.verticalSpacing = 0;
		gl_noBidFileComposite.horizontalSpacing = 0;
		gl_noBidFileComposite.marginHeight = 0;
		gl_noBidFileComposite.marginWidth = 0;
		noFileComposite.setLayout(gl_noBidFileComposite);
		// "无文件"label
		Label noBidFileLabel = new Label(noFileComposite, SWT.NONE);
		noBidFileLabel.setForeground(SWTResourceManager.getColor(200, 200, 200));
		noBidFileLabel.setFont(SWTResourceManager.getFont("宋体", 40, SWT.BOLD));
		noBidFileLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		noBidFileLabel.setText(Messages.Tips_noBidFiles);

	}

	// 刷新显示的标书窗口, 默认显示列表中的第一个标书
	public void refresh(List<BidFile> fileList) {
		// Shows, restores and activates the window before switching content, so repeated calls
		// bring a hidden or minimised viewer back to the front.
		this.setVisible(true);
		this.setMinimized(false);
		this.forceActive();
		this.fileList = fileList;
		if (fileList == null || fileList.isEmpty()) {
			// With a null or empty list the viewer shows the "no files" page rather than failing
			// on get(0).
			selection(null);
		} else {
			selection(fileList.get(0));
		}
	}

	// 列出当前所有标书列表
	private void fileListAction() {
		// The list is anchored to the file-name label: its top-left corner is converted to display
		// coordinates so the popup can be placed just below it.
		Point point = fileLabel.toDisplay(new Point(0, 0));
		Rectangle parentRectangle = fileLabel.getBounds();
		SelectionShell<BidFile> selectionShell = new SelectionShell<BidFile>(getShell());
		selectionShell.addSelectionListener(this);
		selectionShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				bidFileListLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/next.png"));
				bidFileListLabel.getParent().layout();
			}
		});
		// Fills the list from fileList with each file's simple name via CollectionUtils.toHashMap;
		// picking an entry calls selection on this shell, registered just above.
		selectionShell.listCache(CollectionUtils.toHashMap(fileList, bidFile -> ((BidFile) bidFile).getSimpleName()));
		selectionShell.setBackgroundImage(imageResolver.getImage(getShell().getBackgroundImage(), parentRectangle.width, 200));
		// Shifted one pixel left and placed one label height lower, so the list sits directly
		// under the label.
		selectionShell.setLocation(point.x - 1, point.y + parentRectangle.height);
		// Width is the label width plus 2 with a floor of 200: a 150-pixel label gives 200 and a
		// 250-pixel label gives 252. Height is whatever the list needs at the label's width.
		selectionShell.setSize(Math.max(parentRectangle.width + 2, 200), selectionShell.computeSize(parentRectangle.width, SWT.DEFAULT).y);
		selectionShell.setAlpha(220);
		selectionShell.open();
	}

	// 在标书列表中选中事件
	@Override
	public void selection(BidFile file) {
		if (file == null) {
			// 没有文件显示提示内容
			fileLabel.setText(Messages.Tips_noBidFiles);
			// The label's parent is laid out again because the text length changes the label's
			// preferred size.
			fileLabel.getParent().layout();
			fileStackLayout.topControl = noFileComposite;
		} else {
			fileLabel.setText(file.getSimpleName());
			fileLabel.getParent().layout();
			String path = file.getAbsolutePath();
			// 缓存里面取得标书复合,如果没有取得, 就创建新的加入缓存, 缓存的最大数量为5
			Composite composite = compositeLRU.get(path);
			if (composite == null) {
				composite = new Composite(fileComposite, SWT.NONE);
				// 创建标书加载器
				DocumentLoader documentLoader = DocumentFactory.getDocumentLoader(path, PropertiesUtils.getProperty("pdfActiveType", null));
				// The document opens into the new composite, and the loader is stored as the
				// composite's data so a later cache hit can call activate on it.
				documentLoader.openDocument(composite, new boolean[] { true });
				composite.setData(documentLoader);
				composite.setLayout(new FillLayout());
				// A put that takes the cache to six entries makes removeEldestEntry dispose and
				// drop the oldest one, keeping five.
				compositeLRU.put(path, composite);
			} else {
				// On a cache hit the existing document is redrawn and its loader reactivated
				// instead of being opened again.
				composite.redraw(); 
				((DocumentLoader) composite.getData()).activate();
			}
			fileStackLayout.topControl = composite;
		}
		// Needed after changing topControl on the StackLayout; without it the previous page stays
		// visible.
		fileComposite.layout();
	}

	private boolean isMax = false;

	private void closeAction() {
		this.close();
	}

	@Override
	protected void checkSubclass() {

	}

	private void disposite() {
		imageResolver.disposite();
	}

	/**
	 * A LinkedHashMap built with the default constructor, which keeps insertion order, so the
	 * eldest entry is the composite put in first among those held. For example, opening six
	 * distinct paths disposes the first one's composite and leaves five.
	 */
	class FileCompositeLRU extends LinkedHashMap<String, Composite> {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Composite> eldest) {
			if (this.size() > 5) {
				// Disposing here frees the widget and the document it hosts; returning true then
				// lets the map drop the entry.
				eldest.getValue().dispose();
				return true;
			}
			return false;
		}
	}

}
