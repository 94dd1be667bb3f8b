package com.az.newelblock.utils;

// 系统定位管理：定位由 AMapLocationClient 完成，这里没有需要释放的监听
public class MyLocationManager {
	public void destoryLocationManager() {
	}
}
