/* Stand-in for AMap's map SDK (the map is a renderer: a plain stand-in, see README). */
package com.amap.api.maps.model;

public final class PolylineOptions {
	public PolylineOptions add(LatLng... added) {
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> added) {
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
