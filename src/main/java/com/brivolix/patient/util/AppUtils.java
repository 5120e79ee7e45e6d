/*
 * Static helpers for version checks, confirmation and prompt dialogs, keyboard control, dp
 * conversion and loading local bitmaps.
 */
package com.brivolix.patient.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brivolix.patient.ZYBApplication;
import com.brivolix.patient.view.CommonDialog;

/**
 * 应用工具
 */
public class AppUtils {

	/**
	 * 应用的versionName，取不到时为""
	 */
	public static String getVerName(String pkg, Context context) {
		try {
			// Any failure, such as an unknown package, gives "".
			return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * current不低于min时为true，按点分的数字逐段比较
	 */
	public static boolean isAppNewVersion(String current, String min) {
		// Splits on literal dots; each segment must parse as an int, or NumberFormatException is
		// thrown.
		String[] c = current.split("\\.");
		String[] m = min.split("\\.");
		// Missing segments count as 0, so "1.2" equals "1.2.0". "1.10" against "1.9" returns true
		// because 10 > 9.
		for (int i = 0; i < Math.max(c.length, m.length); i++) {
			int a = i < c.length ? Integer.parseInt(c[i].trim()) : 0;
			int b = i < m.length ? Integer.parseInt(m[i].trim()) : 0;
			if (a != b)
				return a > b;
		}
		// Equal versions count as new enough.
		return true;
	}

	/**
	 * 最前面的activity的类名
	 */
	public static String getCurrentActivityName(Context context) {
		Activity activity = ZYBApplication.getCurrentActivity();
		// Empty string when no front activity is tracked.
		return activity == null ? "" : activity.getClass().getName();
	}

	/**
	 * 无标题的确定/取消对话框，点击按钮先关闭对话框再执行监听
	 */
	public static void showNoTitleDialog(Activity activity, String text, final View.OnClickListener okListener,
			final View.OnClickListener cancelListener) {
		final CommonDialog dialog = new CommonDialog(activity);
		dialog.getDialogTitleView().setVisibility(View.GONE);
		dialog.setDialogContent(text);
		dialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the callback runs. Both listeners are called without a
				// null check, so each must be supplied.
				dialog.dismiss();
				okListener.onClick(v);
			}
		});
		dialog.setCancleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				cancelListener.onClick(v);
			}
		});
		dialog.show();
	}

	/**
	 * 只有一个按钮的提示对话框，监听通过按钮的tag取得对话框
	 */
	public static void showPromptDialog(Activity activity, String text, View.OnClickListener okListener) {
		CommonDialog dialog = new CommonDialog(activity);
		dialog.getDialogTitleView().setVisibility(View.GONE);
		dialog.setDialogContent(text);
		dialog.setCancleBtnGone();
		// Only the ok button remains, and okListener is attached as it is, without the dismiss
		// wrapper used in showNoTitleDialog.
		dialog.setOkClickListener(okListener);
		dialog.show();
	}

	public static int dp2px(Context context, float dp) {
		// Rounds to the nearest pixel: 10dp at density 1.5 gives 15.
		return DisplayUtil.dip2px(context, dp);
	}

	public static float getScaledDensity(Context context) {
		return context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static void openKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
		// shown hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view must be attached to a window for its token to identify the target window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 读取本地图片，失败时为null
	 */
	public static Bitmap getLoacalBitmap(String path) {
		// A full-size decode with no sampling, unlike AboutImageTools.convertToBitmap.
		return BitmapFactory.decodeFile(path);
	}
}
