/*
 * Starts screens, optionally with extras and closing the caller, and computes a heading between
 * two locations.
 */
package com.az.newelblock.utils;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

public class CommonUtil {
	public static void gotoActivity(Activity activity, Class<?> cls, boolean finish) {
		gotoActivityWithData(activity, cls, null, finish);
	}

	public static void gotoActivityWithData(Activity activity, Class<?> cls, Bundle bundle, boolean finish) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		if (finish) {
			// Finishing after the start removes the caller from the back stack, so back does not
			// return to it.
			activity.finish();
		}
	}

	// 由上一位置(或 from)到新位置的方向角；未移动时保留原方向
	public static double getBearing(double lastLon, double lastLat, Location location, Location from, double bearing) {
		Location last = from;
		if (last == null) {
			last = new Location("");
			last.setLatitude(lastLat);
			last.setLongitude(lastLon);
		}
		if (last.getLatitude() == location.getLatitude() && last.getLongitude() == location.getLongitude()) {
			return bearing;
		}
		// bearingTo gives -180 to 180 degrees; adding 360 and taking the remainder maps this to 0
		// to 360, so -90 becomes 270 and 45 stays 45.
		return (last.bearingTo(location) + 360) % 360;
	}
}
