/*
 * Shows the suppliers under evaluation for one evaluation factor in a KTable and reports row
 * clicks back to an AiEvaluationListener. refresh pulls the supplier list and factor results from
 * the listener and takes the factor's AI data parameters, or an empty set when there are none. It
 * then lets subclasses adjust the column titles through initTableTitleList and rebuilds the table
 * in drawTable. The listener must be attached with addAiEvaluationListener before refresh or
 * redrawTable is called, since both use it. A table row maps to a supplier by subtracting the
 * fixed header rows, and curRow keeps the selected row across rebuilds.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.components.core.AIDataParams;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.listener.AiEvaluationListener;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Struct;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.TableTitle;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.RowHeightRender;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** 评标供应商等信息 */
public class EvaluationSupplierComposite extends Composite {

  /**
   * Holds the table; drawTable disposes its children and creates a new KTable here on every
   * rebuild.
   */
  protected Composite tablcComposite;
  /**
   * Replaced on each drawTable call, so a reference to an earlier table points at a disposed
   * widget after a rebuild.
   */
  protected KTable table;
  /** 供应商信息 */
  protected List<Supplier> supplierList;
  /** 当前评标因素 */
  protected EvaluationFactor curFactor;
  /** 评审因素对应的评标信息 */
  protected AIDataParams dataParams;
  /** 当前选择的行号 */
  protected int curRow = 1;
  /** 表头配置列的起始列 */
  protected int tableTitleStactCol = 1;
  /** 当前评标因素--评标结果列是否可以编辑 */
  protected boolean isEditEvaluationResult;
  /** 表头配置 */
  protected List<TableTitle> tableTitleList;
  /** 表格数据模型 */
  protected CommonKtableCModel tableCModel;
  /** 供应商名称列 */
  protected int supplierNameCol;
  /** 评标结果列 */
  protected int evaluationResultCol;
  /** 当前评标因素对应的评标结果等信息 */
  protected Map<String, EvaluationFactorResult> factorResultMap;
  /** 生命周期接口 */
  protected AiEvaluationListener listener;

  protected Map<String, List<Struct>> structListMap;

  /**
   * <p>方法说明：构造方法</p>
   * @param parent 父级
   * @param style
   */
  public EvaluationSupplierComposite(Composite parent, int style) {
    super(parent, style);
    // Single-column grid with a 1-pixel margin; the table holder created below takes all the
    // space.
    GridLayout gridLayout = new GridLayout(1, false);
    gridLayout.marginHeight = 1;
    gridLayout.marginWidth = 1;
    this.setLayout(gridLayout);
    // GridData only takes effect when the parent uses a GridLayout.
    this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    this.addDisposeListener(new DisposeListener() {

      @Override
      public void widgetDisposed(DisposeEvent e) {
      }
    });

    // 表格
    tablcComposite = new Composite(this, SWT.NONE);
    GridLayout tablcLayout = new GridLayout(1, false);
    tablcLayout.marginHeight = 0;
    tablcLayout.marginWidth = 0;
    tablcComposite.setLayout(tablcLayout);
    tablcComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

  }

  /**
   * <p>方法说明：刷新数据</p>
   */
  public void refresh(EvaluationFactor curFactor) {
    this.curFactor = curFactor;
    // 供应商信息
    supplierList = listener.getSupplierList();
    factorResultMap = listener.getFactorResultMap();
    dataParams = curFactor.getAIDataParams();
    // A factor without AI data parameters falls back to a new AIDataParams, so the edit flag and
    // title list can still be read from it.
    if (dataParams == null) {
      dataParams = new AIDataParams();
    }
    isEditEvaluationResult = dataParams.isEditEvaluationResult(curFactor.getDataType());

    tableTitleList = dataParams.getTableTitleList();
    // Subclass hook that runs before drawing; drawTable calls tableTitleList.size(), so the list
    // must be non-null by then.
    initTableTitleList();
    drawTable();
  }

  /**
   * Does nothing in this class; subclasses override it to fill or reshape tableTitleList.
   */
  protected void initTableTitleList() {

  }

