/*
 * Shows long toasts from text or a string resource id; showerror prefixes a search error code, so
 * 27 becomes 搜索失败，错误码：27.
 */
package com.az.newelblock.amap;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void show(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	public static void show(Context context, int info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	public static void showerror(Context context, int rCode) {
		show(context, "搜索失败，错误码：" + rCode);
	}
}
