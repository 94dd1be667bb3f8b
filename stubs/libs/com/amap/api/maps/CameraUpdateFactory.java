/* Stand-in for AMap's map SDK: the camera moves nowhere, no map is drawn (the map is a renderer: a plain stand-in, see README). */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate();
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate();
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate();
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate();
	}
}
