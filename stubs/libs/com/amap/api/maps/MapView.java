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
		double south = 90, north = -90, west = 180, east = -180;
		for (Marker marker : map.markers) {
			LatLng p = marker.getPosition();
			south = Math.min(south, p.latitude);
			north = Math.max(north, p.latitude);
			west = Math.min(west, p.longitude);
			east = Math.max(east, p.longitude);
		}
		float pad = 40, w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
		paint.setTextSize(20);
		for (Marker marker : map.markers) {
			LatLng p = marker.getPosition();
			float x = pad + (east > west ? (float) ((p.longitude - west) / (east - west)) * w : w / 2);
			float y = pad + (north > south ? (float) ((north - p.latitude) / (north - south)) * h : h / 2);
			paint.setColor(Color.rgb(0x2e, 0x9e, 0x3e));
			canvas.drawCircle(x, y, 10, paint);
			if (marker.getTitle() != null) {
				paint.setColor(Color.DKGRAY);
				canvas.drawText(marker.getTitle(), x + 14, y + 7, paint);
			}
		}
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
