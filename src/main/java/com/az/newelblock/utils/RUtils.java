/*
 * Gathers request sending, blank-string checks, fence membership and camera helpers for the flash
 * and release.
 */
package com.az.newelblock.utils;

import android.content.Context;
import android.hardware.Camera;

import com.amap.api.maps.model.LatLng;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class RUtils {
	// 发送请求并记录地址
	public static void requestUrlwithLog(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		// Each request is logged with its method and URL before a new HttpUtils sends it; the
		// result comes back through callBack.
		JLogUtils.i("RUtils", method + " " + url);
		new HttpUtils().send(method, url, params, callBack);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	// 点是否在任一围栏多边形内（射线法）
	public static boolean PtInPolygon(LatLng point, List<List<LatLng>> fences) {
		for (List<LatLng> fence : fences) {
			boolean inside = false;
			for (int i = 0, j = fence.size() - 1; i < fence.size(); j = i++) {
				LatLng a = fence.get(i);
				LatLng b = fence.get(j);
				// Counts crossings of a ray from the point toward growing longitude, where j
				// starting at the last index closes the polygon. An edge counts only when it
				// straddles the point's latitude, which also keeps its two latitudes unequal and
				// the division safe. For the fence (0,0),(0,2),(2,2),(2,0) and the point (1,1),
				// only edge (2,2)-(0,2) crosses, at longitude 2 > 1, so inside flips once to true.
				if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
						&& point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
								/ (b.latitude - a.latitude) + a.longitude) {
					inside = !inside;
				}
			}
			if (inside) {
				return true;
			}
		}
		return false;
	}

	public static void releaseCamera(Camera camera) {
		if (camera != null) {
			camera.release();
		}
	}

	public static void openLight(Context context, Camera camera) {
		setFlash(camera, Camera.Parameters.FLASH_MODE_TORCH);
	}

	public static void offLight(Context context, Camera camera) {
		setFlash(camera, Camera.Parameters.FLASH_MODE_OFF);
	}

	private static void setFlash(Camera camera, String mode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}
}
