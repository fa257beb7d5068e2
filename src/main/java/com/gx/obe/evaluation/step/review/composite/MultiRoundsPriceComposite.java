/*
 * Builds the expert's multi-round bid-price review screen. It has a collapsible supplier grid on
 * the left. On the right are a title bar with previous/next supplier links, a bar of round buttons
 * with controls to open a new round, and a price history panel beside a price chart. init reads
 * the project, rule and step from the Action, marks the step in progress, builds the round buttons
 * and then fills the grid. Selecting a grid row or a round button leads to
 * loadRoundBidPriceResult, which rebuilds the history panel, status icons and chart for that
 * supplier and round, using the shared curRoundButton and selectSupplier. Status lookups and
 * new-round inserts run on SyncThread workers and apply their results on the UI thread through
 * Display.syncExec.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.action.bean.Action;
import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.common.widget.listener.IRefreshListener;
import com.gx.obe.common.widget.thread.SyncThread;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.composite.HisBidPriceResultComposite;
import com.gx.obe.evaluation.step.composite.MultiBidPriceResultChartComposite;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.NumericChineseUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.price.BidPriceHisResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BidPriceHisResultService;
import com.gx.obe.web.service.BidPriceRoundStatusService;
import com.gx.obe.web.service.ReBidPriceRoundService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.gx.utils.ActionLogUtils;
import com.report.util.FreemarkerUtil;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.core.widgets.RectangleRadioButton;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.swtchart.ILineSeries;

/**
 * 多轮报价评审
 */
