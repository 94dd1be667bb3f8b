/*
 * Searches for places that match a keyword in the city passed by the caller and marks them on a
 * map. A click on the search button builds the query and runs the platform Geocoder; showPlaces
 * then clears old markers, adds one per result and fits the camera around them. The MapView needs
 * the activity lifecycle calls forwarded to it, which the overrides at the end do.
 */
package com.az.newelblock.activity;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.az.newelblock.R;

import java.io.IOException;
import java.util.List;

/**
 * 在所在城市按关键字搜索地点，并在地图上标出。
 */
public class MyPoiKeywordSearchActivity extends BaseActivity {
	private MapView mapView;
	private AMap aMap;
	private EditText edKeyWord;
	private String mCity;
	private Geocoder mGeocoder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poikeywordsearch_activity);
		// May be null, in which case the query uses the keyword alone.
		mCity = getIntent().getStringExtra("mCity");
		mGeocoder = new Geocoder(this);
		mapView = (MapView) findViewById(R.id.map);
		// The AMap MapView must get onCreate, onResume, onPause and onDestroy forwarded from the
		// activity; this is the first of them.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		edKeyWord = (EditText) findViewById(R.id.keyWord);
		((Button) findViewById(R.id.searchButton)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String keyWord = edKeyWord.getText().toString().trim();
		if (keyWord.length() == 0) {
			Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
			return;
		}
		// City and keyword are joined with no separator, and at most 10 matches are requested
		// below.
		String place = (mCity == null ? "" : mCity) + keyWord;
		// From API 33 the listener form is used, and its callback is moved to the UI thread
		// because showPlaces touches the map and shows a Toast. Older versions block on the
		// synchronous call, and an IOException there is reported as no result.
		if (Build.VERSION.SDK_INT >= 33) {
			mGeocoder.getFromLocationName(place, 10, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(final List<Address> found) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showPlaces(found);
						}
					});
				}
			});
			return;
		}
		try {
			showPlaces(mGeocoder.getFromLocationName(place, 10));
		} catch (IOException e) {
			showPlaces(null);
		}
	}

	// 在地图上标出找到的地点
	private void showPlaces(List<Address> found) {
		// Markers from the previous search are removed even when this search finds nothing.
		aMap.clear();
		if (found == null || found.isEmpty()) {
			Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show();
			return;
		}
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for (Address address : found) {
			LatLng point = new LatLng(address.getLatitude(), address.getLongitude());
			aMap.addMarker(new MarkerOptions().position(point).title(address.getFeatureName())
					.snippet(address.getAddressLine(0)));
			bounds.include(point);
		}
		// The camera is fitted to the bounds of all markers with 50 pixels of padding.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
