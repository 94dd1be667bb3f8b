/* Stand-in for andbase (not served): string helpers the app calls. */
package com.ab.util;

public class AbStrUtil {
	/** True for null or blank text. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
