/*
 * Shows the bid price correction and evaluation result view for one tender project. The top is a
 * tip line with a sort link, and below it a vertical sash holds a KTable of suppliers; a bid price
 * detail pane is added when a row is selected. refresh must be called first: it loads the project
 * rule, the exchange rates and each supplier's opening result, then builds the table through
 * sortAction. The table is disposed and rebuilt on every sort, and its cells are read lazily
 * through render callbacks from a sorted copy of the supplier list. The correct-price button opens
 * an edit dialog, reloads that supplier's result and repaints the table without rebuilding it.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.vo.ExchangeRate;
import com.gx.obe.common.widget.dialog.EditSubBidPriceItemDialog;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.editors.KTableCellEditorButton;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.ButtonCellRenderer;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellEventActionRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.listener.RoundBorderLineListener;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.EMenu;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 报价修正、结果查询界面
 *
 */
public class PriceEditAndResultComposite extends Composite {
	private TenderProjectEntity tenderProject;// 项目信息
	private TenderProjectRuleEntity projectRule;// 项目规则
	private ProjectRuleService projectRuleService;// 项目规则Service
	private SupplierOpeningResultService supplierOpeningResultService;// 供应商开标结果
	/**
	 * Supplier list as passed to refresh. Its order is the DEFAULT sort order, and
	 * getSortSupplierList sorts a copy instead of reordering it.
	 */
	private List<Supplier> supplierList;// 供应商集合
	/**
	 * Recreated by each refreshEvaluationPrice call, which disposes the previous instance first so
	 * only one table lives in evaluationTableComposite.
	 */
	private KTable resultKTable;// 评标结果报表
	private Composite evaluationTableComposite;// 评标结果报表所属Composite
	/**
	 * Set only by refresh. It switches the tip text, disables the button renderer, and gates the
	 * click action of the correct-price column.
	 */
	private boolean isModify;// 修正按钮是否可用
	/**
	 * Never null after refreshExchangeRate; the exchange rate column looks up each supplier's
	 * currency code in it.
	 */
	private ExchangeRate exchangeRate;// 评标货币汇率
	private Label message_label;// 报价信息文本显示框

	/**
	 * Current order used by getSortSupplierList; written only by sortAction.
	 */
	private SortType sortType = SortType.DEFAULT;// 默认排序
	/**
	 * Vertical split with the result table container on top and, once a row is selected, the bid
	 * price detail pane below.
	 */
	private SashForm sashForm;
	/**
	 * Null until the first row selection, then replaced on every selection.
	 */
	private BidPriceTableDetailComposite bidPriceTableDetailComposite;
	/**
	 * Shows the current sort mode as text and icon, and is the control the sort menu is opened
	 * against.
	 */
	private ELink sortLink;

	/**
	 * 构造方法
	 * 
	 * @param parent
	 * @param style
	 */
	@SuppressWarnings("deprecation")
	public PriceEditAndResultComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Top bar with three columns: the tip label, the sort link and the switch link, in that
		// order.
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		composite.setLayout(new GridLayout(3, false));

		message_label = new Label(composite, SWT.WRAP);
		message_label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		message_label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		message_label.setForeground(ColorConstants.NOTE_TIPS_COLOR);

