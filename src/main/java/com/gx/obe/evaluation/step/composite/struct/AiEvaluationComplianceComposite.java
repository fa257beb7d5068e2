/*
 * Shows one evaluation factor for each supplier in a KTable, with a name column, a result column
 * and one column per table title, and lets the user set each supplier's pass result. drawTable
 * runs the base drawing and then replaces every renderer on tableCModel. Each body row maps to
 * supplierList after the fixed row count is taken away. Results are read from and written into
 * factorResultMap, keyed by supplier id. Choosing "02" opens an opinion dialog, and after any edit
 * the listener refreshes the factor grid image.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.enumeration.EvaluationFactorEnum;
import com.gx.obe.evaluation.step.dialog.EvaluationOpinionDialog;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.TableTitle;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.editors.KTableCellEditorGRadio;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellBackgroundRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class AiEvaluationComplianceComposite extends EvaluationSupplierComposite {

	public AiEvaluationComplianceComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Left empty, so no title list is built here and the title columns use whatever tableTitleList
	 * already holds.
	 */
	@Override
	public void initTableTitleList() {
	}

	@Override
	public void drawTable() {
		// The base drawing must run first, because each set call below replaces a renderer on the
		// same model.
		super.drawTable();

		tableCModel.setCellContentRender(new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				// Title columns map to tableTitleList at col - tableTitleStactCol. With a start
				// column of 2, column 4 reads title 2.
				if (row < tableCModel.getFixedRowCount()) {//列头行
					if (col == supplierNameCol) {
						return MessageFormat.format(Messages.NameFormat, listener.getSupplierName());
					} else if (col == evaluationResultCol) {
						return "评审结果";
					} else {
						TableTitle tableTitle = tableTitleList.get(col - tableTitleStactCol);
						if (tableTitle != null) {
							return tableTitle.getName();
						}
					}
				} else {//供应商
					// Body row r belongs to supplier r minus the fixed row count. With one header
					// row, row 1 is the first supplier.
					Supplier supplier = supplierList.get(row - tableCModel.getFixedRowCount());
					if (col == supplierNameCol) {
						return supplier.getSupplierName();
					} else if (col == evaluationResultCol) {
						// The result text is labelled using the current factor's eval content.
						return factorResultMap.get(supplier.getId()).getEvalPassTypeCN(curFactor.getEvalContent());
					} else {
						TableTitle tableTitle = tableTitleList.get(col - tableTitleStactCol);
						if (tableTitle != null) {
							return tableTitle.getValue(structListMap.get(supplier.getId()));
						}
					}
				}
				// This covers title columns whose entry in tableTitleList is null.
				return "";
			}
		});

		FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
		final TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();

		tableCModel.setCellRender(new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				// Header cells use the fixed-cell wrap renderer and all other cells use the
				// text-wrap renderer; every cell shares these two instances.
				if (tableCModel.isFixedCell(col, row)) {
					return fixedWrapCellRenderer;
				}
				return textWrapCellRenderer;
			}
		});

		// A single radio editor, opened with one click, offers codes "01" and "02" with their
		// default labels. If the factor's eval content splits on commas into exactly two parts,
		// those parts replace the labels, so "A,B" shows A for "01" and B for "02". Any other
		// number of parts keeps the defaults.
		KTableCellEditorGRadio radio = new KTableCellEditorGRadio();
		radio.setSingleClickEdit(true);
		radio.addItem(EvaluationFactorEnum.getEvalPassTypeCN("01"), "01");
		radio.addItem(EvaluationFactorEnum.getEvalPassTypeCN("02"), "02");
		String evalContent = curFactor.getEvalContent();
		if (StringUtils.isNotEmpty(evalContent)) {
			String[] evalContents = evalContent.split(",");
			if (evalContents.length == 2) {
				radio.setItem(0, evalContents[0], "01");
				radio.setItem(1, evalContents[1], "02");
			}
		}

		tableCModel.setCellEditorRender(new CellEditorRender() {
			@Override
			public Object receiveCellEditor(int row, int col) {
				if (row < tableCModel.getFixedRowCount()) {//列头行
					return null;
				}
				if (col != evaluationResultCol) {
					return null;
				}

				// A supplier with no struct data can always be edited. Otherwise, dataParams
				// decides for the factor's data type.
				if (CollectionUtils.isNull(structListMap.get(supplierList.get(row - tableCModel.getFixedRowCount()).getId()))) {
					return radio;
				}

				// 评审中能编辑
				if (dataParams.isEditEvaluationResult(curFactor.getDataType())) {
					return radio;
				}

				return null;
			}
		});
		tableCModel.setCellEditContentRender(new CellEditContentRender() {

			@Override
			public void receiveContent(int row, int col, Object content) {
				// Null edits are ignored, as are edits outside the result column of the body rows.
				if (content == null) {
					return;
				}
				if (row < tableCModel.getFixedRowCount()) {//列头行
					return;
				}
				if (col != evaluationResultCol) {
					return;
				}
				Supplier supplier = supplierList.get(row - tableCModel.getFixedRowCount());
				EvaluationFactorResult evaluationFactorResult = factorResultMap.get(supplier.getId());
				evaluationFactorResult.setEvaluationResult(content.toString());

				ExpertEvaluationResult expertEvaluationResult = (ExpertEvaluationResult) listener.getResultSupplierMap().get(supplier.getId());
				// A "02" result opens the opinion dialog for this supplier and for the listener's
				// result object for that supplier.
				if ("02".equals(evaluationFactorResult.getEvaluationResult())) {
					EvaluationOpinionDialog evoDialog = new EvaluationOpinionDialog(getShell(), listener.getCurTender(), supplier, Constants.USER, expertEvaluationResult);
					evoDialog.open();
				}
				listener.refreshFactorGridImage();
			}
		});

		tableCModel.setCellAlignmentRender(new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				// Header cells and all columns except the supplier name share one alignment value;
				// the name column uses a different one.
				if (row < tableCModel.getFixedRowCount()) {
					return 55;
				}
				if (col == supplierNameCol) {
					return 49;
				}
				return 55;

			}
		});

		tableCModel.setCellForegroundRender(new CellForegroundRender() {
			@Override
			public Color receiveCellForeground(int row, int col) {
				if (row < tableCModel.getFixedRowCount()) {
					return null;
				}
				if (col != evaluationResultCol) {
					return null;
				}
				Supplier supplier = supplierList.get(row - tableCModel.getFixedRowCount());
				EvaluationFactorResult evaluationFactorResult = factorResultMap.get(supplier.getId());
				// Only these two codes get a colour. Other codes, and all other columns, return
				// null.
				if ("01".equals(evaluationFactorResult.getEvaluationResult())) {
					return SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
				} else if ("02".equals(evaluationFactorResult.getEvaluationResult())) {
					return SWTResourceManager.getColor(SWT.COLOR_RED);
				}
				return null;
			}
		});
		tableCModel.setCellBackgroundRender(new CellBackgroundRender() {
			@Override
			public Color receiveCellBackground(int row, int col) {
				// Every cell is painted white, header cells included.
				return SWTResourceManager.getColor(SWT.COLOR_WHITE);
			}
		});
		// Lays the table out again so it draws with the new renderers.
		tablcComposite.layout();
	}

	/**
	 * This empty override lets SWT accept this subclass.
	 */
	@Override
	protected void checkSubclass() {
	}
}
