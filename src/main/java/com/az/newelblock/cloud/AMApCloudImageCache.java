/*
 * Keeps downloaded bitmaps in memory for Volley's ImageLoader, keyed by URL, evicting the least
 * recently used ones once their total size passes the kilobyte limit.
 */
package com.az.newelblock.cloud;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 显示图片的缓存
 */
public class AMApCloudImageCache implements ImageLoader.ImageCache{
	
	// 最多 5 MB：每张图按其字节数（KB）计
	final LruCache<String,Bitmap> mImageCache = new LruCache<String,Bitmap>(5 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Size is counted in KB, so the limit of 5 * 1024 is 5120 KB; a 1,048,576-byte bitmap
			// counts as 1024.
			return value.getByteCount() / 1024;
		}
	};
	

	@Override
	public Bitmap getBitmap(String url) {
		if(url == null || url.equals(""))
		return null;
		
		return mImageCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		
		if(url != null && bitmap != null)	
		{
			if(getBitmap(url) == null)
			mImageCache.put(url, bitmap);
		}
	}

}
