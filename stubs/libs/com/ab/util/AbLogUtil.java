/* Stand-in for andbase (not served): an info log line. */
package com.ab.util;

import android.util.Log;

public class AbLogUtil {
	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
