/*
 * A sidebar image button that stands for a group of menu entries, each registered through
 * addMenuItem together with its LeftMenuMouseAdapter. The hover handler set up in init picks what
 * to show from the entry count. With two or more entries it opens a MenuGroupTipShell listing
 * them. With exactly one, the button itself runs that entry's adapter on click, and a MenuTipShell
 * is shown. setCurMenu records the chosen entry and swaps the icon, and the popup reads that
 * choice, the title and the listener map back through the getters.
 */
package com.gx.obe.evaluation.step.widgets;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.shell.MenuTipShell;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * 左侧组按钮
 * 
 */
public class EvalLeftGroupButton extends ImageButton {
	/**
	 * Entries keep their insertion order. Adding the same entry twice puts it in the list twice,
	 * so the group popup shows it twice.
	 */
	private List<LeftMenuEnum> groupMenu = new ArrayList<LeftMenuEnum>();
	private Map<LeftMenuEnum, LeftMenuMouseAdapter> menuListenerMap = new HashMap<>();
	/**
	 * This listener is created on the first single-entry hover and then reused, so the null check
	 * keeps a new click listener from being added on every hover.
	 */
	private MouseListener listener;
	private LeftMenuEnum curMenuEnum;
	private String title;
	public static Color BG = ColorConstants.SKIN_BG;

	public EvalLeftGroupButton(Composite parent, int style) {
		// The style argument is not passed on, so the button is always created with SWT.CENTER.
		super(parent, SWT.CENTER);
		setTopMargin(3);
		setBottomMargin(3);
		setLeftMargin(5);
		setRightMargin(5);
		setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/evaluaton_step/default.png"));
		setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setActiveBgColor(SWTResourceManager.getColor(255, 153, 0));

		setActiveForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setSelectionBgColor(ColorConstants.SKIN_SELECTION_BG);
		setArcWidth(6);
		init();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private void init() {
		final EvalLeftGroupButton groupButton = this;
		addMouseTrackListener(new MouseTrackAdapter() {

			@Override
			public void mouseEnter(MouseEvent e) {
				// A new popup is built on every mouse enter. With no entries registered, hovering
				// does nothing.
				if (groupMenu.size() > 1) { // 多子菜单
					MenuGroupTipShell menuGroupTipShell = new MenuGroupTipShell(getShell(), groupButton);
					if (menuGroupTipShell != null && !menuGroupTipShell.isDisposed()) {
						menuGroupTipShell.open();
						menuGroupTipShell.setVisible(true);
					}
				} else if (groupMenu.size() == 1) { // 只有一个子菜单
					groupButton.setToolTipText(groupMenu.get(0).getTitle());
					if (listener == null) {
						listener = new MouseAdapter() {
							@Override
							public void mouseUp(MouseEvent e) {
								// A disabled button ignores clicks even though the listener stays
								// attached.
								if (!groupButton.getEnabled()) {
									return;
								}
								// If no adapter was registered for the entry, the lookup gives
								// null and the click does nothing.
								LeftMenuMouseAdapter museListener = groupButton.getMouseListener(groupMenu.get(0));
								if (museListener != null) {
									// The button takes the entry's icon before the adapter runs,
									// so the adapter already sees the new image.
									if (museListener.isUseItemImage()) {
										groupButton.setImage(groupMenu.get(0).getImage());
									}
									museListener.mouseUp(e);
								}
							}
						};
						groupButton.addMouseListener(listener);
					}
					MenuTipShell menuTipShell = new MenuTipShell(getShell(), groupButton);
					if (menuTipShell != null && !menuTipShell.isDisposed()) {
						menuTipShell.open();
						menuTipShell.setVisible(true);
					}
				}
			}
		});
	}

	/**
	 * The list appends but the map overwrites, so a repeated entry keeps only the last listener
	 * given for it.
	 */
	public void addMenuItem(LeftMenuEnum leftMenuEnum, LeftMenuMouseAdapter listener) {
		this.groupMenu.add(leftMenuEnum);
		menuListenerMap.put(leftMenuEnum, listener);
	}

	/**
	 * 设置当前菜单
	 * 
	 * @param leftMenuEnum
	 */
	public void setCurMenu(LeftMenuEnum leftMenuEnum) {
		this.curMenuEnum = leftMenuEnum;
		// Passing null clears the current entry but leaves the button's image unchanged.
		if (leftMenuEnum != null) {
			this.setImage(leftMenuEnum.getImage());
		}
	}

	public LeftMenuEnum getCurMenu() {
		return this.curMenuEnum;
	}

	public LeftMenuMouseAdapter getMouseListener(LeftMenuEnum leftMenuEnum) {
		return menuListenerMap.get(leftMenuEnum);
	}

	/**
	 * Returns the live list, so later additions show up in the next popup that is built.
	 */
	public List<LeftMenuEnum> getMenuItemList() {
		return groupMenu;
	}

	public String getTitle() {
		return title;
	}
}
