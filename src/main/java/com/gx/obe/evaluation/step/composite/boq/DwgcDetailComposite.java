/*
 * Shows a strip of item buttons for a unit project and, below it, the detail view for whichever
 * button is selected. The buttons are built from the "BUSSINES_TENDER" dictionary values.
 * Releasing the mouse on a button runs selectItemAction, which marks the button selected and
 * creates the view matching the value's code. That view is cached in the button's data and stacked
 * into load_composite. Outside code drives the view through the listener from getListener. Its
 * select call stores the unit project, then triggers the button matching the item code, or the
 * current button again if the code is null. A view is refreshed only when it is first created, so
 * a cached view keeps the project it was first built with.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.button.DwgcItemButton;
import com.gx.obe.evaluation.step.inter.IDwgcDetail;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.DictionaryService;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 单位工程明细
 */
public class DwgcDetailComposite extends Composite {
	private DictionaryService dictionaryService = new DictionaryService();
	/**
	 * Built in init; replacing it through setListener means getListener no longer returns the one
	 * that updates this view.
	 */
	private DwgcSelectListener listener;

	/**
	 * Code of the selected dictionary value, also returned by the listener's getItemCode.
	 */
	private String curItemCode;
	/**
	 * Project passed to a detail view when that view is first created; set only by the listener's
	 * select.
	 */
	private ConstructProject unitConstructProject;

	private Composite tabItem_composite;

	private Composite expert_list_composite;
	private DwgcItemButton curDwgcItem;

