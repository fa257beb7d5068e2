// Stands in for WindowBuilder's com.swtdesigner.SWTResourceManager: cached colours, fonts and cursors.
// Written from the callers; resources live as long as the program and are never disposed by callers.
package com.swtdesigner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	private static final Map<RGB, Color> COLORS = new HashMap<>();
	private static final Map<String, Font> FONTS = new HashMap<>();

	/** 系统颜色（SWT.COLOR_*），由 Display 管理 */
	public static Color getColor(int systemColorID) {
		return Display.getDefault().getSystemColor(systemColorID);
	}

	/** 按 RGB 缓存的颜色 */
	public static synchronized Color getColor(int r, int g, int b) {
		RGB rgb = new RGB(r, g, b);
		Color color = COLORS.get(rgb);
		if (color == null) {
			color = new Color(Display.getDefault(), rgb);
			COLORS.put(rgb, color);
		}
		return color;
	}

	/** 按名称、字号、样式缓存的字体；系统没有该字体时 SWT 自行回退 */
	public static synchronized Font getFont(String name, int height, int style) {
		String key = name + '|' + height + '|' + style;
		Font font = FONTS.get(key);
		if (font == null) {
			font = new Font(Display.getDefault(), name, height, style);
			FONTS.put(key, font);
		}
		return font;
	}

	/** 系统光标（SWT.CURSOR_*），由 Display 管理 */
	public static Cursor getCursor(int id) {
		return Display.getDefault().getSystemCursor(id);
	}
}
