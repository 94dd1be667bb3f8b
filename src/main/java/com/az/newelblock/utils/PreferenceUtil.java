/*
 * Reads and writes the app's values in the private preferences file "newelblock", opened through
 * the application context so no screen is held. Named accessors cover the user's phone, userCARID
 * and the lock flag, and generic ones take any key. loadFenceList turns the stored fence JSON into
 * coordinate lists of the List<List<LatLng>> shape that RUtils.PtInPolygon accepts.
 */
package com.az.newelblock.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.maps.model.LatLng;
import com.az.newelblock.bean.FenceBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PreferenceUtil {
	private final SharedPreferences prefs;

	private PreferenceUtil(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("newelblock", Context.MODE_PRIVATE);
	}

	// 系统已缓存各个 SharedPreferences，这里每次包装一下即可
	public static PreferenceUtil getInstance(Context context) {
		return new PreferenceUtil(context);
	}

	public String getUserTel(String defValue) {
		return getString("userTel", defValue);
	}

	public void setUserTel(String tel) {
		setString("userTel", tel);
	}

	public String getUserCARID(String defValue) {
		return getString("userCARID", defValue);
	}

	public void setUserCARID(String carId) {
		setString("userCARID", carId);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit writes synchronously, so the value is on disk before the setter returns.
		prefs.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public boolean getLockFlag(boolean defValue) {
		return prefs.getBoolean("lockFlag", defValue);
	}

	public void setLockFlag(boolean flag) {
		prefs.edit().putBoolean("lockFlag", flag).commit();
	}

	// 电子围栏：保存的FenceBean列表，ElePoint为"经度,纬度;经度,纬度..."
	public List<List<LatLng>> loadFenceList(Context context) {
		List<List<LatLng>> fences = new ArrayList<List<LatLng>>();
		String json = getString("fenceList", "");
		// With nothing stored, an empty list is returned and no JSON is parsed.
		if (json.length() == 0) {
			return fences;
		}
		List<FenceBean> beans = new Gson().fromJson(json, new TypeToken<List<FenceBean>>() {
		}.getType());
		for (FenceBean bean : beans) {
			List<LatLng> fence = new ArrayList<LatLng>();
			for (String point : bean.getElePoint().split(";")) {
				String[] lonLat = point.split(",");
				// Each point is "lon,lat" while LatLng takes latitude first, so "120.1,30.2"
				// becomes LatLng(30.2, 120.1); a point with no comma or with non-numeric text
				// throws.
				fence.add(new LatLng(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])));
			}
			fences.add(fence);
		}
		return fences;
	}
}
