/*
 * Shows a dialog where the user picks bid regulation entries for a tender project and returns the
 * picked entries as one block of text. createDialogArea builds a filter combo, a four-column
 * checkable grid and the confirm and close buttons, then calls init. init loads the entries for
 * the project's parent id (or its own id) from BidRegulationsService, and falls back to a bundled
 * wasteClause.xml when that returns nothing. Choosing a short name in the combo rebuilds the grid
 * with only the matching rows. Confirming joins the checked rows, passes the text to the listener,
 * and closes the dialog.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.listener.BidRegulationsListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.XmlUtils;
import com.gx.obe.web.entity.BidRegulations;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.BidRegulationsService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.eclipse.core.runtime.Platform;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SelectBidRegulationsDialog extends EDialog
{

	private Grid bidRegulations_grid;
	private GridColumn gridColumn;

	private Composite composite_1;
	private Composite composite_7;
	private Composite composite_8;
	private TenderProjectEntity tenderProject;
	private BidRegulationsService bidRegulationsService;
	private Composite composite;
	private Composite composite_2;
	private Combo bidRegulationsCombo;
	/**
	 * Filled once in init and never replaced; both the combo and every grid rebuild read from it.
	 */
	private List<BidRegulations> bidRegulationsList;
	/**
	 * Sentinel first entry of the combo that means no filter; selectComboAction maps it to a null
	 * filter.
	 */
	private String blankString;
	/**
	 * Holds the trimmed short names already added to the combo, so each name appears there once.
	 */
	private Set<String> shortNameSet;
	private EButton saveBtn;
	private Label label;
	/**
	 * Receives the joined text of the checked entries in saveAction.
	 */
	private BidRegulationsListener listener;

	/**
	 * Only stores its arguments; the widgets do not exist until createDialogArea runs, so nothing
	 * here may touch the grid or combo.
	 */
	public SelectBidRegulationsDialog(Shell parentShell,TenderProjectEntity tenderProject,BidRegulationsListener listener)
	{
		super(parentShell);
		LogUtils.logClass(SelectBidRegulationsDialog.class);
		this.blankString="--所有条款--";
		this.shortNameSet=new HashSet<>();
		this.setTitle(MessageFormat.format(Messages.Button_selectFormat, Messages.Button_votoClause));
		this.tenderProject=tenderProject;
		this.listener=listener;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.horizontalSpacing = 0;
		gl_container.verticalSpacing = 0;
		container.setLayout(gl_container);
		
		composite = new Composite(container, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		label = new Label(composite, SWT.NONE);
		label.setText("情形事项：");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		bidRegulationsCombo = new Combo(composite, SWT.READ_ONLY);
		bidRegulationsCombo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				selectComboAction();
			}
		});
		GridData gd_combo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_combo.widthHint = 150;
		bidRegulationsCombo.setLayoutData(gd_combo);
		
		composite_1 = new Composite(container, SWT.NONE);
		GridData gd_composite_1 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite_1.widthHint = 496;
		composite_1.setLayoutData(gd_composite_1);
		GridLayout gl_composite_1 = new GridLayout(1, false);
		gl_composite_1.verticalSpacing = 0;
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);
		
		composite_8 = new Composite(composite_1, SWT.NONE);
		composite_8.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_composite_8 = new GridLayout(1, false);
		gl_composite_8.verticalSpacing = 1;
		gl_composite_8.marginHeight = 1;
		gl_composite_8.marginWidth = 1;
		composite_8.setLayout(gl_composite_8);
		composite_8.setBackground(ColorConstants.BORDER_LINE_COLOR);
		
		composite_7 = new Composite(composite_8, SWT.NONE);
		composite_7.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_7.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_composite_7 = new GridLayout(1, false);
		gl_composite_7.marginHeight = 0;
		gl_composite_7.marginWidth = 0;
		composite_7.setLayout(gl_composite_7);
		
		bidRegulations_grid = new Grid(composite_7, SWT.V_SCROLL);
		bidRegulations_grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		bidRegulations_grid.setHeaderVisible(true);
		// Column 0 holds only the check box; rows fill columns 1 to 3, and saveAction reads the
		// check state of this column.
		GridColumn firstGridColumn = new GridColumn(bidRegulations_grid, SWT.CHECK | SWT.CENTER);
		firstGridColumn.setWidth(20);
		firstGridColumn.setText(Messages.Button_select);
		GridColumn sortGridColumn = new GridColumn(bidRegulations_grid, SWT.CENTER);
		sortGridColumn.setText(Messages.Num);
		sortGridColumn.setWidth(40);
		sortGridColumn.setMaxmumWidth(60);
		GridColumn gridColumn_1 = new GridColumn(bidRegulations_grid, SWT.CENTER | SWT.WRAP);
		gridColumn_1.setWordWrap(true);
		gridColumn_1.setText("情形事项");
		gridColumn_1.setWidth(100);
		gridColumn = new GridColumn(bidRegulations_grid, SWT.WRAP);
		gridColumn.setWordWrap(true);
		gridColumn.setText(Messages.Button_votoClause);
		gridColumn.setWidth(500);

		composite_2 = new Composite(container, SWT.NONE);
		composite_2.setLayout(new GridLayout(2, false));
		composite_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		saveBtn = new EButton(composite_2, 0);
		saveBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
		saveBtn.addMouseListener(new MouseAdapter()
		{
			

			@Override
			public void mouseUp(MouseEvent e)
			{
				saveAction();
			}
		});
		GridData gd_confirmBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		saveBtn.setLayoutData(gd_confirmBtn);
		saveBtn.setText(Messages.Button_ok);
		
		EButton cancel_btn = new EButton(composite_2, 0);
		cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
		cancel_btn.addMouseListener(new MouseAdapter()
		{
			

			@Override
			public void mouseUp(MouseEvent e)
			{
				getShell().close();
			}
		});
		
		GridData gd_button = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		cancel_btn.setLayoutData(gd_button);
		cancel_btn.setText(Messages.Button_close);
		// Runs last because init fills the combo and grid created above; calling it earlier would
		// hit null widget fields.
		this.init();
		return container;
	}

	private void init()
	{
		this.bidRegulationsService=new BidRegulationsService();
		this.bidRegulations_grid.setAutoHeight(true);
		this.bidRegulations_grid.setWordWrapHeader(true);
		this.bidRegulations_grid.setItemHeight(Constants.ROW_HIGHT);
		// A project that has a parent uses the parent's entries, so sub-projects of one tender
		// share a list; a null or empty result falls through to the defaults.
		bidRegulationsList=bidRegulationsService.getBidRegulationsListByTenderId(tenderProject.getParentId()!=null?tenderProject.getParentId():tenderProject.getId());
		if (bidRegulationsList==null||bidRegulationsList.size()==0)
		{
			bidRegulationsList=loadDefaultWasteClause();
		}
		setComboData();
		refresBidRegulationsTree(null);
		
	}

	/**
	 * 
	* @Title: loadDefaultWasteClause  
	* @Description: 加载默认围标细则 
	* @return List<BidRegulations>    返回类型
	 */
	private List<BidRegulations> loadDefaultWasteClause()
	{
		List<BidRegulations> bidRegulationsList=new ArrayList<>();
		// The file sits in a fixed folder under the install location's URL path; if it is missing,
		// an empty list comes back, the combo gets only the sentinel and the grid stays empty.
		File defaultFile=new File(Platform.getInstallLocation().getURL().getPath()+File.separator+FileConstants.DEFAULT_WASTE_CLAUSE_FOLDER+File.separator+"wasteClause.xml");
		if (defaultFile!=null&&defaultFile.exists())
		{
			Document bidRegulationsDoc=XmlUtils.getXmlDocument(defaultFile.getAbsolutePath());
			if (bidRegulationsDoc!=null)
			{
				Element rootkElement=bidRegulationsDoc.getRootElement();
				@SuppressWarnings("unchecked")
				List<Element> itemList=rootkElement.elements("item");
				if (itemList!=null&&itemList.size()>0)
				{
					// The counter advances only for items whose content is present, so sort
					// numbers stay contiguous: if items 1 and 3 have content and item 2 does not,
					// they get sortNo 1 and 2.
					int index=1;
					for (Element element : itemList)
					{
						if (element.elementText("content")!=null)
						{
							BidRegulations bidRegulations=new BidRegulations();
							bidRegulations.setTenderId(tenderProject.getParentId()!=null?tenderProject.getParentId():tenderProject.getId());
							bidRegulations.setContent(element.elementText("content"));
							bidRegulations.setShortName(element.elementText("name"));
							bidRegulations.setSortNo(index++);
							bidRegulationsList.add(bidRegulations);
						}
					}
					return bidRegulationsList;
				}
			}
		}
		return bidRegulationsList;
	}

	/**
	 * 
	* @Title: selectComboAction  
	* @Description: 所有情形变换监听事件  
	* @return void    返回类型
	 */
	private void selectComboAction()
	{
		// The combo is read-only, so its text is always one of the entries added in setComboData.
		String shortName=bidRegulationsCombo.getText();
		if (this.blankString.equals(shortName))
		{
			refresBidRegulationsTree(null);
		}else{
			refresBidRegulationsTree(shortName);
		}
		
	}

	/**
	 * 
	* @Title: setComboData  
	* @Description: 初始化查询下拉数据  
	* @return void    返回类型
	 */
	private void setComboData()
	{
		if (bidRegulationsList!=null)
		{
			// The sentinel goes in first so that select(0) shows "all", which matches the
			// unfiltered refresh init performs next.
			bidRegulationsCombo.add(blankString);
			for (BidRegulations bidRegulations:bidRegulationsList)
			{
				// Set.add returns false for a name already seen, so repeated names are skipped;
				// trimming first merges names that differ only in surrounding spaces.
				if (shortNameSet.add(bidRegulations.getShortName().trim()))
				{
					bidRegulationsCombo.add(bidRegulations.getShortName().trim());
				}
			}
			bidRegulationsCombo.select(0);
		}
	}

	/** 
	* @Title: refresBidRegulationsTree 
	* @Description: 加载废标条款列表 
	* @param regulationsShortName    情形事项，为null时显示所有条款 
	* @return void    返回类型 
	*/
	public  void refresBidRegulationsTree(String regulationsShortName)
	{
		// Each refresh discards every row, so check marks made under one filter are lost when the
		// filter changes, and the row numbers restart at 1.
		bidRegulations_grid.removeAll();
		int index = 1;
		if (bidRegulationsList!= null&&bidRegulationsList.size()>0)
		{
			for (BidRegulations bidRegulations : bidRegulationsList)
			{
				// A null filter keeps every entry; otherwise the comparison uses the trimmed short
				// name, the same form that setComboData put into the combo.
				if (regulationsShortName==null||regulationsShortName.equals(bidRegulations.getShortName().trim()))
				{
					GridItem gridItem = new GridItem(bidRegulations_grid,SWT.WRAP);
					// Column 1 shows the row's position in the current view, not the entry's
					// sortNo: under a filter matching the 2nd and 5th entries, they show 1 and 2.
					gridItem.setText(1, index++ + "");
					gridItem.setText(2,ObjectUtils.getObjString(bidRegulations.getShortName()));
					gridItem.setText(3,ObjectUtils.getObjString(bidRegulations.getContent()));
					gridItem.setData("bidRegulations",bidRegulations);
				}
			}
		}
		// Selects the first row when rows exist and none is selected, so the scroll step below has
		// a row index to work from.
		if (bidRegulations_grid.getSelectionCount()==0&&bidRegulations_grid.getItemCount()>0)
		{
			bidRegulations_grid.select(0);
		}

		Rectangle rectangle = bidRegulations_grid.getBounds();
		bidRegulations_grid.scroll(0, 0, 0, 0, rectangle.width,rectangle.height, true);
	
	    
		// Aims the scrollbar five rows above the selected row; for row 0 that requests -5.
		bidRegulations_grid.getVerticalBar().setSelection(bidRegulations_grid.getSelectionIndex()-5);
		// Event type 13 is SWT.Selection; firing it by hand runs the scrollbar's listeners so the
		// grid picks up the new position, which setSelection alone does not trigger.
		bidRegulations_grid.getVerticalBar().notifyListeners(13, null);
	}

	/**
	 * 
	* @Title: saveAction  
	* @Description: 保存所选择的条款  
	* @return void    返回类型
	 */
	private void saveAction()
	{
		// Only rows in the current, possibly filtered, view are examined, so checks on rows hidden
		// by the filter are not collected.
		GridItem[] items=this.bidRegulations_grid.getItems();
		StringBuffer bidRegulationsContents=new StringBuffer();
		boolean hasSelection=false;
		for (GridItem item:items)
		{
			if (item.getChecked()){
				// The entry was attached under this key in refresBidRegulationsTree; every grid
				// row carries one.
				BidRegulations bidRegulations=(BidRegulations)item.getData("bidRegulations");
				// Each checked entry is "[shortName] content", with two CRLF pairs between
				// entries.
				if (hasSelection)
				{
					bidRegulationsContents.append("\r\n");
					bidRegulationsContents.append("\r\n");
				}
				bidRegulationsContents.append("["+bidRegulations.getShortName() +"] "+bidRegulations.getContent());
				hasSelection=true;
			}
		}
		// With no checked row the listener is not called and the dialog stays open.
		if (hasSelection)
		{
			// The listener gets the text before the shell closes, so it can still use the dialog's
			// parent while handling it.
			listener.selectBidRegulations(bidRegulationsContents.toString());
			this.getShell().close();
		}
	}

	@Override
	protected Point getInitialSize()
	{
		// A fixed 800 by 600 size replaces the size the dialog would compute from its contents;
		// the grid fills the extra space because its layout data grabs both directions.
		Point point=new Point(800, 600);
		return point;
	}

}
