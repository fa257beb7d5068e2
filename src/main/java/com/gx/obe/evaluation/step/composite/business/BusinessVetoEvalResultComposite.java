/*
 * Shows a table with a supplier name column and a result column, reading each supplier's
 * accessment code from evalResultMap by supplier id. refresh stores the tender, suppliers and
 * result map, then rebuilds the table from scratch. When built with isEdit, the result cell gets a
 * radio editor whose choice writes "01" or "02" directly onto the supplier's
 * ExpertEvaluationResult, so the caller's map entries change in place; choosing "02" opens an
 * opinion dialog first.
 */
package com.gx.obe.evaluation.step.composite.business;

import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.dialog.EvaluationOpinionDialog;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.editors.KTableCellEditorGRadio;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.RowHeightRender;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class BusinessVetoEvalResultComposite extends Composite {
	
	/**
	 * Labels for the codes "01" and "02"; the content renderer and radio editor use this same
	 * pairing, and the foreground renderer colours the same codes.
	 */
	private final String EVAL_QUALIFIED = "合格";
	private final String EVAL_UNQUALIFIED = "不合格";
	
	private KTable resultTable;
	private TenderProjectEntity tenderProject;
	private List<Supplier> supplierList;
	private Map<String, ExpertEvaluationResult> evalResultMap;
	/**
	 * Fixed at construction; it decides only whether the result column gets an editor.
	 */
	private boolean isEdit;
	
	public BusinessVetoEvalResultComposite(Composite parent, int style, boolean isEdit) {
		super(parent, style);

		GridLayout gl_evaluationTableComposite = new GridLayout(1, false);
		gl_evaluationTableComposite.marginHeight = 0;
		gl_evaluationTableComposite.marginWidth = 0;
		this.setLayout(gl_evaluationTableComposite);
		GridData gd_evaluationTableComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_evaluationTableComposite.minimumHeight = 200;
		this.setLayoutData(gd_evaluationTableComposite);
		this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		this.isEdit = isEdit;
	}
	
	public void refresh(TenderProjectEntity tenderProject, List<Supplier> supplierList, Map<String, ExpertEvaluationResult> evalResultMap) {
		this.tenderProject = tenderProject;
		this.supplierList = supplierList;
		this.evalResultMap = evalResultMap;
		
		this.refreshTableComposite();
	}

	private void refreshTableComposite() {
		// The previous table is disposed so repeated refreshes leave exactly one table in this
		// composite.
		if (resultTable != null)
			resultTable.dispose();
		
		resultTable = new KTable(this, 1073809152);
		resultTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// The header label for the name column depends on the tender type.
		final String supplierName = I18N.getString("supplierName", tenderProject.getTenderType());
		// Row 0 is the header, so data row r shows supplierList.get(r - 1); for example row 3
		// shows the supplier at index 2.
		final int headRow = 1, bidNameCol = 0, bidResultCol = 1;
		
		CommonKtableCModel tableModel = new CommonKtableCModel(resultTable, 1, 1, supplierList.size(), 2);
		tableModel.setColumnWidth(bidNameCol, 500);
		tableModel.setColumnWidth(bidResultCol, 50);
		tableModel.setRowHeightRender(new RowHeightRender() {
			@Override
			public int receiveRowHeight(int row) {
				return Constants.ROW_HIGHT;
			}
		});
		tableModel.setCellContentRender(new CellContentRender() {
		    @Override
			public Object receiveContent(int row, int col) {
		    	if (row < headRow) {
					switch (col) {
					case bidNameCol:
						return supplierName.concat("名称");
					case bidResultCol:
						return "是否合格";
					default:
						return "";
					}
		    	} else {
		    		Supplier supplier = supplierList.get(row - headRow);
		    		switch (col) {
					case bidNameCol:
						return ObjectUtils.getObjString(supplier.getSupplierName());
					case bidResultCol: {
			    		// A supplier with no map entry, or with any code other than "01" or "02",
			    		// shows an empty result cell.
			    		ExpertEvaluationResult evalResult = evalResultMap.get(supplier.getId());
			    		if (evalResult == null)
			    			return "";
			    		
			    		if ("02".equals(evalResult.getAccessment()))
							return EVAL_UNQUALIFIED;
						if ("01".equals(evalResult.getAccessment())) 
							return EVAL_QUALIFIED;
						
			    		return "";
					}
					default:
						return "";
					}
		    	}
		    }
		});

		tableModel.setCellAlignmentRender(new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				// Header cells and the result column share one alignment value; only data cells of
				// the name column use another.
				if (row < headRow)
					return 55;
				
		    	switch (col) {
				case bidNameCol:
					return 49;
				case bidResultCol:
					return 55;
				default:
					return 55;
				}
			}
		});
		
		if (isEdit) {
			// Created once per rebuild and returned for every result cell, so all rows share one
			// editor instance.
			final KTableCellEditorGRadio radio = new KTableCellEditorGRadio();
			radio.setSingleClickEdit(true);
			radio.addItem(EVAL_QUALIFIED, "01");
			radio.addItem(EVAL_UNQUALIFIED, "02");
			
			tableModel.setCellEditorRender(new CellEditorRender() {
				@Override
				public Object receiveCellEditor(int row, int col) {
					if (row < headRow)
						return null;

					if (col == bidResultCol)
						return radio;
					
					return null;
				}
			});
			
			tableModel.setCellEditContentRender(new CellEditContentRender() {
				@Override
				public void receiveContent(int row, int col, Object content) {
					// Null content and header rows are ignored; only data rows of the result
					// column are written.
					if (content == null)
						return;
					
					if (row < headRow)
						return;
					
		    		if (col == bidResultCol) {
						Supplier supplier = supplierList.get(row - headRow);
						// The entry is written without a null check, so editing needs a map entry
						// for every supplier.
						ExpertEvaluationResult evalResult = evalResultMap.get(supplier.getId());
						
			    		// The dialog receives the entry before its code is changed to "02".
			    		if ("02".equals(content)) {
			    			EvaluationOpinionDialog dialog = new EvaluationOpinionDialog(
									getShell(), tenderProject, supplier, Constants.USER, evalResult);
			    			dialog.open();
			    		}
						
						evalResult.setAccessment(content.toString());
		    		}
				}
			});
		}
		
		tableModel.setCellForegroundRender(new CellForegroundRender() {
			@Override
			public Color receiveCellForeground(int row, int col) {
				if (row < headRow)
					return null;
				
		    	switch (col) {
				case bidNameCol:
					return null;
				// Colours follow the same codes: red for "02", dark green for "01", and the
				// default colour otherwise.
				case bidResultCol: {
					Supplier supplier = supplierList.get(row - headRow);
		    		ExpertEvaluationResult evalResult = evalResultMap.get(supplier.getId());
					if (evalResult == null)
						return null;
					
		    		if ("02".equals(evalResult.getAccessment()))
						return SWTResourceManager.getColor(SWT.COLOR_RED);
					if ("01".equals(evalResult.getAccessment())) 
						return SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
					
					return null;
				}
				default:
					return null;
				}
			}
		});
		
		resultTable.setModel(tableModel);
		resultTable.refresh();

		// Layout is needed because the new table was added after this composite was last laid out.
		this.layout();
	}

	@Override
	protected void checkSubclass() {
	}
}
