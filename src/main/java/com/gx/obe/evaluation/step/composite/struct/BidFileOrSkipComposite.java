/*
 * Shows a supplier's bid documents in a stacked viewer area under a title row with two clickable
 * labels: one picks a bid file, the other picks a response point for the current evaluation
 * factor. refresh must run before any click, because the click handlers and
 * refreshBidFileComposite read the tender project, supplier, expert and factor that it stores.
 * Choices made in the dropdown SelectionShell come back through selection, which updates the label
 * and passes the file to openAndLocationBidFile. That method reuses a cached viewer composite or
 * builds a new one around a DocumentLoader, then makes it the top control of the stack layout.
 * loadFileSuccessAction then moves the view to a bookmark or page.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.file.entity.BidFile;
import com.gx.obe.common.file.entity.EvaluationPoint;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.widget.shell.SelectionShell;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.tools.ole.DocumentFactory;
import com.gx.tools.ole.DocumentLoader;
import com.gx.tools.ole.LoadFileListener;
import com.gx.tools.utils.CaInfoUtil;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.widgets.ELink;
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

/**
 * Acts as its own popup listener, so every dropdown it opens reports the picked item back to
 * selection.
 */
public class BidFileOrSkipComposite extends Composite implements SelectionShell.SelectionListener<Object>{
	/**
	 * Maps a document's absolute path to the composite that hosts its loaded viewer, so reopening
	 * a file skips reloading it.
	 */
	private BidFileLRU bidFileLRU = new BidFileLRU();
    private Composite bidFileComposite;
    private Composite noBidFileComposite;
	/**
	 * Shows one child of bidFileComposite at a time: either the placeholder or one document
	 * composite.
	 */
	private StackLayout bidFileStackLayout = new StackLayout();
	/**
	 * Supplies both the system file icon on the bid-file label and the scaled background image for
	 * the popup.
	 */
	private ImageResolver imageResolver = new ImageResolver();
	private CLabel bidFileLabel;
	private CLabel pointLabel;
	private ELink bidFileListLabel;
	private ELink pointListLabel;
	private boolean useSpecialPdf;
    /**
     * Passed to loader.showOrHiddenToolBar each time a document is shown or reshown.
     */
    private boolean showOleToolBar;
    
	private TenderProjectEntity tenderProject;
	private Supplier supplier;
	private Expert expert;
	private EvaluationFactor evaluationFactor;

	private Composite bidFileTitleComposite;
	
	/**
	 * Builds the title row of two label-plus-arrow pairs, then the stacked viewer area holding
	 * only the placeholder, and finally reads configuration in init.
	 */
	public BidFileOrSkipComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.verticalSpacing = 0;
		gl_composite.horizontalSpacing = 0;
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		setLayout(gl_composite);
		
