/*
 * Shows a borderless, fixed-size popup that lists the evaluation points read from one supplier's
 * bid file, and reports the point the user clicks. The constructor builds a header (title button,
 * close link, separator) above a one-column grid, then init wires up selection and createContents
 * sets the size. refreshEvalPointGrid replaces the rows and stores the supplier id and
 * EvaluationPoint on each GridItem. selectEvalPoint reads them back from the first selected row
 * and passes the point's bid file, bookmark and page number to the EvaluationPointListener given
 * at construction.
 */
package com.gx.obe.evaluation.step.shell;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.file.entity.BidFile;
import com.gx.obe.common.file.entity.EvaluationPoint;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.components.core.Constants;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.StringUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.listener.GridSelectionListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.utils.SwtUtils;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 评审点列表窗体
 *
 */
public class ListEvaluationItemShell extends Shell {
	
	/**
	 * Receives the selections; when it is null, clicking a row does nothing.
	 */
	private EvaluationPointListener evaluationPointListener;
	
	private Grid evaluationPointGrid;
	private Composite composite;
	private ImageButton bidPointTitle;
	

	public ListEvaluationItemShell(Shell parent,EvaluationPointListener evalPointListener) {
		super(parent,SWT.NO_TRIM);
		setBackgroundMode(SWT.INHERIT_FORCE);
		setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		// The shell's background is the border colour and its layout keeps a 1-pixel margin, so
		// the white inner composite leaves a 1-pixel frame of that colour around the popup.
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		gridLayout.verticalSpacing=0;
		setLayout(gridLayout);
		
		this.evaluationPointListener = evalPointListener;
		
		Composite topComposite = new Composite(this, SWT.NONE);
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		topComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_topComposite = new GridLayout(1, false);
		gl_topComposite.verticalSpacing = 0;
		gl_topComposite.horizontalSpacing = 0;
		gl_topComposite.marginWidth = 0;
		gl_topComposite.marginHeight = 0;
		topComposite.setLayout(gl_topComposite);
		
		composite = new Composite(topComposite, SWT.NONE);
		// Two columns: the title button takes the spare width and the close link sits on the
		// right; the separator below spans both.
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.verticalSpacing = 0;
		gl_composite.marginHeight = 0;
		gl_composite.horizontalSpacing = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		
		bidPointTitle = new ImageButton(composite ,SWT.NONE);
		bidPointTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		bidPointTitle.setBackground(ColorConstants.SKIN_BG);
		bidPointTitle.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		bidPointTitle.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		bidPointTitle.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/location.png"));
		bidPointTitle.setText(Messages.Button_allLocationPoint);
		
		ELink cancelLink = new ELink(composite, SWT.NONE);
		// The popup closes when the mouse button is released over the link.
		cancelLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				cancelAction();
			}
		});
		cancelLink.setText(Messages.Button_close);
		
		ESepator pointSep = new ESepator(composite, SWT.NONE);
		pointSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		pointSep.setBackground(ColorConstants.SKIN_BG);
		pointSep.setLineWidth(2);
		
		evaluationPointGrid = new Grid(topComposite, SWT.V_SCROLL);
		evaluationPointGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		final GridColumn gridColumn = new GridColumn(evaluationPointGrid, SWT.NONE);
		gridColumn.setWordWrap(true);
		gridColumn.setWidth(150);
		gridColumn.setText(Messages.Name);
		// Placeholder row shown until refreshEvalPointGrid runs; it carries no data, so selecting
		// it reaches no listener.
		final GridItem gridItem = new GridItem(evaluationPointGrid, SWT.NONE);
		gridItem.setText("New Row");
		
		// init needs the header widgets and the grid created above.
		init();
		createContents();
	}
	
	private void init(){
		SwtUtils.setMouseDragListener(composite);
		SwtUtils.setMouseDragListener(bidPointTitle);
		evaluationPointGrid.setItemHeight(Constants.ROW_HIGHT);
		evaluationPointGrid.setAutoWidth(true);
		evaluationPointGrid.setAutoHeight(true);
		// The handler ignores the item it is passed and re-reads the grid's current selection, so
		// the action runs on a left button press.
		evaluationPointGrid.addListener(SWT.Selection, new GridSelectionListener() {
			@Override
			public void leftMouseButtonDown(GridItem itemIndex) {
				selectEvalPoint();
			}
		});
	}
	
	/**
	 * Clears every row, the placeholder included, and reloads the points from the supplier's bid
	 * file path joined with FileConstants.PSD_XML. Rows are numbered from 1 in list order, so
	 * points A and B show as "1、A" and "2、B"; an empty list leaves the grid empty.
	 */
	public void refreshEvalPointGrid(String tenderId,String supplierId) {
		evaluationPointGrid.removeAll();
		List<EvaluationPoint> evaluationPointList = BidFile.getBidFileEvaluationPointList(FileConstants.getBidFilePath(tenderId, supplierId).concat(FileConstants.PSD_XML),null);
		int evalPointCount = 1;
		for (EvaluationPoint evaluationPoint : evaluationPointList) {
			GridItem gridItem = new GridItem(evaluationPointGrid, SWT.NONE);
			gridItem.setText(new StringBuilder().append(evalPointCount++).append("、").append(evaluationPoint.getName()).toString());
			// selectEvalPoint reads these keys back, so renaming one here breaks selection.
			gridItem.setData("supplierId", supplierId);
			gridItem.setData("evaluationPoint", evaluationPoint);
		}
	}
	
	private void selectEvalPoint(){
		if(evaluationPointGrid.getSelectionCount() > 0 ){
			GridItem selectGridItem = evaluationPointGrid.getSelection()[0];
			// A row with a non-empty "message" value only shows that text and never reaches the
			// listener.
			String message = (String) selectGridItem.getData("message");
			if(StringUtils.isNotEmpty(message)){
				MessageDialog.openShortMessage(message);
				return;
			}
			String supplierId = (String) selectGridItem.getData("supplierId");
			EvaluationPoint evaluationPoint = (EvaluationPoint) selectGridItem.getData("evaluationPoint");
			// Both null checks matter: the placeholder row has no evaluationPoint.
			if(evaluationPointListener != null && evaluationPoint != null){
				evaluationPointListener.selectEvalPoint(supplierId,evaluationPoint.getBidFile(), evaluationPoint.getBookmark(), evaluationPoint.getPageNo());
			}
		}
	}
	
	/**
	 * 关闭评分点动作
	 */
	public void cancelAction() {
		// getShell on a Shell returns the shell itself, so this closes this popup.
		getShell().close();
    }
	
	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("");
		// The size is fixed at 168x300, so adding rows does not grow the shell; the grid scrolls
		// vertically instead.
		setSize(168, 300);
	}

	/**
	 * An empty override lets SWT accept this subclass of Shell, which it otherwise rejects.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	/**
	 * Callback for a chosen point, given the supplier id and the point's bid file, bookmark and
	 * page number.
	 */
	public static interface EvaluationPointListener{
		/**
		 * 选择评分点
		 */
		public void selectEvalPoint(String supplierId,File bidFile, String bookmark, int pageNo);
	}
	
}
