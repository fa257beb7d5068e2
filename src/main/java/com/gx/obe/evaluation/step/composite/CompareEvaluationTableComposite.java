/*
 * Builds an SWT panel whose KTable compares each supplier's response, or the evaluator's opinion,
 * against evaluation factors, with one column per supplier. refresh stores the project, suppliers
 * and factor tree, then draws one of two views. The single-factor view has one content row. The
 * all-factor view flattens the tree into leaf rows and uses hierarchy columns with row spans. Both
 * views read and write one shared map of result records, keyed by supplier id and then factor id,
 * which initBidFileOpinionResult rebuilds from SupplierEvaluationFactorService on every refresh.
 * Title-bar links toggle the view, which re-runs refresh, and widen or narrow the supplier
 * columns. When opinions are editable, a save button batch-saves the records on a background
 * thread. resizeColumn, setTableFontSize and reSizeColumnWidth use the current model, so a refresh
 * must have drawn a table before they are called.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.SupplierEvaluationFactor;
import com.gx.obe.common.widget.button.EvaluationButton;
import com.gx.obe.components.core.Constants;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierEvaluationFactorService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.editors.KTableCellEditorMultilineWrapText;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.RoundBorderLineListener;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * <strong>功能描述：</strong>供应商评审，意见对比表箱布局面板<br/>
 * <strong>功能详细描述：</strong><br/>
 * 1、根据招标项目、供应商集合、评审指标树根节点，生成评审指标y坐标，供应商x坐标生成ktable，用于供应商评审主要动作。<br/>
 * 2、可在单指标与全指标评审表之间切换。<br/>
 * 3、可对ktable列宽进行缩放(缩放最小宽度为100，最大宽度为800)、调整字体。<br/>
 * <strong>使用方法：</strong>在初始化时、供应商、指标有变化时，调用CompareEvaluationTableComposite#refresh(TenderProjectEntity, List, List, EvaluationFactor)，<br/>
 * 获取数据，最终绘制评审表格。<br/>
 */
public class CompareEvaluationTableComposite extends Composite {
	/** 供应商评审指标结果表现层对象 */
	private SupplierEvaluationFactorService supplierEvaluationFactorService = new SupplierEvaluationFactorService();
	/** 创建本地图象资源管理器 */
	private ImageResolver imageResolver = new ImageResolver();
	/** 评审指标表格面板 */
	private Composite evaluationComposite;
	/** 评审指标明细表 */
	private Composite evaluationTableComposite;
	/** 提交评审结果保存按钮 */
	private EvaluationButton submit_result_btn;
	/** 评审表格组件(ktable) */
	private KTable resultKTable;
	/** ctable模型(自定义) */
	private CommonKtableCModel commKTableModel;
	/** 是否为查看供应商意见 */
	private boolean isViewSupplierOpinion;
	/** 可编辑标识 */
	private boolean editFlag;
	/** 招标项目 */
	private TenderProjectEntity tenderProject;
	/** 供应商集合 */
	private List<Supplier> supplierList;
	/** 评审指标树根节点，用于遍历查找最大层次数，构造指标名称集合 */
	private List<EvaluationFactor> evaluationTopFactorList;
	/** 评审指标最大层次数 */
	private int maxLevel;
	/** @see CompareEvaluationTableComposite#evaluationTopFactorList(根节点)下所有最后一级指标集合 */
	private List<EvaluationFactor> evaluationFactorList = new ArrayList<EvaluationFactor>();
	/** 单个评审指标 */
	private EvaluationFactor singleEvaluationFactor;
	/** true-单指标，false-全指标 */
	private boolean showSingleEvaluationFactor = true;
	/** 供应商评审指标结果集合 */
	private Map<String, Map<String, SupplierEvaluationFactor>> supplierEvaluationFactorResultMap;
	
	/**
	 * Cell renderers read this at paint time: fixed cells use fontSize and content cells use
	 * fontSize + 1, so setTableFontSize only needs a redraw.
	 */
	private int fontSize = 9;
	
	/**
	 * Factor names longer than this are cut to their first 30 characters wherever they are shown;
	 * a value of 0 or less would show full names.
	 */
	private int maxFactorNameLength = 30;
	/**
	 * Static, so it is shared by every instance and carries over to later tables;
	 * reSizeColumnWidth sets it, and the resize listener only ever raises it.
	 */
	public static int defaultAllFactorWidth = 200;
	/**
	 * Static counterpart for the single-factor view, with the same update rules as
	 * defaultAllFactorWidth.
	 */
	public static int defaultSingleFactorWidth = 150;
	/**
	 * Toggle link between the single-factor and all-factor views; refresh hides it when no single
	 * factor is passed, because there is nothing to toggle to.
	 */
	private ELink showAllFactorLink;
	/** 标题栏 */
	private Composite titleComposite;
	/** 指标名称显示框 */
	private Label factorNameLabel;
	