  /**
   * <p>方法说明：绘制表格</p>
   */
  protected void drawTable() {
    // 释放之前的表格
    for (Control control : tablcComposite.getChildren()) {
      // Disposing the old children first keeps repeated refresh calls from stacking several tables
      // in the holder.
      control.dispose();
    }
    // 创建表格
    table = new KTable(tablcComposite, 1073940224);
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    // 表格模型
    tableCModel = new CommonKtableCModel(table, 1, tableTitleStactCol, supplierList.size(), tableTitleList.size() + 1);

    // The rest of the code treats the model as having one fixed header row. setSelection then
    // reselects curRow, which starts at 1 (the first supplier row) and keeps the last clicked row,
    // so a rebuild keeps the same row highlighted.
    table.setModel(tableCModel);
    // 设置选择状态
    table.setSelection(1, curRow, true);
    table.setAutoComputerSurplusWidth(true);
    // 供应商名称列
    supplierNameCol = 0;
    // The result column is the model's last column, whatever the number of titles.
    evaluationResultCol = tableCModel.getColCount() - 1;
    tableCModel.setRowHeightRender(new RowHeightRender() {

      @Override
      public int receiveRowHeight(int row) {

        // Every row, header included, gets the same fixed height.
        return Constants.ROW_HIGHT;
      }
    });

    // 设置供应商列名宽度
    tableCModel.setColumnWidth(supplierNameCol, 250);
    // Setting both width and max width keeps the supplier name column at 250.
    tableCModel.setColumnMaxWidth(supplierNameCol, 250);
    // 设置分标题列表宽度
    TableTitle tableTitle;
    // Title i goes to column i + tableTitleStactCol; with the start column 1, three titles fill
    // columns 1 to 3 next to the name column at 0.
    for (int i = 0; i < tableTitleList.size(); i++) {
      tableTitle = tableTitleList.get(i);
      tableCModel.setColumnWidth(i + tableTitleStactCol, tableTitle.getWidth());
      tableCModel.setColumnMaxWidth(i + tableTitleStactCol, tableTitle.getWidth());
    }
    // 设置评标结果列名宽度
    tableCModel.setColumnWidth(evaluationResultCol, 100);
    tableCModel.setColumnMaxWidth(evaluationResultCol, 100);
    // 绑定选择事件
    table.addCellSelectionListener(new KTableCellSelectionAdapter() {

      @Override
      public void cellSelected(int col, int row, int statemask) {
        // 表头不处理
        if (row < tableCModel.getFixedRowCount()) {
          // Clicks on the header row are ignored, so no supplier is reported for them.
          return;
        }
        // Stored before notifying so that the next drawTable reselects this row.
        curRow = row;
        // With one fixed row, clicking row 3 reports supplierList index 2.
        listener.selectingSupplierAction(supplierList.get(row - tableCModel.getFixedRowCount()));// 行号-固定行,等于供应商数组下标
      }
    });
    // 更新表格
    tablcComposite.layout();
  }

  /**
   * <p>方法说明：刷新指定供应商的数据</p>
   * @param supplierId
   */
  public void refreshSupplierStruct(String supplierId) {
    // Repaints only the title columns of the matching supplier's row, leaving the name and result
    // columns alone. Every supplier with this id is repainted; an unknown id repaints nothing.
    for (int i = 0; i < supplierList.size(); i++) {// i是supplierList下标
      if (supplierList.get(i).getId().equals(supplierId)) {
        // 行标为i+1（跳过表头行）
        table.redraw(tableTitleStactCol, i + 1, tableTitleList.size(), 1);
      }
    }
  }

  /**
   * <p>方法说明：刷新当前评标因素结果</p>
   * @param supplierId
   */
  public void refreshSupplierResult(String supplierId) {

  }

  /**
   * <p>方法说明：重新绘制表格包括生命周期</p>
   */
  public void redrawTable() {
    table.redraw();
    tablcComposite.layout();
    // 通知事件监听一次
    if (CollectionUtils.isNotNull(supplierList)) {
      // Re-reports the selected supplier so the listener's view matches the table. curRow minus
      // the fixed rows gives the supplier index, as in the cell selection handler; this runs only
      // when CollectionUtils.isNotNull accepts the list.
      listener.selectingSupplierAction(supplierList.get(curRow - tableCModel.getFixedRowCount()));
    }
  }

  public void resizeColumnOptimal() {
    table.resizeColumnOptimal();
  }

  /**
   * <p>方法说明：添加生命周期接口</p>
   * @param listener
   */
  public void addAiEvaluationListener(AiEvaluationListener listener) {
    this.listener = listener;
  }

  public void setStructListMap(Map<String, List<Struct>> structListMap) {
    this.structListMap = structListMap;
  }

  @Override
  protected void checkSubclass() {
  }

}
