package com.az.newelblock;

import android.app.Application;

/** The app: holds the last known position (written by the map screens) and the bike being ridden. */
public class MyApplication extends Application {
	public static double Latitude;
	public static double Longitude;
	public static String EQUIPMENTNAME;
}
