package com.gx.obe.components.core;

import com.gx.obe.web.entity.auth.AuthUser;

/**
 * 会话级的公共设置
 */
public class Constants {

	/** 当前登录用户，在打开任何界面之前设置 */
	public static AuthUser USER;

	/** 表格的标准行高（像素） */
	public static int ROW_HIGHT = 30;

	/** 评审表格方向：true 时评审因素横向排列（行为因素），false 时行为供应商；界面上可切换 */
	public static boolean FACTOR_IS_HORIZONTAL = false;

	/** 录入分数保存的小数位数 */
	public static int SCORE_SCALE = 3;
}
