/* Stand-in for AMap's location SDK (the location is a device: positions come from Android's LocationManager). */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final int errorCode;
	private final String errorInfo;
	/**
	 * City and address stay empty unless setPlace fills them; AMap's SDK fills them itself from
	 * reverse geocoding.
	 */
	private String city = "";
	private String address = "";

	public AMapLocation(Location location, int errorCode, String errorInfo) {
		super(location == null ? new Location("gps") : location);
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	void setPlace(String city, String address) {
		this.city = city == null ? "" : city;
		this.address = address == null ? "" : address;
	}
}
