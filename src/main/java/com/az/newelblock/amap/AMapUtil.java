/*
 * Converts an AMap services point to a map LatLng, and formats durations and distances as short
 * Chinese strings.
 */
package com.az.newelblock.amap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class AMapUtil {
	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	// 秒 -> "X小时Y分钟" / "Y分钟"
	public static String getFriendlyTime(int second) {
		if (second >= 3600) {
			return second / 3600 + "小时" + second % 3600 / 60 + "分钟";
		}
		// Rounds up to whole minutes with a minimum of 1: 61 s gives "2分钟" and 0 s gives "1分钟",
		// while 3725 s takes the branch above and gives "1小时2分钟".
		return Math.max(1, (second + 59) / 60) + "分钟";
	}

	// 米 -> "X.Y公里" / "Y米"
	public static String getFriendlyLength(int lenMeter) {
		if (lenMeter >= 1000) {
			// Kilometres keep one truncated decimal: 1250 m and 1299 m both give "1.2公里".
			return lenMeter / 1000 + "." + lenMeter % 1000 / 100 + "公里";
		}
		return lenMeter + "米";
	}
}
