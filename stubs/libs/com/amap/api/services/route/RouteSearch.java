/* Stand-in for AMap's search SDK: a small working replacement of the walking route search (AMap's
 * servers can't be had): a straight walk from start to end, its length the great-circle distance,
 * its duration at walking pace. */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

public class RouteSearch {
	static final double EARTH_RADIUS_M = 6371000;
	static final double WALK_METRES_PER_SECOND = 1.2;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int errorCode);

		void onDriveRouteSearched(DriveRouteResult result, int errorCode);

		void onWalkRouteSearched(WalkRouteResult result, int errorCode);

		void onRideRouteSearched(RideRouteResult result, int errorCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;

		/**
		 * The walk mode is ignored here, whereas AMap's SDK passes it to its route service.
		 */
		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LatLonPoint from = query.fromAndTo.from;
				LatLonPoint to = query.fromAndTo.to;
				if (from == null || to == null) {
					listener.onWalkRouteSearched(null, 1901);
					return;
				}
				double distance = distance(from, to);
				// One straight path is made; 600 m gives 600 / 1.2 = 500 s. AMap instead returns
				// paths routed along streets.
				WalkPath path = new WalkPath((float) distance, Math.round(distance / WALK_METRES_PER_SECOND));
				listener.onWalkRouteSearched(new WalkRouteResult(path, from, to), AMapException.CODE_AMAP_SUCCESS);
			}
		});
	}

	/** Great-circle distance in metres (haversine). */
	static double distance(LatLonPoint a, LatLonPoint b) {
		double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
		double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude()))
				* Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
	}
}
