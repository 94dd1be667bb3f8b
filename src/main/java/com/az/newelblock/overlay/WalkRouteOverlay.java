/*
 * Draws a walking route as a start marker, an end marker and one straight line between them. The
 * endpoints are converted to map coordinates once, in the constructor. addToMap creates the
 * markers and the line, removeFromMap takes down what addToMap created, and zoomToSpan fits both
 * endpoints on screen.
 */
package com.az.newelblock.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.az.newelblock.R;
import com.az.newelblock.amap.AMapUtil;

import java.util.ArrayList;
import java.util.List;

// 步行路线：起点、终点标记和连线
public class WalkRouteOverlay {
	private final AMap aMap;
	private final LatLng start;
	private final LatLng end;
	private final List<Marker> markers = new ArrayList<Marker>();
	private Polyline line;

	public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint end) {
		this.aMap = aMap;
		this.start = AMapUtil.convertToLatLng(start);
		this.end = AMapUtil.convertToLatLng(end);
	}

	public void addToMap() {
		markers.add(aMap.addMarker(new MarkerOptions().position(start).title("起点")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_start))));
		markers.add(aMap.addMarker(new MarkerOptions().position(end).title("终点")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_end))));
		// The line joins only the two endpoints and is 18 pixels wide in a fixed green.
		line = aMap.addPolyline(new PolylineOptions().add(start, end).width(18).color(Color.parseColor("#6db74d")));
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.destroy();
		}
		markers.clear();
		// line is null until addToMap runs, so removing before adding only clears the empty marker
		// list.
		if (line != null) {
			line.remove();
		}
	}

	public void zoomToSpan() {
		// The padding is 50 pixels; when start and end coincide, the bounds shrink to a single
		// point.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(start).include(end).build(), 50));
	}

	// 路段节点图标：直线步行没有中间节点可显示
	public void setNodeIconVisibility(boolean visible) {
	}
}
