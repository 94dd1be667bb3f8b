/* Stand-in for AMap's location SDK (the location is a device: positions come from Android's LocationManager). */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
	private final Context context;
	private final LocationManager manager;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private final LocationListener device = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (option.onceLocation) {
				stopLocation();
			}
			deliver(new AMapLocation(location, 0, "success"));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		try {
			// Only the device GPS provider is asked here, unlike AMap's client, which can also
			// locate by network.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, device,
					Looper.getMainLooper());
		} catch (RuntimeException e) {
			deliver(new AMapLocation(null, 12, "缺少定位权限或定位服务不可用：" + e.getMessage()));
		}
	}

	public void stopLocation() {
		manager.removeUpdates(device);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void deliver(AMapLocation location) {
		if (location.getErrorCode() == 0 && option.needAddress) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					location.setPlace(found.get(0).getLocality(), found.get(0).getAddressLine(0));
				}
			} catch (Exception e) {
				// no address: the position stands alone
			}
		}
		if (listener != null) {
			listener.onLocationChanged(location);
		}
	}
}
