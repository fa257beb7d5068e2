/*
 * Builds the per-factor evaluation screen as three parts: a left toolbar of actions and menu
 * groups, a supplier header, and a sash that splits a document area from an evaluation table. The
 * document area can hold the bidding file, the supplier's bid files, or an opinion or credit
 * panel, and the table type is chosen from the step type. Clicking a cell in the table calls back
 * through EvaluationSupplierFactorListener into selectSupplierAndFactorAction. That method lists
 * the supplier's filtered bid files and evaluation points, then opens the matching document in a
 * two-level tab cache keyed by supplier ID and file path. View state lives in a few flags
 * (evaluationPanelOnly, isShowBidFileOpinion, isShowFactorEvalOpinion, isShowCredit) and in
 * LeftMenuEnum values, which the layout actions reset and then read. init runs last in the
 * constructor because it reads step parameters, creates the table and calls refreshAction;
 * disposal saves the table's results and closes the helper shells.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.answer.dialog.ImportAnswerQuestionDialog;
import com.gx.obe.answer.dialog.InquireEnvelopListDialog;
import com.gx.obe.bidata.action.BidDataAction;
import com.gx.obe.bidata.action.SupplierInfoAction;
import com.gx.obe.bidata.action.SupplierInfoDialogAction;
import com.gx.obe.bidata.vo.SupplierDTO;
import com.gx.obe.common.file.dialog.BidFileLocalBorwseDialog;
import com.gx.obe.common.file.entity.BidFile;
import com.gx.obe.common.file.entity.BiddingFile;
import com.gx.obe.common.file.entity.EvaluationPoint;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.common.widget.button.EvaluationButton;
import com.gx.obe.common.widget.dialog.InputDialog;
import com.gx.obe.common.widget.shell.OpenFileTipsShell;
import com.gx.obe.common.widget.shell.ToolsShell;
import com.gx.obe.common.widget.utils.MenuFunctionUtils;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.enumeration.EvaluationFactorEnum;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.composite.struct.EvaluationView;
import com.gx.obe.evaluation.step.dialog.BidFileOpinionDialog;
import com.gx.obe.evaluation.step.dialog.EvaluationOpinionDialog;
import com.gx.obe.evaluation.step.dialog.FactorOpinionDialog;
import com.gx.obe.evaluation.step.dialog.ImportBidBondDialog;
import com.gx.obe.evaluation.step.dialog.ReReasonDialog;
import com.gx.obe.evaluation.step.dialog.ViewResultDialog;
import com.gx.obe.evaluation.step.inter.IEvaluationTable;
import com.gx.obe.evaluation.step.listener.CompareBidFileListener;
import com.gx.obe.evaluation.step.listener.CompareSupplierFileListener;
import com.gx.obe.evaluation.step.listener.EvaluationSupplierFactorListener;
import com.gx.obe.evaluation.step.review.composite.ComplianceEvaluationTableComposite;
import com.gx.obe.evaluation.step.review.composite.ScoreEvaluationTableComposite;
import com.gx.obe.evaluation.step.shell.ListEvaluationItemShell;
import com.gx.obe.evaluation.step.shell.ShowCompareSupplierListShell;
import com.gx.obe.evaluation.step.widgets.EvalLeftGroupButton;
import com.gx.obe.evaluation.step.widgets.LeftMenuEnum;
import com.gx.obe.evaluation.step.widgets.LeftMenuMouseAdapter;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.FileUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.RuntimeUtils;
import com.gx.obe.util.utils.ScreenUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.Menu;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.tools.listener.LocationBidFileListener;
import com.gx.tools.ole.DocumentFactory;
import com.gx.tools.ole.DocumentLoader;
import com.gx.tools.ole.LoadFileListener;
import com.gx.tools.utils.CaInfoUtil;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.listener.GridSelectionListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.utils.FileDialogUtils;
import org.eclipse.swt.core.utils.SwtUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.EMenu;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * 评标现场
 * 各因素评审Composite
 */
public class FactorEvaluationComposite extends EvaluationView {

	/**
	 * Stored as "fileType" data on the bid-file section button; showFilesList matches this value
	 * to raise the supplier bid-file grid and fill it.
	 */
	private final String TYPE_BID="bidFile";
	
	/**
	 * Stored as "fileType" data on the bidding-file section button; showFilesList matches this
	 * value to raise the bidding-file grid and fill it.
	 */
	private final String TYPE_BIDDING="biddingFile";
	
	/**
	 * Static, so the last orientation chosen by fileAndEvalPanelBothAction is shared by every
	 * instance of this view; init uses it for the first split when bid files exist, and
	 * selectSupplierAndFactorAction reapplies it.
	 */
	public static int evalPanlGoientation=SWT.VERTICAL;

	private ImageResolver imageResolver=new ImageResolver();

	/**
	 * Outer split with opinionComposite (documents or opinion panels) first and
	 * evaluation_panel_composite second; the weights 6:4 apply when both show, and
	 * setMaximizedControl switches between file-only, evaluation-only and both.
	 */
	private SashForm bid_file_evaluation_panel_sashform;

	private Composite viewContentComposite;

	private Composite evaluation_panel_composite;

	private Text supplier_name;
	private Composite button_composite;

	/**
	 * Inner split between the bidding-file area and the bid-file tab folder; the "only" content
	 * modes maximize one side, and the both-files modes set its orientation and clear the
	 * maximizing.
	 */
	private SashForm bid_bidding_sashform;

	private Composite bid_file_list_composite;

	private Composite bidFileComposite;

	/**
	 * Width hint of the evaluation-point and file-list column; hideOrShowSupplierAction switches
	 * the hint between this value and 0.
	 */
	private final int RIGHT_COMPOSITE_WIDTH=180;

	private List<Supplier> supplierList;

	/**
	 * Holds one tab per supplier ID, with tab height 0 so the strip stays hidden; each tab carries
	 * a nested folder with one tab per opened file. openAndLocationBidFile caps its item count at
	 * bidFileCacheCount.
	 */
	private CTabFolder bid_file_tabfolder;

	/**
	 * Placeholder tab shown by loacationBidFileByDocumtntAction when there is no current supplier
	 * or the bid-file grid is empty.
	 */
	private CTabItem no_bid_file_item;

	/**
	 * Supplier last chosen in the table. Several reload paths set it to null first so that
	 * selectSupplierAndFactorAction sees a changed supplier and relists the bid files.
	 */
	private Supplier curSupplier;
	
	/**
	 * Set in init when the tender's bid-file directory holds doc, docx, pdf or xlsx files; it
	 * decides whether the first layout shows files beside the table or the table alone.
	 */
	private boolean hasBidFile=false;
	/**
	 * Recomputed by refreshAction; while false, listSupplierBidFiles drops files whose type starts
	 * with "BidPrice".
	 */
	private boolean viewBidPrice=true;
	private EvaluationButton init_default_btn;
	private EvaluationButton save_result_btn;
	private EvaluationButton submit_result_btn;
	
	private Grid evaluationPointGrid;
	
	private Grid bidFileGrid;

	private GridColumn bidFileGridColumn;

	private Composite evaluation_point_composite;

	/**
	 * Loader for the single bidding document; openBiddingFileDocument closes it and replaces it
	 * each time another bidding file opens.
	 */
	private DocumentLoader bidFileDocumentLoader;

	/**
	 * Loader of the supplier document opened last, or null when the last open found no file; the
	 * content-mode actions activate it after switching layouts.
	 */
	private DocumentLoader supplierCurDocumentLoader;

	/**
	 * Starts true and, while true, makes openBiddingFileDocument reapply the split layout after
	 * loading a bidding file.
	 */
	private boolean scoreOnly=true;

	private Composite bidding_composite;

	/**
	 * Current content mode. showBidFileOnlyAction and showBiddingFileOnlyAction return early when
	 * it already equals their own mode, and the two list methods redirect by it.
	 */
	private LeftMenuEnum viewContentMenu;

	private EvalLeftGroupButton viewContentGroupButton;

	private LeftMenuEnum evaluationPanelLayoutMenu;

	private EvalLeftGroupButton evalPanelLayoutGroupButton;
	
	private EvalLeftGroupButton opinionGroupButton;
	private EvalLeftGroupButton creditGroupButton;

	/**
	 * The one left group button shown as selected; initRadioGroupButton deselects the previous
	 * holder before storing the new one.
	 */
	private EvalLeftGroupButton radioGroupButton;

	/**
	 * Floating shell that lists every evaluation point of one supplier, laid over the file-list
	 * column; its "supplierId" data records which supplier it currently shows.
	 */
	private ListEvaluationItemShell showEvalPointShell;

	private ELink moreEvalPointLink;

	private Composite bidPoint_composite;

	/**
	 * Assigned in init, which the constructor calls after building all widgets, so the table
	 * button handlers and listeners run only once it exists.
	 */
	private IEvaluationTable evaluationTable=null;

	private EvaluationSupplierFactorListener evaluationSupplierFactorListener;

	private EvaluationButton import_other_expert_result_btn;
	private EvaluationButton import_history_result_btn;

	private Composite left_tool_composite;

	private Composite evaluation_talbe_composite;

	/**
	 * True while only the evaluation table shows. The opinion and credit actions then open dialogs
	 * instead of filling opinionLoadComposite, and selectSupplierAndFactorAction stops before
	 * opening any file.
	 */
	private boolean evaluationPanelOnly=true;

	/**
	 * Table font size, kept within 9 to 15 by setTableFontSize.
	 */
	private int fontSize=9;

	/**
	 * Most file tabs kept in one supplier's nested folder; read from the "fileCacheCount" property
	 * in init with 2 as the default.
	 */
	private int fileCacheCount=2;

	/**
	 * Read from the "showOnloadFileTips" property, default "01"; when true, a tips shell covers
	 * the document area while a file opens.
	 */
	private boolean showOnloadFileTips=true;

	private ELink compareFile_link;

	private ELink localFile_link;

	/**
	 * Most supplier tabs kept in bid_file_tabfolder, default 3; the oldest tab at index 0 is
	 * disposed when the count goes over it. configLoadFileCacheCount changes it and saves it as a
	 * property.
	 */
	private int bidFileCacheCount=3;

	private ShowCompareSupplierListShell compareBiddingFileShell;

	/**
	 * Mirror of the comparison shell's supplier list, replaced by refreshCompareSupplierList;
	 * addCompareSupplierAction checks its size against the "compareFileCount" limit.
	 */
	private List<Supplier> compareSupplierList=new ArrayList<Supplier>();

	private ELink evaluationButton;

	private ExpertEvaluationResult curExpertEvaluationResult;


	private ImageButton hideOrShowSupplier_btn;

	private CLabel supplierNameTitle;

	private EvaluationFactor curEvaluationFactor;

	/**
	 * Listener map from the comparison shell, keyed by supplier ID. selectSupplierAndFactorAction
	 * forwards the factor to the entries for other suppliers, and openAndLocationBidFile forwards
	 * file locations to the entry for the same ID.
	 */
	private Map<String, LocationBidFileListener> locationBidFileListenerMap;

	private boolean showOleToolBar=true;

	private EvalLeftButton moreTools;

	boolean useSpecialPdf=true;
	/**
	 * Guards moreConfigAction so that only one tools shell is open at a time; the shell's dispose
	 * listener clears it.
	 */
	private boolean isOpen=false;

	private String pdfType;

	/**
	 * Filtered bid files of the current supplier. listFactorEvaluationPoints keeps only points
	 * whose file is in this list, and the local browse dialog receives it.
	 */
	private List<BidFile> bidFileList;

	private Grid biddingFileGrid;

	private GridColumn biddingFileGridColumn;

	private Composite biddingFileComposite;

	/**
	 * Switches fileComposite between the bid-file grid and the bidding-file grid.
	 */
	private StackLayout fileStackLayout;

	private Composite bidFileSection_composite;

	/**
	 * File-type button that is currently selected; showFilesList moves the selection to the button
	 * whose "fileType" matches.
	 */
	private ImageButton curButton;

	private Composite fileComposite;

	/**
	 * First step returned by getNotComplateFilterStepList at the last refresh, or null. While
	 * non-null, submission stops and offers a refresh.
	 */
	private EvaluationStep noComplateFilterStep=null;

	private EvalLeftButton inquireEnvelop;
	
	private EvalLeftButton answerQuestionBtn;

	private EvalLeftButton viewFinalResult;

	/**
	 * Public and static, so its value is shared across instances. init seeds it from the
	 * "isShowBidFileOpinion" property and forces it off when the VIEW_BID_FILE_OPINION authority
	 * is "02".
	 */
	public static boolean isShowBidFileOpinion;

	private boolean isShowFactorEvalOpinion;

	private boolean isShowCredit;

	/**
	 * Factor tree of the step; whichever opinion action runs first loads it, and both reuse it
	 * afterward.
	 */
	private List<EvaluationFactor>  allEvaluationFactorList;

	private CompareEvaluationTableComposite compareEvaluationTableComposite;

	private FactorEvaluationOpinionComposite factorEvaluationOpinionComposite;

	/**
	 * Switches opinionComposite between viewContentComposite for documents and
	 * opinionLoadComposite for an opinion or credit panel.
	 */
	private StackLayout opinionStackLayout;

	private Composite opinionComposite;

	/**
	 * Host of the opinion or credit panel in use; its children are disposed before another panel
	 * is created in it.
	 */
	private Composite opinionLoadComposite;

	/**
	 * Links controls to function codes; initFunctionAuthority in init applies the menu's
	 * authority, and getAuthority returns the codes that the init methods compare with "01" and
	 * "02".
	 */
	private MenuFunctionUtils menuFunctionUtils=new MenuFunctionUtils();

	private Menu menu;

	private EvalLeftButton bidBondBtn;

	private EvalLeftGroupButton clarificationAnswerGroupButton;

	private ELink viewCredit_link;
	
	private List<SupplierDTO> supplierDTOList;
	/**
	 * One tips shell shared by bid-file and bidding-file loading; it is created on first need and
	 * then reused with setVisible.
	 */
	private OpenFileTipsShell openFileTipsShell;
	
