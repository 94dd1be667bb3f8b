/*
 * Answers connectivity questions from the currently active network and opens the wireless settings
 * screen.
 */
package com.az.newelblock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetUtils {
	private static NetworkInfo active(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		return getConnectedType(context) == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected(Context context) {
		return getConnectedType(context) == ConnectivityManager.TYPE_MOBILE;
	}

	// 已连接网络的类型，未连接为 -1
	public static int getConnectedType(Context context) {
		NetworkInfo info = active(context);
		// Because isConnected is required, an active network that is still connecting gives -1, so
		// both isWifiConnected and isMobileConnected return false for it.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	public static void startToSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// Starting an activity from a context that is not an Activity, such as a service or the
		// application context, needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
