/*
 * Lets the user correct a supplier's evaluation prices and record a reason. createDialogArea first
 * loads the opening result and the bid price rows, splitting them into one total row and a list of
 * amount rows. It then builds one editable row per amount row, or a single total row when there
 * are none. saveAction parses every field before writing anything, stores each item's price, and
 * writes their sum to the total row and the opening result together with the reason.
 */
package com.gx.obe.common.widget.dialog;

import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BidPriceResultService;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 修正供应商的分项报价：列出金额类分项（不含总价项）的投标报价和评标价，评标价可改，并填写修正原因。
 * 保存时写回各分项的评标价，分项评标价之和作为总价项和开标结果的评标价。
 * 没有分项时直接修正总价（开标结果的评标价）。
 */
public class EditSubBidPriceItemDialog extends EDialog {
	private final Supplier supplier;
	private final String priceUnit;
	/**
	 * Filled in the same loop and order as priceTexts, so index i of both lists refers to the same
	 * row; saveAction depends on that pairing.
	 */
	private final List<BidPriceResult> itemList = new ArrayList<BidPriceResult>();
	private final List<Text> priceTexts = new ArrayList<Text>();
	/**
	 * The row whose joinTotal is "01"; if several match, the last one wins, and it stays null when
	 * none do.
	 */
	private BidPriceResult totalItem;
	private SupplierOpeningResult openingResult;
	/**
	 * Set only when there are no item rows; saveAction uses its presence to choose between total
	 * mode and item mode.
	 */
	private Text totalText;
	private Text reasonText;

	public EditSubBidPriceItemDialog(Shell parentShell, Supplier supplier, TenderProjectRuleEntity projectRule) {
		super(parentShell);
		this.supplier = supplier;
		// Without a project rule the unit is null: headers get no unit suffix and MoneyUtils
		// receives a null unit.
		this.priceUnit = projectRule == null ? null : projectRule.getPriceUnitUseDefault();
		setTitle(Messages.Button_correctionBidPrice + " - " + (supplier.getSupplierName() == null ? "" : supplier.getSupplierName()));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		openingResult = new SupplierOpeningResultService().getSupplierOpeningResult(supplier.getTenderId(), supplier.getId());
		for (BidPriceResult result : new BidPriceResultService().getBidPriceResultTableList(supplier.getTenderId(), supplier.getId())) {
			// The joinTotal test runs first, so a total row never lands in itemList even if its
			// price type is also "01". Rows matching neither test are ignored.
			if ("01".equals(result.getJoinTotal())) {
				totalItem = result;
			} else if ("01".equals(result.getBidPriceType())) {
				itemList.add(result);
			}
		}

		Composite container = (Composite) super.createDialogArea(parent);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 15;
		layout.marginHeight = 12;
		container.setLayout(layout);
		String unit = priceUnit == null ? "" : "（" + priceUnit + "）";
		header(container, "报价项");
		header(container, "投标报价" + unit);
		header(container, "评标价" + unit);

		if (itemList.isEmpty()) {
			// With no item rows, the single row shows the opening result's bid price, and its
			// evaluation price falls back to that bid price; both are null when there is no
			// opening result.
			BigDecimal bidPrice = openingResult == null ? null : openingResult.getBidPrice();
			BigDecimal evalPrice = openingResult == null ? null : openingResult.getEvaluationPrice();
			totalText = row(container, totalItem != null && totalItem.getBidPriceName() != null ? totalItem.getBidPriceName() : "总价",
					bidPrice, evalPrice != null ? evalPrice : bidPrice);
		} else {
			for (BidPriceResult item : itemList) {
				// An item with no evaluation price starts from its bid price, so saving an
				// unchanged field writes the bid price as the evaluation price.
				BigDecimal evalPrice = item.getEvaluationPrice() != null ? item.getEvaluationPrice() : item.getBidPrice();
				priceTexts.add(row(container, item.getBidPriceName(), item.getBidPrice(), evalPrice));
			}
		}

		Label reasonLabel = new Label(container, SWT.NONE);
		reasonLabel.setText("修正原因：");
		reasonLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		reasonText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData reasonData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		reasonData.heightHint = 60;
		reasonText.setLayoutData(reasonData);
		reasonText.setText(openingResult == null || openingResult.getModifyReason() == null ? "" : openingResult.getModifyReason());

		Composite buttons = new Composite(container, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 3, 1));
		buttons.setLayout(new GridLayout(2, true));
		EButton saveButton = new EButton(buttons, SWT.NONE);
		saveButton.setText(Messages.Button_save);
		saveButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveAction();
			}
		});
		EButton cancelButton = new EButton(buttons, SWT.NONE);
		cancelButton.setText(Messages.Button_cancel);
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		return container;
	}

	private void header(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		label.setText(text);
	}

	private Text row(Composite parent, String name, BigDecimal bidPrice, BigDecimal evalPrice) {
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText(name == null ? "" : name);
		Label bidLabel = new Label(parent, SWT.RIGHT);
		bidLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		bidLabel.setText(MoneyUtils.getMoneyFormatByUnit(bidPrice, priceUnit));
		Text text = new Text(parent, SWT.BORDER | SWT.RIGHT);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		data.widthHint = 140;
		text.setLayoutData(data);
		text.setText(MoneyUtils.getMoneyFormatByUnit(evalPrice, priceUnit));
		return text;
	}

	private void saveAction() {
		// Checked before parsing, because the summed price and the reason are stored on the
		// opening result.
		if (openingResult == null) {
			MessageDialog.openWarning(getShell(), "没有该供应商的开标结果，不能修正！");
			return;
		}
		BigDecimal total = BigDecimal.ZERO;
		List<BigDecimal> prices = new ArrayList<BigDecimal>();
		// All fields are parsed and summed before any write, so one bad amount leaves every record
		// untouched and puts focus on that field. Example: items entered as 100 and 50.5 give
		// prices [100, 50.5] and a total of 150.5.
		for (Text text : totalText != null ? List.of(totalText) : priceTexts) {
			BigDecimal price = MoneyUtils.getMoneyFromText(text.getText().trim(), priceUnit);
			if (price == null) {
				MessageDialog.openWarning(getShell(), "请输入正确的金额！");
				text.setFocus();
				return;
			}
			prices.add(price);
			total = total.add(price);
		}
		JsonStore<BidPriceResult> resultStore = JsonStore.of(BidPriceResult.class);
		// In total mode itemList is empty, so this loop is skipped and only the total row and the
		// opening result receive the entered value.
		for (int i = 0; i < itemList.size(); i++) {
			BidPriceResult item = itemList.get(i);
			item.setEvaluationPrice(prices.get(i));
			resultStore.update(item, "evaluationPrice");
		}
		if (totalItem != null) {
			totalItem.setEvaluationPrice(total);
			resultStore.update(totalItem, "evaluationPrice");
		}
		openingResult.setEvaluationPrice(total);
		openingResult.setModifyReason(reasonText.getText().trim());
		// A false result here shows a warning and keeps the dialog open so the user can try again.
		if (!JsonStore.of(SupplierOpeningResult.class).update(openingResult, "evaluationPrice", "modifyReason")) {
			MessageDialog.openWarning(getShell(), "保存失败！");
			return;
		}
		close();
	}

	@Override
	protected Point getInitialSize() {
		// Height starts at 240 and adds 34 per item row, counting at least one row and capped at
		// 640. So 0 or 1 items give 274, 5 give 410, and 12 or more give 640.
		return new Point(560, Math.min(640, 240 + 34 * Math.max(1, itemList.size())));
	}
}