	private Composite load_composite;
	/**
	 * Only the topControl of this layout is visible, so switching views means changing topControl
	 * and laying out again.
	 */
	private StackLayout stackLayout = new StackLayout();

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public DwgcDetailComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(DwgcDetailComposite.class);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);

		tabItem_composite = new Composite(this, SWT.NONE);
		tabItem_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_tabItem_composite = new GridLayout(1, false);
		gl_tabItem_composite.verticalSpacing = 0;
		gl_tabItem_composite.marginWidth = 0;
		gl_tabItem_composite.marginHeight = 0;
		tabItem_composite.setLayout(gl_tabItem_composite);

		expert_list_composite = new Composite(tabItem_composite, SWT.NONE);
		expert_list_composite.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		expert_list_composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
		RowLayout rl_expert_list_composite = new RowLayout(SWT.HORIZONTAL);
		rl_expert_list_composite.marginRight = 0;
		rl_expert_list_composite.marginTop = 0;
		rl_expert_list_composite.marginLeft = 0;
		rl_expert_list_composite.marginBottom = 0;
		rl_expert_list_composite.spacing = 1;
		expert_list_composite.setLayout(rl_expert_list_composite);

		final DwgcItemButton item_label = new DwgcItemButton(expert_list_composite, SWT.NONE);
		item_label.setText("张三");

		ESepator expert_tab = new ESepator(tabItem_composite, SWT.NONE);
		expert_tab.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		expert_tab.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		expert_tab.setLineWidth(2);

		load_composite = new Composite(this, SWT.NONE);
		load_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		load_composite.setLayout(stackLayout);

		// 初始化
		init();
	}

	private void init() {
		List<DictionaryValue> dictValueList = dictionaryService.getDictionaryValueList("BUSSINES_TENDER");
		// Disposes every existing button, including the one added in the constructor, so the strip
		// holds only dictionary buttons.
		for (Control control : expert_list_composite.getChildren()) {
			control.dispose();
		}
		if (dictValueList != null && dictValueList.size() > 0) {
			for (int dictIndex = 0; dictIndex < dictValueList.size(); dictIndex++) {
				final DictionaryValue dictionaryValue = dictValueList.get(dictIndex);

				final DwgcItemButton label = new DwgcItemButton(expert_list_composite, SWT.NONE);
				label.setText(ObjectUtils.getObjString(dictionaryValue.getDictValueName()));
				// The code is kept on the button so select can find the button for an item code.
				label.setData("dictionaryValueCode", dictionaryValue.getDictValueCode());
				label.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseUp(MouseEvent e) {
						selectItemAction(label, dictionaryValue);
					}
				});

				// The first value is only marked selected here; its detail view is not created
				// until a click or a select call.
				if (dictIndex == 0) {
					curDwgcItem = label;
					curDwgcItem.setSelection(true);
				}
			}
		}

		listener = new DwgcSelectListener() {
			@Override
			public void select(TenderProjectEntity tenderProject, Supplier supplier,
					ConstructProject _unitConstructProject, String _curItemCode) {
				// The project is stored before any button is triggered, because a newly created
				// view is refreshed with this field.
				unitConstructProject = _unitConstructProject;
				if (_curItemCode != null) {
					curItemCode = _curItemCode;
					if (_curItemCode != null) {
						for (Control control : expert_list_composite.getChildren()) {
							if (control.getData("dictionaryValueCode") != null
									&& control.getData("dictionaryValueCode").equals(_curItemCode)) {
								// Fires the button's MouseUp listeners, which run selectItemAction
								// for it; if no button matches, the code is still stored but the
								// shown view stays as it was.
								control.notifyListeners(SWT.MouseUp, null);
								break;
							}
						}
					}
				} else if (curDwgcItem != null) {
					// A null code re-triggers the current button, so its view is shown again
					// without changing the selection.
					curDwgcItem.notifyListeners(SWT.MouseUp, null);
				}
			}

			@Override
			public String getItemCode() {
				return curItemCode;
			}

		};

	}

	private void selectItemAction(DwgcItemButton itemButton, DictionaryValue dictionaryValue) {
		// The old button is deselected first, so at most one button looks selected.
		if (curDwgcItem != null) {
			curDwgcItem.setSelection(false);
		}
		curDwgcItem = itemButton;
		curDwgcItem.setSelection(true);

		// Recorded before the view lookup, so the code changes even when no view exists for it.
		curItemCode = dictionaryValue.getDictValueCode();

		// Each button caches its own view, so each view is created at most once per button.
		IDwgcDetail dwgcDetail = (IDwgcDetail) itemButton.getData("dwgcDetail");
		if (dwgcDetail == null) {
			// 引入控件和代码
			if (StringUtils.equals("00", dictionaryValue.getDictValueCode())) {
				// For example, code "04" creates a CostTableComposite, which loads the cost-table
				// tree for unitConstructProject.
				dwgcDetail = new FbfxDetailComposite(load_composite, SWT.NONE);
			} else if (StringUtils.equals("01", dictionaryValue.getDictValueCode())) {
				dwgcDetail = new MeasureTableDetailComposite(load_composite, SWT.NONE);
			} else if (StringUtils.equals("02", dictionaryValue.getDictValueCode())) {
				dwgcDetail = new OtherItemDetailComposite(load_composite, SWT.NONE);
			} else if (StringUtils.equals("03", dictionaryValue.getDictValueCode())) {
				dwgcDetail = new GljHzDetailComposite(load_composite, SWT.NONE);
			} else if (StringUtils.equals("04", dictionaryValue.getDictValueCode())) {
				dwgcDetail = new CostTableComposite(load_composite, SWT.NONE);
			} else if (StringUtils.equals("05", dictionaryValue.getDictValueCode())) {
				dwgcDetail = new FeesItemDetailComposite(load_composite, SWT.NONE);
			} else if (StringUtils.equals("06", dictionaryValue.getDictValueCode())) {
				dwgcDetail = new GljItemDetailComposite(load_composite, SWT.NONE);
			} else if (StringUtils.equals("07", dictionaryValue.getDictValueCode())) {
				dwgcDetail = new SupplyMaterialDetailComposite(load_composite, SWT.NONE);
			} else {
				// An unknown code leaves the shown view as it was and caches nothing, so the next
				// click checks again.
				return;
			}
			// unitConstructProject may still be null here if the button was clicked before any
			// select call.
			dwgcDetail.refreshDetail(unitConstructProject);
			itemButton.setData("dwgcDetail", dwgcDetail);
		}
		stackLayout.topControl = dwgcDetail.getComposite();
		// layout() is needed after changing topControl, or the old view stays on screen.
		load_composite.layout();
	}

	public DwgcSelectListener getListener() {
		return listener;
	}

	public void setListener(DwgcSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Implemented inside init; select carries the chosen unit project and item code into this
	 * view.
	 */
	public static interface DwgcSelectListener {
		/**
		 * 单位工程选择事件
		 * 
		 * @param tenderProject
		 * @param supplier
		 * @param _unitConstructProject
		 * @param _curItemCode
		 */
		void select(TenderProjectEntity tenderProject, Supplier supplier, ConstructProject _unitConstructProject,
				String _curItemCode);

		/**
		 * 获取当前选择事项代码
		 * 
		 * @return
		 */
		String getItemCode();
	}
}
