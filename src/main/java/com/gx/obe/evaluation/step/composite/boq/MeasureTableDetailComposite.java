/*
 * Offers a row of round buttons, one per measure category, above a stack area that shows the
 * detail composite of the chosen category. init builds the two categories, with code "01" first
 * and selected, and gives each button a mouse-up handler. On first use, selectItemAction creates
 * the matching detail composite, loads it with the stored project and caches it on the button; it
 * then brings it to the top of the stack. refreshDetail stores the project and replays a mouse-up
 * on the current button, so the first refresh creates and shows the first category.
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

public class MeasureTableDetailComposite extends Composite implements IDwgcDetail {
	
	/**
	 * Set by refreshDetail and passed to each detail composite when it is created; null until the
	 * first refresh.
	 */
	private ConstructProject unitConstructProject;
	private List<DictionaryValue> detItemList;
	private Composite tabItem_composite;
	private Composite expert_list_composite;
	/**
	 * The button whose detail is shown; init sets it to the first button.
	 */
	private DwgcItemRoundButton curDwgcItem;
	private Composite composite;
	/**
	 * Stack layout of composite: only topControl is visible, so switching categories swaps their
	 * details without disposing them.
	 */
	private StackLayout stackLayout;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public MeasureTableDetailComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(MeasureTableDetailComposite.class);
		stackLayout = new StackLayout();
		
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		tabItem_composite = new Composite(this, SWT.NONE);
		tabItem_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_tabItem_composite = new GridLayout(1,false);
		gl_tabItem_composite.verticalSpacing = 0;
		gl_tabItem_composite.marginWidth = 0;
		gl_tabItem_composite.marginHeight = 0;
		tabItem_composite.setLayout(gl_tabItem_composite);
		
		expert_list_composite = new Composite(tabItem_composite, SWT.NONE);
		expert_list_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		RowLayout rl_expert_list_composite = new RowLayout(SWT.HORIZONTAL);
		rl_expert_list_composite.marginHeight = 5;
		rl_expert_list_composite.marginRight = 0;
		rl_expert_list_composite.marginTop = 0;
		rl_expert_list_composite.marginLeft = 5;
		rl_expert_list_composite.marginBottom = 0;
		rl_expert_list_composite.spacing = 5;
		expert_list_composite.setLayout(rl_expert_list_composite);
		
		// Placeholder button, disposed at the start of init.
		DwgcItemRoundButton item_label = new DwgcItemRoundButton(expert_list_composite, SWT.NONE);
		item_label.setText("张三");
		
		composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite.setLayout(stackLayout);
	
		
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		// Removes every existing button, including the placeholder, before the category buttons
		// are added.
		for (Control control : expert_list_composite.getChildren()) {
			control.dispose();
		}
		
		detItemList = new ArrayList<DictionaryValue>();
		DictionaryValue totalPriceValue = new DictionaryValue();
		totalPriceValue.setDictValueCode("01");
		totalPriceValue.setDictValueName("总价措施");
		detItemList.add(totalPriceValue);
		
		DictionaryValue unitPriceValue = new DictionaryValue();
		unitPriceValue.setDictValueName("单价措施");
		unitPriceValue.setDictValueCode("00");
		detItemList.add(unitPriceValue);
		
		if(detItemList != null && detItemList.size() > 0){
			for (int i = 0; i < detItemList.size(); i++) {
				final DictionaryValue dictionaryValue = detItemList.get(i);
				final DwgcItemRoundButton label = new DwgcItemRoundButton(expert_list_composite, SWT.NONE);
				label.setText(ObjectUtils.getObjString(dictionaryValue.getDictValueName()));
				label.setData("dictionaryValueCode", dictionaryValue.getDictValueCode());
				
				label.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseUp(MouseEvent e) {
						selectItemAction(label, dictionaryValue);
					}
					
				});
				
				// The first button, the "01" entry, starts selected. Its detail is not created
				// until refreshDetail fires its mouse-up.
				if(i == 0){
					curDwgcItem = label;
					curDwgcItem.setSelection(true);
				}
			}
		}
	}
	
	/**
	 * 选中事件
	 * @param itemButton
	 * @param dictionaryValue
	 */
	private void selectItemAction(DwgcItemRoundButton itemButton, DictionaryValue dictionaryValue){
		if(curDwgcItem != null){
			curDwgcItem.setSelection(false);
		}
		curDwgcItem = itemButton;
		curDwgcItem.setSelection(true);
		
		// The detail composite is cached on the button under "dwgcDetail", so each category is
		// built once and reused on later selections.
		IDwgcDetail dwgcDetail = (IDwgcDetail) itemButton.getData("dwgcDetail");
		//尚不存在，加载数据
		if(dwgcDetail == null){
			
			if("00".equals(dictionaryValue.getDictValueCode())){
				dwgcDetail = new MeasureDjDetailComposite(composite, SWT.NONE);
			}else if("01".equals(dictionaryValue.getDictValueCode())){
				dwgcDetail = new MeasureZjDetailComposite(composite, SWT.NONE);
			}
			// refreshDetail on the child runs only here, at creation, with the project stored at
			// that moment; a cached child is shown as it is.
			dwgcDetail.refreshDetail(unitConstructProject);
			itemButton.setData("dwgcDetail", dwgcDetail);
		}
		stackLayout.topControl = dwgcDetail.getComposite();
		// layout() must follow the change of topControl for the stack to display the new child.
		composite.layout();
	}

	/**
	 * 加载数据
	 */
	@Override
	public void refreshDetail(ConstructProject unitConstructProject) {
		this.unitConstructProject = unitConstructProject;
		if(curDwgcItem != null){
			// Replays the selection through the button's MouseUp listeners without event data. If
			// no button is current, the project is only stored.
			curDwgcItem.notifyListeners(SWT.MouseUp, null);
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public Composite getComposite() {
		return this;
	}
}
