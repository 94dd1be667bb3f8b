/*
 * Stand-in for AMap's cloud search (AMap's own servers can't be had). Only code that nothing
 * reaches calls it: every search answers with the error code 1802, service not available.
 */
package com.amap.api.services.cloud;

import com.amap.api.services.core.LatLonPoint;

public class CloudItemDetail extends CloudItem {
	public CloudItemDetail(String title, LatLonPoint latLonPoint, String snippet) {
		super(title, latLonPoint, snippet);
	}
}
