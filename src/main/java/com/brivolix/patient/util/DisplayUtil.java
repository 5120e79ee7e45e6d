/*
 * Converts dp to pixels; adding 0.5 before truncation rounds, so 3dp at density 1.5 gives 5.
 */
package com.brivolix.patient.util;

import android.content.Context;

/**
 * 尺寸转换工具
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
