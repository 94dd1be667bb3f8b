/*
 * Stand-in for AMap's map SDK (the map is a renderer: a plain stand-in, see README). No map is
 * drawn: the markers are shown as dots with their titles, spread over the view by position.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
	private final AMap map = new AMap();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xf2, 0xef, 0xe6));
		map.changed = new Runnable() {
			@Override
			public void run() {
				postInvalidate();
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setTextSize(20);
		for (Marker marker : map.markers) {
			float[] dot = dotOf(marker);
			paint.setColor(Color.rgb(0x2e, 0x9e, 0x3e));
			canvas.drawCircle(dot[0], dot[1], 10, paint);
			if (marker.getTitle() != null) {
				paint.setColor(Color.DKGRAY);
				float width = paint.measureText(marker.getTitle());
				// The title right of the dot, or left of it where it would run off the view.
				canvas.drawText(marker.getTitle(), dot[0] + 14 + width > getWidth() ? dot[0] - 14 - width : dot[0] + 14,
						dot[1] + 7, paint);
			}
		}
	}

	/** Where the marker's dot is drawn: the markers spread over the view by position. */
	public float[] dotOf(Marker marker) {
		double south = 90, north = -90, west = 180, east = -180;
		for (Marker m : map.markers) {
			LatLng p = m.getPosition();
			south = Math.min(south, p.latitude);
			north = Math.max(north, p.latitude);
			west = Math.min(west, p.longitude);
			east = Math.max(east, p.longitude);
		}
		float pad = 40, w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
		LatLng p = marker.getPosition();
		return new float[] { pad + (east > west ? (float) ((p.longitude - west) / (east - west)) * w : w / 2),
				pad + (north > south ? (float) ((north - p.latitude) / (north - south)) * h : h / 2) };
	}

	/** A tap on a marker's dot goes to the marker listener, as on the map. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
			for (Marker marker : map.getMapScreenMarkers()) {
				float[] dot = dotOf(marker);
				if (Math.hypot(event.getX() - dot[0], event.getY() - dot[1]) <= 20) {
					return map.markerClickListener.onMarkerClick(marker);
				}
			}
		}
		return true;
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.clear();
	}
}
