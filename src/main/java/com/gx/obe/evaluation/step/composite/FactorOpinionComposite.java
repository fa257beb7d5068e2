/*
 * Builds a three-pane screen for entering evaluation opinions: a numbered supplier list, a factor
 * tree with the factor's description and an opinion editor, and a bid-file viewer that can be
 * collapsed. refresh loads the suppliers and factors for a project step and bid type, flattens the
 * factor tree into its leaf factors, and indexes stored opinions by supplier id and then by factor
 * code. Selecting a supplier rebuilds the factor tree; selecting a factor fills the description,
 * the opinion text and the bid file. Opinions are written when the text loses focus, guarded by
 * the shared isSave flag, and the status icons on both lists are then redrawn. isNullFactorOpinion
 * and OpinionListener let the owner check completeness and react to edits.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.SupplierEvaluationFactor;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierEvaluationFactorService;
import com.gx.obe.web.service.SupplierService;
import com.gx.tools.composite.BidFileComposite;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.listener.TextHintListener;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 签注意见统一页面布局
 */

public class FactorOpinionComposite extends Composite {

	/**
	 * Loads the tree and menu images held in the fields below; the dispose listener in the
	 * constructor releases them with this composite.
	 */
	private ImageResolver imageResolver = new ImageResolver();
	
	private Grid supplierGrid;
	private Supplier curSupplier;
	private CLabel supplierNameTitle;
	private Text supplierNameText;
	private Grid factorGrid;

	private Image treeExpandPic = imageResolver.loadImage("com.gx.obe.common.icons", "icons/tree_expend.png");
	private Image treeClosePic = imageResolver.loadImage("com.gx.obe.common.icons", "icons/tree_close.png");

	private StyledText evaluation_factor_memo;
	private ELink preFactorBtn;
	private ELink nextFactorBtn;
	private Text opinionText;
	/**
	 * Cleared by every change to opinionText, including setText calls made by this class, and set
	 * again only after a successful write; saveOpinionAction does nothing while it is true.
	 */
	private boolean isSave = true;
	private Label wordCountLabel;

	private ImageButton hideOrShowFile_btn;
	private BidFileComposite bidFileComposite;
	/**
	 * Width hint in pixels for the bid-file pane while it is shown.
	 */
	private final int bidFileWidth = 650;
	private Image menuOpenImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/tree_parent.png");
	private Image menuImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/tree_item.png");

	private EvaluationFactor curFactor;
	/**
	 * True while the bid-file pane is collapsed; the toggle button flips it before
	 * hideOrShowFileAction reads it.
	 */
	private boolean isHide = false;
	private SupplierService supplierService = new SupplierService();
	private SupplierEvaluationFactorService supplierEvaluationFactorService = new SupplierEvaluationFactorService();
	private List<Supplier> supplierList;
	private List<EvaluationFactor> factorList;
	/**
	 * Holds only leaf factors, keyed by factor code; its size is the number of non-empty opinions
	 * a supplier needs to count as complete.
	 */
	private Map<String, EvaluationFactor> childFactorCodeMap;
	/**
	 * Stored opinions keyed by supplier id, then by leaf factor code. saveOpinionAction edits this
	 * map in place before writing, so the icons can be redrawn without reloading.
	 */
	private Map<String, Map<String, SupplierEvaluationFactor>> opinionFactorCodeMapSupplierIdMap;

	private TenderProjectEntity curProject;
	private EvaluationStep curStep;
	/**
	 * Bid type that top-level factors must match to be kept; compared with equals, so it must not
	 * be null when refresh runs.
	 */
	private String curType;
	/**
	 * When not null, keeps only the step's suppliers whose ids appear in this list.
	 */
	private List<String> supplierIdList;
	private OpinionListener listener;
	private Composite factorOpinionComposite;
	/**
	 * Gate for enabling the opinion text; even when true, parent factor rows leave the text
	 * disabled.
	 */
	private boolean isEdit;
	/**
	 * Leaf factors in tree order; cleared and rebuilt by getChildFactorCodeMap and exposed through
	 * getEvaluationFactorList.
	 */
	private List<EvaluationFactor> evaluationFactorList = new ArrayList<>();
	/**
	 * True while the supplier self-comment is on top of the stacked area; refrashWordLabel hides
	 * the word counter in that state.
	 */
	private boolean opinion = false;
	private Text supplierOpinionText;
	/**
	 * Stacks opinionText and supplierOpinionText inside composite_5 so that only topControl is
	 * visible.
	 */
	private StackLayout StackLayout;
	private Composite composite_5;
	private ImageButton opinionBtn;
	private ImageButton supplierOpinionBtn;
	/**
	 * Holds the word counter; init hides this container, and refrashWordLabel toggles only the
	 * label inside it.
	 */
	private Composite composite_4 ;

