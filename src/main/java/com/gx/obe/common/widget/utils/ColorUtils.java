package com.gx.obe.common.widget.utils;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * 颜色工具
 */
public class ColorUtils {

	/**
	 * 由绿到红的渐变色
	 * @param gradient 梯度 0..10，0 为绿色，10 为红色（超出范围按边界取值）
	 * @return {r,g,b}
	 */
	public static int[] greenToRedColorOf(int gradient) {
		int g = Math.max(0, Math.min(10, gradient));
		// 绿(0,170,0) -> 黄(230,170,0) -> 红(230,0,0)
		if (g <= 5) {
			return new int[] { 230 * g / 5, 170, 0 };
		}
		return new int[] { 230, 170 - 170 * (g - 5) / 5, 0 };
	}

	/**
	 * 为第 index 条数据序列取一种稳定且互相区分的颜色（色相按序列数均分）
	 * @param index 序号（从0开始）
	 * @param total 序列总数
	 */
	public static Color getRandomColor(int index, int total) {
		int count = Math.max(total, 1);
		float hue = (360f * (index % count)) / count;
		// 序列较多时交替使用两种亮度，相邻颜色更易区分
		float brightness = (index % 2 == 0) ? 0.85f : 0.65f;
		RGB rgb = new RGB(hue, 0.75f, brightness);
		return SWTResourceManager.getColor(rgb.red, rgb.green, rgb.blue);
	}
}
