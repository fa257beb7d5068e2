/*
 * A pager row: a previous button, a window of numbered page buttons around the current page, and a
 * next button. refreshPages disposes and rebuilds every button from a Page. A click on an enabled
 * page other than the current one passes the page number and page size to each PageListener. The
 * widget never moves to the new page by itself, so the caller has to call refreshPages again with
 * the new Page.
 */
package com.gx.obe.common.widget.composite;

import com.gx.obe.common.widget.listener.PageListener;
import com.gx.obe.web.entity.Page;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 分页条：上一页、页码（最多 maxPageCount 个，围绕当前页）、下一页
 */
public class PageNumComposite extends Composite {
	private final List<PageListener> listeners = new ArrayList<PageListener>();
	private int maxPageCount = 10;
	private Color borderColor;
	private Color selectionBgColor;
	private Color selectionForeground;
	private int pages;
	/**
	 * Current page, clamped by refreshPages to the range 1 to pages; click handlers use it to
	 * ignore the page already shown.
	 */
	private int current = 1;
	private int pageSize;

	public PageNumComposite(Composite parent, int style) {
		super(parent, style);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.center = true;
		layout.justify = false;
		layout.spacing = 4;
		layout.marginHeight = 3;
		setLayout(layout);
	}

	/**
	 * 按分页信息重建页码
	 */
	public void refreshPages(Page<?> page) {
		for (Control control : getChildren()) {
			control.dispose();
		}
		if (page == null) {
			pages = 0;
			layout();
			return;
		}
		// A Page that reports zero pages still shows one page button.
		pages = Math.max(page.getPages(), 1);
		pageSize = page.getSize();
		current = Math.min(Math.max(page.getCurrent(), 1), pages);

		int count = Math.max(1, maxPageCount);
		// Example with count 10 and 25 pages: current 14 gives start 9 and end 18. Current 24 caps
		// end at 25, and start moves back to 16 so that ten numbers still show.
		int start = Math.max(1, current - count / 2);
		int end = Math.min(pages, start + count - 1);
		start = Math.max(1, end - count + 1);

		addPageButton("<", current - 1, current > 1, false);
		for (int i = start; i <= end; i++) {
			addPageButton(String.valueOf(i), i, true, i == current);
		}
		addPageButton(">", current + 1, current < pages, false);
		layout();
	}

	private void addPageButton(String text, final int pageNo, boolean enabled, boolean selected) {
		ImageButton button = new ImageButton(this, SWT.CENTER);
		button.setText(text);
		button.setFont(getFont());
		button.setForeground(getForeground());
		button.setLeftMargin(8);
		button.setRightMargin(8);
		// Colours set through the setters reach only buttons built afterwards, so call the setters
		// before refreshPages.
		if (borderColor != null) {
			button.setBorderColor(borderColor);
		}
		if (selectionBgColor != null) {
			button.setSelectionBgColor(selectionBgColor);
		}
		if (selectionForeground != null) {
			button.setSelectionForeground(selectionForeground);
		}
		button.setSelection(selected);
		button.setEnabled(enabled);
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (!button.getEnabled() || pageNo == current || pageNo < 1 || pageNo > pages) {
					return;
				}
				// The list is copied first, so a listener can add listeners while it is being
				// notified.
				for (PageListener listener : new ArrayList<PageListener>(listeners)) {
					listener.changed(pageNo, pageSize);
				}
			}
		});
	}

	/**
	 * 监听页码切换
	 */
	public void addPageListener(PageListener listener) {
		listeners.add(listener);
	}

	/** 最多显示的页码个数 */
	public void setMaxPageCount(int maxPageCount) {
		this.maxPageCount = maxPageCount;
	}

	/** 页码边框色 */
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	/** 当前页背景色 */
	public void setSelectionBgColor(Color selectionBgColor) {
		this.selectionBgColor = selectionBgColor;
	}

	/** 当前页文字色 */
	public void setSelectionForeground(Color selectionForeground) {
		this.selectionForeground = selectionForeground;
	}

	@Override
	protected void checkSubclass() {
	}
}
