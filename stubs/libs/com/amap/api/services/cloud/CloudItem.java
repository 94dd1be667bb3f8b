/*
 * Stand-in for AMap's cloud search (AMap's own servers can't be had). Only code that nothing
 * reaches calls it: every search answers with the error code 1802, service not available.
 */
package com.amap.api.services.cloud;

import com.amap.api.services.core.LatLonPoint;

import java.util.HashMap;

public class CloudItem implements java.io.Serializable {
	private final String title;
	private final String snippet;
	private final LatLonPoint latLonPoint;
	private final HashMap<String, String> customfield = new HashMap<String, String>();

	public CloudItem(String title, LatLonPoint latLonPoint, String snippet) {
		this.title = title;
		this.latLonPoint = latLonPoint;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public HashMap<String, String> getCustomfield() {
		return customfield;
	}
}
