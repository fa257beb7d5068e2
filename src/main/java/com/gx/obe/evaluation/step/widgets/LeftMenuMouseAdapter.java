/*
 * A mouse adapter with two flags: whether clicking adopts the entry's icon, and whether the group
 * popup closes first.
 */
package com.gx.obe.evaluation.step.widgets;

import org.eclipse.swt.events.MouseAdapter;

public class LeftMenuMouseAdapter extends MouseAdapter {
	private boolean useItemImage;
	private boolean close;

	public LeftMenuMouseAdapter(boolean useItemImage, boolean close) {
		this.useItemImage = useItemImage;
		this.close = close;
	}

	public boolean isUseItemImage() {
		return useItemImage;
	}

	public boolean isClose() {
		return close;
	}
}