		sortLink = new ELink(composite, SWT.NONE);
		sortLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				sortOperation();
			}
		});

		sortLink.setText(Messages.Button_sortByDefault);
		// Clicking either this link or the sort link opens the same sort menu.
		ELink changeLink = new ELink(composite, SWT.NONE);
		changeLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/switch.png"));
		changeLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				sortOperation();
			}
		});
		changeLink.setText(Messages.Button_change);

		// The sash takes all remaining space; its first child is the result table container, and
		// the detail pane is added later.
		sashForm = new SashForm(this, SWT.VERTICAL);
		sashForm.setBackground(ColorConstants.SKIN_BG);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		//评标结果总况
		evaluationTableComposite = new Composite(sashForm, SWT.NONE);
		evaluationTableComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		evaluationTableComposite.addPaintListener(new RoundBorderLineListener(ColorConstants.BORDER_LINE_COLOR));
		GridLayout gl_evaluationTableComposite = new GridLayout(1, false);
		gl_evaluationTableComposite.marginHeight = 1;
		gl_evaluationTableComposite.marginWidth = 1;
		evaluationTableComposite.setLayout(gl_evaluationTableComposite);

		// 初始化
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Service初始化
		supplierOpeningResultService = new SupplierOpeningResultService();
		projectRuleService = new ProjectRuleService();
	}

	/**
	 * 评标结果刷新
	 * 
	 * @param tenderProjectEntity
	 * @param supplierList
	 * @param isModify
	 *            是否可修改
	 */
	public void refresh(TenderProjectEntity tenderProjectEntity, List<Supplier> supplierList, boolean isModify) {
		// 项目、供应商、修正按钮是否可用设置
		this.tenderProject = tenderProjectEntity;
		// The calls below must keep their order: the project rule is loaded before
		// refreshExchangeRate reads it, and every supplier gets an opening result before
		// sortAction sorts and renders by it.
		this.supplierList = supplierList;
		this.isModify = isModify;
		// 项目规则获取
		projectRule = projectRuleService.getProjectRule(tenderProjectEntity.getId());
		// 更新文本信息框
		refreshMessageLabel();
		// 更新汇率表
		refreshExchangeRate();
		// 向供应商中放入开标结果值
		refreshSupplierList();
		// 评标价刷新
		sortAction(SortType.DEFAULT);
	}

	/**
	 * 评标价排序操作
	 */
	public void sortOperation() {
		// Builds a fresh popup menu on each click with one item per SortType; each item only calls
		// sortAction, which updates the link and rebuilds the table.
		EMenu supplierOp = new EMenu(getShell());
		supplierOp.addMenuItem(Messages.Button_sortByDefault
				, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/items.png"), true, new EMenu.ClickListener() {
					@Override
					public void click() {
						sortAction(SortType.DEFAULT);
					}
				});
		supplierOp.addMenuItem(MessageFormat.format(Messages.PriorityHighToLowFormat, Messages.EvaluationPrice)
				, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/down.png")
				, true, new EMenu.ClickListener() {
					@Override
					public void click() {
						sortAction(SortType.EVAL_PRICE_HIGH_LOW);
					}
				});
		supplierOp.addMenuItem(MessageFormat.format(Messages.PriorityLowToHightFormat, Messages.EvaluationPrice)
				, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/up.png"), true, new EMenu.ClickListener() {
					@Override
					public void click() {
						sortAction(SortType.EVAL_PRICE_LOW_HIGH);
					}
				});
		supplierOp.setBackground(SWTResourceManager.getColor(60, 138, 226));
		supplierOp.setAlpha(200);
		// The menu is opened against sortLink no matter which of the two links was clicked.
		supplierOp.open(sortLink);
	}

	/**
	 * 排序操作
	 * 
	 * @param sortType
	 */
	private void sortAction(SortType sortType) {
		// Stored before rebuilding because getSortSupplierList reads this field, not the argument.
		this.sortType = sortType;
		if (sortType.equals(SortType.DEFAULT)) {
			sortLink.setText(Messages.Button_sortByDefault);
			sortLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/items.png"));
		} else if (sortType.equals(SortType.EVAL_PRICE_HIGH_LOW)) {
			sortLink.setText(MessageFormat.format(Messages.PriorityHighToLowFormat, Messages.EvaluationPrice));
			sortLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/down.png"));
		}
		if (sortType.equals(SortType.EVAL_PRICE_LOW_HIGH)) {
			sortLink.setText(MessageFormat.format(Messages.PriorityLowToHightFormat, Messages.EvaluationPrice));
			sortLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/up.png"));
		}
		// Lays out the top bar again since the link's text and icon change width with the mode.
		sortLink.getParent().layout();
		// 刷新
		refreshEvaluationPrice();

	}

	/**
	 * 报价信息文本框更新
	 */
	private void refreshMessageLabel() {
		// The tip naming the correct-price button appears only when corrections are allowed;
		// otherwise the label is emptied so a tip from an earlier refresh does not linger.
		if (isModify) {
			message_label.setText(MessageFormat.format(Messages.Tips_quotation_comparison, Messages.Button_correctPrice));
		} else {
			message_label.setText("");
		}
	}

	/**
	 * 向供应商中放入开标结果值
	 */
	private void refreshSupplierList() {
		// Loads the tender's opening results filtered by the status code "01" once, then matches
		// them to suppliers by supplier id.
		List<SupplierOpeningResult> supplierOpeningResultList = supplierOpeningResultService.getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(tenderProject.getId(),
				"01");
		for (Supplier supplier : supplierList) {
			// 开标结果对象
			SupplierOpeningResult supplierOpeningResult = null;
			if (supplierOpeningResultList != null && supplierOpeningResultList.size() > 0) {
				// 取得该供应商的开标结果，评标价为空时以报价作为评标价
				supplierOpeningResult = (SupplierOpeningResult) CollectionUtils.get(supplierOpeningResultList, item -> {
					SupplierOpeningResult t = (SupplierOpeningResult) item;
					if (supplier.getId().equals(t.getSupplierId())) {
						if (t.getEvaluationPrice() == null) {
							t.setEvaluationPrice(t.getBidPrice());
						}
						return true;
					}
					return false;
				});
			}
			// 供应商开标结果为空
			if (supplierOpeningResult == null) {
				// A supplier with no stored result still gets an empty one tied to the tender and
				// supplier id, so after this loop every supplier in the list has a non-null
				// result.
				supplierOpeningResult = new SupplierOpeningResult();
				supplierOpeningResult.setTenderId(tenderProject.getId());
				supplierOpeningResult.setSupplierId(supplier.getId());
			}
			supplier.setSupplierOpeningResult(supplierOpeningResult);
		}
	}

	/**
	 * 更新汇率表
	 */
	private void refreshExchangeRate() {
		// 取得汇率表
		exchangeRate = (ExchangeRate) projectRule.getParamByKey("exchangeRate");
		// 初始化汇率表
		if (exchangeRate == null) {
			// An empty ExchangeRate stands in for a missing rule parameter, so the exchange rate
			// column looks rates up on an object rather than on null.
			exchangeRate = new ExchangeRate();
		}
	}

	/**
	 * 刷新评标结果报表
	 */
	private void refreshEvaluationPrice() {
		// 销毁当前已经存在子控件
		if (resultKTable != null) {
			resultKTable.dispose();
		}
		// KTable新建
		// 排序后的供应商集合
		List<Supplier> sortSupplierList = getSortSupplierList();
		// The new table and all its callbacks capture this sorted snapshot; later redraws read
		// from it until the next rebuild.
		resultKTable = new KTable(evaluationTableComposite, 1073940224);
		resultKTable.addCellSelectionListener(new KTableCellSelectionAdapter() {
			@Override
			public void cellSelected(int col, int row, int statemask) {
				if (row != 0) {
					// Maps the table row to a supplier by subtracting the two header rows and
					// ignores row 0. This offset must follow any change to the model's fixed row
					// count.
					refreshBidPriceTableDetailComposite(sortSupplierList.get(row - 2));
				}
			}
		});
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		resultKTable.setAutoComputerSurplusWidth(true);

		// 列索引
		int colIndex = 1;
		// Columns 0 and 1 hold the number and the supplier name, so pre-incrementing from 1
		// numbers the data columns 2 to 9: currency 2, original price 3, price 4, reason 5,
		// evaluation currency 6, rate 7, evaluation price 8, operator 9.
		int bidPriceCurrencyCol = ++colIndex;// 报价货币单位
		int sourceBidPriceCol = ++colIndex;// 原报价单
		int finalBidPriceCol = ++colIndex;// 报价单
		int modifyReasionCol = ++colIndex;// 修正原因
		int evaluationPriceCurrency = ++colIndex;// 评标价货币
		int exchangeRateCol = ++colIndex;// 汇率
		int evaluationPrice = ++colIndex;// 评标价
		int operator = ++colIndex;// 操作
		// 列数量计算
		int colCount = 3;// 业务列数量(序号，名称，操作)
		// 报价公式列数量
		int bidPriceColCount = 0;
		// Every index here is positive, so each group counts all its columns. That gives 4 bid
		// price columns and 3 evaluation price columns, and 3 + 4 + 3 = 10 model columns.
		bidPriceColCount += bidPriceCurrencyCol > 0 ? 1 : 0;
		bidPriceColCount += sourceBidPriceCol > 0 ? 1 : 0;
		bidPriceColCount += finalBidPriceCol > 0 ? 1 : 0;
		bidPriceColCount += modifyReasionCol > 0 ? 1 : 0;
		// 评标价公式列数量
		int evaluationPriceColCount = 0;
		evaluationPriceColCount += evaluationPriceCurrency > 0 ? 1 : 0;
		evaluationPriceColCount += exchangeRateCol > 0 ? 1 : 0;
		evaluationPriceColCount += evaluationPrice > 0 ? 1 : 0;

		// 初始化一个可编辑的KTable
		final CommonKtableCModel commKTableModel = new CommonKtableCModel(resultKTable, 2, 0, sortSupplierList.size(), colCount + bidPriceColCount + evaluationPriceColCount);
		// 数据行高度设置
		commKTableModel.setContentRowHeight(Constants.ROW_HIGHT);

		// 表头行合并
		commKTableModel.addRowSpan(0, 0, commKTableModel.getFixedRowCount());
		// The number, name and operator columns span both header rows. The grouped columns use row
		// 0 for the group title and row 1 for their own titles.
		commKTableModel.addRowSpan(0, 1, commKTableModel.getFixedRowCount());
		commKTableModel.addRowSpan(0, operator, commKTableModel.getFixedRowCount());

		// 表格定宽
		// 序号
		commKTableModel.setColumnWidth(0, 50);
		commKTableModel.setColumnMaxWidth(0, 60);
		// 名称
		commKTableModel.setColumnWidth(1, 200);
		// 剩余
		for (int col = 2; col < commKTableModel.getColCount(); col++) {
			// Every remaining column defaults to 100 wide; the lines below then narrow the two
			// currency columns and the rate column to 80.
			commKTableModel.setColumnWidth(col, 100);
		}
		// 报价系列列宽
		if (bidPriceCurrencyCol > 0) {
			commKTableModel.setColumnWidth(bidPriceCurrencyCol, 80);
		}
		// 评标系列列宽
		if (evaluationPriceCurrency > 0) {
			commKTableModel.setColumnWidth(evaluationPriceCurrency, 80);
		}
		// 操作列
		commKTableModel.setColumnWidth(operator, 100);
		// 汇率
		commKTableModel.setColumnWidth(exchangeRateCol, 80);

		// 报价、评标价表头列合并
		int bidPriceStartCol = 2;
		// The evaluation group starts right after the bid price group at 2 + 4 = column 6, so row
		// 0 spans columns 2 to 5 and 6 to 8.
		int evaluationPriceStartCol = bidPriceStartCol + bidPriceColCount;
		commKTableModel.addColSpan(0, bidPriceStartCol, bidPriceColCount);
		commKTableModel.addColSpan(0, evaluationPriceStartCol, evaluationPriceColCount);

		// The supplier name header text depends on the tender type.
		final String SUPPLIER_NAME = I18N.getString("supplierName", tenderProject.getTenderType());

		// 内容坐标轴内容生成策略
		final CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				// 固定行
				if (row < commKTableModel.getFixedRowCount()) {
					if (col == 0) {
						return Messages.Num;
					}

					if (col == 1) {
						return SUPPLIER_NAME;
					}

					if (col == operator) {
						return Messages.Button_operate;
					}

					// Tested before the currency column, so row 0 of column 2 shows the group
					// title and only row 1 falls through to Currency. Column 6 works the same way
					// with the evaluation price title.
					if (col == 2 && row == 0) {
						return Messages.BidPrice;
					}

					if (col == bidPriceCurrencyCol) {
						return Messages.Currency;
					}

					if (col == sourceBidPriceCol) {
						return Messages.OriginalBidPrice;
					}

					if (col == finalBidPriceCol) {
						return Messages.BidPrice;
					}

					if (col == modifyReasionCol) {
						return Messages.CorrectReason;
					}

					if ((col == evaluationPriceStartCol) && row == 0) {
						return Messages.EvaluationPrice;
					}

					if (col == evaluationPriceCurrency) {
						return Messages.Currency;
					}
					if (col == exchangeRateCol) {
						return Messages.ExchangeRate;
					}
					if (col == evaluationPrice) {
						return Messages.EvaluationPrice;
					}
					if (col == operator) {
						return Messages.Button_correctPrice;
					}

					return "";
				}

				// 序号
				if (col == 0) {
					// Data rows are numbered from 1: with two header rows, table row 2 shows 1.
					return row - commKTableModel.getFixedRowCount() + 1;
				}

				// Data rows index the captured sorted list, so the row order matches the current
				// sort.
				Supplier supplier = sortSupplierList.get(row - commKTableModel.getFixedRowCount());
				SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
				if (col == 1) {
					// 供应商名
					return supplier.getSupplierName();
				} else if (col == operator) {
					// 操作
					return Messages.Button_correctPrice;
				} else if (col == bidPriceCurrencyCol) {
					// 报价货币单位
					return supplierOpeningResult.getCurrencyNameUseDefault(projectRule.getCurrencyName());
				} else if (col == sourceBidPriceCol) {
					// 原报价单
					return supplierOpeningResult.getBidPriceWithUnit(projectRule.getPriceUnitUseDefault());
				} else if (col == finalBidPriceCol) {
					// 报价单
					return supplierOpeningResult.getFinalBidPriceWithUnit(projectRule.getPriceUnitUseDefault());
				} else if (col == modifyReasionCol) {
					// 修正原因
					return ObjectUtils.getObjString(supplierOpeningResult.getModifyReason());
				} else if (col == evaluationPriceCurrency) {
					// 评标价货币单位
					return ObjectUtils.getObjString(projectRule.getEvalCurrencyName());
				} else if (col == exchangeRateCol) {
					// 评标价汇率
					return NumberFormatUtils.format(exchangeRate.get(supplierOpeningResult.getCurrencyCode()));
				} else if (col == evaluationPrice) {
					// 评标价
					return supplierOpeningResult.getEvaluationPriceWithUnit(projectRule.getEvalPriceUnit());
				}
				return "";
			}
		};

		commKTableModel.setCellContentRender(contentRender);

		// 表格样式默认TextCellRenderer
		final ButtonCellRenderer buttonCellRenderer = new ButtonCellRenderer();
		final TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();
		final TextCellRenderer textCellRenderer = new TextCellRenderer();

		CellRender cellRender = new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				// 固定栏
				if (commKTableModel.isFixedCell(col, row)) {
					// 生成表头样式对象
					return new FixedWrapCellRenderer();
				}

				if (col == operator) {
					// 修正按钮
					if (!isModify) {
						// Disabling the shared button renderer greys the whole operator column
						// when corrections are not allowed. The renderer is new for each rebuilt
						// table, so the setting does not carry over between tables.
						buttonCellRenderer.setEnable(false);
					}
					return buttonCellRenderer;
				} else if (col == modifyReasionCol) {
					// The correction reason can be long, so only its column wraps text.
					return textWrapCellRenderer;
				} else {
					return textCellRenderer;
				}
			}
		};
		commKTableModel.setCellRender(cellRender);

		// 点击时的单元格编辑器提供者
		CellEditorRender cellEditorRender = new CellEditorRender() {
			@Override
			public Object receiveCellEditor(int row, int col) {
				// Only the operator column gets an editor; every other cell returns null and
				// cannot be edited.
				if (row > -commKTableModel.getFixedRowCount()) {
					// 修正按钮处理
					if (col == operator) {
						if (!(resultKTable.getCurCell().y == row && resultKTable.getCurCell().x == col)) {
							// Points the table's current cell at the clicked operator cell before
							// the button editor is created for it.
							resultKTable.getCurCell().y = row;
							resultKTable.getCurCell().x = col;
						}
						return new KTableCellEditorButton(resultKTable, new CellEventActionRender() {
							@Override
							public void receiveAction(int row, int col) {
								// The action checks isModify again, so a click does nothing when
								// corrections are disabled even though the editor exists.
								if (isModify) {
									Supplier supplier = sortSupplierList.get(row - commKTableModel.getFixedRowCount());
									operatorAction(supplier);
								}
							}
						});
					}
				}
				return null;
			}
		};
		commKTableModel.setCellEditorRender(cellEditorRender);

		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				// Header cells and the number, currency and rate columns share one alignment
				// value. Name, operator and reason share a second, and the price columns fall back
				// to a third.
				if (row < commKTableModel.getFixedRowCount()) {
					return 55;
				}

				// 序号、货币、汇率列设置为居中
				if (col == 0 || col == bidPriceCurrencyCol || col == evaluationPriceCurrency || col == exchangeRateCol) {
					return 55;
				}
				// 名称、操作、修正原因列设置为左对齐
				if (col == 1 || col == operator || col == modifyReasionCol) {
					return 49;
				}
				return 52;
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		// The model is set only after all render callbacks are registered. The parent is then laid
		// out so the new table gets its size and scroll bars.
		resultKTable.setModel(commKTableModel);
		// 强制重画(适用于滚动条)
		resultKTable.getParent().layout();
	}

	/**
	 * 刷新报价明细
	 * 
	 * @param supplier
	 */
	private void refreshBidPriceTableDetailComposite(Supplier supplier) {
		//重新走组件
		if(bidPriceTableDetailComposite!=null){
			// Each selection replaces the detail pane, so the sash never holds more than the table
			// container and one detail pane.
			bidPriceTableDetailComposite.dispose();
		}
		sashForm.layout();
		// SashForm.setWeights needs exactly one weight per child. That holds because the old pane
		// is disposed before this one is added, and the two weights split the height evenly.
		bidPriceTableDetailComposite = new BidPriceTableDetailComposite(sashForm, SWT.NONE);
		GridLayout gl_bidPriceTableDetailComposite = new GridLayout(1, false);
		gl_bidPriceTableDetailComposite.marginHeight = 0;
		gl_bidPriceTableDetailComposite.marginWidth = 0;
		bidPriceTableDetailComposite.setLayout(gl_bidPriceTableDetailComposite);
		
		//部件间的比例分配值
		sashForm.setWeights(new int[] { 1, 1 });
		sashForm.layout();
		// The detail pane uses this view's tender project together with the selected supplier.
		bidPriceTableDetailComposite.refresh(tenderProject, supplier);
	}

	/**
	 * 获取排序后的供应商集合
	 * 
	 * @return List
	 */
	private List<Supplier> getSortSupplierList() {
		// Sorts a copy so supplierList keeps the DEFAULT order for later switches back.
		List<Supplier> sortSupplierList = new ArrayList<Supplier>(supplierList);
		if (sortType != SortType.DEFAULT) {
			// Collections.sort is stable, so suppliers with equal evaluation prices keep their
			// default order. High-to-low swaps the arguments: prices 200 and 300 sort as 300, 200,
			// while low-to-high gives 200, 300.
			Collections.sort(sortSupplierList, (s1, s2) -> {
				BigDecimal ep1 = s1.getSupplierOpeningResult().getEvaluationPrice();
				BigDecimal ep2 = s2.getSupplierOpeningResult().getEvaluationPrice();
				switch (sortType) {
					case EVAL_PRICE_HIGH_LOW :
						return BigDecimalUtils.compareTo(ep2, ep1);
					case EVAL_PRICE_LOW_HIGH :
						return BigDecimalUtils.compareTo(ep1, ep2);
					default :
						return 0;
				}
			});
		}
		return sortSupplierList;
	}

	/**
	 * 修正事件
	 */
	private void operatorAction(Supplier supplier) {
		// 子报价表
		EditSubBidPriceItemDialog dialog = new EditSubBidPriceItemDialog(getShell(), supplier, projectRule);
		// After open returns, the supplier's result is reloaded by tender and supplier id; a null
		// reload keeps the result already attached.
		dialog.open();
		// 重新获取补正结果
		SupplierOpeningResult supplierOpeningResult = supplierOpeningResultService.getSupplierOpeningResult(supplier.getTenderId(), supplier.getId());
		if (supplierOpeningResult != null) {
			supplier.setSupplierOpeningResult(supplierOpeningResult);
		}
		// Only repaints. Cells read the supplier's new result, but rows are not re-sorted until
		// sortAction runs again.
		resultKTable.redraw();
	}

	/**
	 * 排序类型(默认|评标价从高到低|评标价从低到高)
	 * 
	 */
	enum SortType {
		/** 默认 */
		DEFAULT,
		/** 评标价从高到低 */
		EVAL_PRICE_HIGH_LOW,
		/** 评标价从低到高 */
		EVAL_PRICE_LOW_HIGH
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
