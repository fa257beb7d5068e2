/*
 * A full-screen, untrimmed window that shows the bid files of several suppliers side by side for
 * comparison. The four-argument constructor supplies the comparison listener, the suppliers, the
 * project and the current step; createContents and init then read them. init builds one
 * FileOpenComposite per supplier in a SashForm, points each at the currently selected evaluation
 * factor, and passes the set to the listener keyed by supplier id. The "auto-locate" button
 * switches automatic locating on every composite at once. Closing informs the listener first and
 * then disposes the shell.
 */
package com.gx.obe.evaluation.step.shell;

import com.gx.obe.ColorConstants;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.listener.CompareBidFileListener;
import com.gx.obe.util.utils.ScreenUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.tools.composite.FileOpenComposite;
import com.gx.tools.listener.LocationBidFileListener;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CompareFileWindow {
	private CompareBidFileListener compareBidFileListener;
	private List<Supplier> compareSupplierList;
	protected Shell shell;
	private SashForm sashForm;
	private TenderProjectEntity tenderProjectEntity; // 项目数据
	private ScreenUtils util = new ScreenUtils();
	private int screenHight;
	private Composite topComposite;
	private Composite composite;
	private ELink label_2;
	private ImageButton selectAllSupplierBtn;
	/**
	 * Starts true, matching the checked icon the button is created with; each click inverts it
	 * through autoLocationAction.
	 */
	private boolean autoLocation = true; // 默认开启自动定位

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			CompareFileWindow window = new CompareFileWindow();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Create the window.
	 */
	public CompareFileWindow() {
	}
	public CompareFileWindow(CompareBidFileListener compareBidFileListener,
			List<Supplier> compareSupplierList,
			TenderProjectEntity tenderProjectEntity,EvaluationStep curStep) {
		this.compareBidFileListener = compareBidFileListener;
		this.compareSupplierList = compareSupplierList;
		this.tenderProjectEntity = tenderProjectEntity;
		this.curStep = curStep;
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// Blocks in the SWT event loop until the shell is disposed, so the caller only continues
		// after the window closes.
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	private ESepator sepator;

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell(SWT.NO_TRIM);
		// "01" uses the whole screen height; any other value, including the default "00", leaves
		// room for the taskbar. For example, a 1080-pixel screen with a 40-pixel taskbar gives
		// 1040.
		String evalFullScreen = PropertiesUtils.getProperty("evalFullScreen","00");
		if(evalFullScreen.equals("01")){
			this.screenHight = util.getScreenHight();
		}else{
			this.screenHight = util.getScreenHight()-util.getTaskBarHight();
		}
		
		shell.setText("标书对比");
		// The window is sized to the screen and pinned at the origin, since NO_TRIM gives it no
		// title bar to drag or resize.
		shell.setSize(util.getScreenWight(), screenHight);
		shell.setLocation(0, 0);
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		shell.setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		shell.setLayout(gridLayout);
		/* 图标 */
		shell.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons",
				"icons/evaluation-ico.png"));
		
		topComposite = new Composite(shell, SWT.NONE);
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		topComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_topComposite = new GridLayout(1, false);
		gl_topComposite.verticalSpacing = 0;
		gl_topComposite.horizontalSpacing = 0;
		gl_topComposite.marginWidth = 0;
		gl_topComposite.marginHeight = 0;
		topComposite.setLayout(gl_topComposite);
		topComposite.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons","icons/main_title_bg.png"));
		topComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		composite = new Composite(topComposite, SWT.NONE);
		GridLayout gl_composite = new GridLayout(3, false);
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		composite.setLayoutData(gd_composite);
		
		Label messageLiabel = new Label(composite, SWT.NONE);
		messageLiabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		messageLiabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		messageLiabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		messageLiabel.setText("标书对比");
		
		label_2 = new ELink(composite, SWT.NONE);
				// Minimises only; the shell and its composites stay alive.
				label_2.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseUp(MouseEvent e) {
						shell.setMinimized(true);
					}
				});
		label_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_2.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/min_size.png"));
		
		ELink cancelLink = new ELink(composite, SWT.NONE);
		cancelLink.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		cancelLink.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		cancelLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/close.png"));
		cancelLink.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		cancelLink.addMouseListener(new MouseAdapter() {//关闭窗口
			@Override
			public void mouseUp(MouseEvent e) {
				cancelAction();
			}
		});
		
		/** 工具栏. */
		Composite tool_composite = new Composite(shell, SWT.NONE);
		tool_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		tool_composite.setLayout(new GridLayout(1, false));
		GridData gd_tool_composite = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		tool_composite.setLayoutData(gd_tool_composite);
		
		selectAllSupplierBtn = new ImageButton(tool_composite, SWT.NONE);
		GridData gd_selectAllSupplierBtn = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		selectAllSupplierBtn.setLayoutData(gd_selectAllSupplierBtn);
		selectAllSupplierBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/checked.png"));
		selectAllSupplierBtn.setText("自动定位");
		
		sepator = new ESepator(shell, SWT.NONE);
		GridData gd_noBidFileSep = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		sepator.setLayoutData(gd_noBidFileSep);
		sepator.setBackground(ColorConstants.BORDER_LINE_COLOR);
		// 自动定位按钮的单击事件.
		selectAllSupplierBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				autoLocationAction(!autoLocation);
			}
		});
		
		// Each supplier composite added by init becomes one pane, and the SashForm splits the
		// width between them.
		sashForm = new SashForm(shell, SWT.NONE);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		init();

	}
	/**
	 * Keyed by supplier id; init clears it before refilling, and autoLocationAction walks it to
	 * push the auto-locate flag to each composite.
	 */
	Map<String, LocationBidFileListener> locationBidFileListenerMap = new HashMap<String, LocationBidFileListener>();
	private void init() {
		// Read once, so each new composite opens at the factor selected when the window is built.
		EvaluationFactor factor = compareBidFileListener.getSelectEvaluationFactor();
		locationBidFileListenerMap.clear();
		if (compareSupplierList != null && compareSupplierList.size() > 0) {
			for (Supplier supplier : compareSupplierList) {
				FileOpenComposite fileOpenComposite = new FileOpenComposite(sashForm, SWT.NONE,this.tenderProjectEntity, supplier,this.curStep);
				fileOpenComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				// A repeated supplier id replaces the earlier map entry, but the earlier composite
				// stays in the SashForm.
				locationBidFileListenerMap.put(supplier.getId(), fileOpenComposite);
				fileOpenComposite.selectSupplierAndFactorAction(factor);
			}
			
		}
		// The listener is only registered when at least one supplier composite exists; with a null
		// or empty supplier list the window shows just the header.
		if (locationBidFileListenerMap.size()>0) {
			compareBidFileListener.initListener(locationBidFileListenerMap);
		}
		
	}
	
	/**
	 * Stores the new flag, sends it to every registered composite, and swaps the button icon
	 * between checked and unchecked so the icon always shows the current state.
	 */
	private void autoLocationAction(boolean lock) {
		autoLocation = lock;
		if (locationBidFileListenerMap!=null && locationBidFileListenerMap.size()>0) {
			Set<String> keySet = locationBidFileListenerMap.keySet();
			Iterator<String> iter = keySet.iterator();
			while (iter.hasNext()) {
				String supplierId = iter.next();
				LocationBidFileListener locationBidFileListener = locationBidFileListenerMap.get(supplierId);
				if (locationBidFileListener!=null) {
					locationBidFileListener.setAutoLocation(lock);
				}
			}
		}
		if (lock) {
			selectAllSupplierBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/checked.png"));
		}else {
			selectAllSupplierBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/unchecked.png"));
		}
	}
	
	private EvaluationStep curStep;
	
	public void cancelAction() {
		// The listener is notified before the shell closes, while the supplier composites it was
		// given are still alive; closing the shell then ends the loop in open.
		this.compareBidFileListener.disponsed();
		this.shell.close();
	}
}
