/* Stand-in for AMap's map SDK (the map is a renderer: a plain stand-in, see README). */
package com.amap.api.maps;

public final class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
