/*
 * Shows an AMap map with a my-location layer, acting as the map's location source. The map calls
 * activate, which starts a high-accuracy, GPS-first AMapLocationClient whose fixes return to
 * onLocationChanged. Each good fix computes a bearing from the previous position, stores the
 * coordinates in MyApplication, passes the fix to the map and zooms to 16 on the first one.
 * Tapping the guide layout opens keyword search with the current city once coordinates exist.
 * deactivate and onDestroy release the client, and the map view receives the activity's lifecycle
 * calls.
 */
package com.az.newelblock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.az.newelblock.MyApplication;
import com.az.newelblock.R;
import com.az.newelblock.utils.CommonUtil;
import com.az.newelblock.utils.MyLocationManager;

public class MapNavigationActivity extends BaseActivity implements
		LocationSource, AMapLocationListener {
	private AMap aMap; 
	private LinearLayout glayout;// 搜索页面跳转
	private MapView mapView;
	private TextView mLocationErrText;
	private String mLCity;
	private double Bearing;

	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private ImageView imgBack;
	/**
	 * Limits the camera zoom to the first successful fix, so later fixes leave the user's zoom
	 * alone.
	 */
	private boolean isFirst = true;
	private MyLocationManager mLocation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_navigation);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		imgBack = (ImageView) findViewById(R.id.image_back_map);

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button releases the location client and the map view itself before
				// finishing.
				aMap = null;
				mLocation = null;
				if (mlocationClient != null) {
					mlocationClient.onDestroy();
					mlocationClient = null;
				}
				mapView.onDestroy();
				MapNavigationActivity.this.finish();
			}
		});

		glayout = (LinearLayout) findViewById(R.id.GuideLayout);

		initData();
	}

	private void initData() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

		mLocationErrText = (TextView) findViewById(R.id.location_errInfo_text);
		mLocationErrText.setVisibility(View.GONE);

		glayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A zero latitude or longitude means no fix yet, so search opens only after a fix
				// has reached the shared coordinates.
				if (MyApplication.Latitude == 0 || MyApplication.Longitude == 0) {
					Toast.makeText(MapNavigationActivity.this, "定位中，请稍等...",
							Toast.LENGTH_LONG).show();
				} else {
					Intent mCIntent = new Intent(MapNavigationActivity.this,
							MyPoiKeywordSearchActivity.class);
					mCIntent.putExtra("mCity", mLCity);
					startActivity(mCIntent);
				}
			}
		});
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Registering this activity as the location source makes the map call activate, which
		// starts location updates.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);

		aMap.setMyLocationEnabled(true);

		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		aMap = null;
		mLocation = null;
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
		}
		if (mLocation != null) {
			mLocation.destoryLocationManager();
			mLocation = null;
		}
		mapView.onDestroy();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amLocation) {
		if (mListener != null && amLocation != null) {
			if (amLocation != null && amLocation.getErrorCode() == 0) {
				mLCity = amLocation.getCity();
				// The bearing is computed before the shared coordinates are overwritten, so
				// getBearing gets the previous position, the new fix and the previous Bearing.
				// Reordering would pass the new position twice.
				Bearing = CommonUtil.getBearing(MyApplication.Longitude,
						MyApplication.Latitude, amLocation, null, Bearing);

				MyApplication.Latitude = amLocation.getLatitude();// 获取纬度
				MyApplication.Longitude = amLocation.getLongitude();// 获取经度

				amLocation.setBearing((float) Bearing);

				mListener.onLocationChanged(amLocation);// 显示系统小蓝点
				mLocationErrText.setVisibility(View.GONE);

				if (isFirst) {
					// 设置地图缩放为16.
					aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
					isFirst = false;
				}

				// A successful fix from this client releases any MyLocationManager still held.
				if (mLocation != null) {
					mLocation.destoryLocationManager();
					mLocation = null;
				}
			} else {
				String errText = "网络定位失败，请检查网络" + ","
						+ amLocation.getErrorCode() + ": "
						+ amLocation.getErrorInfo();
				Log.e("AmapErr", errText);
				// On failure the error text, with the SDK's code and message, replaces the hidden
				// overlay until a good fix hides it again.
				mLocationErrText.setVisibility(View.VISIBLE);
				mLocationErrText.setText(errText);
			}

		}
	}

	/**
	 * 定位导航功能 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {

		mListener = listener;
		// The guard stops repeated activate calls from starting a second client.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

			mLocationOption.setGpsFirst(true);// 设置是否优先返回GPS定位结果
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {

		mListener = null;
		if (mlocationClient != null) {

			mlocationClient.stopLocation();
			mlocationClient.onDestroy();

		}
		// Clearing the reference lets the next activate build a fresh client.
		mlocationClient = null;

	}
}
