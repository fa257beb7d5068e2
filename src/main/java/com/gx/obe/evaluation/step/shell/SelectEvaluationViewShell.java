/*
 * Shows a borderless popup with two clickable tiles, one per evaluation view, and reports the
 * chosen view type to a listener. The constructor builds the tiles with createEvaluationView,
 * which counts columns in numColumns. init then lays out the shared composite with that count, and
 * createContents sizes the shell to it and centers it, so this call order is required. Clicking a
 * tile's image, or the shell losing focus, closes the popup.
 */
package com.gx.obe.evaluation.step.shell;

import com.gx.obe.ColorConstants;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.utils.SwtUtils;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 选择评审视图窗体
 *
 */
public class SelectEvaluationViewShell extends Shell {
	
	private Image factor = ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/factor.png");
	private Image singleFactor = ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/singleFactor.png");
	
	/**
	 * Holds a single listener: addSelectEvaluationViewListener replaces any earlier one, and while
	 * it is null a choice only closes the popup.
	 */
	private SelectEvaluationViewListener listener;
	
	/**
	 * 窗体失去焦点事件
	 */
	private Listener deactivateListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			close();
		}
	};
	
	private Composite composite;
	
	/**
	 * Column count for the tile row, raised once per tile and once per separator: two tiles with
	 * one separator give 3.
	 */
	private int numColumns = 0;

	public SelectEvaluationViewShell(Shell shell) {
		super(shell, SWT.NO_TRIM);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setBackgroundMode(SWT.INHERIT_FORCE);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Takes the focus-loss listener off again when the shell is disposed.
				removeListener(SWT.Deactivate, deactivateListener);
			}
		});
		composite = new Composite(this, SWT.NONE);
		// Only the second tile asks for a separator, so the separator sits between the two tiles.
		createEvaluationView("集中评审",factor,"EVALUATION_TYPE_COLLECT",false);
		createEvaluationView("智能评审",singleFactor,"EVALUATION_TYPE_AI",true);
		// Must run after every createEvaluationView call, because it reads the final numColumns.
		init();
		createContents();
	}
	
	private void init(){
		GridLayout gl_composite = new GridLayout(numColumns, false);
		gl_composite.verticalSpacing = 0;
		gl_composite.horizontalSpacing = 0;
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		// Closing on Deactivate makes the popup dismiss itself when focus moves elsewhere.
		addListener(SWT.Deactivate, deactivateListener);
	}
	
	private void createEvaluationView(String name,Image image,final String viewType,boolean isSep){
		// The separator is created before the tile, so it takes the column to the tile's left.
		if(isSep){
			createESepator();
		}
		numColumns ++;
		final Composite viewComposite = new Composite(composite, SWT.NONE);
		viewComposite.setBackground(ColorConstants.LIGHT_BACKGROUND_COLOR);
		GridLayout gl_viewComposite = new GridLayout(1, false);
		gl_viewComposite.verticalSpacing = 0;
		gl_viewComposite.horizontalSpacing = 0;
		gl_viewComposite.marginHeight = 0;
		gl_viewComposite.marginWidth = 0;
		viewComposite.setLayout(gl_viewComposite);
		viewComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		final CLabel label = new CLabel(viewComposite, SWT.NONE);
		label.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		label.setText(name);
		label.setAlignment(SWT.CENTER);
		
		final CLabel label_2 = new CLabel(viewComposite, SWT.NONE);
		label_2.setImage(image);
		label_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		// Only the image label selects a view; the name label and the tile background only react
		// to hover.
		label_2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selectEvaluationViewAction(viewType);
			}
		});
		
		// Runs after both labels exist, because the listener is spread only over the children
		// present at that moment.
		setBackgroundColor(viewComposite, new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				viewComposite.setBackground(ColorConstants.SKIN_BG);
				label.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			}

			@Override
			public void mouseExit(MouseEvent e) {
				viewComposite.setBackground(ColorConstants.LIGHT_BACKGROUND_COLOR);
				label.setForeground(SWTResourceManager.getColor(0, 0, 0));
			}
		});
	}
	
	private void createESepator(){
		numColumns++;
		ESepator sep = new ESepator(composite,SWT.VERTICAL);
		sep.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		sep.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
	}
	
	/**
	 * Adds the same hover listener to the composite and, recursively, to every descendant, so
	 * hovering over either label highlights the whole tile.
	 */
	private void setBackgroundColor(Composite targetComposite,MouseTrackAdapter listener){
		targetComposite.addMouseTrackListener(listener);
		for (Control contrl : targetComposite.getChildren()) {
			if(contrl instanceof Composite){
				setBackgroundColor((Composite)contrl,listener);
			}else{
				contrl.addMouseTrackListener(listener);
			}
		}
	}
	
	/**
	 * 选择评审视图
	 */
	public void selectEvaluationViewAction(String viewType) {
		// Closes before notifying, so the listener runs after this popup has closed.
		close();
		if(listener != null){
			listener.selectEvaluationView(viewType);
		}
    }
	
	public void addSelectEvaluationViewListener(SelectEvaluationViewListener listener){
		this.listener = listener;
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("SWT Application");
		// Preferred size of the tile row; the shell's layout has no margins or spacing, so the
		// shell fits it exactly.
		Point point = composite.computeSize(-1, -1);
		setSize(point.x, point.y);
		// Centering uses the size set just above, so it must come after setSize.
		SwtUtils.setCenter(getShell());
	}

	@Override
	protected void checkSubclass() {
	}
	
	public static interface SelectEvaluationViewListener{
		public void selectEvaluationView(String viewType);
	}
}
