/*
 * Scans a code from the live camera preview and returns its text. onResume opens the camera and
 * starts frame delivery, and surfaceCreated attaches the preview surface once it exists. onPause
 * detaches the callback and releases the camera. Each frame goes to onPreviewFrame, where the
 * first successful decode sets the result and finishes; the flashlight view toggles torch mode.
 */
package com.az.newelblock.scantwocode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.az.newelblock.R;
import com.az.newelblock.activity.BaseActivity;
import com.az.newelblock.utils.RUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫码：相机预览的每一帧交给 zxing 解码，解出后以 RESULT_OK 返回只带 "result" 的 Intent。
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera mCamera;
	private SurfaceView mPreview;
	private ImageView imgFlash;
	private boolean isLightOpen;
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		mPreview = (SurfaceView) findViewById(R.id.capture_preview);
		imgFlash = (ImageView) findViewById(R.id.img_flashlight);
		imgFlash.setOnClickListener(this);
		mPreview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open throws a RuntimeException when the camera is unavailable; the exception is
		// logged, and if open itself failed, mCamera stays null, which surfaceCreated and the
		// flash helpers check.
		try {
			mCamera = Camera.open();
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The callback is removed before stopping and releasing, so no frame is delivered for
			// a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			RUtils.releaseCamera(mCamera);
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The whole frame is read as luminance from the leading width*height bytes of the
			// preview buffer, with no crop and no mirroring; a 640x480 preview uses the first
			// 307200 bytes.
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false))));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (NotFoundException e) {
			// 这一帧里没有二维码，等下一帧
		} finally {
			// reset runs after every frame, decoded or not, so reader state from one frame does
			// not carry into the next.
			mReader.reset();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_flashlight) {
			if (isLightOpen) {
				RUtils.offLight(this, mCamera);
			} else {
				RUtils.openLight(this, mCamera);
			}
			isLightOpen = !isLightOpen;
		}
	}
}
