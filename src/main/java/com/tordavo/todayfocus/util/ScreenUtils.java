package com.tordavo.todayfocus.util;

import android.content.Context;

/** 屏幕尺寸 */
public class ScreenUtils {

	/** 屏幕宽度 (px) */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 状态栏高度 (px) */
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : DensityUtils.dp2Px(context, 24);
	}
}
