/* Stand-in for AMap's location SDK (the location is a device: positions come from Android's LocationManager). */
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