	/**
	 * Create the composite.
	 * @param parent 父级组件
	 * @param style 风格
	 * @param isViewSupplierOpinion 是否为查看供应商意见
	 * @param editFlag 可编辑标识
	 */
	public CompareEvaluationTableComposite(Composite parent, int style, boolean isViewSupplierOpinion, boolean editFlag) {
		// The title bar, holding the factor label, the toggle link, the widen and narrow links and
		// a filler label, is built above the bordered table container; init() runs last because it
		// appends its save row to evaluationComposite below the table container.
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		this.isViewSupplierOpinion = isViewSupplierOpinion;
		this.editFlag = editFlag;
		
		evaluationComposite = new Composite(this, SWT.NONE);
		evaluationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		evaluationComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_evaluationComposite = new GridLayout(1, false);
		gl_evaluationComposite.verticalSpacing = 0;
		gl_evaluationComposite.horizontalSpacing = 0;
		gl_evaluationComposite.marginHeight = 0;
		gl_evaluationComposite.marginWidth = 0;
		evaluationComposite.setLayout(gl_evaluationComposite);
		
		titleComposite = new Composite(evaluationComposite, SWT.NONE);
		titleComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Five columns hold the label, three links and the filler label added after the links.
		titleComposite.setLayout(new GridLayout(5, false));
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		factorNameLabel = new Label(titleComposite, SWT.WRAP);
		factorNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		factorNameLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		factorNameLabel.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		
		showAllFactorLink = new ELink(titleComposite, SWT.NONE);
		showAllFactorLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/change.png"));
		showAllFactorLink.setText("显示当前指标");
		showAllFactorLink.addMouseListener(new MouseAdapter() {
			
			public void mouseUp(MouseEvent e) {
				// 切换单/全指标视图
				changeSingleFactor();
			}
		});
		showAllFactorLink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		ELink addWidthLink = new ELink(titleComposite, SWT.NONE);
		addWidthLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/enlarge_width.png"));
		addWidthLink.setText(Messages.Button_enlargeColumnWidth);
		addWidthLink.addMouseListener(new MouseAdapter() {
			
			public void mouseUp(MouseEvent e) {
				reSizeColumnWidth(true);
			}
		});
		addWidthLink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		ELink reduceWidthLink = new ELink(titleComposite, SWT.NONE);
		reduceWidthLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/reduce_width.png"));
		reduceWidthLink.setText(Messages.Button_reducedColumnWidth);
		reduceWidthLink.addMouseListener(new MouseAdapter() {
			
			public void mouseUp(MouseEvent e) {
				reSizeColumnWidth(false);
			}
		});
		reduceWidthLink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Empty filler that occupies the fifth grid cell of the title bar.
		new Label(titleComposite, SWT.NONE);
		
		evaluationTableComposite = new Composite(evaluationComposite, SWT.NONE);
		evaluationTableComposite.addPaintListener(new RoundBorderLineListener(ColorConstants.BORDER_LINE_COLOR));
		FillLayout fl_evaluationTableComposite = new FillLayout(SWT.HORIZONTAL);
		// The one-pixel FillLayout margin keeps the table inside the border line that
		// RoundBorderLineListener paints on this container.
		fl_evaluationTableComposite.marginHeight = 1;
		fl_evaluationTableComposite.marginWidth = 1;
		evaluationTableComposite.setLayout(fl_evaluationTableComposite);
		evaluationTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		init();
	}

