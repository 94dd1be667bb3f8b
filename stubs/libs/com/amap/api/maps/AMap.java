/* Stand-in for AMap's map SDK: it keeps what is put on the map and hands on its listeners (the map is a renderer: a plain stand-in, see README). */
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	/** Redraws the MapView when what is on the map changes. */
	Runnable changed;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	/** Told of a tap on a marker's dot (MapView). */
	OnMarkerClickListener markerClickListener;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** The blue dot is not drawn; enabling it starts the location source as the map would. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && !myLocationEnabled && locationSource != null) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
				}
			});
		} else if (!enabled && myLocationEnabled && locationSource != null) {
			locationSource.deactivate();
		}
		myLocationEnabled = enabled;
	}

	public void setMyLocationType(int type) {
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public void setMapTextZIndex(int zIndex) {
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void animateCamera(CameraUpdate update) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		changed.run();
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		return new Circle();
	}

	public Polygon addPolygon(PolygonOptions options) {
		return new Polygon();
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline();
	}

	/** The markers on the map. */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void clear() {
		markers.clear();
		changed.run();
	}
}