	/**
	 * Map from supplier ID to supplier name, filled by refreshAction; submission uses it to name
	 * the supplier whose opinion is missing.
	 */
	private Map<String,String> supplierNameMap=new HashMap<>();

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public FactorEvaluationComposite(final Composite parent, int style) {
		// Lays out three columns: the left toolbar, a vertical separator, and the right area with
		// the supplier header, the document and evaluation sash, and the bottom buttons. init runs
		// at the end because it reads widgets created here.
		super(parent, style);
		LogUtils.logClass(FactorEvaluationComposite.class);
		
		// The parent must carry the Menu under the key "menu"; every authority lookup through
		// menuFunctionUtils depends on it.
		this.menu=(Menu) parent.getData("menu");
		GridLayout gridLayout=new GridLayout(3,false);
		gridLayout.verticalSpacing=0;
		gridLayout.horizontalSpacing=0;
		gridLayout.marginHeight=0;
		gridLayout.marginWidth=0;
		setLayout(gridLayout);

		left_tool_composite = new Composite(this, SWT.NONE);
		left_tool_composite.setBackground(EvalLeftButton.BG);
		left_tool_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		left_tool_composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		GridLayout gl_left_tool_composite=new GridLayout(1,false);
		gl_left_tool_composite.verticalSpacing=2;
		left_tool_composite.setLayout(gl_left_tool_composite);

		EvalLeftButton goto_back = new EvalLeftButton(left_tool_composite, SWT.NONE);
		goto_back.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		goto_back.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/back.png"));
		goto_back.setToolTipText(Messages.Button_return);
		goto_back.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseUp(MouseEvent e) {
				goBackAction();
			}
		});
		
		final EvalLeftButton refresh_evaluation = new EvalLeftButton(left_tool_composite, SWT.NONE);
		refresh_evaluation.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/refresh.png"));
		refresh_evaluation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		refresh_evaluation.setToolTipText(Messages.Button_refresh);
		refresh_evaluation.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseUp(MouseEvent e) {
				refreshAction();
			}
		});

		ESepator sep=new ESepator(left_tool_composite, SWT.NONE);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		evalPanelLayoutGroupButton = new EvalLeftGroupButton(left_tool_composite, SWT.NONE);
		evalPanelLayoutGroupButton.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/file_eval.png"));
		evalPanelLayoutGroupButton.setBackground(ColorConstants.SKIN_SELECTION_BG);
		evalPanelLayoutGroupButton.setTitle(Messages.Tips_changeEvalPanelLayout);
		
		
		viewContentGroupButton = new EvalLeftGroupButton(left_tool_composite, SWT.NONE);
		viewContentGroupButton.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/bid_file.png"));
		viewContentGroupButton.setTitle(Messages.Tips_changeEvalContent);
		
		opinionGroupButton = new EvalLeftGroupButton(left_tool_composite, SWT.NONE);
		opinionGroupButton.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/eval_opinion.png"));
		
		creditGroupButton = new EvalLeftGroupButton(left_tool_composite, SWT.NONE);
		creditGroupButton.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/credit.png"));
		creditGroupButton.setTitle("查看征信风险");
		
		ESepator panel_bottom_sep=new ESepator(left_tool_composite, SWT.NONE);
		panel_bottom_sep.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		viewFinalResult = new EvalLeftButton(left_tool_composite, SWT.NONE);
		viewFinalResult.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				viewFinalResultAction();
			}
		});
		viewFinalResult.setToolTipText(Messages.Button_viewBidEvaluationResults);
		viewFinalResult.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/result.png"));
		// Registering a function code lets initFunctionAuthority apply the menu's authority to
		// this control later.
		menuFunctionUtils.addFunction(viewFinalResult, "EVALUATION_VIEW_SHOWBIDEVALUATIONRESULTS");
		

		clarificationAnswerGroupButton = new EvalLeftGroupButton(left_tool_composite, SWT.NONE);
		clarificationAnswerGroupButton.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/clairfy_queswer.png"));
		
		bidBondBtn = new EvalLeftButton(left_tool_composite, SWT.NONE);
		bidBondBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/bond.png"));
		bidBondBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		bidBondBtn.setText("");
		bidBondBtn.setToolTipText(Messages.BidBond);
		bidBondBtn.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				importBidBondAction();
				
			}

		});
		menuFunctionUtils.addFunction(bidBondBtn, "BID_BOND");
		
		EvalLeftButton fontSizeReduce = new EvalLeftButton(left_tool_composite, SWT.NONE);
		fontSizeReduce.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/size_reduce.png"));
		fontSizeReduce.setText("");
		fontSizeReduce.setToolTipText(Messages.Button_reduceFontSize);;
		fontSizeReduce.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				// Each click sends a step of one point; setTableFontSize ignores any step that
				// would leave the range 9 to 15.
				setTableFontSize(-1);
			}

		});
		menuFunctionUtils.addFunction(fontSizeReduce, "EVALUATION_VIEW_REDUCEFONTSIZE");

		EvalLeftButton fontSizeAdd = new EvalLeftButton(left_tool_composite, SWT.NONE);
		fontSizeAdd.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/size_enlarge.png"));
		fontSizeAdd.setText("");
		fontSizeAdd.setToolTipText(Messages.Button_enlargeFont);
		fontSizeAdd.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				setTableFontSize(1);
			}

		});
		menuFunctionUtils.addFunction(fontSizeAdd, "EVALUATION_VIEW_ENLARGEFONTSIZE");
		
		moreTools = new EvalLeftButton(left_tool_composite, SWT.NONE);
		moreTools.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/more.png"));
		moreTools.setText("");
		moreTools.setToolTipText(Messages.More+"...");
		moreTools.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				moreConfigAction();
			}

		});
		menuFunctionUtils.addFunction(moreTools, "EVALUATION_VIEW_MORE");
		
		ESepator toolv_sepator=new ESepator(this, SWT.VERTICAL);
		toolv_sepator.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		toolv_sepator.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Composite right_composite = new Composite(this, SWT.NONE);
		GridLayout gl_right_composite=new GridLayout(1,false);
		gl_right_composite.verticalSpacing=0;
		gl_right_composite.horizontalSpacing=0;
		gl_right_composite.marginHeight=0;
		gl_right_composite.marginWidth=0;
		right_composite.setLayout(gl_right_composite);
		right_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite supplier_composite = new Composite(right_composite, SWT.NONE);
		GridLayout gl_supplier_composite = new GridLayout(6, false);
		supplier_composite.setLayout(gl_supplier_composite);
		supplier_composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		supplier_composite.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/title_bg.png"));

		supplierNameTitle = new CLabel(supplier_composite, SWT.NONE);
		supplierNameTitle.setText("当前供应商：");
		supplierNameTitle.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		supplierNameTitle.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NONE));
		supplierNameTitle.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/supplier.png"));
		
		supplier_name = new Text(supplier_composite, SWT.READ_ONLY);
		supplier_name.setText("              ");
		supplier_name.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NONE));
		supplier_name.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		supplier_name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		viewCredit_link = new ELink(supplier_composite, SWT.NONE);
		viewCredit_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/view.png"));
		viewCredit_link.setText("查看征信");
		viewCredit_link.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				viewCreditAction();
			}

		});
		menuFunctionUtils.addFunction(viewCredit_link, "VIEW_CREDIT");

		compareFile_link = new ELink(supplier_composite, SWT.NONE);
		compareFile_link.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				addCompareSupplierAction();
			}

		});
		compareFile_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/enlarge.png"));
		compareFile_link.setText(Messages.Button_bidFileCompare);
		menuFunctionUtils.addFunction(compareFile_link, "BID_FILE_COMPARE");

		
		evaluationButton = new ELink(supplier_composite, SWT.NONE);
		evaluationButton.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/edit.png"));
		evaluationButton.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				setSupplierEvaluationOpinion();
			}

		});
		evaluationButton.setText(Messages.Button_viewEvalOpinion);
		menuFunctionUtils.addFunction(evaluationButton, "VIEW_EVAL_OPINION");
		
		localFile_link = new ELink(supplier_composite, SWT.NONE);
		localFile_link.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				// Goes through the listener so that the local-file dialog receives the current
				// supplier and bidFileList; the listener is created in init.
				evaluationSupplierFactorListener.openLocalFile(curTender, curSupplier);
			}

		});
		localFile_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/location.png"));
		localFile_link.setText(Messages.Button_viewLocalFiles);
		menuFunctionUtils.addFunction(localFile_link, "VIEW_LOCAL_FILE");

		
		ESepator supllerSep=new ESepator(right_composite, SWT.HORIZONTAL);
		supllerSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		supllerSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		bid_file_evaluation_panel_sashform = new SashForm(right_composite, SWT.HORIZONTAL);
		bid_file_evaluation_panel_sashform.setSashWidth(2);
		bid_file_evaluation_panel_sashform.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
		bid_file_evaluation_panel_sashform.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		opinionComposite = new Composite(bid_file_evaluation_panel_sashform, SWT.NONE);
		opinionStackLayout = new StackLayout();
		opinionComposite.setLayout(opinionStackLayout);
		
		viewContentComposite = new Composite(opinionComposite, SWT.NONE);
		viewContentComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_bid_file_composite = new GridLayout(3, false);
		gl_bid_file_composite.verticalSpacing=0;
		gl_bid_file_composite.horizontalSpacing=0;
		gl_bid_file_composite.marginHeight=0;
		gl_bid_file_composite.marginWidth=0;
		viewContentComposite.setLayout(gl_bid_file_composite);

		bid_bidding_sashform = new SashForm(viewContentComposite, SWT.NONE);
		bid_bidding_sashform.setSashWidth(2);
		bid_bidding_sashform.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
		bid_bidding_sashform.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		bidding_composite = new Composite(bid_bidding_sashform, SWT.NONE);
		bidding_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		bidding_composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Composite no_bidding_file_composite = new Composite(bidding_composite, SWT.NONE);
		no_bidding_file_composite.setLayout(new GridLayout(1, false));
		
		Label no_bidding_file_label = new Label(no_bidding_file_composite, SWT.NONE);
		no_bidding_file_label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		no_bidding_file_label.setText(Messages.Tips_noBiddingFiles);
		no_bidding_file_label.setForeground(SWTResourceManager.getColor(200, 200, 200));
		no_bidding_file_label.setFont(SWTResourceManager.getFont("宋体", 40, SWT.BOLD));
		
		bid_file_tabfolder = new CTabFolder(bid_bidding_sashform, SWT.FLAT);
		bid_file_tabfolder.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// A tab height of 0 hides the tab strip, so tabs here are switched only from code.
		bid_file_tabfolder.setTabHeight(0);
		no_bid_file_item = new CTabItem(bid_file_tabfolder, SWT.NONE);
		Composite no_bid_file_composite = new Composite(bid_file_tabfolder, SWT.NONE);
		no_bid_file_composite.setLayout(new GridLayout(1, false));
		no_bid_file_item.setControl(no_bid_file_composite);
		
		Label no_bid_file_label = new Label(no_bid_file_composite, SWT.NONE);
		no_bid_file_label.setForeground(SWTResourceManager.getColor(200, 200, 200));
		no_bid_file_label.setFont(SWTResourceManager.getFont("宋体", 40, SWT.BOLD));
		no_bid_file_label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		no_bid_file_label.setText(Messages.Tips_noBidFiles);
		
		
		// Gives the bidding-file and bid-file areas equal halves when both show.
		bid_bidding_sashform.setWeights(new int[] {1, 1});
		
		hideOrShowSupplier_btn = new ImageButton(viewContentComposite, SWT.NONE);
		hideOrShowSupplier_btn.setBorderColor(ColorConstants.BORDER_LINE_COLOR);
		hideOrShowSupplier_btn.setBackgroundColor(SWTResourceManager.getColor(242, 242, 242));
		hideOrShowSupplier_btn.setActiveBackgroundColor(SWTResourceManager.getColor(255, 153, 0));
		hideOrShowSupplier_btn.setRightMargin(0);
		hideOrShowSupplier_btn.setTopMargin(50);
		hideOrShowSupplier_btn.setBottomMargin(50);
		hideOrShowSupplier_btn.setLeftMargin(0);
		hideOrShowSupplier_btn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 1));
		hideOrShowSupplier_btn.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				hideOrShowSupplierAction();
			}

		});
		hideOrShowSupplier_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/right_arrow.png"));
		
		bid_file_list_composite = new Composite(viewContentComposite, SWT.NONE);
		GridData gd_bid_file_list_composite = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_bid_file_list_composite.widthHint=RIGHT_COMPOSITE_WIDTH;
		bid_file_list_composite.setLayoutData(gd_bid_file_list_composite);
		GridLayout gl_bid_file_list_composite = new GridLayout(2, false);
		gl_bid_file_list_composite.verticalSpacing=0;
		gl_bid_file_list_composite.horizontalSpacing=0;
		gl_bid_file_list_composite.marginWidth=0;
		gl_bid_file_list_composite.marginHeight=0;
		bid_file_list_composite.setLayout(gl_bid_file_list_composite);
		// Keeps the floating evaluation-point shell placed exactly over this column whenever the
		// column is resized.
		bid_file_list_composite.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				loactionEvaluationPointShell();
				super.controlResized(e);
			}
			
		});
		
		ESepator file_right_ver=new ESepator(bid_file_list_composite, SWT.VERTICAL);
		file_right_ver.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		// Spans two rows so the separator runs beside both the point list and the file section.
		GridData gd_file_right_ver = new GridData(SWT.CENTER, SWT.FILL, false,true, 1, 2);
		gd_file_right_ver.widthHint=1;
		file_right_ver.setLayoutData(gd_file_right_ver);

		evaluation_point_composite = new Composite(bid_file_list_composite, SWT.NONE);
		GridLayout gl_evaluation_point_composite=new GridLayout(1,false); 
		gl_evaluation_point_composite.horizontalSpacing=0;
		gl_evaluation_point_composite.marginWidth=0;
		gl_evaluation_point_composite.verticalSpacing=0;
		gl_evaluation_point_composite.marginHeight=0;
		evaluation_point_composite.setLayout(gl_evaluation_point_composite);
		GridData gd_evaluation_point_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// The point section and the file section both get a height hint of 100 and both grab extra
		// space, so they share the column height evenly.
		gd_evaluation_point_composite.heightHint = 100;
		evaluation_point_composite.setLayoutData(gd_evaluation_point_composite);
		
		bidPoint_composite = new Composite(evaluation_point_composite, SWT.NONE);
		bidPoint_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_bidPoint_composite = new GridLayout(2, false);
		gl_bidPoint_composite.verticalSpacing=0;
		gl_bidPoint_composite.marginHeight=0;
		gl_bidPoint_composite.marginWidth=0;
		bidPoint_composite.setLayout(gl_bidPoint_composite);

		ImageButton bidPointTitle = new ImageButton(bidPoint_composite,SWT.NONE);
		bidPointTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		bidPointTitle.setBackground(ColorConstants.SKIN_BG);
		bidPointTitle.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		bidPointTitle.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		bidPointTitle.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/location.png"));
		bidPointTitle.setText(Messages.Button_locationPoint);
		
		moreEvalPointLink = new ELink(bidPoint_composite, SWT.NONE);
		moreEvalPointLink.setShowSubLine(false);
		moreEvalPointLink.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				listMoreEvalPointAction();
			}

		});
		moreEvalPointLink.setText(Messages.More+">>");

		ESepator pointSep=new ESepator(bidPoint_composite, SWT.NONE);
		pointSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		pointSep.setBackground(ColorConstants.SKIN_BG);
		pointSep.setLineWidth(2);
		
		Composite supplierEvalPointComposite = new Composite(evaluation_point_composite, SWT.NONE);
		GridData gd_supplierEvalPointComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_supplierEvalPointComposite.widthHint = 150;
		supplierEvalPointComposite.setLayoutData(gd_supplierEvalPointComposite);
		supplierEvalPointComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

		evaluationPointGrid = new Grid(supplierEvalPointComposite, SWT.V_SCROLL);
		evaluationPointGrid.setAutoHeight(true);
		// A left click opens the selected point's file and moves it to the point's bookmark or
		// page.
		evaluationPointGrid.addListener(SWT.Selection, new GridSelectionListener(){
			@Override
			public void leftMouseButtonDown(GridItem item) {
				locationBidFileByFactorPointAction();
			}
		});
		GridColumn gridColumn = new GridColumn(evaluationPointGrid, SWT.NONE);
		gridColumn.setWidth(150);
		gridColumn.setWordWrap(true);
		
		bidFileSection_composite = new Composite(bid_file_list_composite, SWT.NONE);
		GridLayout gl_bidFileSection_composite=new GridLayout(2, false);
		gl_bidFileSection_composite.verticalSpacing=0;
		gl_bidFileSection_composite.marginHeight=0;
		gl_bidFileSection_composite.marginWidth=0;
		bidFileSection_composite.setLayout(gl_bidFileSection_composite);
		
		GridData gd_bidFileSection_composite=new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_bidFileSection_composite.heightHint=100;
		bidFileSection_composite.setLayoutData(gd_bidFileSection_composite);
		
		// The bid-file button starts selected to match the bid-file grid, which is raised first in
		// init.
		curButton = createImageButton(Messages.BidFile,TYPE_BID);
		curButton.setSelection(true);
		
		createImageButton(Messages.BiddingFile, TYPE_BIDDING);
		new Label(bidFileSection_composite, SWT.NONE);
		
		ESepator bidFileSectionSep=new ESepator(bidFileSection_composite, SWT.NONE);
		bidFileSectionSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		bidFileSectionSep.setBackground(ColorConstants.SKIN_BG);
		bidFileSectionSep.setLineWidth(2);
		
		fileStackLayout = new StackLayout();
		fileComposite = new Composite(bidFileSection_composite, SWT.NONE);
		fileComposite.setLayout(fileStackLayout);
		fileComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		bidFileComposite = new Composite(fileComposite, SWT.NONE);
		bidFileComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

		bidFileGrid = new Grid(bidFileComposite, SWT.V_SCROLL);
		bidFileGrid.setAutoHeight(true);
		// A left click opens the selected bid file from its start; a right click opens the open
		// and save-as menu.
		bidFileGrid.addListener(SWT.Selection, new GridSelectionListener(){
			@Override
			public void leftMouseButtonDown(GridItem item) {
				loacationBidFileByDocumtntAction();
			}

			@Override
			public void rightMouseButtonDown(GridItem item) {
				bidFileMouseRightClickAction();
			}
		});
		bidFileGridColumn = new GridColumn(bidFileGrid, SWT.NONE);
		bidFileGridColumn.setWidth(150);
		bidFileGridColumn.setWordWrap(true);
		
		biddingFileComposite = new Composite(fileComposite, SWT.NONE);
		biddingFileComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		biddingFileGrid = new Grid(biddingFileComposite, SWT.V_SCROLL);
		biddingFileGrid.setAutoHeight(true);
		// A left click opens the selected bidding file in the bidding area; a right click opens
		// the open and save-as menu.
		biddingFileGrid.addListener(SWT.Selection, new GridSelectionListener(){
			@Override
			public void leftMouseButtonDown(GridItem item) {
				loacationBiddingFileByDocumtntAction();
			}

			@Override
			public void rightMouseButtonDown(GridItem item) {
				biddingFileMouseRightClickAction();
			}
		});
		biddingFileGridColumn = new GridColumn(biddingFileGrid, SWT.NONE);
		biddingFileGridColumn.setWidth(150);
		biddingFileGridColumn.setWordWrap(true);
		
		// Second child of the opinion stack; the opinion and credit actions fill it, and
		// clearOpinionPanel empties it.
		opinionLoadComposite = new Composite(opinionComposite,SWT.NONE);
		FillLayout fl_opinionLoadComposite = new FillLayout(SWT.HORIZONTAL);
		opinionLoadComposite.setLayout(fl_opinionLoadComposite);
		
		evaluation_panel_composite = new Composite(bid_file_evaluation_panel_sashform, SWT.NONE);
		evaluation_panel_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_evaluation_panel_composite=new GridLayout(1,false);
		gl_evaluation_panel_composite.verticalSpacing=0;
		gl_evaluation_panel_composite.horizontalSpacing=0;
		gl_evaluation_panel_composite.marginHeight=0;
		gl_evaluation_panel_composite.marginWidth=0;
		evaluation_panel_composite.setLayout(gl_evaluation_panel_composite);
		
		evaluation_talbe_composite = new Composite(evaluation_panel_composite,SWT.NONE);
		evaluation_talbe_composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		evaluation_talbe_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		
		ESepator sepLab = new ESepator(evaluation_panel_composite, SWT.HORIZONTAL);
		sepLab.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		sepLab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		button_composite = new Composite(evaluation_panel_composite, SWT.NONE);
		GridLayout gl_button_composite=new GridLayout(1,false);
		button_composite.setLayout(gl_button_composite);
		button_composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		button_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Composite composite_5 = new Composite(button_composite, SWT.NONE);
		RowLayout rl_composite_5 = new RowLayout(SWT.HORIZONTAL);
		rl_composite_5.justify=true;
		rl_composite_5.fill=true;
		rl_composite_5.spacing=5;
		composite_5.setLayout(rl_composite_5);
		composite_5.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false, 1, 1));
		EvaluationButton switch_oordinate_btn = new EvaluationButton(composite_5, SWT.NONE);
		switch_oordinate_btn.setText(Messages.Button_switchAxis);
		switch_oordinate_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/switch.png"));
		switch_oordinate_btn.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				// This handler and the other table buttons below call straight into
				// evaluationTable, which init creates before any click can occur.
				evaluationTable.switchCoordinateAction();
			}

		});
		
		init_default_btn = new EvaluationButton(composite_5, SWT.NONE);
		
		init_default_btn.setText(Messages.Button_quickEvaluation);
		init_default_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/select_all.png"));
		init_default_btn.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				evaluationTable.initDefaultFactorResult();
			}

		});
		
		
		import_other_expert_result_btn = new EvaluationButton(composite_5, SWT.NONE);
		import_other_expert_result_btn.setText(Messages.Button_importOtherExpertResults);
		import_other_expert_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/import.png"));
		import_other_expert_result_btn.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				evaluationTable.importOtherExpertResult();
				
			}

		});
		
		import_history_result_btn = new EvaluationButton(composite_5, SWT.NONE);
		import_history_result_btn.setText(Messages.Button_importHistoryResults);
		import_history_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/import.png"));
		import_history_result_btn.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				evaluationTable.importHistoryResult();
				
			}

		});
		
		save_result_btn = new EvaluationButton(composite_5,SWT.NONE);
		save_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/save.png"));
		save_result_btn.setText(Messages.Button_saveEvaluationResult);
		save_result_btn.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				saveEvaluationResultAction();
			}

		});
		
		submit_result_btn = new EvaluationButton(composite_5, SWT.NONE);
		submit_result_btn.setText(Messages.Button_submitEvaluationResult);
		submit_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/submit.png"));
		submit_result_btn.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
				
			}

		});

		// Gives the document side 60% and the evaluation panel 40% when both show.
		bid_file_evaluation_panel_sashform.setWeights(new int[] {6, 4});
		
		// Whenever this composite is deactivated, any open table cell editor is closed.
		Listener deactivateListener = new Listener() {
			public void handleEvent(Event event) {	
				evaluationTable.closeCellEditor();
			}
		};

		addListener (SWT.Deactivate, deactivateListener);

		// On disposal, disposite saves the results and closes the shells; the deactivate listener
		// is then removed.
		this.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				disposite();
				FactorEvaluationComposite.this.removeListener (SWT.Deactivate, deactivateListener);
				
			}
		});
		
		init();
		
	}
	
	//文件类型按钮
	private ImageButton createImageButton(String buttonName,final String type){
		// Creates a file-type button in bidFileSection_composite; the type stored as "fileType"
		// data is what showFilesList searches for among the section's children.
		ImageButton imageButton = new ImageButton(bidFileSection_composite, SWT.NONE);
		imageButton.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		imageButton.setText(buttonName);
		imageButton.setData("fileType",type);
		imageButton.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		imageButton.setBackgroundColor(SWTResourceManager.getColor(245, 245, 245));
		imageButton.setActiveBackgroundColor(ColorConstants.SKIN_ACTIVE_BG);
		imageButton.setSelectionBgColor(ColorConstants.SKIN_BG);
		imageButton.setActiveForeground(ColorConstants.SKIN_ACTIVE_FOREGROUND);
		imageButton.setSelectionForeground(ColorConstants.SKIN_SELECTOIN_FOREGROUND);
		imageButton.addMouseListener(new MouseAdapter(){
			
			@Override
			public void mouseUp(MouseEvent e) {
				showFilesList(type);
			}

		});
		return imageButton;
	}
	
	/*
	 * 显示文件列表
	 * fileType:文件类型
	 */
	private void showFilesList(String fileType){
		// Deselects the old button, then finds the child whose "fileType" matches and selects it.
		// If no child matches, curButton stays the previous button and is selected again; an
		// unknown type changes only the button selection.
		if(curButton!=null&&!curButton.isDisposed()){
			curButton.setSelection(false);
		}
		Control[] children=bidFileSection_composite.getChildren();
		for (Control control : children) {
			if(control.getData("fileType")!=null&&control.getData("fileType").equals(fileType)){
				curButton=(ImageButton)control;
				break;
			}
		}

		if(curButton!=null&&!curButton.isDisposed()){
			curButton.setSelection(true);
		}
		if(TYPE_BIDDING.equals(fileType)){
			fileStackLayout.topControl=biddingFileComposite;
			this.listBiddingFiles();
		}else if(TYPE_BID.equals(fileType)){
			fileStackLayout.topControl=bidFileComposite;
			this.listSupplierBidFiles(curSupplier);
		}
		fileComposite.layout();
	}
	
	/**
	 * In bid-file-only mode this switches to bidding-file-only mode instead of filling the grid.
	 * showBiddingFileOnlyAction sets that mode before calling showFilesList, so the nested call
	 * comes back here and fills the grid.
	 */
	private void listBiddingFiles(){
		
		if(viewContentMenu!=null&&viewContentMenu.equals(LeftMenuEnum.BID_FILE_ONLY)){
			showBiddingFileOnlyAction();
			return;
		}
		// The grid is rebuilt each time; items are numbered from 1, such as "1、" followed by the
		// simple name, and keep the BiddingFile and its name as data for later lookup.
		biddingFileGrid.removeAll();
		List<BiddingFile> biddingFileList=BiddingFile.getBiddingFileList(curTender);
		if(biddingFileList!=null&&biddingFileList.size()>0){
			int fileCount=1;
			GridItem gridItem;
			for (BiddingFile biddingFile : biddingFileList) {
				gridItem = new GridItem(biddingFileGrid, SWT.NONE);
				gridItem.setText((fileCount++)+"、"+biddingFile.getSimpleName());
				gridItem.setData("biddingFile", biddingFile);
				gridItem.setData("fileName", biddingFile.getName());
			}
		}
		biddingFileComposite.layout();
	}
	
	/**
	 * The mirror of listBiddingFiles: in bidding-file-only mode it switches to bid-file-only mode.
	 * That path calls showFilesList, which comes back here with curSupplier rather than the
	 * supplier passed in.
	 */
	private void listSupplierBidFiles(Supplier supplier){
		
		if(viewContentMenu!=null&&viewContentMenu.equals(LeftMenuEnum.BIDDING_FILE_ONLY)){
			showBidFileOnlyAction();
			return;
		}
		// The grid is cleared before the null check, so a null supplier leaves it empty.
		bidFileGrid.removeAll();
		if(supplier==null){
			return;
		}
		
		boolean isSealedBidEvaluation = curStep.getEvaluationParamByKey("PARAM_SEALED_BID", Boolean.class);
		bidFileList = BidFile.getBidFileExamineList(curTender.getId(), supplier.getId(), curExpert.getEvalBidTypeNotNull());
		// The predicate returns false for price files (type starting "BidPrice") while
		// viewBidPrice is false, and for files whose isNotPublicBid differs from the step's
		// PARAM_SEALED_BID. XOR is true only when the two differ; for example, a sealed step
		// (true) and a file with false gives true, so that file is excluded.
		CollectionUtils.filter(bidFileList, file -> {
			if(!viewBidPrice&&file.getFileType()!=null&&file.getFileType().startsWith("BidPrice")){
				return false;
			}
			if (isSealedBidEvaluation ^ file.isNotPublicBid()) {
				return false;
			}
			return true;
		});
		// Surviving files are numbered from 1 and keep the BidFile and its name as data;
		// openAndLocationBidFile later matches rows by that name.
		if(bidFileList!=null&&bidFileList.size()>0){
			int fileCount=1;
			GridItem gridItem;
			for (BidFile bidFile : bidFileList) {
				gridItem = new GridItem(bidFileGrid, SWT.NONE);
				gridItem.setText((fileCount++)+"、"+bidFile.getSimpleName());
				gridItem.setData("bidFile", bidFile);
				gridItem.setData("fileName", bidFile.getName());
			}
		}
		bidFileComposite.layout();
	}
	
	private void init(){
		
		// Authority must be applied before the group builders below call getAuthority.
		menuFunctionUtils.initFunctionAuthority(menu);
		
		initLayoutPanelGroup();
		initFilePanelGroup();
		initOpinionGroup();
		initCreditGroup();
		initClarifyAnswerGroup();
		
		// The header label uses the localized supplier term for the tender type, followed by a
		// full-width colon.
		supplierNameTitle.setText(new StringBuilder(MessageFormat.
				format(Messages.Title_currentSupplier, I18N.getString("supplierName",curTender.getTenderType()))).append("：").toString());
	
		// Flags are stored as the strings "01" and "00". When a property is missing, the default
		// given here is used, and the cache counts also pass 3 and 2 as fallback values to
		// getIntValue.
		useSpecialPdf="01".equals(PropertiesUtils.getProperty("useSpecialPdf", "00"));
		bidFileCacheCount=ObjectUtils.getIntValue(PropertiesUtils.getProperty("bidFileCacheCount", "3"), 3);
		fileCacheCount=ObjectUtils.getIntValue(PropertiesUtils.getProperty("fileCacheCount", "2"), 2);
		showOnloadFileTips="01".equals(PropertiesUtils.getProperty("showOnloadFileTips", "01"));
		
		
		
		// Step type "04" gets the quick-evaluation text with a tooltip built from the pass type
		// for "01"; every other step gets the score variant.
		if(curStep.getStepType().equals("04")){
			init_default_btn.setText(Messages.Button_quickEvaluation);
			init_default_btn.setToolTipText(MessageFormat.format(Messages.Tips_quickEvaluation,
					EvaluationFactorEnum.getEvalPassTypeCN("01")));
		}else{
			init_default_btn.setText(Messages.Button_quickEvaluationScore);
			init_default_btn.setToolTipText(Messages.Tips_quickEvaluationScore);
		}
		
		// This listener goes to the table in refreshAction; the table calls it for cell clicks,
		// and the tools shell uses it for cache settings, cache release and local files.
		evaluationSupplierFactorListener=new EvaluationSupplierFactorListener() {
			
			@Override
			public void clickSupplierFactor(Supplier supplier,EvaluationFactor evaluationFactor,ExpertEvaluationResult expertEvaluationResult) {
				selectSupplierAndFactorAction(supplier,evaluationFactor,expertEvaluationResult);
			}

			@Override
			public void configLoadFileCacheCount() {
				
				// The dialog starts with the current count. Integer.parseInt throws
				// NumberFormatException when the returned text is not a whole number.
				InputDialog dialog=new InputDialog(getShell(), Messages.Tips_bidFileLoadCache,String.valueOf(bidFileCacheCount));
				dialog.open();
				int cacheCount = Integer.parseInt(dialog.getInputValue());
				// An unchanged or non-positive value returns without saving anything.
				if(cacheCount==bidFileCacheCount||cacheCount<=0){
					return;
				}
				
				if(curSupplier!=null){
					// When the count shrinks and a supplier is selected, every cached supplier tab
					// is disposed, and the current point's file is reopened, or the selected bid
					// file when no point opens. For example, going from 3 to 1 leaves only the
					// reopened supplier. A larger count keeps the open tabs.
					if(cacheCount<bidFileCacheCount){
						for (CTabItem item : bid_file_tabfolder.getItems()) {
							Control control = item.getControl();
							if(control!=null&&!control.isDisposed()){
								control.dispose();
							}
							item.dispose();
						}
						if(!locationBidFileByFactorPointAction()){
							loacationBidFileByDocumtntAction();
						}
					}
				}
				bidFileCacheCount=cacheCount;
				// The new count is saved as a property, so init reads it again the next time the
				// view opens.
				PropertiesUtils.saveProperty("bidFileCacheCount", String.valueOf(bidFileCacheCount));
			}
			
			@Override
			public void releaseResource(Supplier supplier) {
				// Disposes every supplier tab whatever supplier is passed in; the next selection
				// loads its documents again.
				for (CTabItem item : bid_file_tabfolder.getItems()) {
					Control control = item.getControl();
					if(control!=null&&!control.isDisposed()){
						control.dispose();
					}
					item.dispose();
				}
			}

			@Override
			public void openLocalFile(TenderProjectEntity tenderProject, Supplier supplier) {
				// Does nothing unless both the project and the supplier are non-null; the dialog
				// receives curSupplier together with the current bidFileList.
				if(tenderProject!=null&&supplier!=null){
					BidFileLocalBorwseDialog dialog = new BidFileLocalBorwseDialog(getShell(),tenderProject,curSupplier,bidFileList,menuFunctionUtils);
					dialog.setTitle(supplier.getSupplierName());
					dialog.open();
				}
			}
			
		};
		
		boolean sealedBid = curStep.getEvaluationParamByKey("PARAM_SEALED_BID", Boolean.class);
		// For a sealed step, the inquire and answer buttons are hidden.
		if(sealedBid){
			WidgetUtils.setControlVisible(inquireEnvelop, false);
			WidgetUtils.setControlVisible(answerQuestionBtn, false);
		}
		
		// The two import buttons are shown only when their step parameters are true.
		boolean importExpertResult=curStep.getEvaluationParamByKey("PARAM_IMPORT_OTHERE_EXPERT_RESULT", Boolean.class);
		WidgetUtils.setControlVisible(import_other_expert_result_btn, importExpertResult);
		
		boolean importHistoryResult=curStep.getEvaluationParamByKey("PARAM_IMPORT_HISTORY_RESULT", Boolean.class);
		WidgetUtils.setControlVisible(import_history_result_btn, importHistoryResult);
		
		// hasBidFile becomes true only when the directory has content and at least one doc, docx,
		// pdf or xlsx file is found under it.
		File bidFileDir=new File(FileConstants.getBidFilePath(curTender.getId()));
		if(bidFileDir!=null&&FileUtils.getDirectorySize(bidFileDir)>0){
			List<File> fileList = FileUtils.getListFiles(bidFileDir.getAbsolutePath(),"doc,docx,pdf,xlsx");
			if(fileList!=null&&fileList.size()>0){
				hasBidFile=true;
			}
		}
		// The document side is raised first, and showBidFileOnlyAction sets the bid-file mode and
		// clears evaluation-only mode. The split is then chosen by hasBidFile: both panels in the
		// stored orientation, or the table alone.
		opinionStackLayout.topControl=viewContentComposite;
		showBidFileOnlyAction();
		if(hasBidFile){
			fileAndEvalPanelBothAction(evalPanlGoientation);
		}else{
			evaluationPanelOnlyAction();
		}
		
		
		// Set after the layout calls above, which clear it, so the property value is what the
		// first supplier click sees.
		isShowBidFileOpinion=PropertiesUtils.getProperty("isShowBidFileOpinion", "00").equals("01");
		if("02".equals(menuFunctionUtils.getAuthority("VIEW_BID_FILE_OPINION"))){
			isShowBidFileOpinion=false;
		}
		
		// Step type "04", or summary type "04", gets the compliance table; any other step gets the
		// score table.
		if(curStep.getStepType().equals("04")){
			evaluationTable=new ComplianceEvaluationTableComposite(evaluation_talbe_composite, SWT.NONE);
		}else if(curStep.getSummaryType()!=null&&curStep.getSummaryType().equals("04")){
			evaluationTable=new ComplianceEvaluationTableComposite(evaluation_talbe_composite, SWT.NONE);
		}else{
			evaluationTable=new ScoreEvaluationTableComposite(evaluation_talbe_composite, SWT.NONE);
		}
		// Loads suppliers into the new table and hands it the listener.
		refreshAction();
	
	}

	private void initLayoutPanelGroup() {
	
		// Each layout item is added unless its authority code is "02"; with every item missing,
		// the group button shows no entries.
		if(!"02".equals(menuFunctionUtils.getAuthority("EVALUATION_VIEW_SHOWFILEONLY"))){
			
			evalPanelLayoutGroupButton.addMenuItem(LeftMenuEnum.SHOW_FILE_ONLY, new LeftMenuMouseAdapter(true,true) {
				
				@Override
				public void mouseUp(MouseEvent e) {
					filePanelOnlyAction();
				}
			});
			
		}
		
		if(!"02".equals(menuFunctionUtils.getAuthority("EVALUATION_VIEW_SHOWFILEPANELBOTHVER"))){
			
			evalPanelLayoutGroupButton.addMenuItem(LeftMenuEnum.FILE_EVAL_VER, new LeftMenuMouseAdapter(true,true) {
				
				@Override
				public void mouseUp(MouseEvent e) {
					fileAndEvalPanelBothAction(SWT.VERTICAL);
				}
			});
			
		}
		
		if(!"02".equals(menuFunctionUtils.getAuthority("EVALUATION_VIEW_SHOWFILEPANELBOTHHOR"))){
			
			evalPanelLayoutGroupButton.addMenuItem(LeftMenuEnum.FILE_EVAL_HOR, new LeftMenuMouseAdapter(true,true) {
				
				@Override
				public void mouseUp(MouseEvent e) {
					fileAndEvalPanelBothAction(SWT.HORIZONTAL);
				}
			});
			
		}
		
		if(!"02".equals(menuFunctionUtils.getAuthority("EVALUATION_VIEW_SHOWBIDDINGFILE"))){
			
			evalPanelLayoutGroupButton.addMenuItem(LeftMenuEnum.SHOW_EVALUATION_ONLY, new LeftMenuMouseAdapter(true,true) {
				
				@Override
				public void mouseUp(MouseEvent e) {
					evaluationPanelOnlyAction();
				}
			});

			
		}
	}

	private void initFilePanelGroup() {
		
		// Each content-mode item is added unless its authority code is "02"; the keys
		// BIDDING_FID_FILE_HOR and BIDDING_FID_FILE_VER control the two both-files items.
		if(!"02".equals(menuFunctionUtils.getAuthority("BID_FILE_ONLY"))){
			
			viewContentGroupButton.addMenuItem(LeftMenuEnum.BID_FILE_ONLY, new LeftMenuMouseAdapter(true,true) {
				
				@Override
				public void mouseUp(MouseEvent e) {
					showBidFileOnlyAction();
				}
			});
			
		}

		if(!"02".equals(menuFunctionUtils.getAuthority("BIDDING_FID_FILE_HOR"))){
			viewContentGroupButton.addMenuItem(LeftMenuEnum.BIDDING_BID_FILE_BOTH_HOR, new LeftMenuMouseAdapter(true,true) {
				
				@Override
				public void mouseUp(MouseEvent e) {
					showBiddingFileAndBidFileBothAction(SWT.HORIZONTAL);
				}
			});
		}
		
		if(!"02".equals(menuFunctionUtils.getAuthority("BIDDING_FID_FILE_VER"))){
			
			viewContentGroupButton.addMenuItem(LeftMenuEnum.BIDDING_BID_FILE_BOTH_VER, new LeftMenuMouseAdapter(true,true) {
				
				@Override
				public void mouseUp(MouseEvent e) {
					showBiddingFileAndBidFileBothAction(SWT.VERTICAL);
				}
			});
		}
		
		if(!"02".equals(menuFunctionUtils.getAuthority("BIDDING_FILE_ONLY"))){
			
			viewContentGroupButton.addMenuItem(LeftMenuEnum.BIDDING_FILE_ONLY, new LeftMenuMouseAdapter(true,true) {
				
				@Override
				public void mouseUp(MouseEvent e) {
					showBiddingFileOnlyAction();
				}
			});
		}
		
	}
	
	/*
	 * 从仅评审面板切换回文件布局时重新加载供应商文件
	 */
	private void reLoadSupplierBidFileAfterFullEvaluation(){
		// Acts only in evaluation-only mode. Returning to a file layout re-enables the content
		// group and restores the opinion mode that viewContentMenu recorded, because
		// clearOpinionPanel has just reset the flags.
		if(evaluationPanelOnly){
			viewContentGroupButton.setEnabled(true);
			// Cleared before any reselect, so the nested fileAndEvalPanelBothAction call inside
			// selectSupplierAndFactorAction does not enter this block again.
			evaluationPanelOnly=false;
			
			clearOpinionPanel();
			
			if(viewContentMenu!=null){
				if(viewContentMenu.equals(LeftMenuEnum.VIEW_BID_FILE_OPINION)){
					isShowBidFileOpinion=true;
				}else if(viewContentMenu.equals(LeftMenuEnum.VIEW_FACTOR_EVAL_OPINION)){
					isShowFactorEvalOpinion=true;
				}
			}
			//显示文件
			if(!isShowBidFileOpinion&&!isShowFactorEvalOpinion){
				opinionStackLayout.topControl=viewContentComposite;
				opinionComposite.layout();
				// curSupplier is set to null so that selectSupplierAndFactorAction treats the
				// supplier as new, relists its bid files and reopens the document.
				Supplier refreshSupplier=curSupplier;
				curSupplier=null;
				selectSupplierAndFactorAction(refreshSupplier,curEvaluationFactor,curExpertEvaluationResult);
			}else{
				// In an opinion mode the supplier is kept, so selectSupplierAndFactorAction
				// refreshes the opinion panel instead of reloading files.
				opinionStackLayout.topControl=opinionLoadComposite;
				opinionComposite.layout();
				selectSupplierAndFactorAction(curSupplier,curEvaluationFactor,curExpertEvaluationResult);
			}
		}
	}
	
	/*
	 * 从仅查看意见切换成加在全部文件
	 */
	private void reLoadSupplierBidFileAfterShowOpinion(){
		// Acts only when an opinion or credit panel was showing; the supplier is reselected while
		// the flags are cleared, and the document stack is raised afterward.
		if(isShowBidFileOpinion||isShowFactorEvalOpinion||isShowCredit){
			clearOpinionPanel();
			Supplier refreshSupplier=curSupplier;
			curSupplier=null;
			selectSupplierAndFactorAction(refreshSupplier,curEvaluationFactor,curExpertEvaluationResult);
			opinionStackLayout.topControl=viewContentComposite;
			opinionComposite.layout();
		}
		// Cleared in every case, so the caller continues in a file mode.
		evaluationPanelOnly=false;
	}
	
	private void clearOpinionPanel(){
		// Resets all three panel flags and disposes whatever panel opinionLoadComposite holds; the
		// cached panel fields then report isDisposed and are rebuilt on next use.
		isShowBidFileOpinion=false;
		isShowFactorEvalOpinion=false;
		isShowCredit=false;
	
		for (Control control : opinionLoadComposite.getChildren()){
			control.dispose();
		}
	}
	
	private void initOpinionGroup(){
		int count=0;
		// The bid-file opinion item needs authority "01" exactly, while the factor opinion item is
		// added unless the code is "02"; the group is hidden when neither item was added.
		if("01".equals(menuFunctionUtils.getAuthority("VIEW_BID_FILE_OPINION"))){
			opinionGroupButton.addMenuItem(LeftMenuEnum.VIEW_BID_FILE_OPINION, new LeftMenuMouseAdapter(true,true) {
				
				@Override
				public void mouseUp(MouseEvent e) {
					showBidFileOpinionAction();
				}
			});
			count++;
		}
		if(!"02".equals(menuFunctionUtils.getAuthority("FACTOR_OPINION"))){
			opinionGroupButton.addMenuItem(LeftMenuEnum.VIEW_FACTOR_EVAL_OPINION, new LeftMenuMouseAdapter(true,true) {
				
				@Override
				public void mouseUp(MouseEvent e) {
					showFactorEvalOpinionAction();
				}
			});
			count++;
		}
		WidgetUtils.setControlVisible(opinionGroupButton,count>0);
	}
	private void initCreditGroup(){
		int count=0;
		// Each credit item needs authority "01". setCurMenu runs for each added item, so with both
		// present the ZSZH item ends up current; with none, the group and the header credit link
		// are hidden.
		if("01".equals(menuFunctionUtils.getAuthority("VIEW_CREDIT_TYC"))){
			creditGroupButton.setCurMenu(LeftMenuEnum.VIEW_CREDIT_TYC);
			creditGroupButton.addMenuItem(LeftMenuEnum.VIEW_CREDIT_TYC, new LeftMenuMouseAdapter(true,true) {
				
				@Override
				public void mouseUp(MouseEvent e) {
					showCreditTYCAction();
				}
			});
			count++;
		}
		if("01".equals(menuFunctionUtils.getAuthority("VIEW_CREDIT_ZSZH"))){
			creditGroupButton.setCurMenu(LeftMenuEnum.VIEW_CREDIT_ZSZH);
			creditGroupButton.addMenuItem(LeftMenuEnum.VIEW_CREDIT_ZSZH, new LeftMenuMouseAdapter(true,true) {
				
				@Override
				public void mouseUp(MouseEvent e) {
					showCreditZSZHAction();
				}
			});
			count++;
		}
		WidgetUtils.setControlVisible(creditGroupButton,count>0);
		if(count==0){
			WidgetUtils.setControlVisible(viewCredit_link,false);
		}
	}
	
	
	private void viewCreditAction(){
		// Builds a popup anchored at the header link. The TYC item is added only with authority
		// "01", and the ZSZH item passes the current supplier's org ID and name to BidDataAction.
		EMenu gmenu=new EMenu(this.getShell());
		gmenu.setAutoClickOnlyOneItem(true);
		if("01".equals(menuFunctionUtils.getAuthority("VIEW_CREDIT_TYC"))){
			gmenu.addMenuItem("天眼查", ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/view.png"),true, new EMenu.ClickListener() {
				@Override
				public void click() {
					MessageDialog.openInformation(getShell(), "天眼查正在开发中...");
				}
			});
		}
		
			gmenu.addMenuItem("中数智汇", ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/view.png"),true, new EMenu.ClickListener() {
				@Override
				public void click() {
					BidDataAction.action(getShell(), curSupplier.getOrgId(), curSupplier.getSupplierName());
				}
			});
		
		gmenu.open(viewCredit_link);
	}

	private void initClarifyAnswerGroup() {
		int count=0;
		// Both items are added unless their code is "02"; each click marks its own item as current
		// again before opening its dialog.
		if(!"02".equals(menuFunctionUtils.getAuthority("CLARIFY_ANSWER_CONTENT"))){
			clarificationAnswerGroupButton.setCurMenu(LeftMenuEnum.CLARIFY_ANSWER_CONTENT);
			clarificationAnswerGroupButton.addMenuItem(LeftMenuEnum.CLARIFY_ANSWER_CONTENT, new LeftMenuMouseAdapter(false,true) {
				
				@Override
				public void mouseUp(MouseEvent e) {
					clarificationAnswerGroupButton.setCurMenu(LeftMenuEnum.CLARIFY_ANSWER_CONTENT);
					viewInquireEnvelopAction();
				}
			});
			count++;
		}
		if(!"02".equals(menuFunctionUtils.getAuthority("CLARIFY_ANSWER_DOCUMENTS"))){
			clarificationAnswerGroupButton.setCurMenu(LeftMenuEnum.CLARIFY_ANSWER_DOCUMENTS);
			clarificationAnswerGroupButton.addMenuItem(LeftMenuEnum.CLARIFY_ANSWER_DOCUMENTS, new LeftMenuMouseAdapter(false,true) {
				
				@Override
				public void mouseUp(MouseEvent e) {
					clarificationAnswerGroupButton.setCurMenu(LeftMenuEnum.CLARIFY_ANSWER_DOCUMENTS);
					importAnswerQuestionAction();
				}
			});
			count++;
		}
		WidgetUtils.setControlVisible(clarificationAnswerGroupButton,count>0);
	}
	
	private void showBidFileOpinionAction(){
		// A disabled group makes this a no-op.
		if(!opinionGroupButton.getEnabled()){
			return;
		}
		// initRadioGroupButton clears every panel flag, so the bid-file opinion flag is set after
		// it.
		initRadioGroupButton(opinionGroupButton);
		
		isShowFactorEvalOpinion=false;
		isShowBidFileOpinion=true;
		viewContentMenu=LeftMenuEnum.VIEW_BID_FILE_OPINION;
		opinionGroupButton.setCurMenu(viewContentMenu);
		
		// In evaluation-only mode the comparison opens in a dialog and the panel stays hidden.
		if(evaluationPanelOnly){
			BidFileOpinionDialog dialog=new BidFileOpinionDialog(this.getShell(), curTender, curStep, supplierList, allEvaluationFactorList, curEvaluationFactor,true,false);
			dialog.open();
			return;
		}
		if(allEvaluationFactorList==null){
			allEvaluationFactorList = evaluationFactorService.getEvaluationStepFactorTreeList(curTender.getId(), curStep);
		}
		// The panel is created only when it is missing or disposed; any other panel in
		// opinionLoadComposite is disposed first.
		if(compareEvaluationTableComposite==null||compareEvaluationTableComposite.isDisposed()){
			Control[] children = opinionLoadComposite.getChildren();
			for (Control control : children) {
				control.dispose();
			}
			compareEvaluationTableComposite=new CompareEvaluationTableComposite(opinionLoadComposite, SWT.NONE,true,false);
			opinionLoadComposite.layout();
		}
		// Refreshed for the current suppliers and factor on every call, then raised in the stack.
		compareEvaluationTableComposite.refresh(curTender,supplierList,allEvaluationFactorList, curEvaluationFactor);
		opinionStackLayout.topControl=opinionLoadComposite;
		opinionComposite.layout();
	}
	
	private void showFactorEvalOpinionAction(){
		// Same flow as showBidFileOpinionAction, with the factor-opinion flag and panel.
		if(!opinionGroupButton.getEnabled()){
			return;
		}
		initRadioGroupButton(opinionGroupButton);
		
		isShowBidFileOpinion=false;
		isShowFactorEvalOpinion=true;
		viewContentMenu=LeftMenuEnum.VIEW_FACTOR_EVAL_OPINION;
		opinionGroupButton.setCurMenu(viewContentMenu);
		
		if(evaluationPanelOnly){
			FactorOpinionDialog dialog=new FactorOpinionDialog(this.getShell(), curTender, curStep, curUser, supplierList, allEvaluationFactorList, curEvaluationFactor);
			dialog.open();
			return;
		}
		if(allEvaluationFactorList==null){
			allEvaluationFactorList = evaluationFactorService.getEvaluationStepFactorTreeList(curTender.getId(), curStep);
		}
		if(factorEvaluationOpinionComposite==null||factorEvaluationOpinionComposite.isDisposed()){
			Control[] children = opinionLoadComposite.getChildren();
			for (Control control : children) {
				control.dispose();
			}
			factorEvaluationOpinionComposite=new FactorEvaluationOpinionComposite(opinionLoadComposite, SWT.NONE);
			opinionLoadComposite.layout();
		}
		// The panel is filtered by the expert's own user ID as well as the current factor.
		factorEvaluationOpinionComposite.refresh(curTender,curStep,curExpert.getUser().getId(), supplierList,allEvaluationFactorList, curEvaluationFactor);
		opinionStackLayout.topControl=opinionLoadComposite;
		opinionComposite.layout();
	}
	
	private void showCreditTYCAction(){
		// initRadioGroupButton clears isShowCredit, so it is set afterward; while it is true,
		// selectSupplierAndFactorAction stops before reopening files.
		initRadioGroupButton(creditGroupButton);
		creditGroupButton.setCurMenu(LeftMenuEnum.VIEW_CREDIT_TYC);
		viewContentMenu=LeftMenuEnum.VIEW_CREDIT_TYC;
		creditGroupButton.setCurMenu(viewContentMenu);
		isShowCredit=true;
		
		if(evaluationPanelOnly){
			return;
		}
		Control[] children = opinionLoadComposite.getChildren();
		for(Control control : children) {
			control.dispose();
		}
		
		opinionStackLayout.topControl=opinionLoadComposite;
		opinionComposite.layout();
	}
	
	private void showCreditZSZHAction(){
		// In evaluation-only mode supplierDTOList goes to a dialog. Otherwise old children are
		// disposed and SupplierInfoAction fills opinionLoadComposite with the list built by the
		// last refreshAction.
		initRadioGroupButton(creditGroupButton);
		creditGroupButton.setCurMenu(LeftMenuEnum.VIEW_CREDIT_ZSZH);
		viewContentMenu=LeftMenuEnum.VIEW_CREDIT_ZSZH;
		creditGroupButton.setCurMenu(viewContentMenu);
		isShowCredit=true;
		if(evaluationPanelOnly){
			SupplierInfoDialogAction.action(getShell(),supplierDTOList);
			return;
		}
		
		Control[] children = opinionLoadComposite.getChildren();
		for (Control control : children) {
			control.dispose();
		}
		
		SupplierInfoAction.action(opinionLoadComposite,supplierDTOList);
		opinionStackLayout.topControl=opinionLoadComposite;
		opinionComposite.layout();
	}
	
	private void selectSupplierAndFactorAction(Supplier supplier, EvaluationFactor evaluationFactor,ExpertEvaluationResult expertEvaluationResult){
		// The factor is stored even when the supplier is null, so later mode switches and the
		// comparison shell's getSelectEvaluationFactor use it.
		curEvaluationFactor=evaluationFactor;
		if(supplier!=null){
			// Files are relisted and the bid-file grid raised only when the supplier ID changes or
			// curSupplier is null; callers set it to null to force this.
			if(curSupplier==null||curSupplier!=null&&!curSupplier.getId().equals(supplier.getId())){
				listSupplierBidFiles(supplier);
				fileStackLayout.topControl=bidFileComposite;
				fileComposite.layout();
			}
			curSupplier=supplier;
			curExpertEvaluationResult=expertEvaluationResult;
			supplier_name.setText(supplier.getSupplierName());
			// In evaluation-only mode only the header name and stored result change; no document
			// opens.
			if(evaluationPanelOnly){
				return;
			}
			// Opinion modes refresh their panel for the new supplier instead of opening files, and
			// credit mode keeps its current panel.
			if(isShowBidFileOpinion){
				showBidFileOpinionAction();
				return;
			}
			if(isShowFactorEvalOpinion){
				showFactorEvalOpinionAction();
				return;
			}
			if(isShowCredit){
				return;
			}
			// Reapplies the split layout in the stored orientation, which also clears a file-only
			// maximize, then lists the factor's points for this supplier.
			fileAndEvalPanelBothAction(evalPanlGoientation);
			listFactorEvaluationPoints(supplier, evaluationFactor);
			
			//定位到当前因素的相应点
			if(!locationBidFileByFactorPointAction()){
				loacationBidFileByDocumtntAction();
			};
			// The floating point shell is refreshed only when a bid file is selected and the shell
			// is open for a different supplier ID.
			if(bidFileGrid.getSelectionCount()>0&&showEvalPointShell!=null&&!showEvalPointShell.isDisposed()
					&&!ObjectUtils.getObjString(showEvalPointShell.getData("supplierId")).equals(supplier.getId())){
				showEvalPointShell.refreshEvalPointGrid(curTender.getId(), supplier.getId());
				showEvalPointShell.setData("supplierId",supplier.getId());
			}
		}
		// Every compared supplier other than this one receives the new factor, so its file moves
		// to the matching point.
		if(locationBidFileListenerMap!=null&&locationBidFileListenerMap.size()>0){
			for (String supplierId : locationBidFileListenerMap.keySet()) {
				if(supplier.getId().equals(supplierId)){
					continue;
				}
				LocationBidFileListener locationBidFileListener = locationBidFileListenerMap.get(supplierId);
				if(locationBidFileListener!=null){
					locationBidFileListener.selectSupplierAndFactorAction(evaluationFactor);
				}
			}
		}
	}
	
	private void listFactorEvaluationPoints(Supplier supplier, EvaluationFactor evaluationFactor) {
		evaluationPointGrid.removeAll();
		// Points come from the supplier's PSD_XML file for the factor code; a null factor passes a
		// null code.
		String evalPointFilePath = FileConstants.getBidFilePath(curTender.getId(), supplier.getId()).concat(FileConstants.PSD_XML);
		String evaluationFactorCode=evaluationFactor==null?null:evaluationFactor.getFactorCode();
		List<EvaluationPoint> evaluationPointList = BidFile.getBidFileEvaluationPointList(evalPointFilePath, evaluationFactorCode);
		int evalPointCount=1;
		GridItem gridItem;
		for (EvaluationPoint evaluationPoint : evaluationPointList) {
			BidFile bidFile = evaluationPoint.getBidFile();
			// Points without a file, or whose path is absent from bidFileList, are skipped, so
			// files removed by the price or sealed filter produce no point.
			if(bidFile==null||CollectionUtils.get(bidFileList, t-> t.getAbsolutePath().equals(bidFile.getAbsolutePath()))==null){
				continue;
			}
			gridItem = new GridItem(evaluationPointGrid, SWT.NONE);
			// Numbering counts only kept points: if the second of three is skipped, the labels are
			// 1 and 2.
			gridItem.setText((evalPointCount++)+"、" + evaluationPoint.getName());
			gridItem.setData("evaluationPoint", evaluationPoint);
		}
	
	}

	private void goBackAction(){
		// Closes the table's cell editor, then tells the inherited expertEvaluationListener, if
		// set, that the view is complete.
		evaluationTable.closeCellEditor();
		if(expertEvaluationListener!=null){
			expertEvaluationListener.complete();
		}
	}
	
	private void refreshAction(){
	
		// Refreshes noComplateFilterStep so the submit check uses the current state of earlier
		// steps.
		getNoComplateFilterStep();
		
		// viewBidPrice is true when the value 8 bit of the expert's eval-bid type is set, or when
		// the rule's view-bid-price value is "01". In the second case the bit is also set on the
		// expert, so the first test passes later; for example, type 3 becomes 11.
		viewBidPrice=false;
		if((curExpert.getEvalBidTypeNotNull()&8)!=0){
			viewBidPrice=true;
		}else if(ObjectUtils.equals(curRule.getViewBidPrice(), "01")){
			viewBidPrice=true;
			curExpert.setEvalBidType(curExpert.getEvalBidTypeNotNull()|8);
		}
		// Supplier names are added to supplierNameMap by ID for the opinion warning on submit.
		supplierList=supplierService.getEvaluationStepSupplierList(curTender.getId(), curStep);
		if(supplierList!=null&&supplierList.size()>0){
			for (Supplier supplier : supplierList) {
				supplierNameMap.put(supplier.getId(),supplier.getSupplierName());
			}
		}
		// DTOs of org ID and supplier name feed the credit panel and dialog.
		this.supplierDTOList=supplierList.stream().map(t->new SupplierDTO(t.getOrgId(),t.getSupplierName())).collect(Collectors.toList());
		// Hands the table the current tender, rule, user, step and suppliers, plus the listener
		// that reports cell clicks back here.
		evaluationTable.refresh(curTender,curRule,curExpert.getUser(),curStep,supplierList,evaluationSupplierFactorListener);
	}
	
	/*
	 * 显示投标文件
	 */
	private void showBidFileOnlyAction(){
		// Returns to documents from any opinion or credit panel first, then does nothing if the
		// content group is disabled or this mode is already current.
		reLoadSupplierBidFileAfterShowOpinion();
		if(!viewContentGroupButton.getEnabled()){
			return;
		}
		initRadioGroupButton(viewContentGroupButton);
		
		if(viewContentMenu!=null&&viewContentMenu.equals(LeftMenuEnum.BID_FILE_ONLY)){
			return;
		}
		// Maximizes the bid-file folder and activates the supplier document that is already open.
		bid_bidding_sashform.setMaximizedControl(bid_file_tabfolder);
		if(supplierCurDocumentLoader!=null){
			supplierCurDocumentLoader.activate();
		}
		viewContentMenu=LeftMenuEnum.BID_FILE_ONLY;
		viewContentGroupButton.setCurMenu(viewContentMenu);
		// Coming from evaluation-only mode, the file-and-table split is restored with the stored
		// orientation and its menu item marked.
		if(evaluationPanelOnly){
			evaluationPanelOnly=false;
			if(evalPanlGoientation==SWT.VERTICAL){
				evaluationPanelLayoutMenu=LeftMenuEnum.FILE_EVAL_VER;
			}else{
				evaluationPanelLayoutMenu=LeftMenuEnum.FILE_EVAL_HOR;
			}
			evalPanelLayoutGroupButton.setCurMenu(evaluationPanelLayoutMenu);
			bid_file_evaluation_panel_sashform.setOrientation(evalPanlGoientation);
			bid_file_evaluation_panel_sashform.setMaximizedControl(null);
		}
		// Raises the bid-file grid and lists the current supplier's files; the mode is set above,
		// so listSupplierBidFiles does not redirect.
		showFilesList(TYPE_BID);
		
	}
	
	private void showBiddingFileAndBidFileBothAction(int goientation){
		// Shows both file areas, side by side for HORIZONTAL or stacked for VERTICAL, after
		// leaving any opinion panel.
		reLoadSupplierBidFileAfterShowOpinion();
		if(!viewContentGroupButton.getEnabled()){
			return;
		}
		
		initRadioGroupButton(viewContentGroupButton);
		
		if(goientation==SWT.VERTICAL){
			viewContentMenu=LeftMenuEnum.BIDDING_BID_FILE_BOTH_VER;
		}else{
			viewContentMenu=LeftMenuEnum.BIDDING_BID_FILE_BOTH_HOR;
		}
		bid_bidding_sashform.setOrientation(goientation);
		bid_bidding_sashform.setMaximizedControl(null);
		//激活选中的文件
		
		loacationBiddingFileByDocumtntAction();
		if(supplierCurDocumentLoader!=null){
			supplierCurDocumentLoader.activate();
		}
		viewContentGroupButton.setCurMenu(viewContentMenu);
	}
	
	
	
	/*
	 * 仅显示招标文件
	 */
	private void showBiddingFileOnlyAction(){
		// Leaves any opinion panel, then returns when the group is disabled or this mode is
		// already current.
		reLoadSupplierBidFileAfterShowOpinion();
		if(!viewContentGroupButton.getEnabled()){
			return;
		}
		initRadioGroupButton(viewContentGroupButton);
		if(viewContentMenu!=null&&viewContentMenu.equals(LeftMenuEnum.BIDDING_FILE_ONLY)){
			return;
		}
		
		// The mode is set before showFilesList so that listBiddingFiles fills the grid instead of
		// redirecting to bid-file-only mode.
		viewContentMenu=LeftMenuEnum.BIDDING_FILE_ONLY;
		
		bid_bidding_sashform.setMaximizedControl(bidding_composite);
		showFilesList(TYPE_BIDDING);
		//激活选中的文件
		loacationBiddingFileByDocumtntAction();
		
		if(supplierCurDocumentLoader!=null){
			supplierCurDocumentLoader.activate();
		}
		
		viewContentGroupButton.setCurMenu(viewContentMenu);

		// Cleared at the end, so a later layout action does not treat the view as evaluation-only.
		evaluationPanelOnly=false;
	}
	
	
	
	/**
	 * Keeps a single selected group button and resets all three panel flags; callers that need a
	 * flag set it after this call.
	 */
	private void initRadioGroupButton(EvalLeftGroupButton groupButton){
		if(radioGroupButton!=null&&!radioGroupButton.isDisposed()){
			radioGroupButton.setSelection(false);
		}
		radioGroupButton=groupButton;
		radioGroupButton.setSelection(true);
		isShowBidFileOpinion=false;
		isShowFactorEvalOpinion=false;
		isShowCredit=false;
	}

	/*
	 * 仅在文件预览
	 */
	private void filePanelOnlyAction(){
		// Leaves evaluation-only mode first, restoring files or the recorded opinion panel, then
		// maximizes the document side.
		reLoadSupplierBidFileAfterFullEvaluation();
		
		evaluationPanelLayoutMenu=LeftMenuEnum.SHOW_FILE_ONLY;
		bid_file_evaluation_panel_sashform.setMaximizedControl(opinionComposite);
		
		evalPanelLayoutGroupButton.setCurMenu(evaluationPanelLayoutMenu);
	
	}
	
	/*
	 * 投标文件预览和评审面板布局
	 */
	private void fileAndEvalPanelBothAction(int goientation){
		// Leaves evaluation-only mode, then stores the orientation in the static field, so later
		// reloads and other instances reuse it.
		reLoadSupplierBidFileAfterFullEvaluation();
		evalPanlGoientation=goientation;
		if(goientation==SWT.VERTICAL){
			evaluationPanelLayoutMenu=LeftMenuEnum.FILE_EVAL_VER;
		}else{
			evaluationPanelLayoutMenu=LeftMenuEnum.FILE_EVAL_HOR;
		}
		evalPanelLayoutGroupButton.setCurMenu(evaluationPanelLayoutMenu);
		bid_file_evaluation_panel_sashform.setOrientation(goientation);
		bid_file_evaluation_panel_sashform.setMaximizedControl(null);
		
		// The null check covers the first call from init, which runs before the table is created.
		if (evaluationTable != null) {
			//重新计算表格列宽
			evaluationTable.resizeColumn(110);
		}
	}
	
	/*
	 * 仅评审面板
	 */
	private void evaluationPanelOnlyAction(){
		// Clears the panels and disables the content group;
		// reLoadSupplierBidFileAfterFullEvaluation enables it again when a file layout is chosen.
		clearOpinionPanel();
		viewContentGroupButton.setEnabled(false);
		opinionGroupButton.setSelection(false);
		evaluationPanelLayoutMenu=LeftMenuEnum.SHOW_EVALUATION_ONLY;
		bid_file_evaluation_panel_sashform.setMaximizedControl(evaluation_panel_composite);
		evalPanelLayoutGroupButton.setCurMenu(evaluationPanelLayoutMenu);
		// Set last; the opinion actions and selectSupplierAndFactorAction read it to avoid opening
		// files while the table fills the view.
		evaluationPanelOnly=true;
		
		if (evaluationTable != null) {
			//重新计算表格列宽
			evaluationTable.resizeColumn(110);
		}
	}
	
	/**
	 * type is the step sent by the buttons, -1 or +1. At 9 a decrease is ignored, and at 15 an
	 * increase is ignored: 14 plus one gives 15, and a further plus does nothing.
	 */
	private void setTableFontSize(int type){
		if(type<0&&fontSize<=9){
			return;
		}
		if(type>0&&fontSize>=15){
			return;
		}
		fontSize+=type;
		evaluationTable.setTableFontSize(fontSize);
	}
	
	private void viewFinalResultAction(){
		String viewOpenResult ="00" ;
		String viewEvalResult = "00";
		String expertSelfUserId=null;
		
		// Rule values take precedence; when a rule value is empty, the "viewOpenResult" or
		// "viewEvalResult" property is used, with "01" as the default.
		viewOpenResult=curRule.getViewBidPrice();
		if(StringUtils.isEmpty(viewOpenResult)){
			viewOpenResult=PropertiesUtils.getProperty("viewOpenResult", "01");
		}
		viewEvalResult=curRule.getViewPriceScore();
		if(StringUtils.isEmpty(viewEvalResult)){
			viewEvalResult=PropertiesUtils.getProperty("viewEvalResult", "01");
		}
		
		expertSelfUserId = curExpert.getUserId();
		// The dialog also receives the expert's own user ID.
		new ViewResultDialog(getShell(), curTender, viewOpenResult, viewEvalResult, expertSelfUserId).open();
		
	}
	
	private void moreConfigAction(){
		// A second click while the tools shell is open does nothing.
		if(isOpen){
			return;
		}
		isOpen=true;
		ToolsShell moreToolsShell=new ToolsShell(this.getShell());
		Composite toolGroup=moreToolsShell.addToolBar(Messages.Title_bidFileLoadSetting, null,false);
		
		//PDF切换
		Image pdfImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/btn/blue/pdf.png");
		moreToolsShell.addTool(toolGroup, useSpecialPdf?Messages.Button_useUniversalControl:Messages.Button_useSpecialControl, pdfImage, true,new ToolsShell.ClickListener() {
			
			@Override
			public void click() {
				// Toggling saves the flag, closes the shell and disposes every cached supplier
				// document, so files reopen with the new setting on the next selection.
				useSpecialPdf=!useSpecialPdf;
				PropertiesUtils.saveProperty("useSpecialPdf",useSpecialPdf?"01":"00");
				moreToolsShell.close();
				evaluationSupplierFactorListener.releaseResource(curSupplier);
				if(useSpecialPdf){
					MessageDialog.openShortMessage(Messages.Tips_switchSuccessAndReLoadingFile);
				}else{
					MessageDialog.openShortMessage(new StringBuilder(Messages.Tips_switchSuccessAndReLoadingFile).append("\r\n(").append(Messages.Tips_notDisplaySignature).append(")").toString());
				}
			}
		});
		
		moreToolsShell.addTool(toolGroup, Messages.Button_showOrHiddenToolbar, pdfImage, !evaluationPanelOnly,new ToolsShell.ClickListener() {
			
			@Override
			public void click() {
				// Applies to the bidding loader and the current supplier loader; documents opened
				// later read showOleToolBar in their load listener.
				showOleToolBar=!showOleToolBar;
				if(bidFileDocumentLoader!=null){
					bidFileDocumentLoader.showOrHiddenToolBar(showOleToolBar);
				}
				if(supplierCurDocumentLoader!=null){
					supplierCurDocumentLoader.showOrHiddenToolBar(showOleToolBar);
				}
			}
		});

		Image locationImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/btn/blue/location.png");
		Image clearImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/btn/blue/clear.png");
		Image configImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/btn/blue/config.png");
		moreToolsShell.addTool(toolGroup, Messages.Button_viewLocalFiles, locationImage, curSupplier!=null,new ToolsShell.ClickListener() {
			
			@Override
			public void click() {
				evaluationSupplierFactorListener.openLocalFile(curTender, curSupplier);
			}
			
		});
		
		moreToolsShell.addTool(toolGroup, Messages.Button_releaseBidFileCache, clearImage, true,new ToolsShell.ClickListener() {
			
			@Override
			public void click() {
				// Disposes every cached supplier tab; the next selection reloads its file.
				evaluationSupplierFactorListener.releaseResource(curSupplier);
			}
		});
		
		moreToolsShell.addTool(toolGroup, Messages.Button_setBidFileLoadCache, configImage, true, new ToolsShell.ClickListener() {
			
			@Override
			public void click() {
				evaluationSupplierFactorListener.configLoadFileCacheCount();
			}
		});
		
		Composite toolGroup2=moreToolsShell.addToolBar(Messages.Title_evalViewSetting, null,false);
		
		Image changeImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/btn/blue/change.png");
		moreToolsShell.addTool(toolGroup2, Messages.Tips_viewFullFiles, changeImage, !evaluationPanelOnly,new ToolsShell.ClickListener() {
			
			@Override
			public void click() {
				filePanelOnlyAction();
			}
		});
		moreToolsShell.addTool(toolGroup2, Messages.Tips_viewFullEvaluationPanel, changeImage, !evaluationPanelOnly,new ToolsShell.ClickListener() {
			
			@Override
			public void click() {
				evaluationPanelOnlyAction();
			}
		});
		moreToolsShell.addTool(toolGroup2, Messages.Tips_viewFileEvaluationVer, changeImage, !evaluationPanelOnly,new ToolsShell.ClickListener() {
			
			@Override
			public void click() {
				fileAndEvalPanelBothAction(SWT.VERTICAL);
			}
		});
		moreToolsShell.addTool(toolGroup2, Messages.Tips_viewFileEvaluationHor, changeImage, !evaluationPanelOnly,new ToolsShell.ClickListener() {
			
			@Override
			public void click() {
				fileAndEvalPanelBothAction(SWT.HORIZONTAL);
			}
		});
		moreToolsShell.addTool(toolGroup2, Messages.Button_hideOrShowLoactionPointPanel, changeImage, !evaluationPanelOnly,new ToolsShell.ClickListener() {
			
			@Override
			public void click() {
				// Reuses the toggle button's own handler by firing a MouseUp event at it.
				hideOrShowSupplier_btn.notifyListeners(SWT.MouseUp, null);
			}
		});
		
		moreToolsShell.setWidth(500);
		moreToolsShell.pack();
		moreToolsShell.open();
		SwtUtils.setCenter(moreToolsShell);
		
		// The dispose listener clears isOpen, so the next click can open a new shell.
		moreToolsShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				isOpen=false;
			}
		});
		
	}
	
	private void importAnswerQuestionAction() {
		// Opens the clarification-answer document dialog for the tender and the current expert.
		ImportAnswerQuestionDialog dialog=new ImportAnswerQuestionDialog(this.getShell(), curTender,curExpert);
		dialog.setTitle(Messages.ClarificationAnswerDocuments);
		dialog.open();
	}
	
	/**
	 * 保证金功能
	 */
	private void importBidBondAction() {
		// Opens the bid bond dialog for the current tender.
		ImportBidBondDialog dialog=new ImportBidBondDialog(this.getShell(), curTender);
		dialog.setTitle("保证金");
		dialog.open();
	}
	
	private void addCompareSupplierAction(){
		// Ignored while the link is disabled or when no supplier is selected.
		if(!compareFile_link.getEnabled()||curSupplier==null){
			return;
		}
		// The limit comes from "compareFileCount", default 3; with 3 suppliers already compared, a
		// fourth is refused with a message.
		int maxCount=ObjectUtils.getIntValue(PropertiesUtils.getProperty("compareFileCount", "3"), 3);
		if(compareSupplierList!=null&&compareSupplierList.size()>=maxCount){
			MessageDialog.openShortMessage(MessageFormat.format(Messages.Tips_maxComparFilesCount,maxCount));
			return;
		}
		BidFile file=null;
		// The selected row's file is used only if it exists and its path contains the supplier ID.
		if(bidFileGrid.getSelection()!=null&&bidFileGrid.getSelection().length>0){
			GridItem gridItem = bidFileGrid.getSelection()[0];
			file = (BidFile)gridItem.getData("bidFile");
		}
		if(file==null||!file.exists()||!file.getAbsolutePath().contains(curSupplier.getId())){
			// Otherwise the first file in the supplier's full list is taken, skipping .xml files
			// and, while prices are hidden, files of type exactly "BidPrice".
			List<BidFile> bidFileList = BidFile.getSupplierBidFileList(curTender.getId(), curSupplier.getId(), null);
			if(CollectionUtils.isNotNull(bidFileList)){
				for (BidFile bidFile : bidFileList) {
					if(!viewBidPrice&&"BidPrice".equals(bidFile.getFileType())||bidFile.getName().endsWith(".xml")){
						continue;
					}
					file=bidFile;
					break;
				}
			}
		}
		if(file==null||!file.exists()){
			MessageDialog.openShortMessage(MessageFormat.format(Messages.Tips_noFoundBidFiles, curSupplier.getSupplierName()));
		}else{
			// A single comparison shell is reused until it is disposed; each call adds the current
			// supplier to it.
			if(compareBiddingFileShell==null||compareBiddingFileShell.isDisposed()){
				compareBiddingFileShell=getShellInstance();
			}
			compareBiddingFileShell.addCompareItem(curSupplier,file,curSupplier.getId());
			compareBiddingFileShell.open();
			// Places the shell flush against the right edge of the screen, 20 pixels below the
			// link.
			compareBiddingFileShell.setLocation(new ScreenUtils().getScreenWight()-compareBiddingFileShell.getSize().x,compareFile_link.toDisplay(0, 0).y+20);
		}
	}
	
	private ShowCompareSupplierListShell getShellInstance() {
		// The first listener stores the per-supplier map and disables the link while comparison
		// runs, then re-enables the link and clears the map on disposal. The second adds suppliers
		// through addCompareSupplierAction and keeps compareSupplierList in step, disabling the
		// link above 5 entries.
		return new ShowCompareSupplierListShell(this.getShell(),curTender, curStep, menu, new CompareBidFileListener() {
			@Override
			public void initListener(Map<String, LocationBidFileListener> mapListener) {
				FactorEvaluationComposite.this.locationBidFileListenerMap=mapListener;
				if(!compareFile_link.isDisposed()){
					compareFile_link.setEnabled(false);
				}
			}
			
			@Override
			public void disponsed() {
				if(!compareFile_link.isDisposed()){
					compareFile_link.setEnabled(true);
				}
				locationBidFileListenerMap.clear();
			}
			
			@Override
			public EvaluationFactor getSelectEvaluationFactor() {
				return curEvaluationFactor;
			}
		}, new CompareSupplierFileListener() {
			
			@Override
			public void addCompareSupplier() {
				addCompareSupplierAction();
			}

			@Override
			public void refreshCompareSupplierList(List<Supplier> supplierList) {
				compareSupplierList=supplierList;
				if(!compareFile_link.isDisposed()){
					if(FactorEvaluationComposite.this.compareSupplierList.size()>5){
						compareFile_link.setEnabled(false);
					}else{
						compareFile_link.setEnabled(true);
					}
				}
			}
		});
	}
	
	private void setSupplierEvaluationOpinion(){
		// Edits the opinion for the current supplier using the result object from the last clicked
		// cell.
		EvaluationOpinionDialog dialog=new EvaluationOpinionDialog(this.getShell(), curTender, curSupplier, curExpert.getUser(), curExpertEvaluationResult);
		dialog.open();
	}
	
	private void viewInquireEnvelopAction() {
		// Opens the clarification dialog on the display's active shell for the current supplier.
		InquireEnvelopListDialog dialog=new InquireEnvelopListDialog(Display.getDefault().getActiveShell(),curTender,curSupplier,false);
		dialog.setOperator(1088);
		dialog.setTitle(Messages.ClarificationAnswer);
		dialog.open();
	}
	
	private void hideOrShowSupplierAction(){
		// The "hide" data key records the collapsed state: while it is set the width is 0 with a
		// left arrow, and clearing it restores RIGHT_COMPOSITE_WIDTH (180) with a right arrow.
		if(hideOrShowSupplier_btn.getData("hide")!=null){
			((GridData)bid_file_list_composite.getLayoutData()).widthHint=RIGHT_COMPOSITE_WIDTH;
			hideOrShowSupplier_btn.setData("hide", null);
			hideOrShowSupplier_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/right_arrow.png"));
		}else{
			hideOrShowSupplier_btn.setData("hide", true);
			((GridData)bid_file_list_composite.getLayoutData()).widthHint=0;
			hideOrShowSupplier_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/left_arrow.png"));
		}
		// Laying out viewContentComposite applies the changed width hint.
		viewContentComposite.layout();
	}
	
	private void loactionEvaluationPointShell(){
		// Places the shell over the list column using the display position of the column's origin
		// and its size; it is called on resize and when the shell is first shown.
		if(showEvalPointShell!=null&&!showEvalPointShell.isDisposed()){
			showEvalPointShell.setLocation(bid_file_list_composite.toDisplay(0, 0));
			Rectangle rectangle = bid_file_list_composite.getBounds();
			showEvalPointShell.setSize(rectangle.width, rectangle.height);
			showEvalPointShell.open();
		}
	}
	
	private void listMoreEvalPointAction() {
		if(curSupplier==null){
			return;
		}
		// The shell is created once per open. Choosing a point in it calls openAndLocationBidFile
		// with that point's supplier, file, bookmark and page.
		if(showEvalPointShell==null||showEvalPointShell.isDisposed()){
			showEvalPointShell=new ListEvaluationItemShell(getShell(),new ListEvaluationItemShell.EvaluationPointListener() {
				
				@Override
				public void selectEvalPoint(String supplierId,File bidFile,String bookMark, int pageNumber) {
					openAndLocationBidFile(supplierId,bidFile, bookMark, pageNumber);
				}
			});
			showEvalPointShell.refreshEvalPointGrid(curTender.getId(),curSupplier.getId());
		}
		loactionEvaluationPointShell();
		// The "supplierId" data lets selectSupplierAndFactorAction refresh the shell only when the
		// supplier changes.
		showEvalPointShell.setData("supplierId",curSupplier.getId());
	}

	
	private boolean locationBidFileByFactorPointAction(){
		// With no points or no supplier it returns false without a message. Otherwise the first
		// point is selected when none is.
		if(evaluationPointGrid.getItemCount()>0&&curSupplier!=null) {
			if(evaluationPointGrid.getSelectionCount()==0){
				evaluationPointGrid.setSelection(0);
			}
			GridItem item=evaluationPointGrid.getSelection()[0];
			EvaluationPoint evaluationPoint=(EvaluationPoint) item.getData("evaluationPoint");
			// Returns true only when the point's file exists and was passed to
			// openAndLocationBidFile; a missing file shows a message and returns false, so callers
			// fall back to the bid-file grid.
			if(null!=evaluationPoint.getBidFile()&&evaluationPoint.getBidFile().exists()){
				openAndLocationBidFile(curSupplier.getId(),evaluationPoint.getBidFile(),evaluationPoint.getBookmark(),evaluationPoint.getPageNo());
				return true;
			}
			MessageDialog.openShortMessage(Messages.Tips_notFindResponsePointFile);
		}
		return false;
	}
	
	private void loacationBidFileByDocumtntAction() {
		// Opens the selected bid file, or the first one, from its start. Page 0 means no page jump
		// follows a failed bookmark lookup.
		if(bidFileGrid.getItemCount()>0&&curSupplier!=null){
			if(bidFileGrid.getSelectionCount()==0){
				bidFileGrid.setSelection(0);
			}
			GridItem item=bidFileGrid.getSelection()[0];
			BidFile bidFile=(BidFile) item.getData("bidFile");
			openAndLocationBidFile(curSupplier.getId(),bidFile, "", 0);
		}else{
			// With no files or no supplier, the placeholder tab is shown instead.
			bid_file_tabfolder.setSelection(no_bid_file_item);
		}
	}		
	
	private DocumentLoader openAndLocationBidFile(String ID,File bidFile,String bookmark, int pageNumber) {
		// The location is forwarded first to the comparison listener registered for this ID, so
		// that supplier's compared view moves as well.
		if(locationBidFileListenerMap!=null&&locationBidFileListenerMap.size()>0){
			LocationBidFileListener locationBidFileListener = locationBidFileListenerMap.get(ID);
			if(locationBidFileListener!=null){
				locationBidFileListener.openAndLocationBidFile(bidFile, bookmark, pageNumber);
			}
		}
		// First level: finds the tab whose "ID" data matches, or creates one that records the
		// pdfType from the supplier's CA type.
		CTabItem supplierTopTabItem=null;
		for (CTabItem item : bid_file_tabfolder.getItems()) {
			if(ObjectUtils.equals(ID, (String)item.getData("ID"))){
				supplierTopTabItem=item;
				break;
			}
		}
		if(supplierTopTabItem==null){
			supplierTopTabItem = new CTabItem(bid_file_tabfolder, SWT.NONE);
			supplierTopTabItem.setText(ID);
			supplierTopTabItem.setData("ID", ID);
			supplierTopTabItem.setData("pdfType", CaInfoUtil.getCaType(curTender.getId(), ID).getPdfType());
			Composite topFileContent=new Composite(bid_file_tabfolder, SWT.NONE);
			topFileContent.setLayout(new FillLayout(SWT.HORIZONTAL));
			supplierTopTabItem.setControl(topFileContent);
		}
		bid_file_tabfolder.setSelection(supplierTopTabItem);
		pdfType=(String) supplierTopTabItem.getData("pdfType");
		pdfType=PropertiesUtils.getProperty("pdfActiveType", "ADOBE_PDF");
		// After a tab is added, more than bidFileCacheCount tabs disposes the one at index 0 with
		// its contents; with the default 3, opening a fourth supplier removes the first.
		if(bid_file_tabfolder.getItemCount()>bidFileCacheCount){
			Control control = bid_file_tabfolder.getItem(0).getControl();
			if(control!=null&&!control.isDisposed()){
				control.dispose();
			}
			bid_file_tabfolder.getItem(0).dispose();
		}
		
		DocumentLoader documentLoader =null;
		CTabItem supplierFileItem=null;
		// Second level: a nested folder stored as "supplierCTabFolder" on the supplier tab,
		// holding one tab per file path and searched by "filePath" data.
		CTabFolder supplierBidFileFolder = (CTabFolder)supplierTopTabItem.getData("supplierCTabFolder");
		if(supplierBidFileFolder==null){
			supplierBidFileFolder=new CTabFolder((Composite)supplierTopTabItem.getControl(), SWT.FLAT);
			supplierBidFileFolder.setTabHeight(0);
			supplierTopTabItem.setData("supplierCTabFolder", supplierBidFileFolder);
		}else if(supplierBidFileFolder.getItemCount()>0){
			for (CTabItem item : supplierBidFileFolder.getItems()) {
				if (ObjectUtils.equals(bidFile.getAbsolutePath(),(String) item.getData("filePath"))) {
					supplierFileItem = item;
					break;
				}
			}
		}
		// Only an existing regular file opens; otherwise the supplier tab is selected, nothing
		// loads, and supplierCurDocumentLoader becomes null.
		if(bidFile!=null&&bidFile.exists()&&bidFile.isFile()){
			if(supplierFileItem==null){
				
				supplierFileItem = new CTabItem(supplierBidFileFolder, SWT.NONE);
				Composite bidFileTabItemContent=new Composite(supplierBidFileFolder, SWT.NONE);
				bidFileTabItemContent.setLayout(new FillLayout(SWT.HORIZONTAL));
				supplierFileItem.setControl(bidFileTabItemContent);
				
				supplierFileItem.setText(bidFile.getName());
				supplierFileItem.setData("filePath", bidFile.getAbsolutePath());
				// A new file tab that puts the folder over fileCacheCount evicts the first one;
				// with the default 2, opening a third file removes the first.
				if(supplierBidFileFolder.getItemCount()>fileCacheCount){
					CTabItem firstItem=supplierBidFileFolder.getItems()[0];
					Control control = firstItem.getControl();
					if(control!=null&&!control.isDisposed()){
						control.dispose();
					}
					firstItem.dispose();
				}
				// pdfType reaches the factory only while useSpecialPdf is true; otherwise null is
				// passed.
				documentLoader= DocumentFactory.getDocumentLoader(bidFile.getAbsolutePath(), useSpecialPdf?pdfType:null);
				documentLoader.addLoadFileListener(new LoadFileListener() {
					// Runs when loading finishes and returns early if the tab content was disposed
					// in the meantime, for example by eviction. A bookmark is tried first, and the
					// page is used only if the bookmark is not found and the page is above 0.
					public void fileLoaded(DocumentLoader loader) {
						if(loader!=null){
							if(bidFileTabItemContent.isDisposed()){
								return;
							}
							loader.showOrHiddenToolBar(showOleToolBar);
							if(bookmark!=null){
								if(!loader.bookmarkLocate(bookmark)&&pageNumber>0){
									loader.gotoPage(pageNumber);
								}
							}else if(pageNumber>0){
								loader.gotoPage(pageNumber);
							}
							loader.activate();
						}
					}
				});
				// The tips shell covers the tab folder while openDocument runs and is hidden
				// afterward; only a newly created shell is positioned and sized.
				boolean isNewOpenTipsShell=false;
				if(showOnloadFileTips){
					if(openFileTipsShell==null||openFileTipsShell.isDisposed()){
						openFileTipsShell = new OpenFileTipsShell(getShell(), null);
						isNewOpenTipsShell=true;
					}
					if(isNewOpenTipsShell){
						openFileTipsShell.setLocation(bid_file_tabfolder.toDisplay(0, 0));
						Rectangle rectangle = bid_file_tabfolder.getBounds();
						openFileTipsShell.setSize(rectangle.width, rectangle.height);
						openFileTipsShell.open();
					}else{
						openFileTipsShell.setVisible(true);
					}
				}
				documentLoader.openDocument(bidFileTabItemContent,true);
				if(openFileTipsShell!=null&&!openFileTipsShell.isDisposed()){
					openFileTipsShell.setVisible(false);
				}
				// The loader is stored on the tab so that a later request for the same file reuses
				// it.
				supplierFileItem.setData("documentLoader", documentLoader);
			}else{
				// Reuse path: the loaded document is redrawn and relaid, then the same bookmark
				// and page rules are applied directly.
				documentLoader=(DocumentLoader) supplierFileItem.getData("documentLoader");
				((Composite) supplierFileItem.getControl()).redraw();
				supplierFileItem.getParent().layout();
				if(documentLoader!=null){
					if(bookmark!=null){
						if(!documentLoader.bookmarkLocate(bookmark)&&pageNumber>0){
							documentLoader.gotoPage(pageNumber);
						}
					}else if(pageNumber>0){
						documentLoader.gotoPage(pageNumber);
					}
					documentLoader.activate();
				}
			}
			supplierBidFileFolder.setSelection(supplierFileItem);
			supplierBidFileFolder.getParent().layout();
			//选择对应的文件
			for (GridItem item : bidFileGrid.getItems()) {
				if (ObjectUtils.equals((String) item.getData("fileName"), bidFile.getName())) {
					bidFileGrid.setSelection(new GridItem[]{item});
					break;
				}
			}
		}
		// Records the loader for later activation when the content mode changes.
		supplierCurDocumentLoader = documentLoader;
		return documentLoader;
	}
	
	private void loacationBiddingFileByDocumtntAction(){
		// Selects the first row when none is selected; an empty grid makes this a no-op.
		if(biddingFileGrid.getItemCount()>0){
			if(biddingFileGrid.getSelectionCount()==0){
				biddingFileGrid.setSelection(0);
			}
			GridItem item=biddingFileGrid.getSelection()[0];
			BiddingFile biddingFile=(BiddingFile) item.getData("biddingFile");
			openBiddingFileDocument(biddingFile);
		}
	}				
	
	private void openBiddingFileDocument(BiddingFile biddingFile) {
		// With no file given, the tender's purchase file is tried as PDF, then DOCX, then DOC; if
		// none exists, nothing new opens.
		if(biddingFile==null){
			String uploadPath = FileConstants.getBiddingFilePath(curTender.getId());
			if (new File(uploadPath+FileConstants.PURCHASEFILE + FileConstants.PDF).exists()) {
				biddingFile = new BiddingFile(uploadPath+FileConstants.PURCHASEFILE + FileConstants.PDF);
			}else if (new File(uploadPath+FileConstants.PURCHASEFILE + FileConstants.DOCX).exists()) {
				biddingFile = new BiddingFile(uploadPath+FileConstants.PURCHASEFILE + FileConstants.DOCX);
			}else if (new File(uploadPath+FileConstants.PURCHASEFILE + FileConstants.DOC).exists()) {
				biddingFile = new BiddingFile(uploadPath+FileConstants.PURCHASEFILE + FileConstants.DOC);
			} 
		}
		if(biddingFile!=null&&biddingFile.exists()){
			
				// Only one bidding document is kept: the old children are disposed and the
				// previous loader is closed before loading.
				for (Control control : bidding_composite.getChildren()) {
					control.dispose();
				}
				if(bidFileDocumentLoader!=null){
					bidFileDocumentLoader.close();
				}
			String pdfType=PropertiesUtils.getProperty("pdfActiveType", "ADOBE_PDF");
			bidFileDocumentLoader = DocumentFactory.getDocumentLoader(biddingFile.getAbsolutePath(),useSpecialPdf?pdfType:null);
			bidFileDocumentLoader.addLoadFileListener(new LoadFileListener() {
				
				@Override
				public void fileLoaded(DocumentLoader loader) {
					if(loader!=null){
						if(bidding_composite.isDisposed()){
							return;
						}
						loader.showOrHiddenToolBar(showOleToolBar);
						loader.activate();
					}
				}
			});
			
			boolean isNewOpenTipsShell=false;
			// Unlike the bid-file path, the tips shell is repositioned over bidding_composite
			// every time before it is shown.
			if(showOnloadFileTips){
				if(openFileTipsShell==null||openFileTipsShell.isDisposed()){
					openFileTipsShell = new OpenFileTipsShell(getShell(), null);
					isNewOpenTipsShell=true;
				}
				openFileTipsShell.setLocation(bidding_composite.toDisplay(0, 0));
				Rectangle rectangle = bidding_composite.getBounds();
				openFileTipsShell.setSize(rectangle.width, rectangle.height);
				if(isNewOpenTipsShell){
					openFileTipsShell.open();
				}else{
					openFileTipsShell.setVisible(true);
				}
			}
			
			bidFileDocumentLoader.openDocument(bidding_composite,true);
			bidding_composite.layout();
			if(openFileTipsShell!=null&&!openFileTipsShell.isDisposed()){
				openFileTipsShell.setVisible(false);
			}
			
		}
		// The current loader is activated even when no new file opened.
		if(bidFileDocumentLoader!=null){
			bidFileDocumentLoader.activate();
		}
		
		// While scoreOnly is true, the split layout is reapplied in the stored orientation.
		if(scoreOnly){
			fileAndEvalPanelBothAction(evalPanlGoientation);
		}
	}
	
	private void bidFileMouseRightClickAction(){
		// Both menu actions read the first selected row when clicked; "open" hands the file to the
		// system, and "save as" exports it under its simple name.
		EMenu gmenu=new EMenu(this.getShell());
		gmenu.addMenuItem(Messages.Button_openFile, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/open.png"),true, new EMenu.ClickListener() {
			@Override
			public void click() {
				GridItem item = bidFileGrid.getSelection()[0];
				File bidFile = (File) item.getData("bidFile");
				openFile(bidFile);
			}
		});
		
		gmenu.addMenuItem(Messages.Button_saveAs, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"),true, new EMenu.ClickListener() {
			@Override
			public void click() {
				GridItem item = bidFileGrid.getSelection()[0];
				BidFile bidFile = (BidFile) item.getData("bidFile");
				exportFile(bidFile,bidFile.getSimpleName());
			}
		});
		gmenu.open();
	}
	
	private void biddingFileMouseRightClickAction(){
		// Same menu as for bid files, acting on the selected bidding-file row.
		EMenu gmenu=new EMenu(this.getShell());
		gmenu.addMenuItem(Messages.Button_openFile, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/open.png"),true, new EMenu.ClickListener() {
			@Override
			public void click() {
				GridItem item = biddingFileGrid.getSelection()[0];
				File biddingFile = (File) item.getData("biddingFile");
				openFile(biddingFile);
			}
		});
		
		gmenu.addMenuItem(Messages.Button_saveAs, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"),true, new EMenu.ClickListener() {
			@Override
			public void click() {
				GridItem item = biddingFileGrid.getSelection()[0];
				BiddingFile biddingFile = (BiddingFile) item.getData("biddingFile");
				exportFile(biddingFile,biddingFile.getSimpleName());
			}
		});
		gmenu.open();
	}
	
	public void openFile(File file){
		// PDFs open through a program chosen by the "pdfActiveType" property; two recognized
		// values select their own executables, and any other value uses explorer.exe. Files of
		// other types use RuntimeUtils' default opener.
		if(file.getName().endsWith(".pdf")){
			String pdfExe="explorer.exe";
			String signaturePdf=PropertiesUtils.getProperty("pdfActiveType", "");
			if(signaturePdf.equals("DianJu")){
				pdfExe="WinAIP.exe";
			}else if (signaturePdf.equals("JinGe")) {
				pdfExe="iWebPDF.exe";
			}
			RuntimeUtils.openFIle(file, pdfExe);
		}else{
			RuntimeUtils.openFIle(file);
		}
	}
	
	private void exportFile(File file,String fileName){
		// The filter pattern is built from the extension after the last dot, so "report.pdf" gives
		// "*.pdf"; a name with no dot, or whose only dot comes first, uses "*.*".
		String suffx="*.*";
		int indexOfPoint = file.getName().lastIndexOf(".");
		if(indexOfPoint>0){
			suffx="*"+file.getName().substring(indexOfPoint);
		}
		String saveDir = FileDialogUtils.getFileSavePath(fileName, Messages.Button_saveAs, new String[]{suffx,"*.*"}, new String[][]{new String[]{suffx,"*.*"}});
		if(StringUtils.isNotEmpty(saveDir)){
			File exportFile = new File(new StringBuilder(saveDir).append(File.separator).append(fileName).toString());
			// An existing target named fileName in the chosen folder must be confirmed for
			// overwrite; cancelling stops the export.
			if(exportFile.exists()){
				if(!MessageDialog.openConfirm(this.getShell(), Messages.Button_saveAs, 
						MessageFormat.format(Messages.Tips_alreadyExistAndCover,exportFile.getName()),new String[]{Messages.Button_overwrite,Messages.Button_cancel})){
					return;
				}
			}
			FileUtils.copy(file.getAbsolutePath(), saveDir);
		}
	}
	private void saveEvaluationResultAction(){
		// Acts only while the save button is enabled.
		if(save_result_btn.getEnabled()){
			setButtonStatus(false);
			boolean saveSuccess=evaluationTable.saveEvaluationFactorResult();
			// After a successful save the factor-opinion panel is refreshed if it is showing; when
			// checkRefresh is true, the data reloads and the success message is skipped.
			if(saveSuccess){
				if(isShowFactorEvalOpinion){
					if(factorEvaluationOpinionComposite!=null&&!factorEvaluationOpinionComposite.isDisposed()){
						showFactorEvalOpinionAction();
					}
				}
				if(evaluationTable.checkRefresh()){
					refreshAction();
					return;
				}
				MessageDialog.openShortMessage(Messages.Tips_saveEvalResultSuccess);
			}else{
				MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips,Messages.Tips_saveEvalResultFailed);
			}
			setButtonStatus(true);
		}
	}
	
	private void setButtonStatus(boolean enable){
		for (Control control : button_composite.getChildren()) {
			if(!control.isDisposed()){
				if(control instanceof EvaluationButton){
					((EvaluationButton)control).setEnabled(enable);
				}
			}
		}
	}
	
	private void submitEvaluationResultAction(){
		
		if(!submit_result_btn.getEnabled()){
			return;
		}
		
		// For a tender with a source ID, the leader sees a reason dialog first; submission stops
		// only when the dialog reports isNull and not isSave.
		if(!StringUtils.isEmpty(curTender.getTenderSourceId())&&curExpert.getIsLeader().equals("1")){
			ReReasonDialog dialog=new ReReasonDialog(getShell(), curTender,curStep);
			dialog.open();
			if(dialog.isNull()&&!dialog.isSave()){
				return;
			}
		}
		
		// Results are saved before any check, and a failed save stops submission with a warning.
		if(!evaluationTable.saveEvaluationFactorResult()){
			MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips,Messages.Tips_saveEvalResultFailed);
			return;
		}
		
		// A non-null message from checkSubmit is shown and stops submission.
		String errorMessage = evaluationTable.checkSubmit();
		if (errorMessage != null) {
			MessageDialog.openInformation(getShell(),errorMessage);
			return;
		}
		// With NEED_OPINION "01" and eval-bid type "00", "01" or "02", every stored factor result
		// of this expert needs an opinion. The first empty one is reported as the supplier name
		// followed by the factor name, and submission stops.
		boolean needOpinion="01".equals(curStep.getEvaluationParamByKey("NEED_OPINION"));
		if(needOpinion
				&&(ObjectUtils.equals(curStep.getEvalBidType(), "00")
						||ObjectUtils.equals(curStep.getEvalBidType(), "01")
						||ObjectUtils.equals(curStep.getEvalBidType(), "02"))){
			boolean isReturn=false;
			List<EvaluationFactorResult> expertEvaluateFactorResultList = evaluationFactorResultService.getExpertEvaluationFactorResult(curTender.getId(), curStep.getId(), curExpert.getUser().getId(), null);
			if(expertEvaluateFactorResultList!=null&&expertEvaluateFactorResultList.size()>0){
				for (EvaluationFactorResult evaluationFactorResult : expertEvaluateFactorResultList) {
					if(evaluationFactorResult.getEvaluationOpinion()==null||"".equals(evaluationFactorResult.getEvaluationOpinion())){
						isReturn=true;
						MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips,
								supplierNameMap.get(evaluationFactorResult.getSupplierId()).concat(evaluationFactorResult.getFactorName()).concat("的评审意见未填写，请检查录入！"));
						break;
					}
				}
			}
			if(isReturn){
				return;
			}
		}
		
		// If the table needs a refresh, the data reloads instead of being submitted.
		if(evaluationTable.checkRefresh()){
			refreshAction();
			return;
		}
		
		// Under order-review value "04", every earlier step must be complete; the first incomplete
		// step's name is shown.
		if(ObjectUtils.equals(curRule.getOrderReview(), "04")){
			List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateStepList(curTender.getId(), curStep.getSortNo());
			if(CollectionUtils.isNotNull(evaluationStepList)){
				MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips, MessageFormat.format(Messages.Tips_saveAllComplate, evaluationStepList.get(0).getStepName()));
				return;
			}
		}
		
		// An incomplete earlier filter step offers a refresh; either answer ends the submission.
		if(noComplateFilterStep!=null){
			if(MessageDialog.openConfirm(getShell(), Messages.Dialog_warmTips, MessageFormat.format(Messages.Tips_preStepNotCompletedBeforeEntry, noComplateFilterStep.getStepName()),new String[]{Messages.Button_refresh,Messages.Button_cancel})){
				refreshAction();
			}
			return;
		}
		String message= MessageFormat.format(Messages.Tips_submitEvaluationResult, curStep.getStepName());
		
		// Final confirmation; choosing to continue evaluating returns without submitting.
		if(!MessageDialog.openConfirm(getShell(), Messages.Button_submitEvaluationResult,message,new String[]{Messages.Button_confirmComplate,Messages.Button_continueEvaluation})){
			return;
		}
		
		// A successful submit leaves the view through goBackAction.
		if(evaluationTable.submitEvaluationFactorResult()){
			goBackAction();
		}else{
			MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips,Messages.Tips_submitFail);
		}
	}
	
	private void getNoComplateFilterStep(){
		// Keeps the first incomplete step before this step's sort number, or null when there is
		// none.
		List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateFilterStepList(curTender.getId(), curStep.getSortNo());
		if(evaluationStepList!=null&&evaluationStepList.size()>0){
			noComplateFilterStep=evaluationStepList.get(0);
		}else{
			noComplateFilterStep=null;
		}
		
	}
	
	private void disposite(){
		// Called from the dispose listener: it saves the table's results, closes the point and
		// comparison shells, disposes the images loaded for the tools shell and clears
		// supplierList.
		if(evaluationTable!=null){
			evaluationTable.saveEvaluationFactorResult();
		}
		if(showEvalPointShell!=null&&!showEvalPointShell.isDisposed()){
			showEvalPointShell.close();
		}
		if(compareBiddingFileShell!=null&&!compareBiddingFileShell.isDisposed()){
			compareBiddingFileShell.close();
		}
		imageResolver.disposite();
		if(supplierList!=null){
			supplierList.clear();
		}
		
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
