/*
 * Writes info-level log lines through android.util.Log.
 */
package com.az.newelblock.utils;

import android.util.Log;

public class JLogUtils {
	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
