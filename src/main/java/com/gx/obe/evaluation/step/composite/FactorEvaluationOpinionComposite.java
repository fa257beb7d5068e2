/*
 * Shows one expert's evaluation opinions for every supplier in a KTable, with either all leaf
 * factors of an evaluation step or one chosen factor. The caller runs refresh, which stores the
 * context, builds the leaf list, loads the opinions into a per-supplier map and then draws the
 * matching table. The header links let the user switch between the two views or widen and narrow
 * the supplier columns. The content renderers read the leaf list and the opinion map on every
 * paint, so both must be rebuilt before a table is drawn. The column-width defaults are static, so
 * a width chosen in one instance carries over to later ones.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.Constants;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.evaluation.EvaluationFactorResultService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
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
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 以KTable表格展示各供应商的指标评审意见，可在全部指标与当前单个指标之间切换。
 */
public class FactorEvaluationOpinionComposite extends Composite {
  private EvaluationFactorResultService evaluationFactorResultService = new EvaluationFactorResultService();

  private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();

  private ImageResolver imageResolver = new ImageResolver();

  private Composite evaluationComposite;

  private Composite evaluationTableComposite;

  private KTable resultKTable;

  private CommonKtableCModel commKTableModel;

  private TenderProjectEntity tenderProject;

  private EvaluationStep evaluationStep;

  private String userId;

  private List<Supplier> supplierList;

  private List<EvaluationFactor> evaluationTopFactorList;

  private int maxLevel;

  /**
   * Rows of the table in display order: the depth-first leaves of the factor tree, or just the
   * chosen factor in single-factor mode.
   */
  private List<EvaluationFactor> evaluationFactorList = new ArrayList<EvaluationFactor>();

  /**
   * The factor shown in single-factor mode; when it is null only the all-factors view can be drawn
   * and the toggle link is hidden.
   */
  private EvaluationFactor singleEvaluationFactor;

  /**
   * Starts as true, so the first refresh with a factor opens the single-factor view; each draw
   * method sets it to match the table it builds.
   */
  private boolean showSingleEvaluationFactor = true;

  /**
   * Maps supplier id to factor id to result; initFactorEvaluationResult fills an entry for every
   * supplier and listed factor, so the content renderers never get null for a visible cell.
   */
  private Map<String, Map<String, EvaluationFactorResult>> supplierEvaluationFactorResultMap;

  private int fontSize = 9;

  /**
   * Longest factor name shown; a name of 45 characters is cut to its first 30, and a value of 0 or
   * less turns cutting off.
   */
  private int maxFactorNameLength = 30;

  /**
   * Static, so it is shared by all instances; the resize listener only raises it, while the width
   * links set it directly.
   */
  public static int defaultAllFactorWidth = 200;

  public static int defaultSingleFactorWidth = 150;

  private ELink showAllFactorLink;

  private Composite titleComposite;

  private Label factorNameLabel;

