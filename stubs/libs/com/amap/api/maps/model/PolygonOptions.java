/* Stand-in for AMap's map SDK (the map is a renderer: a plain stand-in, see README). */
package com.amap.api.maps.model;

public final class PolygonOptions {
	public PolygonOptions add(LatLng point) {
		return this;
	}

	public PolygonOptions fillColor(int color) {
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		return this;
	}
}
