/*
 * Stand-in for AMap's cloud search (AMap's own servers can't be had). Only code that nothing
 * reaches calls it: every search answers with the error code 1802, service not available.
 */
package com.amap.api.services.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

/**
 * Only the bound's shape name is kept; the table id, keyword, center, radius, city and sorting
 * rules are dropped, whereas AMap's SDK sends them to its cloud service with the search.
 */
public class CloudSearch {
	public interface OnCloudSearchListener {
		void onCloudSearched(CloudResult result, int rCode);

		void onCloudItemDetailSearched(CloudItemDetail detail, int rCode);
	}

	public static class SearchBound {
		private final String shape;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			shape = "Bound";
		}

		public SearchBound(String city) {
			shape = "Local";
		}

		public String getShape() {
			return shape;
		}
	}

	public static class Sortingrules {
		public Sortingrules(String field, boolean ascend) {
		}
	}

	public static class Query {
		private final SearchBound bound;
		private int pageSize = 20;
		private int pageNum;

		public Query(String tableId, String keyword, SearchBound bound) throws AMapException {
			this.bound = bound;
		}

		public SearchBound getBound() {
			return bound;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public int getPageSize() {
			return pageSize;
		}

		public int getPageNum() {
			return pageNum;
		}

		public void setSortingrules(Sortingrules rules) {
		}
	}

	private OnCloudSearchListener listener;

	public CloudSearch(Context context) {
	}

	public void setOnCloudSearchListener(OnCloudSearchListener listener) {
		this.listener = listener;
	}

	public void searchCloudAsyn(Query query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCloudSearched(null, AMapException.CODE_AMAP_SERVICE_NOT_AVAILBALE);
			}
		});
	}
}
