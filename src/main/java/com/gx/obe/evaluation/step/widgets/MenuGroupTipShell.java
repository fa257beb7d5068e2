/*
 * A borderless popup opened when the pointer enters a group button that has several entries. The
 * left column repeats the button's icon. The right column shows an optional group title, a row of
 * one button per entry, and a label naming the entry under the pointer or the selected one.
 * Clicking an entry runs the adapter registered on the group button, which may close the popup
 * first and swap the button's icon. The popup closes when it loses activation or when the pointer
 * leaves both columns. The constructor builds the widgets before init wires them up, and open then
 * sizes, shapes and places the shell.
 */
package com.gx.obe.evaluation.step.widgets;

import com.gx.obe.ColorConstants;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.utils.SwtUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class MenuGroupTipShell extends Shell {
	private Listener deactivateListener;
	private EvalLeftGroupButton groupMenuBtn;
	private Composite menuItemComposite;
	private ImageButton curBtn;
	private Composite curComposite;
	private Label itemTitleLabel;
	private Composite composite;
	private Label groupTitleLabel;

	public MenuGroupTipShell(Shell shell, EvalLeftGroupButton shortMenu) {
		super(shell, SWT.MIN | SWT.NO_TRIM);
		this.groupMenuBtn = shortMenu;
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				removeListener(SWT.Deactivate, deactivateListener);
			}
		});

		// Two columns: curComposite sits on the left, and composite fills the right.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		setLayout(gridLayout);
		setBackground(shortMenu.getActiveBackgroundColor());
		// Forced inheritance gives child widgets the button's active colour unless they set their
		// own background, as the white right column does.
		setBackgroundMode(SWT.INHERIT_FORCE);

		curComposite = new Composite(this, SWT.NONE);
		curComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 2));
		GridLayout gl_curComposite = new GridLayout(1, false);
		gl_curComposite.marginHeight = 0;
		gl_curComposite.marginWidth = 0;
		gl_curComposite.marginRight = 5;
		curComposite.setLayout(gl_curComposite);
		curComposite.setBackground(shortMenu.getActiveBackgroundColor());

		curBtn = new ImageButton(curComposite, SWT.NONE);
		curBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		// The icon is copied once here, so later icon changes on the group button do not reach an
		// open popup.
		curBtn.setImage(shortMenu.getImage());
		curBtn.setLeftMargin(5);
		curBtn.setRightMargin(5);

		composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginHeight = 1;
		gl_composite.verticalSpacing = 0;
		composite.setLayout(gl_composite);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		groupTitleLabel = new Label(composite, SWT.CENTER);
		groupTitleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		groupTitleLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		groupTitleLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// This call replaces the white foreground set just before, so the label ends up black.
		groupTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);

		menuItemComposite = new Composite(composite, SWT.NONE);
		menuItemComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		RowLayout rl_menuItemComposite = new RowLayout(SWT.HORIZONTAL);
		rl_menuItemComposite.marginHeight = 0;
		rl_menuItemComposite.marginWidth = 0;
		rl_menuItemComposite.center = true;
		rl_menuItemComposite.justify = true;
		menuItemComposite.setLayout(rl_menuItemComposite);

		itemTitleLabel = new Label(composite, SWT.WRAP | SWT.CENTER);
		itemTitleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		itemTitleLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		itemTitleLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		itemTitleLabel.setForeground(ColorConstants.FONT_BLUE_COLOR);

		createContents();
		init();
	}

	private void init() {
		// A missing or empty group title leaves the label without text and passes it to
		// WidgetUtils.setControlVisible with false.
		if (StringUtils.hasLength(groupMenuBtn.getTitle())) {
			groupTitleLabel.setText(groupMenuBtn.getTitle());
		} else {
			WidgetUtils.setControlVisible(groupTitleLabel, false);
		}
		// 失去激活时关闭
		deactivateListener = new Listener() {
			public void handleEvent(Event event) {
				close();
			}
		};
		// Clicking anywhere outside the popup deactivates it, and this listener then closes it.
		addListener(SWT.Deactivate, deactivateListener);

		MouseTrackAdapter mouseExit = new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				super.mouseExit(e);
				// Exit events also fire when the pointer moves between child widgets, so the
				// pointer is checked against both columns in display coordinates. For example,
				// moving from curBtn into curComposite still lands inside rectangle1, and the
				// popup stays open. Each rectangle is shifted 1 px right, and the right one is 2
				// px shorter, so the outer border pixels count as outside.
				Point mousePoint = SwtUtils.getMouseLoaction();
				Point p = Display.getDefault().map(composite, null, 0, 0);
				Point p2 = Display.getDefault().map(curComposite, null, 0, 0);
				Rectangle rectangle1 = new Rectangle(p2.x + 1, p2.y + 0, curComposite.getBounds().width, curComposite.getBounds().height - 0);
				Rectangle rectangle2 = new Rectangle(p.x + 1, p.y + 0, composite.getBounds().width - 0, composite.getBounds().height - 2);
				if (!rectangle1.contains(mousePoint) && !rectangle2.contains(mousePoint)) {
					close();
				}
			}
		};
		curBtn.addMouseTrackListener(mouseExit);
		curComposite.addMouseTrackListener(mouseExit);
		menuItemComposite.addMouseTrackListener(mouseExit);
		composite.addMouseTrackListener(mouseExit);

		// One button is made per entry in list order, so duplicated entries give duplicated
		// buttons.
		for (final LeftMenuEnum menuItem : groupMenuBtn.getMenuItemList()) {
			ImageButton label = new ImageButton(menuItemComposite, SWT.NONE);
			label.setTopMargin(5);
			label.setBottomMargin(5);
			label.setLeftMargin(5);
			label.setRightMargin(5);
			label.addMouseTrackListener(new MouseTrackAdapter() {

				@Override
				public void mouseEnter(MouseEvent e) {
					super.mouseEnter(e);
					itemTitleLabel.setText(ObjectUtils.getObjString(menuItem.getTitle()));
					// The right column is laid out again because the wrapped label's height can
					// change with the new text.
					composite.layout();
				}
			});
			label.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.BOLD));
			label.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

			label.setBackgroundColor(groupMenuBtn.getBackground());

			label.setActiveBgColor(groupMenuBtn.getActiveBackgroundColor());
			label.setActiveForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			label.setSelectionBgColor(SWTResourceManager.getColor(77, 163, 19));

			label.setArcWidth(6);
			// When a current entry is set, only that entry is selected and named. Without one,
			// each pass overwrites the label, so with three entries it ends up showing the third
			// title.
			if (groupMenuBtn.getCurMenu() != null) {
				if (menuItem.equals(groupMenuBtn.getCurMenu())) {
					label.setSelection(true);
					itemTitleLabel.setText(ObjectUtils.getObjString(menuItem.getTitle()));
				}
			} else {
				itemTitleLabel.setText(ObjectUtils.getObjString(menuItem.getTitle()));
			}
			label.setImage(menuItem.getImage());
			// A disabled group button gives disabled entries with no click listener. Enabled state
			// is taken at creation and checked again on each click.
			label.setEnabled(groupMenuBtn.getEnabled());
			if (groupMenuBtn.getEnabled()) {
				label.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseUp(MouseEvent e) {
						if (!groupMenuBtn.getEnabled()) {
							return;
						}
						LeftMenuMouseAdapter museListener = groupMenuBtn.getMouseListener(menuItem);
						if (museListener != null) {
							// Closing happens before the icon swap and the adapter call, so the
							// adapter runs after the popup is gone.
							if (museListener.isClose()) {
								close();
							}
							if (museListener.isUseItemImage()) {
								groupMenuBtn.setImage(menuItem.getImage());
							}
							museListener.mouseUp(e);
						}
					}
				});
			}
		}

		// Clicking the left icon runs the current entry's adapter again without closing the popup
		// or changing the icon. With no current entry it does nothing.
		curBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (groupMenuBtn.getCurMenu() != null) {
					LeftMenuMouseAdapter museListener = groupMenuBtn.getMouseListener(groupMenuBtn.getCurMenu());
					if (museListener != null) {
						museListener.mouseUp(e);
					}
				}
			}
		});
	}

	@Override
	public void open() {
		// The minimum size is set before pack, so the popup is never smaller than 250 by 80.
		setMinimumSize(250, 80);
		setAlpha(250);
		pack();

		// The popup's top-left is placed on the button's top-left in display coordinates, so the
		// left column sits over the button.
		Point point = groupMenuBtn.toDisplay(new Point(0, 0));
		Region region = new Region();
		// The region keeps the left column only as tall as curComposite plus 2 px, while the right
		// side keeps the full height. Everything below the left column is cut out of the shell.
		region.add(0, 0, curComposite.getBounds().width, curComposite.getBounds().height + 2);
		region.add(curComposite.getBounds().width + 0, 0, getBounds().width, getBounds().height);
		setRegion(region);
		region.dispose();

		setLocation(point.x, point.y);
		super.open();
	}

	protected void createContents() {
		// The 200 by 61 size set here is replaced when open calls pack.
		setText("");
		setSize(200, 61);
	}

	protected void checkSubclass() {
		// 禁用检查，以允许子类化Shell
	}
}