public class MultiRoundsPriceComposite extends Composite {
	private Composite leftComposite;
	private Composite rightComposite;
	private TenderProjectEntity tenderProjectEntity; // 当前项目
	private EvaluationStep evaluationStep;
	private ExpertEvaluationStepService expertEvaluationStepService;
	private SupplierService supplierService = new SupplierService();
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	private ExpertService expertService;
	private Grid supplierGrid;
	private List<Supplier> supplierList;
	private GridColumn supplierNameColumn;
	private Label supplierNameLabel;
	private Composite multiWhellPriceComposite;
	private Supplier selectSupplier;
	private EButton addbidpricebutton;
	/**
	 * Number of rounds in the round bar, set from the round list size in refreshBidPriceRound; the
	 * next round is numbered maxRound + 1, and the history panel receives this value too.
	 */
	private int maxRound = 1;
	private List<BidPriceHisResult> bidPriceHisResultList;
	private MultiBidPriceResultChartComposite hispricecomposite;
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	/**
	 * Expert for this step, looked up in init; its user id is used both for the in-progress status
	 * update and for the final submission.
	 */
	private Expert CURRENT_EXPERT;
	private String supplierName;
	private Composite addcomposite;
	private Text roundNameexp;
	private Composite savecomposite;
	private EButton finishButton;
	/**
	 * Round button whose BidPriceRound is currently shown; loading does nothing while it is null
	 * or disposed, and the status worker compares against it to drop results for a round no longer
	 * shown.
	 */
	private ImageButton curRoundButton;
	private String roundPriceName; // 多轮报价轮次名称
	private ExpertEvaluationListener expertEvaluationListener;
	private Composite titleComposite;
	private Composite unfoldComposite;
	private ImageButton hideOrShowSupplier_btn;
	private ILineSeries bisprices = null; // 供应商名称
	private ILineSeries lowLineSeries = null; // 参考下限
	private ILineSeries hignseries = null; // 参考上限
	private ELink toPreSupplier;
	private ELink toNextSupplier;
	private Composite showComposite;
	private BidPriceHisResultService bidPriceHisResultService;
	private ReBidPriceRoundService reBidPriceRoundService;
	private BidPriceRoundStatusService bidPriceRoundStatusService;
	/**
	 * Read from the step parameter maxRound with default 3; a value of zero or less means new
	 * rounds are not limited.
	 */
	private Integer allowMaxRound; // 允许报价的最大轮次
	private Label tips;
	private Action projectAction;
	/**
	 * Tender-type-specific term for supplier, used in the name column header and in the message
	 * counting unfinished suppliers.
	 */
	private String SUPPLIER_NAME;
	private Composite roundListComposite;
	private Composite roundComposite;
	/**
	 * Builds the whole widget tree first and calls init last, because init fills the grid, the
	 * tips label and the finish button text and so needs every widget to exist.
	 */
	public MultiRoundsPriceComposite(Composite parent,  Action projectAction, int style) {
		super(parent, style);
		this.projectAction = projectAction;
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		this.setLayout(gridLayout);
		
		// Three-column grid: supplier list, fold button and right area share the first row, and
		// the submit bar below spans all three.
		showComposite = new Composite(this,SWT.NONE);
		showComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
		GridLayout gl_showComposite = new GridLayout(3,false);
		gl_showComposite.verticalSpacing = 0;
		gl_showComposite.horizontalSpacing=0;
		gl_showComposite.marginHeight=0;
		gl_showComposite.marginWidth=0;
		showComposite.setLayout(gl_showComposite);
		
		leftComposite = new Composite(showComposite, SWT.BORDER);
		GridLayout gl_leftComposite = new GridLayout(1, false);
		gl_leftComposite.verticalSpacing = 0;
		gl_leftComposite.horizontalSpacing = 0;
		gl_leftComposite.marginHeight = 0;
		gl_leftComposite.marginWidth = 0;
		leftComposite.setLayout(gl_leftComposite);
		leftComposite.setBackgroundMode(2);
		GridData gd_leftComposite = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_leftComposite.widthHint = 300;
		leftComposite.setLayoutData(gd_leftComposite);
		leftComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		// Columns are read by index later: 0 is the row number, 1 the supplier name (which also
		// receives the status icon), 2 the supplier's highest round.
		supplierGrid = new Grid(leftComposite, SWT.V_SCROLL | SWT.H_SCROLL); // 供应商列表
		supplierGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		supplierGrid.setHeaderVisible(true);
		supplierGrid.setAutoWidth(true);

		GridColumn indexColumn = new GridColumn(supplierGrid, SWT.CENTER); // 序号
		indexColumn.setText(MessageFormat.format(Messages.Supplier, Messages.Name));
		indexColumn.setWidth(50);
		indexColumn.setMaxmumWidth(50);
		indexColumn.setText(Messages.Num);

		supplierNameColumn = new GridColumn(supplierGrid, SWT.LEFT); // 供应商名字
		supplierNameColumn.setText(MessageFormat.format(Messages.Supplier, Messages.Name));
		supplierNameColumn.setWidth(200);
		/* 当前轮报价 */
		GridColumn roundColumn = new GridColumn(supplierGrid, SWT.CENTER);
		roundColumn.setText(Messages.Round);
		roundColumn.setWidth(50);
		roundColumn.setMaxmumWidth(80);
		
		roundColumn.setVisible(true);
		
		// The round column ends hidden, yet refreshSuppliers still writes each supplier's highest
		// round into column 2.
		roundColumn.setVisible(false);
		
		
		unfoldComposite = new Composite(showComposite,SWT.NONE);
		unfoldComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,true,1,1));
		unfoldComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_unfoldComposite = new GridLayout(1,false);
		gl_unfoldComposite.marginHeight=0;
		gl_unfoldComposite.marginWidth=0;
		unfoldComposite.setLayout(gl_unfoldComposite);
		
		hideOrShowSupplier_btn = new ImageButton(unfoldComposite, SWT.NONE);
		hideOrShowSupplier_btn.setBorderColor(ColorConstants.BORDER_LINE_COLOR);
		hideOrShowSupplier_btn.setBackgroundColor(SWTResourceManager.getColor(242, 242, 242));
		hideOrShowSupplier_btn.setActiveBackgroundColor(SWTResourceManager.getColor(255, 153, 0));
		hideOrShowSupplier_btn.setRightMargin(0);
		hideOrShowSupplier_btn.setTopMargin(50);
		hideOrShowSupplier_btn.setBottomMargin(50);
		hideOrShowSupplier_btn.setLeftMargin(0);
		hideOrShowSupplier_btn.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,true,1,1));
		// Mouse-up toggles the supplier list; the arrow image is swapped in unFoldLeft to match
		// the new state.
		hideOrShowSupplier_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				unFoldLeft();
			}
		});
		hideOrShowSupplier_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/left_arrow.png"));
		
		rightComposite = new Composite(showComposite, SWT.NONE);
		rightComposite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		rightComposite.setBackgroundMode(2);
		// Two columns with one-pixel spacing and margins over the border-colour background, which
		// leaves thin lines between the title, round bar, history panel and chart.
		GridLayout gl_rightComposite = new GridLayout(2,false);
		gl_rightComposite.verticalSpacing = 0;
		gl_rightComposite.horizontalSpacing = 1;
		gl_rightComposite.marginHeight=1;
		gl_rightComposite.marginWidth=1;
		rightComposite.setLayout(gl_rightComposite);
		rightComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
		
		titleComposite = new Composite(rightComposite,SWT.NONE);
		titleComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_titleComposite = new GridLayout(3,false);
		titleComposite.setLayout(gl_titleComposite);
		titleComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,2,1));
		
		toPreSupplier = new ELink(titleComposite,SWT.WRAP);
		toPreSupplier.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		toPreSupplier.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false,1,1));
		toPreSupplier.setText("<<"+ Messages.PreviousSupplier);
		// Mouse-up calls previewAction, which checks the link's enabled state itself because
		// refreshBtnStatus only greys the link out.
		toPreSupplier.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				previewAction();
			}
		});
		
		supplierNameLabel = new Label(titleComposite,SWT.CENTER);
		supplierNameLabel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
		supplierNameLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		supplierNameLabel.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.BOLD));
		supplierNameLabel.setText(MessageFormat.format(Messages.Supplier, Messages.Name));
		
		toNextSupplier = new ELink(titleComposite,SWT.WRAP);
		toNextSupplier.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		toNextSupplier.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false,1,1));
		toNextSupplier.setText(Messages.NextSupplier +">>");
		toNextSupplier.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				nextAction();
			}
		});
		
		// Four columns: round buttons, add-round button, round-name template field and limit tip;
		// the separator below spans all four.
		roundComposite = new Composite(rightComposite, SWT.NONE);
		roundComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_roundComposite = new GridLayout(4, false);
		gl_roundComposite.verticalSpacing = 0;
		gl_roundComposite.marginWidth = 0;
		gl_roundComposite.marginHeight = 0;
		roundComposite.setLayout(gl_roundComposite);
		roundComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		
		roundListComposite = new Composite(roundComposite,SWT.NONE);
		roundListComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
		
		RowLayout rl_roundListComposite = new RowLayout(SWT.HORIZONTAL);
		rl_roundListComposite.marginBottom=0;
		roundListComposite.setLayout(rl_roundListComposite);
		
		addbidpricebutton = new EButton(roundComposite, SWT.WRAP);
		addbidpricebutton.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		addbidpricebutton.setText(Messages.Button_add_1);
		addbidpricebutton.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/submit.png"));
		addbidpricebutton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		addbidpricebutton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				addNewRoundBidPrice();
			}
		});
		
		roundNameexp = new Text(roundComposite, SWT.BORDER);
		GridData gd_roundNameText = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_roundNameText.widthHint = 100;
		roundNameexp.setLayoutData(gd_roundNameText);
		roundNameexp.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		// The field holds a FreeMarker-style template for the next round's name, restored from the
		// multyPriceName property; addNewRoundBidPrice fills ${N} and ${n} from the next round
		// number.
		roundNameexp.setText(PropertiesUtils.getProperty("multyPriceName", "第${N}轮报价")); // 第+N+轮报价
		roundNameexp.setTextLimit(20);
		tips = new Label(roundComposite, SWT.RIGHT);
		tips.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		tips.setText(""); /* 轮次报价/最大轮次 */
		ESepator subLine = new ESepator(roundComposite, SWT.NONE);
		subLine.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		subLine.setBackground(ColorConstants.SKIN_BG);
		subLine.setLineWidth(2);
		// Holds the HisBidPriceResultComposite for the selected supplier and round; its children
		// are disposed and recreated on every load.
		multiWhellPriceComposite = new Composite(rightComposite, SWT.NONE); // 第轮报价
		multiWhellPriceComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		multiWhellPriceComposite.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		multiWhellPriceComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		GridData gd_scrolledComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_scrolledComposite.widthHint = 120;
		multiWhellPriceComposite.setLayoutData(gd_scrolledComposite);
		
		hispricecomposite = new MultiBidPriceResultChartComposite(rightComposite, SWT.NONE);
		hispricecomposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_hispricecomposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_hispricecomposite.widthHint = 100;
		hispricecomposite.setLayoutData(gd_hispricecomposite);
		
		// Submit bar spanning all three columns of showComposite under the list and right area.
		savecomposite = new Composite(showComposite,SWT.NONE);
		savecomposite.setBackgroundMode(2);
		savecomposite.setLayout(new GridLayout(1,false));
		savecomposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,3,1));
		
		finishButton = new EButton(savecomposite, SWT.WRAP);
		GridData gd_finishButton = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gd_finishButton.heightHint = 30;
		finishButton.setLayoutData(gd_finishButton);
		finishButton.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		finishButton.setLeftMargin(10);
		finishButton.setRightMargin(10);
		finishButton.setText(Messages.Button_submitEvaluationResult);
		finishButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
			}
		});
		// Runs after every widget exists so the services, project data and listeners are wired to
		// a complete tree.
		init();
		
	}
	
	

	/**
	 * Creates the services, reads project, rule and step from the Action, wires grid selection to
	 * loading, and then refreshes rounds, suppliers and navigation links in that order.
	 */
	private void init() {
		this.bidPriceRoundStatusService = new BidPriceRoundStatusService();
		this.expertEvaluationStepService = new ExpertEvaluationStepService();
		this.bidPriceHisResultService = new BidPriceHisResultService();
		this.reBidPriceRoundService = new ReBidPriceRoundService();
		this.expertService = new ExpertService();
		tenderProjectEntity = projectAction.getTenderProject();
		tenderProjectRuleEntity = projectAction.getTenderProjectRule();
		evaluationStep = projectAction.getEvaluationStep();
		/* 供应商列表 */
		this.supplierGrid.setItemHeight(Constants.ROW_HIGHT);
		this.supplierGrid.setAutoHeight(true);
		this.supplierGrid.setWordWrapHeader(true);
		
		this.supplierGrid.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				loadRoundBidPriceResult();
			}
		});

		SUPPLIER_NAME = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		supplierNameColumn.setText(MessageFormat.format(Messages.NameFormat, SUPPLIER_NAME));
		this.CURRENT_EXPERT = expertService.getEvaluationStepExpert(tenderProjectEntity.getId(), evaluationStep);
		/* 获取设置最大轮次 */
		allowMaxRound = (Integer) evaluationStep.getEvaluationParamByKey("maxRound", Integer.class, 3);
		if (this.allowMaxRound > 0) {
			tips.setText(MessageFormat.format(Messages.Tips_exceedMaxBidPriceRound, this.allowMaxRound));
		}
		finishButton.setText(MessageFormat.format(Messages.CompleteFormat, evaluationStep.getStepName()));
		// Any status other than "01", null included, writes an entry log and sets the expert's
		// status to "01"; a step already at "01" is left as is, so re-entering adds no second log.
		if (evaluationStep.getStepStatus() == null || !evaluationStep.getStepStatus().equals("01")) {
			ActionLogUtils.addServerLog(tenderProjectEntity.getId(),
					"进入" + evaluationStep.getStepName(), Constants.USER.getUserName());
			/* 修改状态为处理中 */
			expertEvaluationStepService.updateExpertEvaluationStatus("01", tenderProjectEntity.getId(), evaluationStep,
					CURRENT_EXPERT.getUserId());
		}
		/* 刷新供应商信息 */
		refreshBidPriceRound();
		// Rounds were built just before, so curRoundButton is set, but the grid was still empty
		// and that load stopped at the missing supplier; refreshing suppliers selects row 0 and
		// loads for real.
		refreshSuppliers();
		refreshBtnStatus();
	}
	
	/**
	 * Each button carries its BidPriceRound under the key bidPriceRound, which loading and the
	 * status worker read back from curRoundButton.
	 */
	private ImageButton createRoundButton(final BidPriceRound bidPriceRound) {
		final ImageButton roundButton = new RectangleRadioButton(roundListComposite,SWT.NONE);
		roundButton.setText(ObjectUtils.getObjString(bidPriceRound.getRoundName()));
		roundButton.setData("bidPriceRound",bidPriceRound);
		roundButton.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NONE));
		
		roundButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The previous button may already be disposed after refreshBidPriceRound rebuilt
				// the bar, so it is only deselected while still alive; the clicked one then
				// becomes current and its results load.
				if(curRoundButton != null && !curRoundButton.isDisposed()){
					curRoundButton.setSelection(false);
				}
				curRoundButton = roundButton;
				curRoundButton.setSelection(true);
				loadRoundBidPriceResult();
			}
		});
		return roundButton;
		
	}
	
	/**
	 * Disposes the old round buttons, reloads the tender's rounds, and makes one button per round;
	 * when the service returns null or an empty list, one unsaved round 1 named as the original
	 * bid price is shown instead.
	 */
	private void refreshBidPriceRound(){
		for(Control control : roundListComposite.getChildren()){
			control.dispose();
		}
		
		List<BidPriceRound> bidPriceRoundList = reBidPriceRoundService.getBidPriceRoundList(tenderProjectEntity.getId());
		if(bidPriceRoundList==null || bidPriceRoundList.size() == 0){
			if(bidPriceRoundList == null){
				bidPriceRoundList = new ArrayList<BidPriceRound>();
			}
			BidPriceRound lastBidPriceRound = new BidPriceRound();
			lastBidPriceRound.setRoundName(Messages.OriginalBidPrice);
			lastBidPriceRound.setRoundNo(1);
			bidPriceRoundList.add(lastBidPriceRound);
		}
		if(bidPriceRoundList != null && bidPriceRoundList.size() > 0){
			// Example: three stored rounds give maxRound 3 and three buttons, and the last one
			// created stays in curRoundButton.
			maxRound = bidPriceRoundList.size();
			for(BidPriceRound bidPriceRound : bidPriceRoundList){
				/* 创建按钮 */
				
				curRoundButton = this.createRoundButton(bidPriceRound);
			}
		}
		this.roundListComposite.layout();
		this.roundComposite.layout();
		this.rightComposite.layout();
		// Fires the last button's mouse-up listener as if clicked, so the newest round is selected
		// and loaded; after an insert this makes the new round the one shown.
		curRoundButton.notifyListeners(SWT.MouseUp, null);
	}
	
	/**
	 * 刷新供应商数据
	 */
	private void refreshSuppliers() {
		// Reloads the step's suppliers, rebuilds every grid row, then selects the first row and
		// loads its results.
		supplierList = supplierService.getEvaluationStepSupplierList(this.tenderProjectEntity.getId(),
				this.evaluationStep);

		supplierGrid.removeAll();
		if (supplierList != null && supplierList.size() > 0) {

			// Maps supplier id to that supplier's highest round as a numeric string.
			Map<String, String> supplierMaxPriceRoundMap = bidPriceHisResultService
					.getSupplierMaxPriceRoundMap(tenderProjectEntity.getId(), null);
			int index = 1;
			for (Supplier supplier : supplierList) {
				
				String roundNum = supplierMaxPriceRoundMap.get(supplier.getId());
				// Example: a missing entry or "0" shows 1, while "3" shows 3.
				Integer roundInt = Integer.valueOf(roundNum != null ? roundNum : "0");
				if (roundNum == null || roundInt == 0) {
					roundNum = "1";
				}
				GridItem item = new GridItem(supplierGrid, SWT.NONE);
				item.setText(0, (index++) + "");
				item.setText(1, supplier.getSupplierName());
				item.setText(2, roundNum); // 轮次
				// Row data under the key supplier is what loading, status icons and navigation
				// read back.
				item.setData("supplier", supplier);
				item.setData("isSubmit", supplier);
			}
		}

		supplierGrid.setSelection(0);
		loadRoundBidPriceResult();
	}
	/**
	 * 刷新校验报价状态
	 */
	private void refreshComplateStatus(final BidPriceRound curbidPriceRound) {
		/* 首轮报价直接返回 */
		if (curbidPriceRound.getRoundNo() == 1) {
			// Round 1 has no adjustment to wait for, so every supplier row gets the submitted icon
			// at once without a server call.
			for (GridItem gridItem : supplierGrid.getItems()) {
				Supplier supplier = (Supplier) gridItem.getData("supplier");
				if (supplier != null) {
					gridItem.setImage(1,ResourceManager.getPluginImage("com.gx.obe.common.icons","icons/btn/blue/submit.png"));
				}
			}
			return;
		}
		// Later rounds fetch per-supplier status keyed by the round id off the UI thread, then
		// apply icons inside syncExec.
		SyncThread syncThread = new SyncThread(new SyncThread.Runnable() {
			
			@Override
			public void run() {
				final Map<String, String> resultMap = bidPriceRoundStatusService
						.getSupplierBidPriceRoundStatus(curbidPriceRound.getId());
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run() {
						// The view may have closed or another round been picked while the lookup
						// ran; results for a round no longer shown are dropped so they cannot
						// overwrite that round's icons.
						if (supplierGrid.isDisposed() || curRoundButton == null || curRoundButton.isDisposed()) {
							return;
						}
						BidPriceRound shownRound = (BidPriceRound) curRoundButton.getData("bidPriceRound");
						if (shownRound == null || !ObjectUtils.equals(shownRound.getId(), curbidPriceRound.getId())) {
							return;
						}
						for (GridItem gridItem : supplierGrid.getItems()) {
							Supplier supplier = (Supplier) gridItem.getData("supplier");
							if (supplier != null) {
								// Status "01" shows the submitted icon, any other value the
								// hourglass, and a supplier absent from the map the warning icon.
								if (resultMap.containsKey(supplier.getId())) {
									if (resultMap.get(supplier.getId()) != null
											&& "01".equals(resultMap.get(supplier.getId()))) {
										gridItem.setImage(1, ResourceManager.getPluginImage(
												"com.gx.obe.common.icons", "icons/btn/blue/submit.png"));
									} else {
										gridItem.setImage(1, ResourceManager.getPluginImage(
												"com.gx.obe.common.icons", "icons/btn/blue/hourglass.png"));
									}
								} else {
									gridItem.setImage(1, ResourceManager.getPluginImage(
											"com.gx.obe.common.icons", "icons/btn/blue/warning.png"));
								}
								
							}
						}
						
					}
				});
			}
		});
		syncThread.start();
		
	}
	/**
	 * 加载供应商历史报价
	 */
	private void loadRoundBidPriceResult() {
		// Without a live round button there is no round to show, so the panel is left untouched.
		if (curRoundButton == null || curRoundButton.isDisposed()) {
			return;
		}
		// The old history panel is disposed before the checks, so a missing supplier or round
		// leaves the area empty rather than showing the previous pair.
		for (Control control : multiWhellPriceComposite.getChildren()) {
			control.dispose();
		}

		selectSupplier = null;
		if (supplierGrid.getSelectionCount() > 0) {
			selectSupplier = (Supplier) supplierGrid.getSelection()[0].getData("supplier");
		}
		BidPriceRound curbidPriceRound = (BidPriceRound) curRoundButton.getData("bidPriceRound");
		if (selectSupplier == null || curbidPriceRound == null) {
			return;
		}
		// Re-enables the add-round button, which addNewRoundBidPrice disables on every click.
		this.addbidpricebutton.setEnabled(true);
		supplierName = selectSupplier.getSupplierName();
		supplierNameLabel.setText(supplierName);
		this.refreshComplateStatus(curbidPriceRound);
		
		// The history panel gets maxRound and a callback; when it reports a change for a round,
		// the status icons and chart are refreshed for that round.
		HisBidPriceResultComposite hisBidPriceResultComposite = new HisBidPriceResultComposite(
				multiWhellPriceComposite, SWT.NONE);
		hisBidPriceResultComposite.refresh(tenderProjectEntity, tenderProjectRuleEntity, selectSupplier, curbidPriceRound,
				this.maxRound, new IRefreshListener() {
			
			@Override
			public void refresh(BidPriceRound curbidPriceRound) {
				/* 刷新校验报价状态 */
				refreshComplateStatus(curbidPriceRound);
				refreshBidPriceChart(curbidPriceRound);
			}
		});
		
		// Lays out the new panel, syncs the previous/next links with the selection, and redraws
		// the chart for the chosen supplier and round.
		multiWhellPriceComposite.layout();
		refreshBtnStatus();
		refreshBidPriceChart(curbidPriceRound);
		
	}
	/**
	 * 显示下一个供应商
	 */
	private void nextAction(){
		// Disabled links still receive mouse-up, so the enabled state set by refreshBtnStatus is
		// checked here; it is off on the last row.
		if(!this.toNextSupplier.getEnabled()){
			return;
		}
		int selectIndex = supplierGrid.getSelectionIndex();
		if( selectIndex < supplierGrid.getItemCount()){
			// With no supplier loaded the current index is selected again instead of advancing;
			// otherwise the next row is selected and loaded.
			if(selectSupplier == null){
				supplierGrid.setSelection(selectIndex);
			}else{
				supplierGrid.setSelection(selectIndex+1);
			}
			loadRoundBidPriceResult();
			/*控制滚动条*/
			Rectangle rectangle = supplierGrid.getBounds();
			supplierGrid.scroll(0, 0, 0, 0, rectangle.width,rectangle.height , true);
			supplierGrid.getVerticalBar().setSelection(supplierGrid.getSelectionIndex());
			supplierGrid.getVerticalBar().notifyListeners(SWT.Selection, null);
			refreshBtnStatus();
		}
	}
	/**
	 * 前一个供应商
	 */
	private void previewAction(){
		if(!this.toPreSupplier.getEnabled()){
			return;
		}
		int selectIndex = supplierGrid.getSelectionIndex();
		// Stops at row 0; otherwise selects the row above, loads it and scrolls the same way as
		// nextAction.
		if(selectIndex > 0){
			supplierGrid.setSelection(selectIndex - 1);
			loadRoundBidPriceResult();
			/*控制滚动条*/
			Rectangle rectangle = supplierGrid.getBounds();
			supplierGrid.scroll(0, 0, 0, 0, rectangle.width,rectangle.height , true);
			supplierGrid.getVerticalBar().setSelection(supplierGrid.getSelectionIndex());
			supplierGrid.getVerticalBar().notifyListeners(SWT.Selection, null);
			refreshBtnStatus();
		}
	}
	/**
	 * 控制上下供应商按钮
	 */
	private void refreshBtnStatus(){
		// Example: with five rows, index 0 disables only the previous link and index 4 only the
		// next link; an empty grid gives index -1, equal to count minus one, so both are disabled.
		int selectIndex = supplierGrid.getSelectionIndex();
		this.toPreSupplier.setEnabled(true);
		this.toNextSupplier.setEnabled(true);
		if(selectIndex <=0){
			this.toPreSupplier.setEnabled(false);
		}
		if(selectIndex == supplierGrid.getItemCount() - 1){
			this.toNextSupplier.setEnabled(false);
		}
	}
	/**
	 * 控制供应商列表显示和隐藏
	 */
	private void unFoldLeft() {
		// isVisible is false once an ancestor is hidden, so the grid's visibility follows
		// leftComposite; exclude drops the column from layout so the right area takes its width
		// after showComposite.layout.
		if (this.supplierGrid.isVisible()) {
			((GridData) leftComposite.getLayoutData()).exclude = true;
			leftComposite.setVisible(false);
			hideOrShowSupplier_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons","icons/right_arrow.png"));
		} else {
			 ((GridData) leftComposite.getLayoutData()).exclude = false;
			 leftComposite.setVisible(true);
			 hideOrShowSupplier_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons","icons/left_arrow.png"));
		}
		this.showComposite.layout();
	}
	/**
	 * 刷新折线图
	 */
	private void refreshBidPriceChart(BidPriceRound curbidPriceRound) {
		// Redraws the chart for selectSupplier and the given round; called on every load and from
		// the history panel callback.
		hispricecomposite.refresh(tenderProjectEntity, selectSupplier, true, true, curbidPriceRound);
		this.hispricecomposite.setMaxAngleCount(4);
	}
	/**
	 * 检查轮次报价完成情况
	 * @return
	 */
	private boolean valComplateBidPrice(){
		// True only if every entry in the tender's completion map is "01". Example: {a:"01",
		// b:"00", c:null} counts 2, shows a message with 2 and the supplier term, and returns
		// false; a null map returns false with no message.
		int noComplateCount = 0;
		Map<String, String> resultMap = this.bidPriceRoundStatusService.getBidPriceRoundComplateStatus(tenderProjectEntity.getId());
		if(resultMap==null){
			return false;
		}

		for (Map.Entry<String, String> entry : resultMap.entrySet()) {
			if (entry.getValue() == null || !"01".equals(entry.getValue())) {
				noComplateCount += 1;
			}
		}
		
		if(noComplateCount > 0){
			MessageDialog.openShortMessage(MessageFormat.format(Messages.Tips_notComplateQuotedBidPrice, noComplateCount, SUPPLIER_NAME));
			return false;
		}
		return true;
	}
	/**
	 *  新增一轮报价信息
	 */
	private void addNewRoundBidPrice() {
		// The button is disabled at once so a second click during the checks or the insert is
		// ignored; loadRoundBidPriceResult enables it again.
		if(!addbidpricebutton.getEnabled()){
			return; // 防止双击
		}
		
		addbidpricebutton.setEnabled(false);
		// The typed template is saved under multyPriceName whenever it differs from the stored or
		// default one, before any check, so it is kept even if no round is added.
		roundPriceName=roundNameexp.getText().trim();
		String defRoundName  = PropertiesUtils.getProperty("multyPriceName", "第${N}轮报价");
		/* 记录下上一次的设置 */
		if(!defRoundName.equals(roundPriceName)){
			PropertiesUtils.saveProperty("multyPriceName", roundPriceName);
		}
		
		if (selectSupplier == null) {
			return;
		}
		if(!this.valComplateBidPrice()){
			return; // 尚未完成报价调整
		}
		
		/* 检测是否可以新增一轮报价 */
		if (allowMaxRound > 0 && (maxRound + 1) > this.allowMaxRound) {
			MessageDialog.openInformation(getShell(),
					MessageFormat.format(Messages.Tips_exceedMaxBidPriceRound, allowMaxRound));
			return;
		}
		
		/* 获取轮次名称 */
		Map<String, Object> mapData = new HashMap<String, Object>();
		// N takes the next round number from NumericChineseUtils and n the plain number; with
		// maxRound 2 and template Round ${n} the name becomes Round 3.
		mapData.put("N", NumericChineseUtils.getChinese(this.maxRound + 1));
		mapData.put("n", this.maxRound + 1);
		final String newRoundName = FreemarkerUtil.getFreemarkerString(roundPriceName, mapData);
		/* 添加确认提示 */
		if(StringUtils.isEmpty(newRoundName)){
			return;
		}
		
		if (!MessageDialog.openConfirm(getShell(), newRoundName,
				MessageFormat.format(Messages.Tips_confirmOperate, newRoundName),
				new String[] { Messages.Button_confirm, Messages.Button_cancel })) {
			return;
		}

		
		// The round is built locally with a fresh UUID, number maxRound + 1, this tender's id,
		// status "00" and no end time.
		final BidPriceRound bidPriceRound = new BidPriceRound();
		bidPriceRound.setId(UuidUtils.getUUID());
		bidPriceRound.setRoundName(newRoundName);
		bidPriceRound.setRoundNo(this.maxRound + 1);
		bidPriceRound.setTenderId(this.tenderProjectEntity.getId());
		bidPriceRound.setRoundStatus("00"); // 状态00
		bidPriceRound.setRoundEndTime(null);
		SyncThread syncThread = new SyncThread(new SyncThread.Runnable() {
			
			@Override
			public void run() {
				// Inserts on a worker thread together with the current supplier list; back on the
				// UI thread, success rebuilds the round bar, which selects the new round, and
				// failure shows a warning.
				final boolean success = reBidPriceRoundService.insertNewLocalBidpriceRound(bidPriceRound, tenderProjectEntity.getId(), supplierList);
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run() {
						// The view may have been closed during the insert, so nothing is touched
						// once the round bar is disposed.
						if(roundListComposite.isDisposed()){
							return;
						}
						if (success) {
							refreshBidPriceRound();
						} else {
							MessageDialog.openWarning(getShell(), Messages.Tips_operateFail);
						}
					}
				});
			}
		});
		// Message shown by the worker while the insert request runs.
		syncThread.setMessage(Messages.Tips_requesting);
		syncThread.start();
	}
	/**
	 * 保存评审完成状态
	 */
	private void submitEvaluationResultAction() {
		// Ignores clicks once the finish button is gone.
		if (finishButton == null || finishButton.isDisposed()) {
			return;
		}
		
		// Every supplier must show "01" in the completion map before the step can be submitted.
		if (!this.valComplateBidPrice()) {
			return;
		}

		// Order-review value "04" marks free progress; then any unfinished step the service
		// returns for this step's sort number blocks submission, naming the first one.
		boolean isFreeProgress = ObjectUtils.equals(this.tenderProjectRuleEntity.getOrderReview(), "04");
		if(isFreeProgress){
			List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateStepList(
				this.tenderProjectEntity.getId(), evaluationStep.getSortNo());
			/* 当自由流程未完评审,需给出提示 */
			if (evaluationStepList != null && evaluationStepList.size() > 0) {
				MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips,
						MessageFormat.format(Messages.Tips_saveAllComplate, evaluationStepList.get(0).getStepName()));
				return;
			}
		}
		String message = MessageFormat.format(Messages.Tips_submitEvaluationResult,
				evaluationStep.getStepName());
		// The second button keeps the expert on this screen without submitting.
		if (!MessageDialog.openConfirm(getShell(), Messages.Button_submitEvaluationResult, message,
				new String[] { Messages.Button_confirmComplate, Messages.Button_continueEvaluation })) {
			return;
		}
		/* 提交评审结果，则复杂评审阶段完成 */
		if (expertEvaluationStepService.submitMultiPriceResult(tenderProjectEntity.getId(), CURRENT_EXPERT.getUserId(),
				evaluationStep)) {
			// On success the step is marked "02" in memory and the listener is told the step is
			// complete; on failure a message is shown and the step stays open.
			evaluationStep.setStepStatus("02");
			this.goBackAction();
		} else {
			MessageDialog.openInformation(getShell(), "结果保存失败！");
		}
		
	}
	
	
	/**
	 * 返回
	 */
	private void goBackAction(){
		// With no listener registered, completing the step changes no view.
		if(this.expertEvaluationListener != null){
			expertEvaluationListener.complete();
		}
	}
	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener) {
		this.expertEvaluationListener = expertEvaluationListener;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
