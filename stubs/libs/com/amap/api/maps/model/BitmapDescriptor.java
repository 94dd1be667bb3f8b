/* Stand-in for AMap's map SDK (the map is a renderer: a plain stand-in, see README). */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}
}
