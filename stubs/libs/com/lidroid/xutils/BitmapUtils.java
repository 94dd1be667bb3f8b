/*
 * Stand-in for xUtils 2's BitmapUtils (not served): downloads an image on a worker thread and
 * shows it in the ImageView, with the loading and failure images while it cannot.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
	private final Handler main = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadFailedImage;
	private int readTimeout = 15000;
	private int maxWidth;
	private int maxHeight;

	public BitmapUtils(Context context) {
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	/**
	 * Ignored here; scaling follows configDefaultBitmapMaxSize alone, whereas in xUtils this
	 * choice decides whether the original size is shown.
	 */
	public BitmapUtils configDefaultShowOriginal(boolean showOriginal) {
		return this;
	}

	public BitmapUtils configDefaultReadTimeout(int timeout) {
		readTimeout = timeout;
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(int width, int height) {
		maxWidth = width;
		maxHeight = height;
		return this;
	}

	/** Nothing is kept between calls, so there is no cache to clear or close. */
	public void clearCache() {
	}

	public void closeCache() {
	}

	public void display(View container, final String uri) {
		// Only an ImageView works: any other view fails this cast, whereas xUtils also accepts
		// other views and sets their background.
		final ImageView view = (ImageView) container;
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		HttpUtils.WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
					connection.setReadTimeout(readTimeout);
					bitmap = decode(HttpUtils.readAll(connection.getInputStream()));
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap shown = bitmap;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (shown != null) {
							view.setImageBitmap(shown);
						} else if (loadFailedImage != 0) {
							view.setImageResource(loadFailedImage);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(byte[] data) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null && maxWidth > 0 && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
			float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}
}