		bidFileTitleComposite = new Composite(this, SWT.NONE);
		GridLayout gl_bidFileTitleComposite = new GridLayout(2, false);
		gl_bidFileTitleComposite.marginHeight = 0;
		gl_bidFileTitleComposite.marginWidth = 0;
		gl_bidFileTitleComposite.horizontalSpacing = 50;
		bidFileTitleComposite.setLayout(gl_bidFileTitleComposite);
		bidFileTitleComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Composite composite = new Composite(bidFileTitleComposite, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		composite.setLayout(new GridLayout(2, false));
		
		bidFileLabel = new CLabel(composite, SWT.NONE);
		bidFileLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		bidFileLabel.setText("文件名称");
		bidFileLabel.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		bidFileLabel.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		// The label and its arrow link open the same list; both read tenderProject, supplier and
		// expert, so they need refresh to have run first.
		bidFileLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				listAction(bidFileLabel, BidFile.getBidFileExamineList(tenderProject.getId(), 
						supplier.getId(), expert.getEvalBidType()), LabelType.BID_FILE);
			}
		});
		
		bidFileListLabel = new ELink(composite, SWT.NONE);
		bidFileListLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		bidFileListLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/next.png"));
		
		bidFileListLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				listAction(bidFileLabel, BidFile.getBidFileExamineList(tenderProject.getId(), 
						supplier.getId(), expert.getEvalBidType()), LabelType.BID_FILE);
			}
		});
		
		Composite composite_1 = new Composite(bidFileTitleComposite, SWT.NONE);
		  composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		  composite_1.setLayout(new GridLayout(2, false));
		  
		  pointLabel = new CLabel(composite_1, SWT.NONE);
		  pointLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		  pointLabel.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		  pointLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/link.png"));
		  pointLabel.setText("响应点名称");
		  
		  pointLabel.addMouseListener(new MouseAdapter() {
			  @Override
			public void mouseUp(MouseEvent e) {
				  // The response-point list is read from the PSD_XML file in the supplier's
				  // bid-file directory and filtered by the factor code.
				  String respItemPath = FileConstants.getBidFilePath(tenderProject.getId(), supplier.getId()).concat(FileConstants.PSD_XML);
				  listAction(pointLabel, BidFile.getBidFileEvaluationPointList(respItemPath, 
							evaluationFactor.getFactorCode()), LabelType.EVALUATION_POINT);
			  }
		  });
		  
		  pointListLabel = new ELink(composite_1, SWT.NONE);
		  pointListLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		  pointListLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/next.png"));
		  pointListLabel.addMouseListener(new MouseAdapter() {
			  @Override
			  public void mouseUp(MouseEvent e) {
				  String respItemPath = FileConstants.getBidFilePath(tenderProject.getId(), supplier.getId()).concat(FileConstants.PSD_XML);
				  listAction(pointLabel, BidFile.getBidFileEvaluationPointList(respItemPath, 
							evaluationFactor.getFactorCode()), LabelType.EVALUATION_POINT);
			  }
		  });
		  
		  bidFileComposite = new Composite(this, SWT.NONE);
		  bidFileComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		  bidFileComposite.setLayout(bidFileStackLayout);
		  {
			  // Placeholder that becomes the top control only when the factor has no response
			  // points and the supplier has no bid files.
			  noBidFileComposite = new Composite(bidFileComposite, SWT.NONE);
			  GridLayout gl_noBidFileComposite = new GridLayout(1, false);
			  gl_noBidFileComposite.verticalSpacing = 0;
			  gl_noBidFileComposite.horizontalSpacing = 0;
			  gl_noBidFileComposite.marginHeight = 0;
			  gl_noBidFileComposite.marginWidth = 0;
			  noBidFileComposite.setLayout(gl_noBidFileComposite);
			  
			  ESepator noBidFileSep = new ESepator(noBidFileComposite, SWT.HORIZONTAL);
			  noBidFileSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
			  noBidFileSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			  
			  CLabel noBidFileLabel = new CLabel(noBidFileComposite, SWT.NONE);
			  noBidFileLabel.setForeground(SWTResourceManager.getColor(200, 200, 200));
			  noBidFileLabel.setFont(SWTResourceManager.getFont("宋体", 40, SWT.BOLD));
			  noBidFileLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
			  noBidFileLabel.setText(Messages.Tips_noBidFiles);
			  
		  }
		  
		init();
	}
	
	private void init() {
		// Only the exact value "01" enables it; a missing property falls back to "00" and so gives
		// false.
		useSpecialPdf = PropertiesUtils.getProperty("useSpecialPdf", "00").equals("01") ? true : false;
	}
	
	/**
	 * Stores the context that later clicks and selections depend on, then redraws the viewer for
	 * it.
	 */
	public void refresh(TenderProjectEntity tenderProject, Supplier supplier, Expert expert, EvaluationFactor evaluationFactor) {
       this.tenderProject = tenderProject;
       this.supplier = supplier;
       this.expert = expert;
       this.evaluationFactor = evaluationFactor;
       refreshBidFileComposite();
	}
	
	/**
	 * Response points take priority: if any exist, the first point is opened; otherwise the
	 * preferred bid file is opened; with neither, the placeholder is shown.
	 */
	public void refreshBidFileComposite() {
		String respItemPath = FileConstants.getBidFilePath(tenderProject.getId(), supplier.getId()).concat(FileConstants.PSD_XML);
		List<EvaluationPoint> pointList = BidFile.getBidFileEvaluationPointList(respItemPath, 
				evaluationFactor.getFactorCode());
		List<BidFile> bidFileList = BidFile.getBidFileExamineList(tenderProject.getId(), 
				supplier.getId(), expert.getEvalBidTypeNotNull());
		if (CollectionUtils.isNull(pointList) ) {
			if(CollectionUtils.isNull(bidFileList)) {
				bidFileLabel.setText(Messages.Tips_noBidFiles);
				bidFileStackLayout.topControl = noBidFileComposite;
				bidFileComposite.layout();
			}else {
				// Prefers the file whose id equals this fixed id and otherwise falls back to the
				// first file in the list.
				BidFile curBidFile = CollectionUtils.get(bidFileList, item -> item.getFileId().equals("EQCompositeFileName"));
				if (curBidFile == null) {
					curBidFile = bidFileList.get(0);
				}
				selection(curBidFile);
				
			}
			// Runs after the bid-file branch because selection of a BidFile never touches
			// pointLabel, so this text stays.
			pointLabel.setText("未绑定响应点！");
		}else {
			// Only the first response point is opened. The bid-file label then shows the matching
			// file's simple name, or that of the point's own file when no file in the list matches.
			EvaluationPoint evaluationPoint = pointList.get(0);
			selection(evaluationPoint);
			BidFile curBidFile = CollectionUtils.get(bidFileList, item -> item.getFileId().equals(evaluationPoint.getBidFile().getFileId()));
			if(curBidFile != null) {
				bidFileLabel.setText(curBidFile.getSimpleName());
			} else {
				bidFileLabel.setText(evaluationPoint.getBidFile().getSimpleName());
			}
		}
		bidFileLabel.getParent().layout();
		pointLabel.getParent().layout();
	    bidFileTitleComposite.layout();
	}
	
	public enum LabelType{
		BID_FILE,EVALUATION_POINT
	}
	
	/**
	 * Turns the matching arrow to point down, opens a popup under the label's parent row, and
	 * restores the arrow when the popup is disposed.
	 */
	private void listAction(CLabel label, List<? extends Object> list, final LabelType labelType) {
		switch (labelType) {
		case BID_FILE:
			bidFileListLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/arrow_down_simp.png"));
			break;
		case EVALUATION_POINT:
			pointListLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/arrow_down_simp.png"));
			break;
		}
		// Takes the screen position of the parent's top-left corner, so the popup lines up with
		// the whole label-and-arrow row.
		Point point = label.getParent().toDisplay(new Point(0, 0));
		Rectangle parentRectangle = label.getParent().getBounds();
		SelectionShell<Object> cacheShell = new SelectionShell<>(getShell());
		cacheShell.addSelectionListener(this);
		cacheShell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				switch (labelType) {
				case BID_FILE:
					bidFileListLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/next.png"));
					bidFileListLabel.getParent().layout();
					break;
				case EVALUATION_POINT:
					pointListLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/next.png"));
					pointListLabel.getParent().layout();
					break;
			    }
			}	
		});
		// Keys each item by its display text: a point's name, or a file's simple name with a
		// fallback to its full name when the simple name is empty.
		cacheShell.listCache(CollectionUtils.toHashMap(list, t -> {
			if(t instanceof EvaluationPoint) {
				return ((EvaluationPoint) t).getName();
			}else if(t instanceof BidFile) {
				BidFile file= (BidFile) t;
				return StringUtils.isNotEmpty(file.getSimpleName()) ? file.getSimpleName() : file.getName();
			}
			return null;
		}));
		// The background is cut from the shell's own image at the row's width and a height of 200.
		cacheShell.setBackgroundImage(imageResolver.getImage(getShell().getBackgroundImage(), parentRectangle.width, 200));
		// Shifting one pixel left and widening by two lets the popup overhang the row by one pixel
		// on each side.
		cacheShell.setLocation(point.x - 1, point.y + parentRectangle.height);
		// Width is at least 200 and height at least 50; for example, a 150-pixel row gives
		// max(152, 200) = 200, while a 300-pixel row gives 302.
		cacheShell.setSize(Math.max(parentRectangle.width + 2, 200),
				Math.max(cacheShell.computeSize(parentRectangle.width, -1).y, 50));
		// An alpha of 220 out of 255 makes the popup slightly see-through.
		cacheShell.setAlpha(220);
		cacheShell.open();
	}
	
	@Override
	public void selection(Object object) {
		if(object instanceof EvaluationPoint) {
			EvaluationPoint evaluationPoint = (EvaluationPoint) object;
			pointLabel.setText(evaluationPoint.getName());
			pointLabel.getParent().layout();
			openAndLocationBidFile(supplier.getId(), evaluationPoint.getBidFile(), evaluationPoint.getBookmark(), evaluationPoint.getPageNo());
		}else if(object instanceof BidFile) {
			BidFile bidFile = (BidFile) object;
			bidFileLabel.setText(bidFile.getSimpleName());
			bidFileLabel.getParent().layout();
			// Bid files open with an empty bookmark and page 0, so loadFileSuccessAction tries
			// that bookmark, skips the page jump and then activates.
			openAndLocationBidFile(supplier.getId(), bidFile, "", 0);
		}
		bidFileTitleComposite.layout();
	}
	
	private void openAndLocationBidFile(String ID, File bidFile, final String bookmark, final int pageNumber) {
		// The absolute path is the cache key, so two BidFile objects with the same path share one
		// viewer.
		String bidPath = bidFile.getAbsolutePath();
         bidFileLabel.setImage(imageResolver.getSysIcon(bidFile));
		
		Composite composite = bidFileLRU.get(bidPath);
		if (composite == null) {
		     // A CA-specific PDF type is looked up for this supplier only when useSpecialPdf is
		     // on; otherwise the factory gets null.
		     String pdfType = useSpecialPdf ? CaInfoUtil.getCaType(tenderProject.getId(), ID).getPdfType() : null;
			DocumentLoader documentLoader = DocumentFactory.getDocumentLoader(bidFile.getAbsolutePath(), pdfType);
			// A new loader positions the document once loading finishes, which is why bookmark and
			// page are captured here.
			documentLoader.addLoadFileListener(new LoadFileListener() {			
				@Override
				public void fileLoaded(DocumentLoader loader) {
					loadFileSuccessAction(loader, bookmark, pageNumber);
				}
			});

			composite = new Composite(bidFileComposite, SWT.NONE);
			composite.setLayout(new FillLayout());
			// The loader is kept on the composite so that a later cache hit can fetch it back and
			// reposition the view directly.
			composite.setData(documentLoader);
			documentLoader.openDocument(composite, true);

			// Adding a sixth path makes the map evict and dispose the eldest cached composite.
			bidFileLRU.put(bidPath, composite);
		} else {
			composite.redraw();
			loadFileSuccessAction((DocumentLoader) composite.getData(), bookmark, pageNumber);
		}
		// Whether the composite is new or cached, it has to become the top control and be laid out
		// before it is visible.
		bidFileStackLayout.topControl = composite;
		bidFileComposite.layout();
	}
	
	/**
	 * Applies the toolbar setting first. A successful bookmark jump returns at once without
	 * activating; otherwise a positive page number is applied before activate.
	 */
	private void loadFileSuccessAction(DocumentLoader loader, final String bookmark, final int pageNumber) {
		if (loader == null) {
			return;
		}
		loader.showOrHiddenToolBar(showOleToolBar);
		if (bookmark != null && loader.bookmarkLocate(bookmark)) {
			return;
		}
		if (pageNumber > 0) {
			loader.gotoPage(pageNumber);
		}
		loader.activate();
	}

	/** Keeps at most five opened documents; the eldest one's composite is disposed when evicted. */
	class BidFileLRU extends LinkedHashMap<String, Composite> {
		private static final long serialVersionUID = -6239823442890164304L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Composite> eldest) {
			// The map uses the default insertion order, so the entry removed is the earliest
			// opened path even if it was reopened since; for example, opening paths A to F
			// disposes A's composite.
			if (size() > 5) {
				eldest.getValue().dispose();
				return true;
			}
			return false;
		}
	}

	/**
	 * The empty body turns off SWT's subclass check for this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {
	}

}
