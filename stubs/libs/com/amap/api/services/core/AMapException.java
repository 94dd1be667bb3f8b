/* Stand-in for AMap's search SDK: the search error. */
package com.amap.api.services.core;

public class AMapException extends Exception {
	public static final int CODE_AMAP_SUCCESS = 1000;
	public static final int CODE_AMAP_SERVICE_NOT_AVAILBALE = 1802;

	public AMapException(String message) {
		super(message);
	}
}
