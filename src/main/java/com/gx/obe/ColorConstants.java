package com.gx.obe;

import org.eclipse.swt.graphics.Color;

import com.swtdesigner.SWTResourceManager;

/**
 * 界面通用颜色常量（由 SWTResourceManager 缓存，不需释放）
 */
public class ColorConstants {

	/** 皮肤主色：左侧工具栏、页签背景、链接文字 */
	public static final Color SKIN_BG = SWTResourceManager.getColor(30, 110, 200);
	/** 皮肤选中背景 */
	public static final Color SKIN_SELECTION_BG = SWTResourceManager.getColor(20, 80, 160);
	/** 鼠标经过（激活）时的背景 */
	public static final Color SKIN_ACTIVE_BG = SWTResourceManager.getColor(220, 235, 252);
	/** 鼠标经过（激活）时的文字颜色 */
	public static final Color SKIN_ACTIVE_FOREGROUND = SWTResourceManager.getColor(30, 110, 200);
	/** 选中时的文字颜色 */
	public static final Color SKIN_SELECTOIN_FOREGROUND = SWTResourceManager.getColor(255, 255, 255);

	/** 浅色分隔线 */
	public static final Color SEP_LIGHT_COLOR = SWTResourceManager.getColor(225, 225, 225);
	/** 边框线 */
	public static final Color BORDER_LINE_COLOR = SWTResourceManager.getColor(200, 200, 200);
	/** 偶数行背景 */
	public static final Color ENENT_LINE_COLOR = SWTResourceManager.getColor(245, 248, 252);
	/** 浅色背景 */
	public static final Color LIGHT_BACKGROUND_COLOR = SWTResourceManager.getColor(248, 248, 248);

	/** 正文黑色文字 */
	public static final Color FONT_BLACK_COLOR = SWTResourceManager.getColor(51, 51, 51);
	/** 蓝色文字 */
	public static final Color FONT_BLUE_COLOR = SWTResourceManager.getColor(0, 102, 204);
	/** 红色文字 */
	public static final Color FONT_RED_COLOR = SWTResourceManager.getColor(220, 0, 0);
	/** 提示文字 */
	public static final Color NOTE_TIPS_COLOR = SWTResourceManager.getColor(128, 128, 128);
}
