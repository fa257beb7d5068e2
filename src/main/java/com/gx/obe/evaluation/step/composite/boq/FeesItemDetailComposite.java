/*
 * Switches between two fee-detail panels for one unit project, using a row of round buttons above
 * a stacked area. init builds one button per fee type from a fixed two-entry list and marks the
 * first button as current. Clicking a button calls selectItemAction, which builds that type's
 * panel once, caches it on the button, refreshes it with the stored project and brings it to the
 * top of the stack. refreshDetail stores the project and replays a mouse-up on the current button,
 * so no panel appears until refreshDetail is first called.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.common.widget.button.DwgcItemRoundButton;
import com.gx.obe.evaluation.step.inter.IDwgcDetail;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.boq.ConstructProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 措施费和规费的切换组件
 * 
 * 
 */
public class FeesItemDetailComposite extends Composite implements IDwgcDetail {

	/**
	 * Last project passed to refreshDetail; every panel shown by selectItemAction is loaded with
	 * it.
	 */
	private ConstructProject unitConstructProject;

	private List<DictionaryValue> detItemList;

	private Composite tabItem_composite;
	private Composite expert_list_composite;
	/**
	 * Button currently selected; selectItemAction keeps only one button marked as selected.
	 */
	private DwgcItemRoundButton curDwgcItem;
	private Composite composite;
	/**
	 * Layout of composite: only topControl is visible, so the panels for both fee types can exist
	 * while one is shown.
	 */
	private StackLayout stackLayout;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public FeesItemDetailComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(FeesItemDetailComposite.class);
		stackLayout = new StackLayout();
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		tabItem_composite = new Composite(this, SWT.NONE);
		tabItem_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		GridLayout gl_tabItem_composite = new GridLayout(1, false);
		gl_tabItem_composite.verticalSpacing = 0;
		gl_tabItem_composite.marginWidth = 0;
		gl_tabItem_composite.marginHeight = 0;
		tabItem_composite.setLayout(gl_tabItem_composite);

		expert_list_composite = new Composite(tabItem_composite, SWT.NONE);
		expert_list_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));
		RowLayout rl_expert_list_composite = new RowLayout(SWT.HORIZONTAL);
		rl_expert_list_composite.marginHeight = 5;
		rl_expert_list_composite.marginRight = 0;
		rl_expert_list_composite.marginTop = 0;
		rl_expert_list_composite.marginLeft = 5;
		rl_expert_list_composite.marginBottom = 0;
		rl_expert_list_composite.spacing = 5;
		expert_list_composite.setLayout(rl_expert_list_composite);
		DwgcItemRoundButton item_label = new DwgcItemRoundButton(
				expert_list_composite, SWT.NONE);
		item_label.setText("张三");

		composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1));
		composite.setLayout(stackLayout);

		init();
	}

	private void init() {

		// Removes every button already in the row, including the one the constructor adds, so only
		// the fee-type buttons remain.
		for (Control control : expert_list_composite.getChildren()) {
			control.dispose();
		}
		// Fixed list with GF first and AQWMSGF second; selectItemAction matches these codes to
		// choose a panel class.
		detItemList = new ArrayList<DictionaryValue>();

		DictionaryValue gfDictionaryValue = new DictionaryValue();
		gfDictionaryValue.setDictValueName(" 规费 ");
		gfDictionaryValue.setDictValueCode("GF");
		detItemList.add(gfDictionaryValue);

		DictionaryValue aqwmsgfdDictionaryValue = new DictionaryValue();
		aqwmsgfdDictionaryValue.setDictValueCode("AQWMSGF");
		aqwmsgfdDictionaryValue.setDictValueName("安全文明施工费");
		detItemList.add(aqwmsgfdDictionaryValue);

		if ((detItemList != null) && (detItemList.size() > 0)) {
			for (int i = 0; i < detItemList.size(); i++) {
				DictionaryValue dictionaryValue = detItemList.get(i);

				final DwgcItemRoundButton label = new DwgcItemRoundButton(
						expert_list_composite, SWT.NONE);
				label.setText(ObjectUtils
						.getObjString(dictionaryValue.getDictValueName()));
				label.setData("dictionaryValueCode",
						dictionaryValue.getDictValueCode());

				label.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseUp(MouseEvent e) {
						// Each listener captures its own button and dictionary entry from this
						// pass of the loop.
						selectItemAction(label, dictionaryValue);
					}

				});

				// The first button starts as current, so the first refreshDetail shows the GF
				// panel.
				if (i == 0) {
					curDwgcItem = label;
					curDwgcItem.setSelection(true);
				}
			}
		}

	}

	// 选择一个费用项后的动作
	private void selectItemAction(DwgcItemRoundButton itemButton,
			DictionaryValue dictionaryValue) {
		// Unselects the previous button before marking the clicked one.
		if (curDwgcItem != null) {
			curDwgcItem.setSelection(false);
		}
		curDwgcItem = itemButton;
		curDwgcItem.setSelection(true);
		// 判断当前要显示的列表是否已经存在
		IDwgcDetail dwgcDetail = (IDwgcDetail) itemButton.getData("dwgcDetail");
		if (dwgcDetail == null) {

			if ("GF".equals(dictionaryValue.getDictValueCode())) {
				dwgcDetail = new RateGFItemListComposite(composite, SWT.NONE);
			} else if ("AQWMSGF".equals(dictionaryValue.getDictValueCode())) {
				dwgcDetail = new RateAQWMSGFItemListComposite(composite,
						SWT.NONE);
			}

			itemButton.setData("dwgcDetail", dwgcDetail);
		}
		// A cached panel is loaded again too, so it shows the project of the latest refreshDetail.
		dwgcDetail.refreshDetail(unitConstructProject);
		// The top of the stack changes only after the refresh, and layout() is then needed for the
		// stack to show the new top control.
		stackLayout.topControl = dwgcDetail.getComposite();
		composite.layout();

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void refreshDetail(ConstructProject unitConstructProject) {
		this.unitConstructProject = unitConstructProject;
		if (curDwgcItem != null) {
			// Fires the mouse listener added in init as if the current button were clicked. The
			// current panel is then reloaded with the new project, and built if this is its first
			// use.
			curDwgcItem.notifyListeners(SWT.MouseUp, null);
		}
	}

	@Override
	public Composite getComposite() {
		return this;
	}

}
