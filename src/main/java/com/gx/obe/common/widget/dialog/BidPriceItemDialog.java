/*
 * A dialog that adds one bid price item to a tender. The user types a name and picks money or
 * text, and saving checks the name, inserts a new BidPrice through JsonStore and closes the
 * dialog. The given list is only read, for the duplicate check and the next sort number, and is
 * not updated with the new item.
 */
package com.gx.obe.common.widget.dialog;

import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.service.JsonStore;
import com.swtdesigner.SWTResourceManager;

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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 新增报价项（名称、类型：金额或文字）。保存后关闭；调用方从服务重新读取报价项。
 */
public class BidPriceItemDialog extends EDialog {
	private final List<BidPrice> bidPriceList;
	private final String tenderId;
	private Text nameText;
	private Button moneyRadio;

	/**
	 * @param bidPriceList 已有报价项（用于查重和排序号）
	 * @param tenderId     招标项目ID
	 */
	public BidPriceItemDialog(Shell parentShell, List<BidPrice> bidPriceList, String tenderId) {
		super(parentShell);
		this.bidPriceList = bidPriceList;
		this.tenderId = tenderId;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Three columns: a label with a text box spanning two columns, a label with the two
		// radios, then the button row spanning all three.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 20;
		layout.marginHeight = 15;
		layout.verticalSpacing = 12;
		container.setLayout(layout);

		Label nameLabel = new Label(container, SWT.NONE);
		nameLabel.setText("报价项名称：");
		nameText = new Text(container, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Label typeLabel = new Label(container, SWT.NONE);
		typeLabel.setText("报价类型：");
		moneyRadio = new Button(container, SWT.RADIO);
		moneyRadio.setText("金额");
		// Money is preselected; both radios share one container, so SWT keeps only one of them
		// selected.
		moneyRadio.setSelection(true);
		Button textRadio = new Button(container, SWT.RADIO);
		textRadio.setText("文字");

		Composite buttons = new Composite(container, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.END, true, true, 3, 1));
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

	private void saveAction() {
		String name = nameText.getText().trim();
		// The name is trimmed first, so input made only of blanks counts as empty.
		if (name.isEmpty()) {
			MessageDialog.openWarning(getShell(), "请输入报价项名称！");
			return;
		}
		int maxSortNo = 0;
		if (bidPriceList != null) {
			for (BidPrice bidPrice : bidPriceList) {
				// The trimmed new name is compared exactly, case included, with each existing name
				// as stored.
				if (name.equals(bidPrice.getBidPriceName())) {
					MessageDialog.openWarning(getShell(), "报价项名称已存在！");
					return;
				}
				// Example: existing sort numbers 1 and 3 give the new item 4; a null or empty list
				// gives 1.
				maxSortNo = Math.max(maxSortNo, bidPrice.getSortNo());
			}
		}
		BidPrice bidPrice = new BidPrice();
		bidPrice.setTenderId(tenderId);
		bidPrice.setBidPriceName(name);
		// The code is a fresh UUID, so only the name is checked for duplicates.
		bidPrice.setBidPriceCode(UuidUtils.getUUID());
		// "01" is stored when the money radio is selected and "02" otherwise.
		bidPrice.setBidPriceType(moneyRadio.getSelection() ? "01" : "02");
		bidPrice.setSortNo(maxSortNo + 1);
		JsonStore.of(BidPrice.class).insert(bidPrice);
		close();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(420, 230);
	}
}
