/*
 * Shows a list of cloud search results as map markers: addToMap adds one titled marker per
 * CloudItem, removeFromMap destroys the markers this instance added, and zoomToSpan moves the
 * camera to fit every item. The item list is kept by reference, while the marker list belongs to
 * this overlay, so calling addToMap twice without removeFromMap in between leaves two markers per
 * item.
 */
package com.az.newelblock.amap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.cloud.CloudItem;

import java.util.ArrayList;
import java.util.List;

// 云图数据点的覆盖物
public class CloudOverlay {
	private final AMap aMap;
	private final List<CloudItem> items;
	private final List<Marker> markers = new ArrayList<Marker>();

	public CloudOverlay(AMap aMap, List<CloudItem> items) {
		this.aMap = aMap;
		this.items = items;
	}

	public void addToMap() {
		for (CloudItem item : items) {
			markers.add(aMap.addMarker(new MarkerOptions().position(AMapUtil.convertToLatLng(item.getLatLonPoint()))
					.title(item.getTitle()).snippet(item.getSnippet())));
		}
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.destroy();
		}
		// Clearing keeps a later removeFromMap from touching markers that were already destroyed.
		markers.clear();
	}

	public void zoomToSpan() {
		if (!items.isEmpty()) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (CloudItem item : items) {
				builder.include(AMapUtil.convertToLatLng(item.getLatLonPoint()));
			}
			// The 5 is the padding in pixels kept around the fitted bounds.
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
		}
	}
}