	public FactorOpinionComposite(Composite parent, int style) {
		super(parent, style);
		// Images created through imageResolver stay alive exactly as long as this composite.
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
			}
		});
		// Three columns: the supplier list, a vertical separator and the working area.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);

		// 供应商列表
		Composite composite = new Composite(this, SWT.NONE);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_composite.widthHint = 350;  //这是composite控件 左右两块布局的第一块控件的长度
		composite.setLayoutData(gd_composite);

		// Each selection change reloads the factor tree for the chosen supplier.
		supplierGrid = new Grid(composite, SWT.V_SCROLL | SWT.H_SCROLL);
		supplierGrid.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectionSupplierAction();
			}
		});
		supplierGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		supplierGrid.setAutoHeight(true);
		supplierGrid.setAutoWidth(true);
		supplierGrid.setItemHeight(Constants.ROW_HIGHT);
		// First column holds the 1-based row number; the second holds the supplier name and its
		// status icon from refreshSupplierGridItemImage.
		GridColumn gridColumn_2 = new GridColumn(supplierGrid, SWT.CENTER);
		gridColumn_2.setWidth(35);
		gridColumn_2.setMaxmumWidth(35);

		GridColumn gridColumn = new GridColumn(supplierGrid, SWT.NONE);
		gridColumn.setWidth(300);
		gridColumn.setWordWrap(true);

		ESepator ver = new ESepator(this, SWT.VERTICAL);
		ver.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		ver.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1));

		Composite composite_1 = new Composite(this, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(1, false);
		gl_composite_1.verticalSpacing = 0;
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		//当前供应商名称标识
		Composite composite_2 = new Composite(composite_1, SWT.NONE);
		composite_2.setLayout(new GridLayout(2, false));
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		supplierNameTitle = new CLabel(composite_2, SWT.NONE);
		supplierNameTitle.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		supplierNameTitle.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		supplierNameTitle.setText("当前供应商：");

		supplierNameText = new Text(composite_2, SWT.READ_ONLY);
		supplierNameText.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		supplierNameText.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		supplierNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		ESepator hor = new ESepator(composite_1, SWT.HORIZONTAL);
		hor.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		hor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Composite composite_3 = new Composite(composite_1, SWT.NONE);
		// Five columns: the factor area, a separator, the hide/show button, a separator and the
		// bid-file pane.
		GridLayout gl_composite_3 = new GridLayout(5, false);
		gl_composite_3.horizontalSpacing = 0;
		gl_composite_3.marginHeight = 0;
		gl_composite_3.marginWidth = 0;
		composite_3.setLayout(gl_composite_3);
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		//分界线下面的那块内容，包括标准树，分割线
		factorOpinionComposite = new Composite(composite_3, SWT.NONE);
		GridData gd_factorOpinionComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_factorOpinionComposite.widthHint = 350;//这个是标准树的宽度
		factorOpinionComposite.setLayoutData(gd_factorOpinionComposite);
		GridLayout gl_factorOpinionComposite = new GridLayout(1, false);
		gl_factorOpinionComposite.verticalSpacing = 0;
		gl_factorOpinionComposite.marginHeight = 0;
		gl_factorOpinionComposite.marginWidth = 0;
		factorOpinionComposite.setLayout(gl_factorOpinionComposite);

		Composite factorGridComposite = new Composite(factorOpinionComposite, SWT.NONE);
		factorGridComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_factorGridComposite = new GridLayout(1, false);
		gl_factorGridComposite.marginHeight = 0;
		gl_factorGridComposite.marginWidth = 0;
		factorGridComposite.setLayout(gl_factorGridComposite);

		// Each selection change loads the chosen factor into the description, opinion and bid-file
		// areas.
		factorGrid = new Grid(factorGridComposite, SWT.V_SCROLL | SWT.H_SCROLL);
		factorGrid.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectionFactorAction();
			}
		});
		factorGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		factorGrid.setAutoHeight(true);
		factorGrid.setAutoWidth(true);
		factorGrid.setItemHeight(Constants.ROW_HIGHT);
		factorGrid.setTreeLinesVisible(true);
		// The single tree column holds factor names; parents get menuOpenImage and leaves get
		// menuImage in initChildGridItem.
		GridColumn gridColumn_1 = new GridColumn(factorGrid, SWT.NONE);
		gridColumn_1.setWidth(250);
		gridColumn_1.setWordWrap(true);//让评估因子中的字能自动换行
		gridColumn_1.setTree(true);
		gridColumn_1.setTreeIndent(10);
		gridColumn_1.setTreeTogglePic(treeExpandPic, treeClosePic);
		gridColumn_1.setShowTreeTogglePic(true);

		ESepator factorHor = new ESepator(factorOpinionComposite, SWT.HORIZONTAL);
		factorHor.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		factorHor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Composite composite_7 = new Composite(factorOpinionComposite, SWT.NONE);
		GridLayout gl_composite_7 = new GridLayout(1, false);
		gl_composite_7.verticalSpacing = 0;
		gl_composite_7.marginHeight = 0;
		gl_composite_7.marginWidth = 0;
		composite_7.setLayout(gl_composite_7);
		composite_7.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Read-only description area filled by refreshEvaluationFactorMemo with the score range,
		// factor name and explanation.
		evaluation_factor_memo = new StyledText(composite_7, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		GridData gd_evaluation_factor_memo = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_evaluation_factor_memo.heightHint = 100;
		evaluation_factor_memo.setLayoutData(gd_evaluation_factor_memo);
		evaluation_factor_memo.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));

		ESepator factorMemoHor = new ESepator(composite_7, SWT.HORIZONTAL);
		factorMemoHor.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		factorMemoHor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Composite composite_9 = new Composite(composite_7, SWT.NONE);
		composite_9.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Five children in one row: the opinion tab, the self-comment tab, the counter holder and
		// the previous and next links.
		GridLayout gl_composite_9 = new GridLayout(5, false);
		gl_composite_9.marginWidth = 0;
		gl_composite_9.marginHeight = 0;
		gl_composite_9.horizontalSpacing = 0;
		composite_9.setLayout(gl_composite_9);
		composite_9.setBackground(SWTResourceManager.getColor(240, 240, 240));
		composite_9.setBackgroundMode(SWT.INHERIT_FORCE);

		opinionBtn = new ImageButton(composite_9, SWT.NONE);
		opinionBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Switches the stacked area back to the editable opinion.
		opinionBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				changeOpinionAction(true);
			}

		});
		opinionBtn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));

		opinionBtn.setText(Messages.BidFileComments);
		setanswerBtnCss(opinionBtn);

		supplierOpinionBtn = new ImageButton(composite_9, SWT.NONE);
		supplierOpinionBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		supplierOpinionBtn.setLeftMargin(20);
		supplierOpinionBtn.setRightMargin(20);
		// Switches the stacked area to the supplier's read-only self-comment.
		supplierOpinionBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				changeOpinionAction(false);
			}

		});
		supplierOpinionBtn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		supplierOpinionBtn.setText(Messages.BidFileSelfComment);
		setanswerBtnCss(supplierOpinionBtn);
		
		composite_4 = new Composite(composite_9, SWT.NONE);
		composite_4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_4 = new GridLayout(2, false);
		gl_composite_4.marginHeight = 0;
		gl_composite_4.marginWidth = 0;
		gl_composite_4.horizontalSpacing = 0;
		composite_4.setLayout(gl_composite_4);
		
		wordCountLabel = new Label(composite_4, SWT.CENTER);
		wordCountLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		wordCountLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		wordCountLabel.setText("0");
		// Previous and next links save the pending opinion before moving; see previewAction and
		// nextAction.
		preFactorBtn = new ELink(composite_9, SWT.NONE);
		preFactorBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				previewAction();
			}
		});
		preFactorBtn.setText(Messages.PreviousItem);
		preFactorBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/arrow_up.png"));
		nextFactorBtn = new ELink(composite_9, SWT.NONE);
		nextFactorBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				nextAction();
			}
		});
		nextFactorBtn.setText(Messages.NextItem);
		nextFactorBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/arrow_down.png"));
		Composite composite_6 = new Composite(composite_7, SWT.NONE);
		GridLayout gl_composite_6 = new GridLayout(1, false);
		gl_composite_6.marginHeight = 0;
		gl_composite_6.marginWidth = 0;
		composite_6.setLayout(gl_composite_6);
		GridData gd_composite_6 = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		composite_6.setLayoutData(gd_composite_6);
		// 签注意见与供应商自评意见在此区域叠放切换
		composite_5 = new Composite(composite_6, SWT.NONE);
		GridData gd_composite_5 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite_5.heightHint = 150;
		composite_5.setLayoutData(gd_composite_5);
		
		StackLayout = new StackLayout();
		composite_5.setLayout(StackLayout);
		opinionText = new Text(composite_5, SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
		opinionText.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent event) {
				isSave = false;
				// Shows the current length against the 2000 limit set below, e.g. 15 typed
				// characters give "15/2000".
				wordCountLabel.setText(ObjectUtils.getObjString(Integer.valueOf(opinionText.getText().length()))+"/2000");
				wordCountLabel.getParent().layout();
			}
		});
		opinionText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Saves with refresh so the factor and supplier icons reflect the new text at
				// once.
				saveOpinionAction(true);
			}

		});
		// Matches the counter denominator and the limit passed to the hint listener in init.
		opinionText.setTextLimit(2000);
		StackLayout.topControl = opinionText;
		supplierOpinionText = new Text(composite_5, SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
		// Display only; the self-comment is never edited or saved here.
		supplierOpinionText.setEnabled(false);
		
		ESepator file_right_ver = new ESepator(composite_3, SWT.VERTICAL);
		file_right_ver.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		file_right_ver.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1));

		hideOrShowFile_btn = new ImageButton(composite_3, SWT.NONE);
		hideOrShowFile_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The flag is flipped before the action so hideOrShowFileAction applies the new
				// state.
				isHide = !isHide;
				hideOrShowFileAction();
			}
		});

		hideOrShowFile_btn.setBackgroundColor(SWTResourceManager.getColor(242, 242, 242));
		hideOrShowFile_btn.setActiveBackgroundColor(SWTResourceManager.getColor(255, 153, 0));
		hideOrShowFile_btn.setRightMargin(0);
		hideOrShowFile_btn.setTopMargin(50);
		hideOrShowFile_btn.setBottomMargin(50);
		hideOrShowFile_btn.setLeftMargin(0);
		hideOrShowFile_btn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		hideOrShowFile_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/right_arrow.png"));

		ESepator file_left_ver = new ESepator(composite_3, SWT.VERTICAL);
		file_left_ver.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		file_left_ver.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1));

		// Refreshed with the current project, supplier, factor and type each time a factor is
		// selected.
		bidFileComposite = new BidFileComposite(composite_3, SWT.NONE);
		GridData gd_bidFileComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_bidFileComposite.widthHint = bidFileWidth;
		bidFileComposite.setLayoutData(gd_bidFileComposite);
		// Must run last, because init touches opinionText, opinionBtn, composite_4 and the
		// bid-file pane created above.
		init();
	}

	/**
	 * Adds the hint with the 2000 limit, applies the initial shown state of the bid-file pane,
	 * selects the opinion tab and hides the counter container.
	 */
	private void init() {
		opinionText.addPaintListener(new TextHintListener(Messages.BidFileComments + "（"+Messages.Button_autoSave+"）",2000));
		hideOrShowFileAction();
		opinionBtn.setSelection(true);
		WidgetUtils.setControlVisible(composite_4, false);
	}

	/**
	 * Reloads everything for a project step. Order matters: factors must be filtered before
	 * getChildFactorCodeMap, that map must exist before getOpinionFactorCodeMapSupplierIdMap uses
	 * it to drop stale records, and both maps must be ready before refreshSupplierGrid draws icons
	 * and selects the first supplier. The factor list is copied so filtering leaves the caller's
	 * list unchanged.
	 */
	public void refresh(TenderProjectEntity curProject, EvaluationStep curStep, String curType, List<String> supplierIdList, List<EvaluationFactor> factorList, boolean isEdit) {
		this.curProject = curProject;
		this.curStep = curStep;
		this.curType = curType;
		this.supplierIdList = supplierIdList;
		this.factorList = new ArrayList<EvaluationFactor>(factorList);
		this.isEdit = isEdit;

		// Labels the supplier with the wording for the project's tender type, followed by a colon.
		this.supplierNameTitle.setText(MessageFormat.format(Messages.Title_currentSupplier, I18N.getString("supplierName", curProject.getTenderType()))+"：");
		this.supplierNameTitle.getParent().layout();

		refreshSupplierList();
		refreshFactorList();
		childFactorCodeMap = getChildFactorCodeMap();
		opinionFactorCodeMapSupplierIdMap = getOpinionFactorCodeMapSupplierIdMap();

		refreshSupplierGrid();
	}

	/**
	 * Fetches the suppliers for the project and step, then keeps only those listed in
	 * supplierIdList when it is given. A null result becomes an empty list so the grid loops still
	 * run.
	 */
	private void refreshSupplierList() {
		this.supplierList = supplierService.getEvaluationStepSupplierList(curProject.getId(), curStep);
		if (supplierIdList != null) {
			CollectionUtils.filter(supplierList, supplier -> supplierIdList.contains(supplier.getId()));
		}
		if (supplierList == null) {
			supplierList = new ArrayList<Supplier>();
		}
	}

	private void refreshFactorList() {
		// Filters only the top-level factors by bid type; children of a kept factor are kept
		// whatever their own type.
		CollectionUtils.filter(this.factorList, factor -> curType.equals(factor.getEvalBidType()));
	}

	/**
	 * Walks each kept top-level factor to collect its leaves. evaluationFactorList is cleared
	 * first so repeated refreshes do not add the same leaves twice. Leaves with the same code
	 * share one map entry, the later one winning, while the list keeps both.
	 */
	private Map<String, EvaluationFactor> getChildFactorCodeMap() {
		Map<String, EvaluationFactor> childFactorCodeMap = new HashMap<>();
		this.evaluationFactorList.clear();

		for (EvaluationFactor evaluationFactor : this.factorList) {
			recursionChildFactorList(evaluationFactor, childFactorCodeMap);
		}
		return childFactorCodeMap;
	}

	/**
	 * A factor with no code takes its id as code, so it can still be keyed and matched against
	 * stored records. Factors with children are descended into and never recorded; only factors
	 * whose child list is null or empty by CollectionUtils.isNull go into the map and list.
	 */
	private void recursionChildFactorList(EvaluationFactor evaluationFactor, Map<String, EvaluationFactor> childFactorCodeMap) {
		if (evaluationFactor.getFactorCode() == null) {
			evaluationFactor.setFactorCode(evaluationFactor.getId());
		}
		if (!CollectionUtils.isNull(evaluationFactor.getChildFactorList())) {
			for (EvaluationFactor childFactor : evaluationFactor.getChildFactorList()) {
				recursionChildFactorList(childFactor, childFactorCodeMap);
			}
		} else {
			childFactorCodeMap.put(evaluationFactor.getFactorCode(), evaluationFactor);
			evaluationFactorList.add(evaluationFactor);
		}
	}

	/**
	 * Loads every stored record for the tender, drops those whose factor code is not a current
	 * leaf, and groups the rest by supplier id. Example: records (s1,A), (s1,B), (s2,A), (s1,C)
	 * with leaves A and B give {s1:{A,B}, s2:{A}}. A later record with the same supplier and code
	 * replaces the earlier one; a null or empty result gives an empty map.
	 */
	private Map<String, Map<String, SupplierEvaluationFactor>> getOpinionFactorCodeMapSupplierIdMap() {
		List<SupplierEvaluationFactor> evalFactorResultList = supplierEvaluationFactorService.getEntityListByTenderId(this.curProject.getId());
		if (CollectionUtils.isNull(evalFactorResultList)) {
			return new HashMap<>();
		}

		Map<String, Map<String, SupplierEvaluationFactor>> opinionFactorCodeMapSupplierIdMap = new HashMap<>();
		for (SupplierEvaluationFactor supplierEvaluationFactor : evalFactorResultList) {
			String factorCode = supplierEvaluationFactor.getFactorCode();
			if (!childFactorCodeMap.containsKey(factorCode)) {
				continue;
			}

			String supplierId = supplierEvaluationFactor.getSupplierId();
			if (opinionFactorCodeMapSupplierIdMap.containsKey(supplierId)) {
				opinionFactorCodeMapSupplierIdMap.get(supplierId).put(factorCode, supplierEvaluationFactor);
			} else {
				Map<String, SupplierEvaluationFactor> opinionFactorCodeMap = new HashMap<>();
				opinionFactorCodeMap.put(factorCode, supplierEvaluationFactor);
				opinionFactorCodeMapSupplierIdMap.put(supplierId, opinionFactorCodeMap);
			}
		}
		return opinionFactorCodeMapSupplierIdMap;
	}

	/**
	 * Rebuilds the rows numbered from 1, storing each supplier under the key "supplier", then
	 * draws the icons and selects the first row. selectionSupplierAction returns early when no row
	 * ends up selected.
	 */
	private void refreshSupplierGrid() {
		supplierGrid.removeAll();

		int index = 1;
		for (Supplier supplier : this.supplierList) {
			GridItem gridItem = new GridItem(supplierGrid, SWT.NONE);
			gridItem.setText(0, index++ + "");
			gridItem.setText(1, supplier.getSupplierName());
			gridItem.setData("supplier", supplier);
		}
		refreshSupplierGridItemImage();

		supplierGrid.setSelection(0);
		selectionSupplierAction();
	}

	/**
	 * Sets each supplier's icon from the count of non-empty opinions: question when it has none,
	 * submit when the count equals the number of leaf factors, warning otherwise. Example: with 5
	 * leaves, 0 gives question, 3 gives warning and 5 gives submit.
	 */
	private void refreshSupplierGridItemImage() {
		for (GridItem gridItem : supplierGrid.getItems()) {
			Supplier supplier = (Supplier) gridItem.getData("supplier");
			Map<String, SupplierEvaluationFactor> opinionFactorCodeMap = opinionFactorCodeMapSupplierIdMap.get(supplier.getId());
			if (opinionFactorCodeMap == null) {
				gridItem.setImage(1, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/question.png"));
			} else {
				List<SupplierEvaluationFactor> opinionList = new ArrayList<>(opinionFactorCodeMap.values());
				CollectionUtils.filter(opinionList, factorOpinion -> StringUtils.isNotEmpty(factorOpinion.getOpinion()));
				if (opinionList.size() == childFactorCodeMap.size()) {
					gridItem.setImage(1, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/submit.png"));
				} else if (opinionList.size() == 0) {
					gridItem.setImage(1, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/question.png"));
				} else {
					gridItem.setImage(1, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/warning.png"));
				}
			}
		}
		supplierGrid.layout();
	}

	/**
	 * Returns when no supplier row is selected; otherwise records curSupplier, shows its name and
	 * rebuilds the factor tree for it.
	 */
	private void selectionSupplierAction() {
		if (supplierGrid.getSelectionCount() == 0) {
			return;
		}
		curSupplier = (Supplier) supplierGrid.getSelection()[0].getData("supplier");
		supplierNameText.setText(curSupplier.getSupplierName());
		refreshFactorGrid();
	}

	/**
	 * Rebuilds the tree; initChildGridItem reselects the row whose id matches the previous
	 * curFactor, so switching suppliers keeps the same factor. When nothing was reselected, the
	 * first child of the first top-level row is chosen, or that row itself if it has no children.
	 */
	private void refreshFactorGrid() {
		factorGrid.removeAll();

		for (EvaluationFactor evaluationFactor : factorList) {
			initChildGridItem(new GridItem(factorGrid, SWT.NONE), evaluationFactor);
		}
		refreshFactorGridItemImage();

		if (factorGrid.getItemCount() > 0 && factorGrid.getSelectionCount() == 0) {
			if (factorGrid.getItem(0).getItemCount() > 0) {
				factorGrid.setSelection(new GridItem[] { factorGrid.getItem(0).getItems()[0] });
			} else {
				factorGrid.setSelection(0);
			}
		}
		selectionFactorAction();
	}

	/**
	 * Recursive row builder. The "isParent" value is stored as the string "true" or "false" and
	 * read back by the selection and icon code; parents are expanded so their leaves are visible.
	 */
	private void initChildGridItem(GridItem gridItem, EvaluationFactor factor) {
		gridItem.setText(0, factor.getFactorName());
		gridItem.setData("evaluationFactor", factor);

		if (!CollectionUtils.isNull(factor.getChildFactorList())) {
			gridItem.setImage(0, menuOpenImage);
			gridItem.setData("isParent", "true");
			gridItem.setExpanded(true);
			for (EvaluationFactor evaluationFactor : factor.getChildFactorList()) {
				initChildGridItem(new GridItem(gridItem, SWT.NONE), evaluationFactor);
			}
		} else {
			gridItem.setImage(0, menuImage);
			gridItem.setData("isParent", "false");
		}

		// curFactor still holds the factor chosen before this rebuild, so a match restores that
		// selection.
		if (curFactor != null && factor.getId().equals(curFactor.getId())) {
			factorGrid.setSelection(new GridItem[] { gridItem });
		}
	}

	/**
	 * Only leaf rows change: the menu image is cleared, and the submit icon appears only when the
	 * current supplier has a non-empty opinion for that factor code. Parent rows keep their menu
	 * image. The listener is notified after every redraw, including those that follow a save.
	 */
	private void refreshFactorGridItemImage() {
		Map<String, SupplierEvaluationFactor> opinionFactorCodeMap = opinionFactorCodeMapSupplierIdMap.get(curSupplier.getId());
		for (GridItem gridItem : factorGrid.getItems()) {
			boolean isParent = "true".equalsIgnoreCase((String) gridItem.getData("isParent"));
			if (!isParent) {
				gridItem.setImage(0, null);
				if (opinionFactorCodeMap != null) {
					EvaluationFactor evaluationFactor = (EvaluationFactor) gridItem.getData("evaluationFactor");
					SupplierEvaluationFactor supplierEvaluationFactor = opinionFactorCodeMap.get(evaluationFactor.getFactorCode());
					if (supplierEvaluationFactor != null && !StringUtils.isEmpty(supplierEvaluationFactor.getOpinion())) {
						gridItem.setImage(0, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/submit.png"));
					}
				}
			}
		}
		factorGrid.layout();

		if (listener != null) {
			listener.editOpinionAction();
		}
	}

	/**
	 * With no selection only the bid-file pane is refreshed. Otherwise the opinion text is enabled
	 * only in edit mode on a leaf row; curFactor is then set before the buttons, description,
	 * opinion and bid file are refreshed, since each of those reads it.
	 */
	private void selectionFactorAction() {
		if (factorGrid.getSelectionCount() == 0) {
			refreshBidFileComposite();
			return;
		}
		boolean isNotParent = "false".equalsIgnoreCase((String) factorGrid.getSelection()[0].getData("isParent"));
		opinionText.setEnabled(isEdit && isNotParent);

		this.curFactor = (EvaluationFactor) factorGrid.getSelection()[0].getData("evaluationFactor");
		refreshBtnStatus();
		refreshEvaluationFactorMemo();
		refreshOpinionText();
		refreshBidFileComposite();
	}

	/**
	 * Disables previous when the index is 0 or -1 for no selection, and next when the index is the
	 * last one by getItemCount. Example: with 4 rows and index 3, only previous stays enabled.
	 */
	private void refreshBtnStatus() {
		int selectIndex = factorGrid.getSelectionIndex();
		preFactorBtn.setEnabled(true);
		nextFactorBtn.setEnabled(true);
		if (selectIndex <= 0) {
			preFactorBtn.setEnabled(false);
			preFactorBtn.redraw();
		}
		if (selectIndex == factorGrid.getItemCount() - 1) {
			nextFactorBtn.setEnabled(false);
		}
	}

	/**
	 * Builds the description text and its style ranges together. For step type "05" it first adds
	 * the score range and, if present, the weight rounded to two places by BigDecimalUtils.round,
	 * e.g. "[0-10" plus the points word and "]". The factor label and name follow; the explanation
	 * line is added only when the memo is non-empty.
	 */
	private void refreshEvaluationFactorMemo() {
		StringBuilder evaluationFactorMemo = new StringBuilder();
		if (curStep.getStepType().equals("05")) {
			String factorMinScore = NumberFormat.getInstance().format(curFactor.getFactorMinScore());
			String factorMaxScore = NumberFormat.getInstance().format(curFactor.getFactorMaxScore());
			evaluationFactorMemo.append(Messages.ScoreRange+"：[").append(factorMinScore).append("-").append(factorMaxScore).append(Messages.Points+"]");
			if (curFactor.getFactorWeight() != null) {
				evaluationFactorMemo.append("(" + ""+Messages.Weight+"").append(BigDecimalUtils.round(curFactor.getFactorWeight(), 2).toString()).append("%)");
			}
			evaluationFactorMemo.append("   ");
		}
		// Marks where the factor label begins, after any score prefix; the name range starts after
		// the label and its colon, hence the extra 1.
		int startIndex = evaluationFactorMemo.length();
		final StyleRange factorNameTitleStyleRange = getTitleStyleRange(startIndex, Messages.EvalFactor.length() + 1);

		StyleRange styleFactorNameRange = new StyleRange();
		styleFactorNameRange.start = startIndex + Messages.EvalFactor.length() + 1;
		styleFactorNameRange.length = curFactor.getFactorName().length();
		styleFactorNameRange.foreground = SWTResourceManager.getColor(20, 20, 20);
		styleFactorNameRange.fontStyle = SWT.NORMAL;
		evaluationFactorMemo.append(Messages.EvalFactor+"：").append(curFactor.getFactorName());

		StyleRange factorMemoTitleStyleRange = null;
		StyleRange styleFactorMemoRange = null;
		if (curFactor.getMemo() != null && curFactor.getMemo().length() > 0) {
			// The explanation starts on a new CRLF line, and startIndex moves there so its label
			// and memo ranges are measured from that point.
			evaluationFactorMemo.append("\r\n");
			startIndex = evaluationFactorMemo.length();
			factorMemoTitleStyleRange = getTitleStyleRange(startIndex, Messages.EvalExplain.length() + 1);
			evaluationFactorMemo.append(Messages.EvalExplain+"：").append(curFactor.getMemo());
			styleFactorMemoRange = new StyleRange();
			styleFactorMemoRange.start = startIndex + Messages.EvalExplain.length() + 1;
			styleFactorMemoRange.length = curFactor.getMemo().length();
			styleFactorMemoRange.foreground = SWTResourceManager.getColor(100, 100, 100);
			styleFactorMemoRange.fontStyle = SWT.NORMAL;
		}
		// Green bold range from the explanation label length plus one to the end of the text; the
		// ranges set after it in the list below override it where they overlap.
		StyleRange styleScoreRange = new StyleRange();
		styleScoreRange.start = Messages.EvalExplain.length() + 1;
		styleScoreRange.length = evaluationFactorMemo.length() - (Messages.EvalExplain.length() + 1);
		styleScoreRange.foreground = SWTResourceManager.getColor(77, 163, 19);
		styleScoreRange.fontStyle = SWT.BOLD;

		// StyledText.setStyleRange replaces any earlier style over the same characters, so the
		// blue titles, the dark name and the grey memo applied later take precedence over the
		// green range.
		evaluation_factor_memo.setText(evaluationFactorMemo.toString());
		evaluation_factor_memo.setStyleRange(getTitleStyleRange(0, Messages.EvalExplain.length() + 1));
		evaluation_factor_memo.setStyleRange(styleScoreRange);
		evaluation_factor_memo.setStyleRange(factorNameTitleStyleRange);
		evaluation_factor_memo.setStyleRange(styleFactorNameRange);
		if (factorMemoTitleStyleRange != null) {
			evaluation_factor_memo.setStyleRange(factorMemoTitleStyleRange);
			evaluation_factor_memo.setStyleRange(styleFactorMemoRange);
		}
	}

	/**
	 * Blue bold style used for the label parts of the description, covering a label and its colon.
	 */
	private StyleRange getTitleStyleRange(int start, int length) {
		StyleRange styleRange = new StyleRange();
		styleRange.start = start;
		styleRange.length = length;
		styleRange.foreground = SWTResourceManager.getColor(SWT.COLOR_BLUE);
		styleRange.fontStyle = SWT.BOLD;
		return styleRange;
	}

	/**
	 * Loads the stored opinion for the current supplier and factor, or empty text when there is
	 * none. The self-comment tab is shown only when the record has a non-empty factor response;
	 * otherwise hideSupplierBtn returns to the opinion tab.
	 */
	private void refreshOpinionText() {
		if (opinionFactorCodeMapSupplierIdMap.containsKey(curSupplier.getId())) {
			Map<String, SupplierEvaluationFactor> opinionFactorCodeMap = opinionFactorCodeMapSupplierIdMap.get(curSupplier.getId());
			if (opinionFactorCodeMap.containsKey(curFactor.getFactorCode())) {
				// setText goes through the modify listener, which clears isSave and updates the
				// counter. The next focus loss therefore writes this text back even if it was not
				// edited, unless the text is disabled.
				opinionText.setText(ObjectUtils.getObjString(opinionFactorCodeMap.get(curFactor.getFactorCode()).getOpinion()));
				String supplierOpinion = ObjectUtils.getObjString(opinionFactorCodeMap.get(curFactor.getFactorCode()).getFactorResponse());
				if(supplierOpinion.length()>0){
					supplierOpinionText.setText(ObjectUtils.getObjString(opinionFactorCodeMap.get(curFactor.getFactorCode()).getFactorResponse()));
					WidgetUtils.setControlVisible(supplierOpinionBtn, true);
				} else {
					hideSupplierBtn();
				}
			} else {
				opinionText.setText("");
				hideSupplierBtn();
			}
		} else {
			opinionText.setText("");
			hideSupplierBtn();
		}
		// Relays out the stacked area so that the text or tab changes above are shown.
		opinionText.getParent().layout();
	}

	/**
	 * Puts the opinion text back on top, selects its tab and hides the self-comment tab; opinion
	 * is cleared so refrashWordLabel shows the counter.
	 */
	private void hideSupplierBtn(){
		opinion=false;
		StackLayout.topControl = opinionText;
		opinionBtn.setSelection(true);
		supplierOpinionBtn.setSelection(false);
		WidgetUtils.setControlVisible(supplierOpinionBtn, false);
		refrashWordLabel();
	}
	/**
	 * Passes the current selection along; curFactor is null until a factor has been selected for
	 * the first time.
	 */
	private void refreshBidFileComposite() {
		bidFileComposite.refresh(curProject, curSupplier, curFactor, curType);
	}

	/**
	 * Persists the current opinion, trimmed. The in-memory record is updated in place or created
	 * with getSupplierEvaluationFactor, then inserted under a new UUID when it has no id, or else
	 * only its opinion column is updated. With isRefresh true the icons on both grids are redrawn,
	 * which also notifies the listener.
	 */
	public void saveOpinionAction(final boolean isRefresh) {
		if (curSupplier == null || curFactor == null) {
			return;
		}
		// isSave is true until the opinion text is modified, so repeated focus losses without
		// edits do not write again. A disabled text (read-only view, parent factor) never writes.
		if (isSave || !opinionText.getEnabled()) {
			return;
		}
		String opinion = opinionText.getText().trim();
		if (opinionFactorCodeMapSupplierIdMap.containsKey(curSupplier.getId())) {
			Map<String, SupplierEvaluationFactor> opinionFactorCodeMap = opinionFactorCodeMapSupplierIdMap.get(curSupplier.getId());
			if (opinionFactorCodeMap.containsKey(curFactor.getFactorCode())) {
				opinionFactorCodeMap.get(curFactor.getFactorCode()).setOpinion(opinion);
			} else {
				opinionFactorCodeMap.put(curFactor.getFactorCode(), getSupplierEvaluationFactor(opinion));
			}
		} else {
			Map<String, SupplierEvaluationFactor> opinionFactorCodeMap = new HashMap<>();
			opinionFactorCodeMap.put(curFactor.getFactorCode(), getSupplierEvaluationFactor(opinion));
			opinionFactorCodeMapSupplierIdMap.put(curSupplier.getId(), opinionFactorCodeMap);
		}

		// Read back after the map update so the same object from either branch is the one written.
		SupplierEvaluationFactor supplierEvaluationFactor = opinionFactorCodeMapSupplierIdMap.get(curSupplier.getId()).get(curFactor.getFactorCode());
		// Records built by getSupplierEvaluationFactor have no id; setting it before insert sends
		// later saves of this record down the update path.
		if (StringUtils.isEmpty(supplierEvaluationFactor.getId())) {
			supplierEvaluationFactor.setId(UuidUtils.getUUID());
			supplierEvaluationFactorService.insert(supplierEvaluationFactor);
		} else {
			supplierEvaluationFactorService.updateAssignProperty(supplierEvaluationFactor, new String[] { "opinion" });
		}
		// Set only after the write returns; if the service throws, the flag stays false and the
		// next focus loss tries again.
		isSave = true;
		if (isRefresh) {
			refreshFactorGridItemImage();
			refreshSupplierGridItemImage();
		}
	}

	/**
	 * New record for the current tender, supplier and factor code with the given opinion; the id
	 * is left unset so the caller inserts it.
	 */
	private SupplierEvaluationFactor getSupplierEvaluationFactor(final String opinion) {
		SupplierEvaluationFactor supplierEvaluationFactor = new SupplierEvaluationFactor();
		supplierEvaluationFactor.setTenderId(curProject.getId());
		supplierEvaluationFactor.setSupplierId(curSupplier.getId());
		supplierEvaluationFactor.setFactorCode(curFactor.getFactorCode());
		supplierEvaluationFactor.setOpinion(opinion);
		return supplierEvaluationFactor;
	}

	/**
	 * true shows the opinion text with its counter, false shows the self-comment without it. The
	 * opinion field ends up the negation of the argument, recording whether the self-comment is on
	 * top; exclude removes the counter from the layout while it is hidden.
	 */
	private void changeOpinionAction(final boolean b){
		opinion = b;
		if(opinion){
			opinion = false;
			StackLayout.topControl = opinionText;
			opinionBtn.setSelection(true);
			supplierOpinionBtn.setSelection(false);
			((GridData) wordCountLabel.getLayoutData()).exclude = false; //判断是否不计算布局空间
			wordCountLabel.setVisible(true);
		}else{
			opinion = true;
			StackLayout.topControl = supplierOpinionText;
			opinionBtn.setSelection(false);
			supplierOpinionBtn.setSelection(true);
			((GridData) wordCountLabel.getLayoutData()).exclude = true;
			wordCountLabel.setVisible(false);
		}
		composite_5.layout();
	}

	/**
	 * Shows or hides the counter from the opinion flag; exclude is set together with visibility so
	 * the hidden label takes no space.
	 */
	private void refrashWordLabel() {
		if (opinion) {
			((GridData)wordCountLabel.getLayoutData()).exclude = true;
			wordCountLabel.setVisible(false);
		} else {
			((GridData)wordCountLabel.getLayoutData()).exclude = false;
			wordCountLabel.setVisible(true);
		}
		composite_4.layout();
	}

	/**
	 * Fires focus-out first so a pending edit is saved and the icons are refreshed before the
	 * selection moves. Returns on the first row; otherwise selects the row one index up and loads
	 * it.
	 */
	private void previewAction() {
		opinionText.notifyListeners(SWT.FocusOut, null);
		if (!preFactorBtn.getEnabled()) {
			return;
		}
		factorGrid.setSelection(factorGrid.getSelectionIndex() - 1);
		selectionFactorAction();
		refrashWordLabel();
	}

	/**
	 * Same as previewAction but moves one index down, and returns on the last row.
	 */
	private void nextAction() {
		opinionText.notifyListeners(SWT.FocusOut, null);
		if (!nextFactorBtn.getEnabled()) {
			return;
		}
		factorGrid.setSelection(factorGrid.getSelectionIndex() + 1);
		selectionFactorAction();
		refrashWordLabel();
	}

	/**
	 * Styles the tab buttons; margins are set several times and the last values win: left 20,
	 * right 10, top and bottom 5.
	 */
	private void setanswerBtnCss(final ImageButton imageBtn){
		imageBtn.setRightMargin(10);
		imageBtn.setLeftMargin(10);
		imageBtn.setTopMargin(5);
		imageBtn.setBottomMargin(5);

		imageBtn.setRightMargin(20);
		imageBtn.setLeftMargin(20);
		imageBtn.setTopMargin(5);
		imageBtn.setBottomMargin(5);

		imageBtn.setRightMargin(10);

		imageBtn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		imageBtn.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		imageBtn.setBackgroundColor(SWTResourceManager.getColor(245, 245, 245));
		imageBtn.setActiveForeground(ColorConstants.SKIN_ACTIVE_FOREGROUND);
		imageBtn.setActiveBackgroundColor(ColorConstants.SKIN_ACTIVE_BG);
		imageBtn.setSelectionForeground(ColorConstants.SKIN_SELECTOIN_FOREGROUND);
		imageBtn.setSelectionBgColor(ColorConstants.SKIN_BG);

	}

	/**
	 * Swaps the arrow image and excludes the bid-file pane from layout while hidden, so the factor
	 * area takes its space. The factor column is resized to the new width before the parent is
	 * laid out.
	 */
	private void hideOrShowFileAction() {
		if (isHide) {
			hideOrShowFile_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/left_arrow.png"));
		} else {
			hideOrShowFile_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/right_arrow.png"));
		}

		((GridData) bidFileComposite.getLayoutData()).exclude = isHide;
		bidFileComposite.setVisible(!isHide);
		factorGrid.resizeColumnWidth();
		bidFileComposite.getParent().layout();
	}

	/**
	 * Returns true as soon as a supplier row lacks a full set of non-empty opinions, and false
	 * when no top-level factors remain or all rows are complete. Example: with 2 leaves, opinions
	 * {A:"ok", B:""} count 1, which differs from 2, so it returns true. It walks supplierGrid
	 * rows, so it reflects the last refresh.
	 */
	public boolean isNullFactorOpinion(){
		if (this.factorList.isEmpty()) {
			return false;
		}

		for (GridItem gridItem : supplierGrid.getItems()){
			Supplier supplier = (Supplier)gridItem.getData("supplier");
			Map<String, SupplierEvaluationFactor> opinionFactorCodeMap = opinionFactorCodeMapSupplierIdMap.get(supplier.getId());
			if (opinionFactorCodeMap == null) {
				return true;
			}
			List<SupplierEvaluationFactor> opinionList = new ArrayList<>(opinionFactorCodeMap.values());
			CollectionUtils.filter(opinionList, factorOpinion -> StringUtils.isNotEmpty(factorOpinion.getOpinion()));
			if (opinionList.size() != childFactorCodeMap.size()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps a single listener; a later call replaces the earlier one.
	 */
	public void addOpinionListener(OpinionListener listener) {
		this.listener = listener;
	}

	/**
	 * Left empty so that SWT allows this subclass of Composite.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Called after every redraw of the factor icons, including after each save with refresh.
	 */
	public interface OpinionListener {
		public void editOpinionAction();
	}

	/**
	 * Suppliers from the last refresh after filtering; null before the first refresh.
	 */
	public List<Supplier> getSupplierList() {
		return supplierList;
	}

	/**
	 * Leaf factors in tree order; the same list instance is cleared and refilled on each refresh.
	 */
	public List<EvaluationFactor> getEvaluationFactorList() {
		return evaluationFactorList;
	}

	
}
