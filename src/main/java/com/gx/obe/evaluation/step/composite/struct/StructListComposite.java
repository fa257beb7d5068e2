/*
 * Shows a list of Struct entries one at a time, with previous and next buttons and a middle button
 * that displays the position as "current/total". A call to refresh(list) stores the list, resets
 * to the first entry and rebuilds the view. Each page change disposes the old child and creates a
 * new StructComposite for the current entry. That child gets this object as its skip listener and
 * gets whatever AiEvaluationListener is set at that moment. A null or empty list hides the button
 * bar and shows a message label instead.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.ColorConstants;
import com.gx.obe.evaluation.step.listener.AiEvaluationListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.web.entity.Struct;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class StructListComposite extends Composite implements StructComposite.SkipListener {
	/**
	 * Holds only the current entry's StructComposite, or the empty-list message, and is emptied at
	 * the start of every rebuild.
	 */
	private Composite structComposite;
	private List<Struct> structList;
	
	/**
	 * Hidden when the list is null or empty, so the paging buttons cannot act on missing entries.
	 */
	private Composite buttonComposite;
	private ImageButton preStructBtn;
	private ImageButton nextStructBtn;
	private ImageButton listStructBtn;
	
	/**
	 * A 1-based position from 1 to structList.size(), so the shown entry is
	 * structList.get(curStructIndex-1); for example, 3 of 5 shows get(2) and the counter reads
	 * "3/5".
	 */
	private int curStructIndex;

	//评分监听器
	private AiEvaluationListener listener;
	
	/**
	 * Create the composite.
	 */
	public StructListComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout  =new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		// Stacks a separator, the entry area, a second separator and the button bar vertically
		// with no spacing; only the entry area grows vertically.
		Composite composite = new Composite(this, SWT.NONE);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.verticalSpacing = 0;
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		ESepator sep = new ESepator(composite, SWT.HORIZONTAL);
		sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		structComposite = new Composite(composite, SWT.NONE);
		GridLayout gl_structComposite = new GridLayout(1, false);
		gl_structComposite.marginHeight = 0;
		gl_structComposite.marginWidth = 0;
		structComposite.setLayout(gl_structComposite);
		structComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		ESepator but_sep = new ESepator(composite, SWT.HORIZONTAL);
		but_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		but_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		buttonComposite = new Composite(composite, SWT.NONE);
		// Three equal-width columns for previous, counter and next.
		buttonComposite.setLayout(new GridLayout(3,true));
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
	
		
		preStructBtn = new ImageButton(buttonComposite, SWT.NONE);
		preStructBtn.setBorderColor(ColorConstants.SKIN_BG);
		preStructBtn.setBackground(ColorConstants.SKIN_BG);
		preStructBtn.setAlpha(10);
		preStructBtn.setTopMargin(5);
		preStructBtn.setBottomMargin(5);
		preStructBtn.setLeftMargin(10);
		preStructBtn.setRightMargin(10);
		preStructBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/pre.png"));
		preStructBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Stops at 1 so the index never drops below the first entry; the button is also
				// disabled there by refreshStructComposite.
				if(curStructIndex>1){
					curStructIndex--;
					refreshStructComposite();
				}
			}
		});
		preStructBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		preStructBtn.setText(Messages.PreviousItem);
		
		// The counter button; its text is rewritten on every rebuild.
		listStructBtn = new ImageButton(buttonComposite, SWT.NONE);
		listStructBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		listStructBtn.setBorderColor(ColorConstants.SKIN_BG);
		listStructBtn.setBackground(ColorConstants.SKIN_BG);
		listStructBtn.setAlpha(10);
		listStructBtn.setTopMargin(5);
		listStructBtn.setBottomMargin(5);
		listStructBtn.setLeftMargin(10);
		listStructBtn.setRightMargin(10);	
		listStructBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/arrow_up.png"));
		listStructBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
			
			}
		});
		listStructBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		
		nextStructBtn = new ImageButton(buttonComposite, SWT.NONE);
		nextStructBtn.setBorderColor(ColorConstants.SKIN_BG);
		nextStructBtn.setBackground(ColorConstants.SKIN_BG);
		nextStructBtn.setAlpha(10);
		nextStructBtn.setTopMargin(5);
		nextStructBtn.setBottomMargin(5);
		nextStructBtn.setLeftMargin(10);
		nextStructBtn.setRightMargin(10);
		nextStructBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/next.png"));
		nextStructBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Stops at the list size, so a click on the last entry does nothing; this reads
				// structList and so relies on refresh having been called first.
				if(curStructIndex<structList.size()){
					curStructIndex++;
					refreshStructComposite();
				}
			
			}
		});
		nextStructBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

		nextStructBtn.setText(Messages.NextItem);
	
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	
	/**
	 * Called back by the child StructComposite through SkipListener; it advances exactly like the
	 * next button and does nothing on the last entry.
	 */
	@Override
	public void next() {
		if(curStructIndex<structList.size()){
			curStructIndex++;
			refreshStructComposite();
		}
	}
	
	
	/**
	 * Replaces the whole list and always restarts at the first entry, even if the previous
	 * position was later.
	 */
	public void refresh(List<Struct> structList) {
		this.structList = structList;
		this.curStructIndex = 1;
		refreshStructComposite();
	}
	
	private void refreshStructComposite() {
	    // Disposes the old children first, so the area never holds more than one entry view at a
	    // time.
	    for (Control control : structComposite.getChildren()) {
			control.dispose();
		}
	    
	    if(CollectionUtils.isNull(structList)){
	    	buttonComposite.setVisible(false);
			Label noBidFileLabel =new Label(structComposite,SWT.WRAP);
			noBidFileLabel.setForeground(SWTResourceManager.getColor(200, 200, 200));
			noBidFileLabel.setFont(SWTResourceManager.getFont("宋体", 30, SWT.BOLD));
			noBidFileLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
			noBidFileLabel.setText("当前指标投标人未对其进行结构化数据维护，请专家查看标书内容后对投标人进行评审！");
	    }else{
	    	 
	    	// Builds the counter text from the 1-based index, for example index 2 of 4 gives
	    	// "2/4".
	    	listStructBtn.setText(new StringBuilder(String.valueOf(curStructIndex)).append("/").append(structList.size()).toString());
			// Enables both buttons, then disables them at the ends; with a single entry, both
			// conditions hold and both buttons end up disabled.
			preStructBtn.setEnabled(true);
			nextStructBtn.setEnabled(true);
			if(curStructIndex==structList.size()){nextStructBtn.setEnabled(false);}
			if(curStructIndex==1){preStructBtn.setEnabled(false);}
			
			buttonComposite.setVisible(true);
		    // A new child is built on every page change, so any state kept in the previous child
		    // is discarded with it.
		    StructComposite composite = new StructComposite(structComposite, SWT.NONE);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			composite.addSkipListener(this);
		    // Passes the listener held right now; children built before addAiEvaluationListener is
		    // called receive the earlier value, which may be null.
		    composite.addAiEvaluationListener(listener);
			// The second argument tells the child whether it shows the last entry, for example
			// true when the index is 4 of 4.
			composite.refresh(structList.get(curStructIndex-1),(curStructIndex==structList.size()));
	    }
	   
		
		// Re-lays out the area so the newly created children get sized and shown.
		structComposite.layout();
	}
	
	
	/**
	 * Keeps a single listener, replacing any earlier one; it reaches only children created after
	 * this call.
	 */
	public void addAiEvaluationListener(AiEvaluationListener listener) {
		this.listener = listener;
	}


	
}
