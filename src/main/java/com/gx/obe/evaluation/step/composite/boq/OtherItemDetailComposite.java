/*
 * Shows a row of round buttons, one per value of the "OTHER_ITEM" dictionary, above a stacked area
 * that displays one detail view at a time. Clicking a button selects it and runs selectItemAction,
 * which builds the view for that value on first use, caches it on the button and brings it to the
 * top of the StackLayout. refreshDetail stores the project that new views are loaded with and
 * replays a click on the selected button, so it must run before any view appears.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.common.widget.button.DwgcItemRoundButton;
import com.gx.obe.evaluation.step.inter.IDwgcDetail;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.service.DictionaryService;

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

public class OtherItemDetailComposite extends Composite implements IDwgcDetail {
	/**
	 * Project passed to each detail view when the view is created; null until refreshDetail is
	 * first called.
	 */
	private ConstructProject unitConstructProject;
	private DictionaryService dictionaryService;
	private Composite tabItem_composite;
	private Composite expert_list_composite;
	private Composite composite;
	/**
	 * Currently selected button; init makes it the first dictionary button, and selectItemAction
	 * moves it to whichever button is clicked.
	 */
	private DwgcItemRoundButton curDwgcItem;
	private StackLayout stackLayout;
	private List<DictionaryValue> detItemList;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public OtherItemDetailComposite(Composite parent, int style) {
		super(parent, style);

		LogUtils.logClass(OtherItemDetailComposite.class);
		dictionaryService = new DictionaryService();
		
		stackLayout = new StackLayout();
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		tabItem_composite = new Composite(this, SWT.NONE);
		tabItem_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_tabItem_composite = new GridLayout(1, false);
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
		DwgcItemRoundButton item_label = new DwgcItemRoundButton(expert_list_composite, SWT.NONE);
		item_label.setText("张三");
		
		composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The stack shows only its topControl, which is set in selectItemAction, so nothing is
		// shown until the first selection runs.
		composite.setLayout(stackLayout);
		init();
	}
	
	private void init(){
		// Disposes every button already in the row, including the one made in the constructor, so
		// the row holds only dictionary buttons.
		for(Control c : expert_list_composite.getChildren()){
			c.dispose();
		}
		detItemList = dictionaryService.getDictionaryValueList("OTHER_ITEM");
		if(detItemList != null && detItemList.size() > 0){
			for(int i = 0; i < detItemList.size(); i++){
				DictionaryValue dv = detItemList.get(i);
				DwgcItemRoundButton item_label = new DwgcItemRoundButton(expert_list_composite, SWT.NONE);
				item_label.setText(ObjectUtils.getObjString(dv.getDictValueName()));
				item_label.setData("dictionaryValueCode", dv.getDictValueCode());
				// The listener captures this iteration's button and value, so each button selects
				// its own dictionary entry.
				item_label.addMouseListener(new MouseAdapter(){
					public void mouseUp(MouseEvent e) {
						selectItemAction(item_label, dv);
				    }
				});
				// The first button is marked selected, but its view is built only when
				// refreshDetail replays the click.
				if(i == 0){
					curDwgcItem = item_label;
					curDwgcItem.setSelection(true);
				}
			}
		}
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Moves the selection mark to the clicked button, then shows its view. The view is kept on the
	 * button under "dwgcDetail", so it is created and loaded with unitConstructProject only on the
	 * first click. Later clicks, including the replay from refreshDetail, reuse it without
	 * reloading.
	 */
	private void selectItemAction(DwgcItemRoundButton item_label,DictionaryValue dv){
		if(curDwgcItem != null){
			curDwgcItem.setSelection(false);
		}
		
		curDwgcItem = item_label;
		curDwgcItem.setSelection(true);
		IDwgcDetail dwgcDetail = (IDwgcDetail)item_label.getData("dwgcDetail");
		if(dwgcDetail == null){
			// The dictionary value code picks which detail composite class to create, and each one
			// is parented to the stacked area.
			if(dv.getDictValueCode().equals("00")){ //集合
				dwgcDetail = new OtherItemCollectComposite(composite, SWT.NONE);
			}else if(dv.getDictValueCode().equals("01")){
				dwgcDetail = new OtherItemZljeComposite(composite, SWT.NONE);
			}else if(dv.getDictValueCode().equals("02")){ //暂估价
				dwgcDetail = new OtherItemZgjComposite(composite, SWT.NONE);
			}else if(dv.getDictValueCode().equals("03")){ //计日工(零星工作费)
				dwgcDetail = new OtherItemJrgComposite(composite, SWT.NONE);
			}else if(dv.getDictValueCode().equals("04")){ //总承包服务费
				dwgcDetail = new OtherItemZcbfwComposite(composite, SWT.NONE);
			}
			
			dwgcDetail.refreshDetail(unitConstructProject);
			item_label.setData("dwgcDetail", dwgcDetail);
		}
		
		stackLayout.topControl = dwgcDetail.getComposite();
		// The layout call is needed for the StackLayout to show the new topControl.
		composite.layout();
	}
	
	@Override
	public void refreshDetail(ConstructProject ucp) {
		// The project is stored before the replayed click so that any view the click creates loads
		// this project; with no selected button, only the project is stored.
		this.unitConstructProject = ucp;
		if(curDwgcItem != null)
			curDwgcItem.notifyListeners(SWT.MouseUp, null);
	}
	
	@Override
	public Composite getComposite() {
		return this;
	}
}
