/*
 * Shows a borderless, translucent tool window that lists the suppliers picked for bid-file
 * comparison, with buttons to add a supplier, start a comparison, run sameness analysis and clear
 * the list. Callers push suppliers in through addCompareItem. The supplier list, the id set and
 * the bid-file map are kept in step by every add and removal. After each change,
 * reflashSupplierTable rebuilds the rows from the list and re-enables the comparison buttons only
 * when at least two suppliers are listed. Removals are reported back through
 * CompareSupplierFileListener.refreshCompareSupplierList, and adding is delegated to the same
 * listener.
 */
package com.gx.obe.evaluation.step.shell;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.file.entity.BidFile;
import com.gx.obe.common.file.entity.CheckFileVo;
import com.gx.obe.common.widget.utils.MenuFunctionUtils;
import com.gx.obe.evaluation.step.listener.CompareBidFileListener;
import com.gx.obe.evaluation.step.listener.CompareSupplierFileListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.Menu;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.utils.SwtUtils;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ShowCompareSupplierListShell extends Shell {
    
    private Composite composite;
    private Composite supplierListComposite;
    
    /**
     * Display order of the rows; reflashSupplierTable rebuilds the UI from this list, and it is
     * also the list handed to the comparison window and to the listener.
     */
    private List<Supplier> compareSupplierList = new ArrayList<>();
    private CompareSupplierFileListener listener;
    private TenderProjectEntity tenderProjectEntity;
    /**
     * Keyed by the supplierId argument of addCompareItem, holding at most one file per key; a
     * later put for the same key replaces the earlier file.
     */
    private Map<String, BidFile> bidFileMap = new HashMap<>();
    /**
     * Guards against duplicates: an id enters the list only if adding it here succeeds, so list
     * and set must be cleared or removed from together.
     */
    private Set<String> compareSupplierIdSet = new HashSet<>();
    private ELink compareButton;
    private CompareBidFileListener compareBidFileListener;
    /**
     * Remembered so that a second click on the compare button brings the open window forward
     * instead of opening another.
     */
    private CompareFileWindow compareFileWindow;
    private EvaluationStep curStep;
    private ELink samenessCompareButton;
    private MenuFunctionUtils menuFunctionUtils = new MenuFunctionUtils();
    private Menu menu;
    /**
     * Create the shell.
     */
    public ShowCompareSupplierListShell(Shell parent,  TenderProjectEntity tenderProjectEntity, EvaluationStep curStep, Menu menu, final CompareBidFileListener compareBidFileListener, final CompareSupplierFileListener listener) {
        // NO_TRIM gives no native title bar, so the header label is made draggable and the close
        // link stands in for the window's close button.
        super(parent, SWT.NO_TRIM | SWT.MIN);
        setBackgroundMode(SWT.INHERIT_FORCE);
        // The one-pixel margins below let this border colour show as a frame around the white
        // content.
        setBackground(ColorConstants.BORDER_LINE_COLOR);
        this.menu = menu;
        this.compareBidFileListener = compareBidFileListener;
        GridLayout gridLayoutShell = new GridLayout(1, false);
        this.listener = listener;
        this.tenderProjectEntity = tenderProjectEntity;
        this.curStep = curStep;
        gridLayoutShell.horizontalSpacing = 0;
        gridLayoutShell.marginHeight = 1;
        gridLayoutShell.marginWidth = 1;
        gridLayoutShell.verticalSpacing = 0;
        setLayout(gridLayoutShell);
        
        Composite topControlComposite = new Composite(this, SWT.NONE);
        topControlComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        topControlComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        GridLayout gl_topControlComposite = new GridLayout(1, false);
        gl_topControlComposite.verticalSpacing = 0;
        gl_topControlComposite.horizontalSpacing = 0;
        gl_topControlComposite.marginWidth = 0;
        gl_topControlComposite.marginHeight = 0;
        topControlComposite.setLayout(gl_topControlComposite);
        
        // Header bar in two columns: title on the left, close link pushed right by its grabbing
        // layout data.
        composite = new Composite(topControlComposite, SWT.NONE);
        GridLayout gl_composite2 = new GridLayout(2, false);
        gl_composite2.horizontalSpacing = 0;
        gl_composite2.verticalSpacing = 0;
        composite.setLayout(gl_composite2);
        GridData gd_composite2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        composite.setLayoutData(gd_composite2);
        composite.setBackground(ColorConstants.SKIN_BG);
        composite.setBackgroundMode(SWT.INHERIT_FORCE);
        
        Label messageLiabel = new Label(composite, SWT.NONE);
        messageLiabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        messageLiabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        messageLiabel.setText(com.gx.obe.message.Messages.Button_bidFileCompare);
        // Lets the window be moved by dragging its title, as there is no native title bar.
        SwtUtils.setMouseDragListener(messageLiabel);
        
        ELink cancelLink = new ELink(composite, SWT.NONE);
        cancelLink.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        cancelLink.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        cancelLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/close.png"));
        cancelLink.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
        cancelLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                cancelAction();
            }
        });
        cancelLink.setText("");
        
        // Holds one row and one separator per listed supplier; its children are disposed and
        // recreated on every refresh.
        supplierListComposite = new Composite(topControlComposite, SWT.NONE);
        supplierListComposite.setLayout(new GridLayout(1, false));
        supplierListComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));

        
        Composite buttonComposite = new Composite(topControlComposite, SWT.NONE);
        buttonComposite.setLayout(new GridLayout(4, false));
        buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        buttonComposite.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/title_bg.png"));

        ELink addCompareButton = new ELink(buttonComposite, SWT.NONE);
        addCompareButton.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        addCompareButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Adding is left to the listener, which is expected to call back into
                // addCompareItem with the chosen supplier.
                listener.addCompareSupplier();
            }
        });

        addCompareButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
        addCompareButton.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/add.png"));
        addCompareButton.setText(com.gx.obe.message.Messages.Button_addCompare);
        
        compareButton = new ELink(buttonComposite, SWT.NONE);
        compareButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
        compareButton.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        compareButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                compareAction();
            }
        });

        compareButton.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/enlarge.png"));
        compareButton.setText(com.gx.obe.message.Messages.Button_startCompare);
        // Starts disabled because the list is empty; reflashSupplierTable turns it on once two
        // suppliers are listed.
        compareButton.setEnabled(false);
        
        samenessCompareButton = new ELink(buttonComposite, SWT.NONE);
        samenessCompareButton.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        samenessCompareButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                samenessCompareAction();
            }
        });

        samenessCompareButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
        samenessCompareButton.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/add.png"));
        samenessCompareButton.setText("雷同性分析");
        samenessCompareButton.setEnabled(false);
        // Registers the button under a function code; init then applies the menu's authority
        // settings to the registered buttons.
        menuFunctionUtils.addFunction(samenessCompareButton, "SAMENESS_ANALYSIS");
        
        ELink deleteAllButton = new ELink(buttonComposite, SWT.NONE);
        deleteAllButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
        deleteAllButton.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        deleteAllButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                deleteAllCompareSupplier();
            }
        });

        deleteAllButton.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/delete.png"));
        deleteAllButton.setText(com.gx.obe.message.Messages.Button_clearAll);
        
        // init runs after all widgets exist, because it needs composite and the registered
        // sameness button.
        init();
        createContents();
    }
    
    private void init() {
        // Makes the header bar draggable as well, not just its title label.
        SwtUtils.setMouseDragListener(composite);
        menuFunctionUtils.initFunctionAuthority(menu);
    }
    
    public void cancelAction() {
        // Closes this window only; an open comparison window is a separate shell and stays open.
        getShell().close();
    }
    
    /**
     * Create contents of the shell.
     */
    protected void createContents() {
        setText("");
        // setSize is followed by pack, which resizes to the layout's preferred size; the 250x400
        // minimum still bounds the height from below.
        setSize(250, 350);
        setMinimumSize(250, 400);
        pack();
        // Alpha 230 of 255 leaves the window slightly see-through.
        setAlpha(230);
    }
    
    /**
     * Empty override lets SWT's Shell be subclassed, which it otherwise rejects at construction.
     */
    @Override
    protected void checkSubclass() {
    }
    
    public void addCompareItem(Supplier compareSupplier, BidFile file, String supplierId) {
        // A repeat supplier id leaves list and map unchanged and only shows a notice with the
        // supplier's name.
        if (compareSupplierIdSet.add(compareSupplier.getId())) {
            compareSupplierList.add(compareSupplier);
            // The file is stored only when both a non-blank supplierId and a file are given; the
            // supplier is listed either way.
            if (supplierId != null && !"".equals(supplierId.trim()) && file != null) {
                bidFileMap.put(supplierId, file);
            }
            reflashSupplierTable();
        } else {
            MessageDialog.openShortMessage(MessageFormat.format(com.gx.obe.message.Messages.Tips_alreadyExists, compareSupplier.getSupplierName()));
        }
    }
    
    /**
     * Empties all three collections together and then reports the now-empty list to the listener.
     */
    private void deleteAllCompareSupplier() {
        compareSupplierList.clear();
        bidFileMap.clear();
        compareSupplierIdSet.clear();
        reflashSupplierTable();
        listener.refreshCompareSupplierList(compareSupplierList);
    }
    
    private void compareAction() {
        // Needs at least two suppliers; with zero or one the click does nothing, matching the
        // disabled button state.
        if (compareSupplierList != null && compareSupplierList.size() > 1) {
            // An existing window that has not been disposed is maximised and focused; once it is
            // closed and disposed, a new window is built from the current list.
            if (compareFileWindow != null && !compareFileWindow.shell.isDisposed()) {
                compareFileWindow.shell.setMaximized(true);
                compareFileWindow.shell.setFocus();
            } else {
                compareFileWindow = new CompareFileWindow(compareBidFileListener, 
                        compareSupplierList, tenderProjectEntity, curStep);
                compareFileWindow.open();
            }
        }
    }
    
    /**
     * Runs only with two or more suppliers, and gathers CheckFileVo entries for each listed
     * supplier's bid files, paired with the supplier's name.
     */
    private void samenessCompareAction() {
        if (compareSupplierList != null && compareSupplierList.size() > 1) {
            List<CheckFileVo> list = new ArrayList<>();
            for (Supplier supplier : compareSupplierList) {
            	List<BidFile> bidFileList = BidFile.getSupplierBidFileList(
    					tenderProjectEntity.getId(), supplier.getId(), null);
            	// Read once per supplier from the current step's parameter, then used in the
            	// filter predicate below.
            	boolean isSealedBidEvaluation = (Boolean) curStep.getEvaluationParamByKey("PARAM_SEALED_BID", Boolean.class);
    			CollectionUtils.filter(bidFileList, file -> {
    				// The predicate is true when the file's isNotPublicBid flag equals the
    				// sealed-bid flag: for example sealed=true and notPublic=true gives
    				// !(false)=true, while sealed=true and notPublic=false gives !(true)=false.
    				return !(isSealedBidEvaluation ^ file.isNotPublicBid());
    			});
    			for (BidFile bidFile : bidFileList) {
    				// Files whose type is "BidPrice" are skipped, so price files never become
    				// CheckFileVo entries.
    				if("BidPrice".equals(bidFile.getFileType())) {
    					continue;//报价不参与比对
    				}
    				list.add(new CheckFileVo(bidFile, supplier.getSupplierName()));
    			}
            }
        }
    }
    
    private void reflashSupplierTable() {
        // Disposing every child first means rows are rebuilt from compareSupplierList alone; any
        // widget state from an earlier pass is lost.
        for (Control child : supplierListComposite.getChildren()) {
            child.dispose();
        }
        if (compareSupplierList != null && compareSupplierList.size() > 0) {
            for (int i = 0; i < compareSupplierList.size(); i ++) {
                // Final copy is captured by the delete handler, so each row removes exactly its
                // own supplier.
                final Supplier supplier = compareSupplierList.get(i);
                Composite itemComposite = new Composite(supplierListComposite, SWT.NONE);
                itemComposite.setLayout(new GridLayout(2, false));
                itemComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
                
                Label label = new Label(itemComposite, SWT.WRAP);
                label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
                label.setText(supplier.getSupplierName());
                label.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
                
                ELink deleteSupplierLink = new ELink(itemComposite, SWT.NONE);
                deleteSupplierLink.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseUp(MouseEvent e) {
                        // Removes the supplier from the list, its id from the set and the map
                        // entry under its id, then rebuilds the rows and notifies the listener,
                        // the same sequence deleteAllCompareSupplier uses for the whole list.
                        compareSupplierList.remove(supplier);
                        compareSupplierIdSet.remove(supplier.getId());
                        bidFileMap.remove(supplier.getId());
                        reflashSupplierTable();
                        listener.refreshCompareSupplierList(compareSupplierList);
                    }
                });
                deleteSupplierLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/delete.png"));
                
                // The separator is a sibling of the row in the one-column list, so rows and
                // separators alternate.
                ESepator sepator = new ESepator(supplierListComposite, SWT.NONE);
                sepator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
                sepator.setBackground(ColorConstants.SEP_LIGHT_COLOR);
                sepator.setLineWidth(2);
            }
            
        }
        // Both buttons follow the same rule: with 2 suppliers they are enabled, and after deleting
        // one, size 1, they are disabled again.
        compareButton.setEnabled(compareSupplierList.size() > 1);
        samenessCompareButton.setEnabled(compareSupplierList.size() > 1);
        // layout() is needed after adding or disposing children, or the new rows would not be
        // positioned.
        supplierListComposite.layout();
    }
}