	/**
	 * 初始化视图
	 */
	public void init() {
		// The separator and save row exist only when opinions are shown and editable, so
		// submit_result_btn stays null in every other mode.
		if (isViewSupplierOpinion && editFlag) {
			ESepator factor_sep = new ESepator(evaluationComposite, SWT.NONE);
			factor_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			factor_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
			
			Composite composite = new Composite(evaluationComposite, SWT.NONE);
			RowLayout rl_composite = new RowLayout(SWT.HORIZONTAL);
			rl_composite.justify = true;
			rl_composite.fill = true;
			rl_composite.spacing = 5;
			composite.setLayout(rl_composite);
			composite.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false, 1, 1));
			// Clicking save starts saveEvaluationFactorResultBySupplier, which does its service
			// call off the UI thread.
			submit_result_btn = new EvaluationButton(composite, SWT.NONE);
			submit_result_btn.addMouseListener(new MouseAdapter() {
				
				public void mouseUp(MouseEvent e) {
					//保存数据
					saveEvaluationFactorResultBySupplier();
				}
			});
			submit_result_btn.setText(Messages.Button_save);
			submit_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/save.png"));
		}
	}
	
	/**
	 * 刷新招标项目的供应商意见对比表格
	 * @param tenderProject 招标项目
	 * @param supplierList 供应商集合
	 * @param evaluationTopFactorList 评审指标根节点集合，代表评审指标树集合，里面包含所有的评审指标
	 */
	public void refresh(TenderProjectEntity tenderProject, List<Supplier> supplierList, List<EvaluationFactor> evaluationTopFactorList) {
		// Passing null as the factor hides the toggle link and always produces the all-factor
		// table.
		refresh(tenderProject, supplierList, evaluationTopFactorList, null);
	}
	
	/**
	 * 刷新招标项目的供应商意见对比表格
	 * @param tenderProject 招标项目
	 * @param supplierList 供应商集合
	 * @param evaluationTopFactorList 评审指标根节点集合，代表评审指标树集合，里面包含所有的评审指标
	 * @param evaluationFactor 指定的评审指标
	 */
	public void refresh(TenderProjectEntity tenderProject, List<Supplier> supplierList, List<EvaluationFactor> evaluationTopFactorList, EvaluationFactor evaluationFactor) {
		//默认启用标题栏显示
		WidgetUtils.setControlVisible(titleComposite, true);
		
		this.tenderProject = tenderProject;
		this.supplierList = supplierList;
		// A null tree is replaced with an empty list, so the all-factor view draws no factor rows
		// instead of failing during flattening.
		if (evaluationTopFactorList == null) {
			evaluationTopFactorList = new ArrayList<EvaluationFactor>();
		}
		this.evaluationTopFactorList = evaluationTopFactorList;
		this.singleEvaluationFactor = evaluationFactor;
		if (singleEvaluationFactor == null) {
			//未传入指标，隐藏切换视角功能
			WidgetUtils.setControlVisible(showAllFactorLink, false);
		} else {
			WidgetUtils.setControlVisible(showAllFactorLink, true);
		}
		
		// showSingleEvaluationFactor starts true, so the first refresh that passes a factor shows
		// the single-factor view. evaluationFactorList is reduced to that one factor so the result
		// map and the editor's row bounds (fixed rows 1 + size 1 = row 1 only) cover exactly one
		// content row.
		if (singleEvaluationFactor != null && showSingleEvaluationFactor) {
			evaluationFactorList.clear();
			evaluationFactorList.add(singleEvaluationFactor);
			// Must run after evaluationFactorList is set, because it builds result entries only
			// for the factors currently in that list.
			initBidFileOpinionResult();
			drawSingleFactorEvaluationTable();
			showAllFactorLink.setText(Messages.Button_showAllFactors);
			factorNameLabel.setText(Messages.Button_bidFileOpinion);
		} else {
			//全指标评审表
			factorNameLabel.setText(Messages.Button_bidFileOpinion);
			showAllFactorLink.setText(Messages.Button_showOneFactor);
			// Flattening comes first because initBidFileOpinionResult and the table drawing both
			// depend on the leaf list and maxLevel that it produces.
			initEvaluationStepFactor();
			initBidFileOpinionResult();
			drawLeftFactorEvaluationTable();
		}

		// Both composites are laid out again because the link's visibility and text, and possibly
		// the table, have changed.
		titleComposite.layout();
		evaluationComposite.layout();
	}
	
	/**
	 * 初始化已有供应商意见，根据指标项分类整理
	 */
	private void initBidFileOpinionResult() {
		// A new map is built on every refresh or toggle, so edits that were not saved are dropped
		// from the previous map.
		supplierEvaluationFactorResultMap = new HashMap<String, Map<String, SupplierEvaluationFactor>>();
		//获取供应商评审指标表数据，用于获取已有数据结果
		List<SupplierEvaluationFactor> evalFactorResultList = supplierEvaluationFactorService.getEntityListByTenderId(this.tenderProject.getId());
		if(evalFactorResultList == null){
			evalFactorResultList = new ArrayList<SupplierEvaluationFactor>();
		}
		// Each supplier's stored results are filtered by supplier id, so the cost grows with
		// suppliers times stored results. A duplicate supplier id overwrites the earlier entry.
		for (Supplier supplier : supplierList) {
			List<SupplierEvaluationFactor> supplierEvaluationFactorList = new ArrayList<SupplierEvaluationFactor>();
			for (SupplierEvaluationFactor supplierEvaluationFactor : evalFactorResultList) {
				if (supplier.getId().equals(supplierEvaluationFactor.getSupplierId())) {
					supplierEvaluationFactorList.add(supplierEvaluationFactor);
				}
			}
			
			Map<String, SupplierEvaluationFactor> evaluationFactorResultMap = new HashMap<String, SupplierEvaluationFactor>();
			for (EvaluationFactor evaluationFactor : evaluationFactorList) {
				// A factor with no code is given its id as its code. This changes the shared
				// factor object, so matching and any new record both use the id.
				if (evaluationFactor.getFactorCode() == null) {
					evaluationFactor.setFactorCode(evaluationFactor.getId());
				}
				// Looks up a stored result whose factor code equals the factor's code. If none is
				// found, a blank record carrying tender, supplier, factor name and code is
				// created. This gives each supplier-factor pair a non-null entry, which the
				// renderers and editors rely on.
				SupplierEvaluationFactor evalFactorResult = (SupplierEvaluationFactor) CollectionUtils.get(supplierEvaluationFactorList,
						object -> evaluationFactor.getFactorCode().equals(((SupplierEvaluationFactor) object).getFactorCode()));
				if (evalFactorResult == null) {
					evalFactorResult = new SupplierEvaluationFactor();
					evalFactorResult.setTenderId(tenderProject.getId());
					evalFactorResult.setSupplierId(supplier.getId());
					evalFactorResult.setFactorName(evaluationFactor.getFactorName());
					evalFactorResult.setFactorCode(evaluationFactor.getFactorCode());
				}
				// Entries are keyed by factor id, not by code, because every lookup in the
				// renderers and editors uses getId().
				evaluationFactorResultMap.put(evaluationFactor.getId(), evalFactorResult);
			}
			supplierEvaluationFactorResultMap.put(supplier.getId(), evaluationFactorResultMap);
		}
	}
	
	/**
	 * 初始化供应商评审指标树集合，获取层次最大的评审指标
	 */
	private void initEvaluationStepFactor() {
		// maxLevel starts at 1, so the all-factor table always has at least one hierarchy column,
		// even with an empty tree.
		evaluationFactorList.clear();
		//一级指标
		maxLevel = 1;
		// 遍历评审指标根节点(可支持多根同级节点)。
		if (CollectionUtils.isNotNull(evaluationTopFactorList)) {
			for (EvaluationFactor topFactor : evaluationTopFactorList) {
				initAddChildEvaluationFactor(topFactor);
			}
		}
	}

	/**
	 * 遍历子集，并且判断层次数是否大于记录值，大于则记录。若已经是最底级别，则加入evaluationFactorList，用于绘制左侧评审指标名称栏。
	 * @param evalFactor 评审指标
	 */
	private void initAddChildEvaluationFactor(EvaluationFactor evalFactor) {
		// Depth-first walk: each child's level is its parent's level + 1, and a top factor keeps
		// its own level. Leaves are appended in visit order, which becomes the row order. Example:
		// root (level 1) with leaf A and node B holding leaves B1 and B2 gives [A, B1, B2] and
		// maxLevel 3.
		if (CollectionUtils.isNotNull(evalFactor.getChildFactorList())) {
			for (EvaluationFactor childFactor : evalFactor.getChildFactorList()) {
				childFactor.setLevel(evalFactor.getLevel() + 1);
				initAddChildEvaluationFactor(childFactor);
			}
		} else {
			maxLevel = Math.max(maxLevel, evalFactor.getLevel());
			evaluationFactorList.add(evalFactor);
		}
	}
	
	/**
	 * 切换单/全指标评审表
	 */
	private void changeSingleFactor() {
		// Flips the view flag and calls refresh with the stored arguments, which also reloads
		// results from the service.
		showSingleEvaluationFactor = !showSingleEvaluationFactor;
		refresh(tenderProject, supplierList, evaluationTopFactorList, singleEvaluationFactor);
	}
	
	/**
	 * 供应商评审指标明细表-评审指标居左
	 */
	private void drawLeftFactorEvaluationTable() {
		// Forced false so reSizeColumnWidth uses the all-factor widths, including when this table
		// is reached through switchCoordinateAction.
		showSingleEvaluationFactor = false;
		// The previous table is disposed before a new one is created in the same FillLayout
		// container; otherwise both tables would share the space.
		if(resultKTable != null && !resultKTable.isDisposed()){
			resultKTable.dispose();
		}
		resultKTable = new KTable(evaluationTableComposite, 1073809152);
		//固定行1行，固定列数为指标层次数，行为评审指标，列为供应商
		commKTableModel = new CommonKtableCModel(resultKTable, 1, maxLevel, evaluationFactorList.size(), supplierList.size());
		//行第一列合并几列标题
		commKTableModel.addColSpan(0, 0, commKTableModel.getFixedColumnCount());
		//单元格显示标题map，合并列的内容在第一列 row_col
		Map<String, String> tableTitleMap = new HashMap<String, String>();
		// Keys have the form "row_col"; the content renderer reads from this map for the hierarchy
		// cells that it does not compute directly.
		tableTitleMap.put("0_0", Messages.EvalFactor);
		//col表示供应商开始位置
		int col = commKTableModel.getFixedColumnCount();
		//循环控制：表格标题
		for(Supplier supplier : supplierList){
			//显示供应商名称
			tableTitleMap.put("0_"+col, supplier.getSupplierName());
			// Supplier columns start at the stored static default, so a width chosen earlier
			// carries over to a redrawn table.
			commKTableModel.setColumnWidth(col, defaultAllFactorWidth);
			col++;
		}
		//设置标题行高
		commKTableModel.setRowHeight(0, 25);
		//设置评审指标行高
		for (int row = 1; row < commKTableModel.getRowCount(); row++) {
			// Content rows start at 50, which is also the floor that reSizeColumnWidth shrinks
			// rows to when widening.
			commKTableModel.setRowHeight(row, 50);
		}
		//上一个父指标id，用于判断是否需要合并行
		String parentId = "";
		int childCount = 0;
		//循环控制：评审指标
		for (col = 0; col < maxLevel; col++) {
			//合并表头行
			commKTableModel.addRowSpan(0, col, commKTableModel.getFixedRowCount());
			if( col == maxLevel-1){
				commKTableModel.setColumnMaxWidth(col, 200);
			}else{
				commKTableModel.setColumnMaxWidth(col, 150);
			}
			int row = commKTableModel.getFixedRowCount();
			for(EvaluationFactor evaluationFactor : evaluationFactorList){
				// If a leaf has no ancestor at this level, getParentFactor returns the leaf
				// itself, so the leaf's own name fills the deeper columns. A top factor with no
				// parent gets null and takes the else branch.
				EvaluationFactor parentFactor = getParentFactor(evaluationFactor, col+1);
				//判断当前集合父指标是否一致，不能重复行合并及重复赋值
				if(parentFactor != null && StringUtils.isNotEmpty(parentFactor.getId())){
					if(!parentId.equals(parentFactor.getId())){
						childCount = 0;
					}
					// The post-increment means only the first row of a run with the same ancestor
					// adds the span; the rows after it only overwrite the map text.
					if(childCount++ == 0){
						//合并父指标行数，相同父指标项，只需合并一次
						commKTableModel.addRowSpan(row, col, this.getChildCount(parentFactor));
					}
					parentId = parentFactor.getId();
					tableTitleMap.put(row+"_"+col, maxFactorNameLength > 0 ?
							parentFactor.getFactorName().substring(0, Math.min(maxFactorNameLength, parentFactor.getFactorName().length())) : parentFactor.getFactorName());
				}else {
					childCount = 0;
					//无对应父指标时显示本指标名称
					tableTitleMap.put(row+"_"+col, maxFactorNameLength > 0 ?
							evaluationFactor.getFactorName().substring(0, Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length())) : evaluationFactor.getFactorName());
				}
				// When the column reaches the leaf's own level, that cell spans the remaining
				// hierarchy columns. Example: maxLevel 3 and leaf A at level 2 give a span of 2 at
				// column 1, covering columns 1–2.
				if(col + 1 == evaluationFactor.getLevel()){
					commKTableModel.addColSpan(row, col, commKTableModel.getFixedColumnCount() - col);
				}
				//最底的评审指标不用合并，在最后放上就行了
				if(col < commKTableModel.getFixedColumnCount() && evaluationFactor != null){
					tableTitleMap.put(row+"_"+(maxLevel-1), maxFactorNameLength > 0 ?
							evaluationFactor.getFactorName().substring(0, Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length())) : evaluationFactor.getFactorName());
				}
				row++;
			}
		}
		
		CellContentRender contentRender = new CellContentRender() {
			
			// Header hierarchy cells show the factor caption. The last hierarchy column takes its
			// name straight from evaluationFactorList and adds a locked marker when KTable reports
			// the row locked. Other hierarchy cells come from tableTitleMap. Supplier cells show
			// the opinion in opinion mode and the factor response otherwise; null becomes an empty
			// string.
			public Object receiveContent(int row, int col) {
				//标题行固定列部分
				if (col < commKTableModel.getFixedColumnCount()) {
					//表头标题
					if (row < commKTableModel.getFixedRowCount()) {
						return Messages.EvalFactor;
					} else if (row < (commKTableModel.getFixedRowCount() +evaluationFactorList.size()) &&
							col == commKTableModel.getFixedColumnCount() - 1) {
						EvaluationFactor evaluationFactor = evaluationFactorList.get(row-commKTableModel.getFixedRowCount());
						if (col == commKTableModel.getFixedColumnCount() - 1 && resultKTable.isLockedRow(row)) {
							return (new StringBuilder().append(maxFactorNameLength > 0 ?
									evaluationFactor.getFactorName().substring(0, Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length())) :
									evaluationFactor.getFactorName())).append("\r\n[已锁定]").toString();
						} else {
							return maxFactorNameLength > 0 ?
									evaluationFactor.getFactorName().substring(0, Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length())) :
										evaluationFactor.getFactorName();
						}
					} else if(tableTitleMap.get(row+"_"+col) != null){
						return tableTitleMap.get(row+"_"+col);
					}
					//供应商列
				} else if (col < (commKTableModel.getFixedColumnCount()+supplierList.size())) {
					// Supplier index = column − fixed column count; with maxLevel 3, column 4 is
					// the second supplier.
					Supplier supplier = supplierList.get(col-commKTableModel.getFixedColumnCount());
					//表格列头
					if (row < commKTableModel.getFixedRowCount()) {
						// Header text numbers suppliers from 1, for example "2、" followed by the
						// name for the second supplier.
						return (new StringBuilder().append(col-commKTableModel.getFixedColumnCount()+1).append("、")).append(supplier.getSupplierName()).toString();
					} else if (row < commKTableModel.getFixedRowCount() +evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList.get(row-commKTableModel.getFixedRowCount());
						// The double get relies on initBidFileOpinionResult having built entries
						// for the current supplier and factor lists; a refresh keeps the two in
						// step.
						SupplierEvaluationFactor evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
						if (isViewSupplierOpinion) {
							if (evalFactorResult.getOpinion() != null) {
								return evalFactorResult.getOpinion();
							}
						} else {
							if (evalFactorResult.getFactorResponse() != null) {
								return evalFactorResult.getFactorResponse();
							}
						}
					}
				}
				return "";
			}
		};
		commKTableModel.setCellContentRender(contentRender);
		
		//表头与内容单元格的渲染器及字体
		final FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
		final TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();
		// The two renderer instances are shared by all cells, and the font is set on each call, so
		// a font-size change takes effect at the next paint without rebuilding.
		CellRender cellRender = new CellRender() {
			public Object receiveCellRender(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					fixedWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", fontSize, SWT.NORMAL));
					return fixedWrapCellRenderer;
				}
				textWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑",  fontSize + 1, SWT.NORMAL));
				return textWrapCellRenderer;
			}
		};
		commKTableModel.setCellRender(cellRender);
		
		//供应商可编辑评审指标结果
		if (isViewSupplierOpinion && editFlag) {
			// One multiline editor is shared by all editable cells; setSingleClickEdit(true) opens
			// it on a single click.
			final KTableCellEditorMultilineWrapText text = new KTableCellEditorMultilineWrapText();
			text.setSingleClickEdit(true);
			CellEditorRender cellEditorRender = new CellEditorRender() {
				
				public Object receiveCellEditor(int row, int col) {
					//供应商栏可编辑
					if (col >= commKTableModel.getFixedColumnCount() && col < (commKTableModel.getFixedColumnCount()+supplierList.size()) &&
							row >= commKTableModel.getFixedRowCount() && row < (commKTableModel.getFixedRowCount() +evaluationFactorList.size())) {
						return text;
					}
					return null;
				}
			};
			commKTableModel.setCellEditorRender(cellEditorRender);

			//保存供应商评审指标结果
			final CellEditContentRender editContentRender = new CellEditContentRender() {
				
				// Edited text goes only into the in-memory record's opinion, and empty text is
				// stored as null. Nothing is persisted until the save button runs.
				public void receiveContent(int row, int col, Object content) {
					Supplier supplier = supplierList.get(col-commKTableModel.getFixedColumnCount());
					EvaluationFactor evaluationFactor = evaluationFactorList.get(row-commKTableModel.getFixedRowCount());
					SupplierEvaluationFactor evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
					if (evalFactorResult != null) {
						if (content != null && content.toString().length() > 0) {
							evalFactorResult.setOpinion(content.toString());
						} else {
							evalFactorResult.setOpinion(null);
						}
					}
					
					//重绘表格
					resultKTable.redraw();
				}
			};
			commKTableModel.setCellEditContentRender(editContentRender);
		}
		
		//指标名称居左、供应商名称居中，评审结果内容居左置顶
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			
			public int receiveCellAlignment(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					if (col < commKTableModel.getFixedColumnCount()) {
						return 49;
					} else {
						return 55;
					}
				}
				return 17;
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);
		
		// The model is attached only after all renderers are set, so the first paint uses them.
		resultKTable.setModel(commKTableModel);
		evaluationTableComposite.layout();
		//表格尺寸变化时自动计算列宽，并记录供应商列的默认列宽
		resultKTable.addControlListener(new ControlAdapter() {
			
			// Column widths are recomputed on every resize. The static default takes the larger of
			// its value and the first supplier column's width, so this path can only raise it.
			public void controlResized(ControlEvent e) {
				if (resultKTable != null && !resultKTable.isDisposed()) {
					resultKTable.autoComputerColumnWidth();
					defaultAllFactorWidth = Math.max(defaultAllFactorWidth, commKTableModel.getColumnWidth(commKTableModel.getFixedColumnCount()));
				}
			}
		});
	}

	/**
	 * 供应商评审指标明细表-供应商居上
	 */
	private void drawSingleFactorEvaluationTable() {
		// Forced true so reSizeColumnWidth uses the single-factor widths for this table.
		showSingleEvaluationFactor = true;
		if(resultKTable != null && !resultKTable.isDisposed()){
			resultKTable.dispose();
		}
		resultKTable = new KTable(evaluationTableComposite, 1073743616);
		//固定行1行，无固定列，1行评审结果，列为供应商
		commKTableModel = new CommonKtableCModel(resultKTable, 1, 0, 1, supplierList.size());
		//行第一列合并几列标题
		commKTableModel.addColSpan(0, 0, commKTableModel.getFixedColumnCount());
		//单元格显示标题map，合并列的内容在第一列 row_col
		Map<String, String> tableTitleMap = new HashMap<String, String>();
		//col表示供应商开始位置
		int col = commKTableModel.getFixedColumnCount();
		//循环控制：表格标题
		for(Supplier supplier : supplierList){
			//显示供应商名称
			tableTitleMap.put("0_"+col, supplier.getSupplierName());
			commKTableModel.setColumnWidth(col, defaultSingleFactorWidth);
			col++;
		}
		//设置表头行高
		commKTableModel.setRowHeight(0, 25);
		//设置评审结果单元格
		commKTableModel.setRowHeight(1, 100);
		
		CellContentRender contentRender = new CellContentRender() {
			
			public Object receiveContent(int row, int col) {
				if (col < commKTableModel.getFixedColumnCount()) {
					//表头、供应商列头
					return tableTitleMap.get(row+"_"+col);
				} else if (col < (commKTableModel.getFixedColumnCount()+supplierList.size())) {
					Supplier supplier = supplierList.get(col-commKTableModel.getFixedColumnCount());
					//表格列头
					if (row < commKTableModel.getFixedRowCount()) {
						return (new StringBuilder().append(col-commKTableModel.getFixedColumnCount()+1).append("、")).append(supplier.getSupplierName()).toString();
					} else if (row < commKTableModel.getFixedRowCount() +evaluationFactorList.size()) {
						// Every content cell uses singleEvaluationFactor's id. The row bound
						// (fixed rows 1 + list size 1) limits content to row 1.
						SupplierEvaluationFactor evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(singleEvaluationFactor.getId());
						if (isViewSupplierOpinion) {
							if (evalFactorResult.getOpinion() != null) {
								return evalFactorResult.getOpinion();
							}
						} else {
							if (evalFactorResult.getFactorResponse() != null) {
								return evalFactorResult.getFactorResponse();
							}
						}
					}
				}
				return "";
			}
		};
		commKTableModel.setCellContentRender(contentRender);
		
		//表头与内容单元格的渲染器及字体
		final FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
		final TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();
		CellRender cellRender = new CellRender() {
			public Object receiveCellRender(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					fixedWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", fontSize, SWT.NORMAL));
					return fixedWrapCellRenderer;
				}
				textWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑",  fontSize + 1, SWT.NORMAL));
				return textWrapCellRenderer;
			}
		};
		commKTableModel.setCellRender(cellRender);
		
		//供应商可编辑评审指标结果
		if (isViewSupplierOpinion && editFlag) {
			final KTableCellEditorMultilineWrapText text = new KTableCellEditorMultilineWrapText();
			text.setSingleClickEdit(true);
			CellEditorRender cellEditorRender = new CellEditorRender() {
				
				public Object receiveCellEditor(int row, int col) {
					//供应商栏可编辑
					if (col >= commKTableModel.getFixedColumnCount() && col < (commKTableModel.getFixedColumnCount()+supplierList.size()) &&
							row >= commKTableModel.getFixedRowCount() && row < (commKTableModel.getFixedRowCount() +evaluationFactorList.size())) {
						return text;
					}
					return null;
				}
			};
			commKTableModel.setCellEditorRender(cellEditorRender);

			//保存供应商评审指标结果
			final CellEditContentRender editContentRender = new CellEditContentRender() {
				
				public void receiveContent(int row, int col, Object content) {
					Supplier supplier = supplierList.get(col-commKTableModel.getFixedColumnCount());
					// The supplier comes from the column alone, because the only editable row is
					// the single content row.
					SupplierEvaluationFactor evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(singleEvaluationFactor.getId());
					if (evalFactorResult != null) {
						if (content != null && content.toString().length() > 0) {
							evalFactorResult.setOpinion(content.toString());
						} else {
							evalFactorResult.setOpinion(null);
						}
					}
					
					//重绘表格
					resultKTable.redraw();
				}
			};
			commKTableModel.setCellEditContentRender(editContentRender);
		}
		
		//供应商名称居中，评审结果内容居左置顶
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			
			public int receiveCellAlignment(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					return 55;
				}
				return 17;
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);
		
		resultKTable.setModel(commKTableModel);
		evaluationTableComposite.layout();
		// An explicit redraw follows the layout so the new model is painted immediately.
		resultKTable.redraw();
		//表格尺寸变化时自动计算列宽，并记录供应商列的默认列宽
		resultKTable.addControlListener(new ControlAdapter() {
			
			public void controlResized(ControlEvent e) {
				if (resultKTable != null && !resultKTable.isDisposed()) {
					resultKTable.autoComputerColumnWidth();
					defaultSingleFactorWidth = Math.max(defaultSingleFactorWidth, commKTableModel.getColumnWidth(commKTableModel.getFixedColumnCount()));
				}
			}
		});
	}
	
	/**
	 * 设置供应商列宽(最小列宽100,最大列宽800)
	 * @param addWidth true-增大宽度，false-减小宽度
	 */
	private void reSizeColumnWidth(boolean addWidth) {
		// Starts from the current view's default and steps by 50 within the range 100–800.
		// Example: 200 widened becomes 250, and 150 narrowed becomes 100. A step below 100 is
		// clamped to 100, shows a message and is still applied. A step above 800 shows a message
		// and returns without changing anything.
		int columnWidth = defaultAllFactorWidth;
		if(showSingleEvaluationFactor){
			columnWidth = defaultSingleFactorWidth;
		}
		columnWidth = columnWidth + (addWidth ? 50 : -50);
		if (columnWidth < 100) {
			columnWidth = 100;
			MessageDialog.openShortMessage("已到最小宽度！");
		} else if (columnWidth > 800) {
			columnWidth = 800;
			MessageDialog.openShortMessage("已到最大宽度！");
			return;
		}
		// The header row is reset to 25 on every resize.
		commKTableModel.setRowHeight(0, 25);
		// Only when widening in the all-factor view, each content row shrinks by 20 with a floor
		// of 50; for example 90 becomes 70, then 50, then stays at 50.
		if (!showSingleEvaluationFactor && addWidth) {
			for (int row = 1; row < commKTableModel.getRowCount(); row++) {
				int rowHeight = commKTableModel.getRowHeight(row);
				rowHeight = rowHeight - 20;
				if(rowHeight < 50){
					rowHeight = 50;
				}
				commKTableModel.setRowHeight(row, rowHeight);
			}
		}
		// Every column from the first supplier column to the last gets the new width; hierarchy
		// columns keep their own widths.
		for (int col = commKTableModel.getFixedColumnCount(); col < commKTableModel.getColCount(); col++) {
				commKTableModel.setColumnWidth(col, columnWidth);
		}
		// Stored back as the view's static default, so redrawn tables and other instances start at
		// this width.
		if (showSingleEvaluationFactor) {
			defaultSingleFactorWidth = columnWidth;
		} else {
			defaultAllFactorWidth = columnWidth;
		}
		resultKTable.autoComputerColumnWidth();
	}
	
	/**
	 * 查找父集合
	 * @param evaluationFactor 评审指标
	 * @param level 需要查找的级别
	 */
	private EvaluationFactor getParentFactor(EvaluationFactor evaluationFactor, int level) {
		// Climbs the parent chain to the ancestor at the requested level. It returns the factor
		// itself when its parent is shallower than that level, and null when it has no parent.
		// Example: leaf at level 3 under B (2) under root (1) gives root for level 1, B for level
		// 2 and the leaf for level 3.
		EvaluationFactor parent = evaluationFactor.getParentFactor();
		if (parent != null) {
			if (parent.getLevel() == level) {
				return parent;
			} else {
				if (parent.getLevel() > level) {
					return getParentFactor(parent, level);
				} else {
					return evaluationFactor;
				}
			}
		} else {
			return parent;
		}
	}

	/**
	 * 计算子集数量，递归计算子集下的子集(获取评审指标最后一个子集名称，及其下子集)
	 * @param evaluationFactor 评审指标
	 * @return 子集总数
	 */
	private int getChildCount(EvaluationFactor evaluationFactor) {
		// Returns the number of leaf descendants: each non-leaf child is replaced by its own leaf
		// count. Example: root with leaf A and B holding two leaves gives 2 − 1 + 2 = 3; a leaf
		// gives 0.
		List<EvaluationFactor> childrenList = evaluationFactor.getChildFactorList();
		
		//当前节点下子节点总数，及各个子节点内容显示行数
		int childCount = childrenList != null ? childrenList.size() : 0;
		if (childCount > 0) {
			for (EvaluationFactor childrenFactor : childrenList) {
				List<EvaluationFactor> subChildrenList = childrenFactor.getChildFactorList();
				//当前子节点为父节点，则子节点的父节点不统计在内
				if (subChildrenList != null && subChildrenList.size() > 0) {
					childCount--;
					//子节点为父节点，递归获取孙节点总和
					childCount += getChildCount(childrenFactor);
				}
			}
		}
		return childCount;
	}
	
	/**
	 * 保存评审指标实体
	 */
	private void saveEvaluationFactorResultBySupplier() {
		// Runs on a new thread so the UI stays responsive during the service call. The dialogs are
		// then shown through syncExec, because SWT widgets may only be touched on the UI thread.
		new Thread(new Runnable() {
			
			public void run() {
				List<SupplierEvaluationFactor> supplierEvaluationFactorList = new ArrayList<SupplierEvaluationFactor>();
				for (Supplier supplier : supplierList) {
					Map<String, SupplierEvaluationFactor> supplierFactorResultMap = supplierEvaluationFactorResultMap.get(supplier.getId());
					for (Map.Entry<String, SupplierEvaluationFactor> resultEntry : supplierFactorResultMap.entrySet()) {
						SupplierEvaluationFactor evaluationFactorResult = resultEntry.getValue();
						// Only records whose factor response is non-empty are added; all other
						// records in the map are left out of the batch.
						if (!(evaluationFactorResult.getFactorResponse() == null ||
								evaluationFactorResult.getFactorResponse().length() == 0)) {
							supplierEvaluationFactorList.add(evaluationFactorResult);
						}
					}
				}
				// The service returns a count, and a value above 0 is reported as success.
				final int flag = supplierEvaluationFactorService.batchSaveOrUpdate(supplierEvaluationFactorList, new String[0]);
				Display.getDefault().syncExec(new Runnable() {
					
					public void run() {
						if (flag > 0) {
							MessageDialog.openShortMessage(Messages.Tips_saveSuccess);
						} else {
							MessageDialog.openError(getShell(), Messages.Tips_saveFail);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * 设置所有供应商评审指标列宽
	 * @param width 列宽
	 */
	public void resizeColumn(int width) {
		// Applies the width to every supplier column without changing the static defaults; a table
		// must already have been drawn.
		for (int i = commKTableModel.getFixedColumnCount(); i < commKTableModel.getColCount(); i++) {
			commKTableModel.setColumnWidth(i, width);
		}
		resultKTable.autoComputerColumnWidth();
	}
	
	/**
	 * 设置表格字体大小
	 * @param fontSize 字号
	 */
	public void setTableFontSize(int fontSize) {
		// The size is stored first so the row-height recalculation over all rows, and the repaint,
		// use the new font in the renderers.
		this.fontSize = fontSize;
		resultKTable.refreshRowResize(0, commKTableModel.getRowCount() - 1);
		resultKTable.redraw();
	}
	
	/**
	 * 关闭编辑单元格，刷新表格内容
	 */
	public void closeCellEditor() {
		// Does nothing before the first table has been drawn.
		if (resultKTable != null) {
			resultKTable.closeCellEditor();
		}
	}
	
	/**
	 * 刷新支持坐标改变
	 */
	public void switchCoordinateAction() {
		// Flips the application-wide static flag in Constants. The all-factor table is redrawn
		// only when the flag becomes true; otherwise the container stays empty until the next
		// refresh.
		if(resultKTable != null && !resultKTable.isDisposed()){
			resultKTable.dispose();
		}
		
		Constants.FACTOR_IS_HORIZONTAL = !Constants.FACTOR_IS_HORIZONTAL;
		if (Constants.FACTOR_IS_HORIZONTAL) {
			drawLeftFactorEvaluationTable();
		}
		
		evaluationTableComposite.layout();
	}
	
	/**
	 * 重载基类资源销毁方法，销毁属性资源
	 */
	@Override
	public void dispose() {
		// After dispose, evaluationFactorList is null, so refresh must not be called on this
		// instance again.
		imageResolver.disposite();
		evaluationFactorList.clear();
		evaluationFactorList = null;
		super.dispose();
	}

	/**
	 * The empty override lets SWT accept this class as a subclass without its default subclass
	 * check.
	 */
	@Override
	protected void checkSubclass() {
	}
}
