// Stands in for the vendor toolkit's org.eclipse.swt.core.widgets.ECombo: a self-drawn read-only combo whose
// items carry a value. The drop-down list is a popup shell; a user pick notifies the ComboSelectoinListeners,
// select() and setSelectionValue() do not.
package org.eclipse.swt.core.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import com.swtdesigner.SWTResourceManager;

public class ECombo extends Canvas {

	/** 用户选择某项时的回调（接口名、方法名照原样） */
	public interface ComboSelectoinListener {
		void itemSelectoin(String text, Object value, int index);
	}

	private static final int PAD = 6, ARROW = 16;

	private final List<String> texts = new ArrayList<>();
	private final List<Object> values = new ArrayList<>();
	private final List<ComboSelectoinListener> listeners = new ArrayList<>();
	private int selectionIndex = -1;
	/** 显示的文字（选中项的文字或 setText 设置的文字） */
	private String text = "";
	private String hintText = "";
	private Color background;
	private Color borderColor = SWTResourceManager.getColor(200, 200, 200);
	private Image downArrowImage;
	private Shell popup;

	public ECombo(Composite parent, int style) {
		super(parent, SWT.DOUBLE_BUFFERED);
		setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		addPaintListener(this::paint);
		addListener(SWT.MouseDown, e -> {
			if (e.button == 1) {
				togglePopup();
			}
		});
		addListener(SWT.Dispose, e -> closePopup());
	}

	public void addItem(String text, Object value) {
		checkWidget();
		texts.add(text == null ? "" : text);
		values.add(value);
	}

	public void removeAll() {
		checkWidget();
		texts.clear();
		values.clear();
		selectionIndex = -1;
		text = "";
		redraw();
	}

	public int getItemCount() {
		return texts.size();
	}

	/** 选中第 index 项（超出范围则清除选择）；不通知监听 */
	public void select(int index) {
		checkWidget();
		selectionIndex = index >= 0 && index < texts.size() ? index : -1;
		text = selectionIndex < 0 ? "" : texts.get(selectionIndex);
		redraw();
	}

	/** 选中项下标，没有选中时为 -1 */
	public int getSelectionIndex() {
		return selectionIndex;
	}

	public Object getSelectionValue() {
		return selectionIndex < 0 ? null : values.get(selectionIndex);
	}

	/** 选中值等于 value 的项；没有时清除选择。不通知监听 */
	public void setSelectionValue(Object value) {
		select(indexOfValue(value));
	}

	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text;
		redraw();
	}

	/** 没有文字时显示的灰色提示 */
	public void setHintText(String hintText) {
		this.hintText = hintText == null ? "" : hintText;
		redraw();
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		redraw();
	}

	public void setDownArrowImage(Image image) {
		this.downArrowImage = image;
		redraw();
	}

	@Override
	public void setBackground(Color color) {
		background = color;
		super.setBackground(color);
	}

	public void addSelectionListener(ComboSelectoinListener listener) {
		listeners.add(listener);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		int w = 80, h;
		try {
			gc.setFont(getFont());
			for (String t : texts) {
				w = Math.max(w, gc.textExtent(t).x);
			}
			h = gc.getFontMetrics().getHeight();
		} finally {
			gc.dispose();
		}
		if (downArrowImage != null) {
			h = Math.max(h, downArrowImage.getBounds().height);
		}
		return new Point(wHint == SWT.DEFAULT ? w + 2 * PAD + ARROW : wHint, hHint == SWT.DEFAULT ? h + 2 * PAD : hHint);
	}

	private int indexOfValue(Object value) {
		for (int i = 0; i < values.size(); i++) {
			if (Objects.equals(values.get(i), value)) {
				return i;
			}
		}
		return -1;
	}

	private void paint(PaintEvent e) {
		GC gc = e.gc;
		Rectangle r = getClientArea();
		gc.setBackground(background != null ? background : getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(r);
		gc.setForeground(borderColor);
		gc.drawRectangle(0, 0, r.width - 1, r.height - 1);
		gc.setFont(getFont());
		boolean empty = text.isEmpty();
		gc.setForeground(empty ? getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY) : getForeground());
		String shown = empty ? hintText : text;
		gc.setClipping(0, 0, Math.max(0, r.width - ARROW - PAD), r.height);
		gc.drawText(shown, PAD, (r.height - gc.textExtent(shown).y) / 2, true);
		gc.setClipping((Rectangle) null);
		int ax = r.width - PAD - ARROW / 2;
		if (downArrowImage != null) {
			Rectangle b = downArrowImage.getBounds();
			gc.drawImage(downArrowImage, ax - b.width / 2, (r.height - b.height) / 2);
		} else {
			int cy = r.height / 2;
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			gc.fillPolygon(new int[] { ax - 4, cy - 2, ax + 4, cy - 2, ax, cy + 3 });
		}
	}

	private void togglePopup() {
		if (popup != null && !popup.isDisposed()) {
			closePopup();
			return;
		}
		if (texts.isEmpty()) {
			return;
		}
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(popup, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		list.setFont(getFont());
		list.setItems(texts.toArray(new String[0]));
		if (selectionIndex >= 0) {
			list.select(selectionIndex);
			list.showSelection();
		}
		list.addListener(SWT.Selection, e -> {
			int index = list.getSelectionIndex();
			closePopup();
			if (index >= 0 && !isDisposed()) {
				select(index);
				for (ComboSelectoinListener l : new ArrayList<>(listeners)) {
					l.itemSelectoin(texts.get(index), values.get(index), index);
				}
			}
		});
		list.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				closePopup();
			}
		});
		popup.addListener(SWT.Deactivate, e -> getDisplay().asyncExec(this::closePopup));
		Point size = getSize();
		int height = Math.min(list.computeSize(SWT.DEFAULT, SWT.DEFAULT).y, 300);
		Point at = toDisplay(0, size.y);
		popup.setBounds(at.x, at.y, size.x, height);
		popup.open();
		list.setFocus();
	}

	private void closePopup() {
		if (popup != null && !popup.isDisposed()) {
			popup.dispose();
		}
		popup = null;
	}
}
