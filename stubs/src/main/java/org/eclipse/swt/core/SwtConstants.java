// Stands in for the vendor toolkit's org.eclipse.swt.core.SwtConstants (only the hand cursor is used).
package org.eclipse.swt.core;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class SwtConstants {

	/** 手形光标（系统光标，不需释放） */
	public static Cursor CURSOR_HAND = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
}