  /**
   * Builds a white panel with a five-column title row (factor label, view toggle, widen, narrow,
   * spacer label) above a table area; no table exists until a refresh draws one.
   */
  public FactorEvaluationOpinionComposite(Composite parent, int style) {
    super(parent, style);
    GridLayout gridLayout = new GridLayout(1, false);
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    setLayout(gridLayout);
    evaluationComposite = new Composite(this, SWT.NONE);
    evaluationComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
    evaluationComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
    GridLayout gl_evaluationComposite = new GridLayout(1, false);
    gl_evaluationComposite.verticalSpacing = 0;
    gl_evaluationComposite.horizontalSpacing = 0;
    gl_evaluationComposite.marginHeight = 0;
    gl_evaluationComposite.marginWidth = 0;
    evaluationComposite.setLayout(gl_evaluationComposite);

    titleComposite = new Composite(evaluationComposite, SWT.NONE);
    titleComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
    titleComposite.setLayout(new GridLayout(5, false));
    titleComposite.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

    factorNameLabel = new Label(titleComposite, SWT.WRAP);
    factorNameLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
    factorNameLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
    factorNameLabel.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));

    showAllFactorLink = new ELink(titleComposite, SWT.NONE);
    showAllFactorLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/change.png"));
    showAllFactorLink.setText("显示当前指标");
    showAllFactorLink.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseUp(MouseEvent e) {
        changeSingleFactor();
      }
    });
    showAllFactorLink.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));

    ELink addWidthLink = new ELink(titleComposite, SWT.NONE);
    addWidthLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/enlarge_width.png"));
    addWidthLink.setText(Messages.Button_enlargeColumnWidth);
    addWidthLink.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseUp(MouseEvent e) {
        reSizeColumnWidth(true);
      }
    });
    addWidthLink.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));
    ELink reduceWidthLink = new ELink(titleComposite, SWT.NONE);
    reduceWidthLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/reduce_width.png"));
    reduceWidthLink.setText(Messages.Button_reducedColumnWidth);
    reduceWidthLink.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseUp(MouseEvent e) {
        reSizeColumnWidth(false);
      }
    });
    reduceWidthLink.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));
    // Empty label that fills the fifth grid column of the title row.
    new Label(titleComposite, SWT.NONE);

    evaluationTableComposite = new Composite(evaluationComposite, SWT.NONE);
    evaluationTableComposite.addPaintListener(new RoundBorderLineListener(ColorConstants.BORDER_LINE_COLOR));
    // The 1-pixel margin keeps the table inside the border that the paint listener draws.
    FillLayout fl_evaluationTableComposite = new FillLayout(SWT.HORIZONTAL);
    fl_evaluationTableComposite.marginHeight = 1;
    fl_evaluationTableComposite.marginWidth = 1;
    evaluationTableComposite.setLayout(fl_evaluationTableComposite);
    evaluationTableComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
  }

  /**
   * Stores the context and loads the step's factor tree from the service, using an empty list when
   * it returns null; it draws nothing, and refresh replaces the tree with the list it is given.
   */
  public void init(TenderProjectEntity tenderProject, EvaluationStep evaluationStep, String userId, List<Supplier> supplierList) {
    this.tenderProject = tenderProject;
    this.evaluationStep = evaluationStep;
    this.supplierList = supplierList;
    this.userId = userId;
    evaluationTopFactorList = evaluationFactorService.getEvaluationStepFactorTreeList(tenderProject.getId(), evaluationStep);
    if (evaluationTopFactorList == null) {
      evaluationTopFactorList = new ArrayList<EvaluationFactor>();
    }
  }

  /**
   * Shows the single-factor view only when a factor is given and the view flag is set, and
   * otherwise the all-factors view. Each branch sets up evaluationFactorList before
   * initFactorEvaluationResult, because the opinion map is keyed by the factors in that list.
   */
  public void refresh(TenderProjectEntity tenderProject, EvaluationStep evaluationStep, String userId, List<Supplier> supplierList,
      List<EvaluationFactor> evaluationTopFactorList, EvaluationFactor evaluationFactor) {
    WidgetUtils.setControlVisible(titleComposite, true);
    this.tenderProject = tenderProject;
    this.evaluationStep = evaluationStep;
    this.supplierList = supplierList;
    this.userId = userId;
    if (evaluationTopFactorList == null) {
      evaluationTopFactorList = new ArrayList<EvaluationFactor>();
    }
    this.evaluationTopFactorList = evaluationTopFactorList;
    this.singleEvaluationFactor = evaluationFactor;

    // The toggle link only makes sense when there is a single factor to switch to.
    if (singleEvaluationFactor == null) {
      WidgetUtils.setControlVisible(showAllFactorLink, false);
    } else {
      WidgetUtils.setControlVisible(showAllFactorLink, true);
    }
    if ((singleEvaluationFactor != null) && showSingleEvaluationFactor) {
      evaluationFactorList.clear();
      evaluationFactorList.add(singleEvaluationFactor);
      initFactorEvaluationResult();
      drawSingleFactorEvaluationTable();
      showAllFactorLink.setText(Messages.Button_showAllFactors);
      factorNameLabel.setText(Messages.Button_factorOpinion);
    } else {
      factorNameLabel.setText(Messages.Button_factorOpinion);
      showAllFactorLink.setText(Messages.Button_showOneFactor);
      // Flattens the tree into leaves and computes maxLevel, which the table layout needs for its
      // level columns.
      initEvaluationStepFactor();
      initFactorEvaluationResult();
      drawLeftFactorEvaluationTable();
    }

    // Re-layout is needed because the link text and visibility may have changed.
    titleComposite.layout();
    evaluationComposite.layout();
  }

  /**
   * All-factors refresh: with no single factor the first branch is skipped.
   */
  public void refresh(TenderProjectEntity tenderProject, EvaluationStep evaluationStep, String userId, List<Supplier> supplierList,
      List<EvaluationFactor> evaluationTopFactorList) {
    refresh(tenderProject, evaluationStep, userId, supplierList, evaluationTopFactorList, null);
  }

  /**
   * Runs one query for all of this expert's results in the step, then for each supplier keeps only
   * that supplier's results and picks, per listed factor, the result whose factorId matches. A
   * factor with no stored result gets a new empty result carrying the tender, step, user, supplier
   * and factor fields, so every pair has an entry.
   */
  private void initFactorEvaluationResult() {
    supplierEvaluationFactorResultMap = new HashMap<String, Map<String, EvaluationFactorResult>>();
    List<EvaluationFactorResult> evalFactorResultList = this.evaluationFactorResultService.getExpertEvaluationFactorResult(
        this.tenderProject.getId(), evaluationStep.getId(), userId, null);
    if (evalFactorResultList == null) {
      evalFactorResultList = new ArrayList<EvaluationFactorResult>();
    }
    for (Supplier supplier : supplierList) {
      List<EvaluationFactorResult> supplierEvaluationFactorList = new ArrayList<EvaluationFactorResult>();
      for (EvaluationFactorResult supplierEvaluationFactor : evalFactorResultList) {
        if (supplier.getId().equals(supplierEvaluationFactor.getSupplierId())) {
          supplierEvaluationFactorList.add(supplierEvaluationFactor);
        }
      }
      Map<String, EvaluationFactorResult> evaluationFactorResultMap = new HashMap<String, EvaluationFactorResult>();
      for (EvaluationFactor evaluationFactor : evaluationFactorList) {
        // A factor with no code takes its id as the code; this changes the shared factor object.
        if (evaluationFactor.getFactorCode() == null) {
          evaluationFactor.setFactorCode(evaluationFactor.getId());
        }
        EvaluationFactorResult evalFactorResult = (EvaluationFactorResult) CollectionUtils.get(supplierEvaluationFactorList,
            result -> evaluationFactor.getId().equals(((EvaluationFactorResult) result).getFactorId()));
        if (evalFactorResult == null) {
          evalFactorResult = new EvaluationFactorResult();
          evalFactorResult.setTenderId(tenderProject.getId());
          evalFactorResult.setStepId(evaluationStep.getId());
          evalFactorResult.setUserId(userId);
          evalFactorResult.setSupplierId(supplier.getId());
          evalFactorResult.setFactorId(evaluationFactor.getId());
          evalFactorResult.setFactorName(evaluationFactor.getFactorName());
        }
        evaluationFactorResultMap.put(evaluationFactor.getId(), evalFactorResult);
      }
      supplierEvaluationFactorResultMap.put(supplier.getId(), evaluationFactorResultMap);
    }
  }

  /**
   * maxLevel starts at 1 so a step with no factors still gets one level column.
   */
  private void initEvaluationStepFactor() {
    evaluationFactorList.clear();
    maxLevel = 1;
    if (CollectionUtils.isNotNull(evaluationTopFactorList)) {
      for (EvaluationFactor topFactor : evaluationTopFactorList) {
        initAddChildEvaluationFactor(topFactor);
      }
    }
  }

  /**
   * Walks the tree depth first, giving each child its parent's level plus one and adding only
   * leaves to evaluationFactorList. For example, a level-1 factor with one child that has two
   * children gives those grandchildren level 3, adds them in order and sets maxLevel to 3.
   * Top-level factors keep the level they already have.
   */
  private void initAddChildEvaluationFactor(EvaluationFactor evalFactor) {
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
   * Flips the view flag and redraws with the same context; refresh still falls back to the
   * all-factors view if no single factor is set.
   */
  private void changeSingleFactor() {
    showSingleEvaluationFactor = !showSingleEvaluationFactor;
    refresh(tenderProject, evaluationStep, userId, supplierList, this.evaluationTopFactorList, singleEvaluationFactor);
  }

  /**
   * Builds the all-factors grid: one header row, one leading column per tree level with the leaf
   * name in the last of them, and one column per supplier. Each leaf gets a body row. A parent's
   * name is written once per group and spans as many rows as it has leaves below it. The table is
   * disposed and rebuilt each time so no earlier model or listener stays attached.
   */
  private void drawLeftFactorEvaluationTable() {
    showSingleEvaluationFactor = false;
    if ((this.resultKTable != null) && !this.resultKTable.isDisposed()) {
      resultKTable.dispose();
    }

    this.resultKTable = new KTable(this.evaluationTableComposite, 1073809152);
    // Arguments as used below: one fixed header row, maxLevel fixed level columns, one body row
    // per leaf and one column per supplier.
    this.commKTableModel = new CommonKtableCModel(resultKTable, 1, maxLevel, evaluationFactorList.size(), supplierList.size());
    // The top-left header cell spans all level columns to give one factor heading.
    commKTableModel.addColSpan(0, 0, commKTableModel.getFixedColumnCount());
    final Map<String, String> tableTitleMap = new HashMap<String, String>();
    tableTitleMap.put("0_0", Messages.EvalFactor);
    int col = commKTableModel.getFixedColumnCount();
    for (final Supplier supplier : supplierList) {
      tableTitleMap.put("0_" + col, supplier.getSupplierName());
      commKTableModel.setColumnWidth(col++, defaultAllFactorWidth);
    }
    commKTableModel.setRowHeight(0, 25);
    int row = 1;
    for (row = 1; row < commKTableModel.getRowCount(); row++) {
      commKTableModel.setRowHeight(row, 50);
    }
    String parentId = "";
    int childCount = 0;
    // For each level column, walks every leaf row and writes the name of that leaf's ancestor at
    // level col+1.
    for (col = 0; col < maxLevel; col++) {
      commKTableModel.addRowSpan(0, col, commKTableModel.getFixedRowCount());
      if (col == (maxLevel - 1)) {
        commKTableModel.setColumnMaxWidth(col, 200);
      } else {
        commKTableModel.setColumnMaxWidth(col, 150);
      }
      row = commKTableModel.getFixedRowCount();
      for (EvaluationFactor evaluationFactor : evaluationFactorList) {
        // Returns the ancestor at level col+1, or the leaf itself when it is shallower than that
        // level, or null for a top-level leaf.
        EvaluationFactor parentFactor = getParentFactor(evaluationFactor, (col + 1));
        if ((parentFactor != null) && StringUtils.isNotEmpty(parentFactor.getId())) {
          // childCount counts rows within the current parent group and resets when the parent
          // changes; this works because leaves are listed depth first, so siblings are adjacent.
          if (!parentId.equals(parentFactor.getId())) {
            childCount = 0;
          }
          if (childCount++ == 0) {
            // Only the first row of a group gets the span; with a parent of 3 leaves the span
            // covers those 3 rows.
            commKTableModel.addRowSpan(row, col, getChildCount(parentFactor));
          }
          parentId = parentFactor.getId();
          tableTitleMap.put(row + "_" + col, (maxFactorNameLength > 0) ? parentFactor.getFactorName().substring(0,
              Math.min(maxFactorNameLength, parentFactor.getFactorName().length())) : parentFactor.getFactorName());
        } else {
          childCount = 0;
          tableTitleMap.put(row + "_" + col, (maxFactorNameLength > 0) ? evaluationFactor.getFactorName().substring(0,
              Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length())) : evaluationFactor.getFactorName());
        }
        // A leaf shallower than maxLevel spans the remaining level columns: with maxLevel 2, a
        // level-1 leaf in column 0 spans both level columns.
        if (((col + 1) == evaluationFactor.getLevel())) {
          commKTableModel.addColSpan(row, col, commKTableModel.getFixedColumnCount() - col);
        }
        // Also puts the leaf name in the last level column of its row.
        if ((col < commKTableModel.getFixedColumnCount()) && (evaluationFactor != null)) {
          tableTitleMap.put(row + "_" + (maxLevel - 1), (maxFactorNameLength > 0) ? evaluationFactor.getFactorName().substring(0,
              Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length())) : evaluationFactor.getFactorName());
        }
        row += 1;
      }
    }

    // Runs on every paint. In level columns, the header shows the factor heading and the last
    // level column shows the leaf name, with a locked suffix when the table reports the row as
    // locked; other level cells come from the title map. In supplier columns, the header is the
    // 1-based number and name, and body cells show the stored opinion or an empty string.
    CellContentRender contentRender = new CellContentRender() {
      public Object receiveContent(int row, int col) {
        if (col < commKTableModel.getFixedColumnCount()) {
          if (row < commKTableModel.getFixedRowCount()) {
            return Messages.EvalFactor;
          } else if ((row < (commKTableModel.getFixedRowCount() + evaluationFactorList.size()))
              && (col == (commKTableModel.getFixedColumnCount() - 1))) {
            EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());
            if ((col == (commKTableModel.getFixedColumnCount() - 1)) && resultKTable.isLockedRow(row)) {
              return new StringBuilder(String.valueOf((maxFactorNameLength > 0) ? evaluationFactor.getFactorName().substring(0,
                  Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length())) : evaluationFactor.getFactorName()))
                      .append("\r\n[已锁定]").toString();
            }
            return (maxFactorNameLength > 0) ? evaluationFactor.getFactorName().substring(0,
                Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length())) : evaluationFactor.getFactorName();
          } else if (tableTitleMap.get(row + "_" + col) != null) {
            return tableTitleMap.get(row + "_" + col);
          }
        } else if (col < (commKTableModel.getFixedColumnCount() + supplierList.size())) {
          Supplier supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());
          if (row < commKTableModel.getFixedRowCount()) {
            return new StringBuilder(String.valueOf(col - commKTableModel.getFixedColumnCount() + 1)).append("、")
                .append(supplier.getSupplierName()).toString();
          }
          if (row < (commKTableModel.getFixedRowCount() + evaluationFactorList.size())) {
            EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());
            // Cannot return null for a listed supplier and factor because
            // initFactorEvaluationResult filled every pair before drawing.
            EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(
                evaluationFactor.getId());
            if (evalFactorResult.getEvaluationOpinion() != null) {
              return evalFactorResult.getEvaluationOpinion();
            }
          }
        }
        return "";
      }
    };
    commKTableModel.setCellContentRender(contentRender);
    final FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
    final TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();
    // The font is set on each call so a new fontSize from setTableFontSize takes effect at the
    // next paint; body text is one point larger than header text.
    CellRender cellRender = new CellRender() {
      public Object receiveCellRender(int row, int col) {
        if (commKTableModel.isFixedCell(col, row)) {
          fixedWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", fontSize, SWT.NONE));
          return fixedWrapCellRenderer;
        }
        textWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", (fontSize + 1), SWT.NONE));
        return textWrapCellRenderer;
      }
    };
    commKTableModel.setCellRender(cellRender);
    CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
      public int receiveCellAlignment(int row, int col) {
        if (commKTableModel.isFixedCell(col, row)) {
          if (col < commKTableModel.getFixedColumnCount()) {
            return 49;
          }
          return 55;
        }
        return 17;
      }
    };
    commKTableModel.setCellAlignmentRender(cellAlignmentRender);
    resultKTable.setModel(commKTableModel);
    evaluationTableComposite.layout();
    // On each resize the table recomputes column widths, and the shared default is raised to the
    // first supplier column's width if that is wider.
    resultKTable.addControlListener(new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent e) {
        if ((resultKTable != null) && !resultKTable.isDisposed()) {
          resultKTable.autoComputerColumnWidth();
          defaultAllFactorWidth = Math.max(defaultAllFactorWidth, commKTableModel.getColumnWidth(commKTableModel
              .getFixedColumnCount()));
        }
      }
    });

  }

  /**
   * Builds the single-factor grid: one header row of supplier names and one 100-pixel body row
   * with each supplier's opinion on singleEvaluationFactor. The model has no fixed level column,
   * so every column is a supplier column.
   */
  private void drawSingleFactorEvaluationTable() {
    showSingleEvaluationFactor = true;
    if ((this.resultKTable != null) && !this.resultKTable.isDisposed()) {
      resultKTable.dispose();
    }
    this.resultKTable = new KTable(this.evaluationTableComposite, 1073743616);
    this.commKTableModel = new CommonKtableCModel(resultKTable, 1, 0, 1, supplierList.size());

    commKTableModel.addColSpan(0, 0, commKTableModel.getFixedColumnCount());
    final Map<String, String> tableTitleMap = new HashMap<String, String>();

    int j = commKTableModel.getFixedColumnCount();
    for (Supplier supplier : supplierList) {
      tableTitleMap.put("0_" + j, supplier.getSupplierName());
      commKTableModel.setColumnWidth(j++, defaultSingleFactorWidth);
    }
    commKTableModel.setRowHeight(0, 25);
    commKTableModel.setRowHeight(1, 100);

    CellContentRender contentRender = new CellContentRender() {
      public Object receiveContent(int row, int col) {
        if (col < commKTableModel.getFixedColumnCount()) {
          return tableTitleMap.get(row + "_" + col);
        } else if (col < (commKTableModel.getFixedColumnCount() + supplierList.size())) {
          Supplier supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());
          if (row < commKTableModel.getFixedRowCount()) {
            return new StringBuilder(String.valueOf(col - commKTableModel.getFixedColumnCount() + 1)).append("、")
                .append(supplier.getSupplierName()).toString();
          }
          // evaluationFactorList holds only the chosen factor here, so only the first body row
          // shows an opinion.
          if (row < (commKTableModel.getFixedRowCount() + evaluationFactorList.size())) {
            EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(
                singleEvaluationFactor.getId());
            if (evalFactorResult.getEvaluationOpinion() != null) {
              return evalFactorResult.getEvaluationOpinion();
            }
          }
        }
        return "";
      }
    };
    commKTableModel.setCellContentRender(contentRender);
    final FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
    final TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();
    CellRender cellRender = new CellRender() {
      public Object receiveCellRender(int row, int col) {
        if (commKTableModel.isFixedCell(col, row)) {
          fixedWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", fontSize, SWT.NONE));
          return fixedWrapCellRenderer;
        }
        textWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", (fontSize + 1), SWT.NONE));
        return textWrapCellRenderer;
      }
    };
    commKTableModel.setCellRender(cellRender);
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
    resultKTable.redraw();
    // Same resize rule as the all-factors table, but it updates the single-factor default width.
    resultKTable.addControlListener(new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent e) {
        if ((resultKTable != null) && !resultKTable.isDisposed()) {
          resultKTable.autoComputerColumnWidth();
          defaultSingleFactorWidth = Math.max(defaultSingleFactorWidth, commKTableModel.getColumnWidth(commKTableModel
              .getFixedColumnCount()));
        }
      }
    });

  }

  /**
   * Moves the current view's default width by 50 pixels, limited to 100 to 800, and applies it to
   * every supplier column. For example, 200 widened becomes 250; narrowing from 120 gives 70,
   * which is raised to 100 with a message; widening from 780 shows a message and returns without
   * changes.
   */
  private void reSizeColumnWidth(boolean addWidth) {
    int columnWidth = defaultAllFactorWidth;
    if (showSingleEvaluationFactor) {
      columnWidth = defaultSingleFactorWidth;
    }
    columnWidth += (addWidth ? 50 : -50);
    if (columnWidth < 100) {
      columnWidth = 100;
      MessageDialog.openShortMessage("已到最小宽度！");
    } else if (columnWidth > 800) {
      columnWidth = 800;
      MessageDialog.openShortMessage("已到最大宽度！");
      return;
    }
    this.commKTableModel.setRowHeight(0, 25);
    // Wider columns need less wrapping, so in the all-factors view each body row shrinks by 20
    // pixels when widening, but not below 50 (90 becomes 70, 60 becomes 50).
    if (!showSingleEvaluationFactor && addWidth) {
      for (int row = 1; row < this.commKTableModel.getRowCount(); row++) {
        int rowHeight = this.commKTableModel.getRowHeight(row);
        rowHeight -= 20;
        if (rowHeight < 50) {
          rowHeight = 50;
        }
        this.commKTableModel.setRowHeight(row, rowHeight);
      }
    }
    for (int col = commKTableModel.getFixedColumnCount(); col < this.commKTableModel.getColCount(); col++) {
      this.commKTableModel.setColumnWidth(col, columnWidth);
    }
    // The new width is kept as the default for the current view so the next redraw uses it.
    if (showSingleEvaluationFactor) {
      defaultSingleFactorWidth = columnWidth;
    } else {
      defaultAllFactorWidth = columnWidth;
    }
    this.resultKTable.autoComputerColumnWidth();
  }

  /**
   * Climbs parent links until it finds the ancestor whose level equals the requested level. For a
   * level-3 factor under level-2 and level-1 parents, level 1 gives the top ancestor, level 2
   * gives the direct parent, and level 3 gives the factor itself, because its parent's level is
   * lower. A factor with no parent gives null.
   */
  private EvaluationFactor getParentFactor(EvaluationFactor evaluationFactor, int level) {
    EvaluationFactor parent = evaluationFactor.getParentFactor();
    if (parent != null) {
      if (parent.getLevel() == level) {
        return parent;
      } else if (parent.getLevel() > level) {
        return getParentFactor(parent, level);
      } else {
        return evaluationFactor;
      }
    }
    return parent;
  }

  /**
   * Counts the leaves below a factor: each child that has children is replaced by its own leaf
   * count. For a factor with one leaf child and one child holding 2 leaves, the count goes 2, then
   * 1, then 3. A factor with no children gives 0.
   */
  private int getChildCount(EvaluationFactor evaluationFactor) {
    List<EvaluationFactor> childrenList = evaluationFactor.getChildFactorList();
    int childCount = (childrenList != null) ? childrenList.size() : 0;
    if (childCount > 0) {
      for (EvaluationFactor childrenFactor : childrenList) {
        List<EvaluationFactor> subChildrenList = childrenFactor.getChildFactorList();
        if ((subChildrenList != null) && (subChildrenList.size() > 0)) {
          childCount--;
          childCount += getChildCount(childrenFactor);
        }
      }
    }
    return childCount;
  }

  /**
   * Sets every supplier column to the given width without changing the stored defaults; a table
   * must already be drawn.
   */
  public void resizeColumn(int width) {
    for (int i = this.commKTableModel.getFixedColumnCount(); i < this.commKTableModel.getColCount(); i++) {
      this.commKTableModel.setColumnWidth(i, width);
    }
    this.resultKTable.autoComputerColumnWidth();
  }

  /**
   * Renderers read fontSize on each paint, so the font only needs storing, then all row heights
   * are recomputed and the table is redrawn; a table must already be drawn.
   */
  public void setTableFontSize(int fontSize) {
    this.fontSize = fontSize;
    this.resultKTable.refreshRowResize(0, this.commKTableModel.getRowCount() - 1);
    this.resultKTable.redraw();
  }

  public void closeCellEditor() {
    if (resultKTable != null) {
      resultKTable.closeCellEditor();
    }
  }

  /**
   * Flips the shared Constants.FACTOR_IS_HORIZONTAL flag, which affects every user of that
   * constant. The all-factors table is redrawn only when the flag becomes true; otherwise the
   * table area is left empty after the current table is disposed.
   */
  public void switchCoordinateAction() {
    if ((resultKTable != null) && !resultKTable.isDisposed()) {
      resultKTable.dispose();
    }
    Constants.FACTOR_IS_HORIZONTAL = !Constants.FACTOR_IS_HORIZONTAL;
    if (Constants.FACTOR_IS_HORIZONTAL) {
      drawLeftFactorEvaluationTable();
    }
    evaluationTableComposite.layout();

  }

  @Override
  protected void checkSubclass() {
    // Disable the check that prevents subclassing of SWT components
  }

  /**
   * Releases the image resolver's resources and drops the factor list; refresh must not be called
   * after this, because evaluationFactorList is then null.
   */
  @Override
  public void dispose() {
    imageResolver.disposite();
    evaluationFactorList.clear();
    evaluationFactorList = null;
    super.dispose();
  }
}
