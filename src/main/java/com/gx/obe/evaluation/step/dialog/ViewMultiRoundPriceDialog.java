/*
 * Shows a resizable dialog with two stacked panels. The upper panel is a table of bid price
 * results for one round across the given suppliers. The lower panel shows the details for one
 * supplier. The constructor only stores the project, supplier list, round number and current round
 * object. createDialogArea builds both panels and then calls init, which links the table's
 * supplier selection to the detail panel and fills the table. Selecting a non-null supplier makes
 * the detail panel visible and refreshes it with the same project, round and round object.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.common.widget.listener.SelectSupplierListener;
import com.gx.obe.evaluation.step.composite.BidPriceResutlTableComposite;
import com.gx.obe.evaluation.step.composite.MultiBidPriceResultDetailComposite;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.tender.TenderProjectEntity;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 查看多轮报价
 *
 */
public class ViewMultiRoundPriceDialog extends EDialog {

	private BidPriceResutlTableComposite bidPriceResutlTableComposite;
	private MultiBidPriceResultDetailComposite showDetailComposite;

	private TenderProjectEntity tenderProjectEntity;
	private List<Supplier> supplierList;
	private int round;
	private BidPriceRound curbidPriceRound;

	public ViewMultiRoundPriceDialog(Shell parentShell, TenderProjectEntity tenderProjectEntity, List<Supplier> supplierList, int round, BidPriceRound curbidPriceRound) {
		super(parentShell);
		this.tenderProjectEntity = tenderProjectEntity;
		this.supplierList = supplierList;
		this.round = round;
		this.curbidPriceRound = curbidPriceRound;
		setOperator(SWT.MAX);

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));

		bidPriceResutlTableComposite = new BidPriceResutlTableComposite(container, SWT.NONE);
		GridData gd_bidPriceResutlTableComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Both panels grab vertical space and share the same small height hint, so neither asks
		// for a large preferred height and they split the 400-pixel initial height between them.
		gd_bidPriceResutlTableComposite.heightHint = 50;
		bidPriceResutlTableComposite.setLayoutData(gd_bidPriceResutlTableComposite);

		showDetailComposite = new MultiBidPriceResultDetailComposite(container, SWT.NONE);
		GridData gd_showDetailComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_showDetailComposite.heightHint = 50;
		showDetailComposite.setLayoutData(gd_showDetailComposite);

		// init must run only after both composites exist, because the listener it registers uses
		// showDetailComposite and it fills the table right away.
		init();
		return container;
	}

	private void init() {
		bidPriceResutlTableComposite.addSelectSupplierListener(new SelectSupplierListener() {

			@Override
			public void selectSupplier(Supplier supplier) {
				// A null selection leaves the detail panel as it was; nothing is hidden or
				// cleared.
				if (supplier != null) {
					WidgetUtils.setControlVisible(showDetailComposite, true);
					showDetailComposite.refresh(tenderProjectEntity, supplier, round, curbidPriceRound, false);
				}
			}
		});

		// The listener is added before the table is filled, so any selection made once rows are
		// present reaches the detail panel.
		bidPriceResutlTableComposite.refreshBidPriceResultTable(tenderProjectEntity, supplierList, round, curbidPriceRound);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed opening size in pixels; the maximize operator set in the constructor lets the user
		// enlarge it.
		return new Point(800, 400);
	}

}
