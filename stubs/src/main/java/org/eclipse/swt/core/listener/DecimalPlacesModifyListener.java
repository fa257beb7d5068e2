// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.DecimalPlacesModifyListener: cuts a Text's
// number down to at most the given number of decimal places.
package org.eclipse.swt.core.listener;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

public class DecimalPlacesModifyListener implements ModifyListener {

	private final Text text;
	private final int places;
	private boolean updating;

	public DecimalPlacesModifyListener(Text text, int places) {
		this.text = text;
		this.places = places;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		if (updating || text.isDisposed()) {
			return;
		}
		String s = text.getText();
		int dot = s.indexOf('.');
		if (dot < 0 || s.length() - dot - 1 <= places) {
			return;
		}
		String cut = s.substring(0, places == 0 ? dot : dot + 1 + places);
		updating = true;
		try {
			text.setText(cut);
			text.setSelection(cut.length());
		} finally {
			updating = false;
		}
	}
}
