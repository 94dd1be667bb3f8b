/*
 * Form for reporting a parked bike: the user enters or scans a device number, adds optional text
 * and an optional cropped photo, then posts them to HttpURL.URL_UPBACK. Picking, shooting,
 * scanning and cropping each return through onActivityResult, which chains into startPhotoZoom and
 * then setImageToView, leaving the saved file path in imagePath. commint reads imagePath and both
 * text fields, and a successful reply resets all three. The phone number loaded in onCreate
 * decides whether submitting is allowed.
 */
package com.az.newelblock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.newelblock.activity.BaseActivity;
import com.az.newelblock.activity.LoginActivity;
import com.az.newelblock.scantwocode.CaptureActivity;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.CommonUtil;
import com.az.newelblock.utils.PreferenceUtil;
import com.az.newelblock.utils.Toast;
import com.az.newelblock.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportBikeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes double as dialog item indexes: item 0 picks a local photo and item 1 takes a
	 * picture, so the dialog's which value goes straight to startActivityForResult.
	 */
	protected static final int CHOOSE_PICTURE = 0;
	protected static final int TAKE_PICTURE = 1;
	/**
	 * Shared between camera and crop: it first holds the capture target file, then startPhotoZoom
	 * overwrites it with the URI being cropped.
	 */
	protected static Uri tempUri;
	private static final int CROP_SMALL_PICTURE = 2;
	private ImageView imgback, imgScan, imgPohto;
	private TextView tvCommint;
	private EditText edSBH, edConent;// 设备号，举报内容
	private String scanResult;// 扫码结果
	private String userTel;
	private String feetbackUpURL = HttpURL.URL_UPBACK;
	private String edSBHStr, edConentStr;
	/**
	 * Empty means no photo; commint then sends an empty "file" field instead of a File.
	 */
	private String imagePath = ""; // 裁剪后图片的保存路径

	RequestParams params;
	private File imgUP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		userTel = PreferenceUtil.getInstance(ReportBikeActivity.this)
				.getUserTel("");
		initView();
	}

	/**
	 * 显示选择对话框
	 */
	private void showChoosePicDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择方式");
		String[] items = { "选择本地照片", "拍照" };
		builder.setNegativeButton("取消", null);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case CHOOSE_PICTURE: // 选择本地照片
					Intent openAlbumIntent = new Intent(
							Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setType("image/*");
					startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
					break;
				case TAKE_PICTURE: // 拍照
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// The TAKE_PICTURE branch of onActivityResult crops this same URI, because
					// with EXTRA_OUTPUT the camera writes the image to that file rather than into
					// the result.
					tempUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "image.jpg"));
					// 将拍照所得的相片保存到SD卡根目录 android.os.Environment.getExternalStorageDirectory()
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
					break;
				}
			}
		});
		builder.create().show();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, photos and crops leave everything unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Request code 0 is shared by the photo picker and the code scanner started from onClick,
		// so the CHOOSE_PICTURE branch must tell them apart from the returned intent.
		switch (requestCode) {
		case CHOOSE_PICTURE:// 本地照片或者扫码结果
			// An intent whose string form shows only extras, with no data URI, is taken as a
			// scanner reply carrying "result"; a picker reply has a data URI and goes to cropping.
			if (data.toString().equals("Intent { (has extras) }")) {
				// 二维码扫码
				scanResult = data.getExtras().getString("result");
				edSBH.setText(scanResult);
			} else {
				// 打开本地照片
				startPhotoZoom(data.getData());
			}
			break;
		case TAKE_PICTURE: // 拍照
			startPhotoZoom(tempUri);
			break;
		case CROP_SMALL_PICTURE: // 裁剪
			if (data != null) {
				setImageToView(data);
			}
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	protected void startPhotoZoom(Uri uri) {
		if (uri == null) {
			Log.i("tag", "The uri is not exist.");
		}
		tempUri = uri;
		// Requests a 1:1 square scaled to 150 by 150 pixels, returned as a bitmap in the result
		// extras because return-data is true; setImageToView reads it under the "data" key.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_SMALL_PICTURE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	protected void setImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			imgPohto.setImageBitmap(photo);
			// The file name is the current time in milliseconds, so each crop writes a new file at
			// the external storage root and imagePath points to the latest one.
			imagePath = Utils.savePhoto(photo, Environment
					.getExternalStorageDirectory().getAbsolutePath(), String
					.valueOf(System.currentTimeMillis()));

		}
	}

	@SuppressWarnings("deprecation")
	private void commint() {

		// Submitting needs a non-empty cached phone number, else the user is sent to
		// LoginActivity; the trimmed device number is required while the description may be empty.
		if (userTel != null && !userTel.equals("")) {
			edSBHStr = edSBH.getText().toString().trim();
			edConentStr = edConent.getText().toString().trim();
			if (edSBHStr == null || edSBHStr.equals("")) {
				Toast.makeText(this, "输入设备号后才可以提交", 1500).show();
				return;
			} else {
				// Both branches send the same five fields; only "file" differs, an empty string
				// without a saved photo and the saved File otherwise.
				if (imagePath == null || imagePath.equals("")) {
					params = new RequestParams();
					params.addBodyParameter("UserId", userTel);
					params.addBodyParameter("file", "");
					params.addBodyParameter("title", "举报违停");
					params.addBodyParameter("content", edConentStr);
					params.addBodyParameter("deviceNo", edSBHStr);
				} else {
					imgUP = new File(imagePath);
					params = new RequestParams();
					params.addBodyParameter("UserId", userTel);
					params.addBodyParameter("file", imgUP);
					params.addBodyParameter("title", "举报违停");
					params.addBodyParameter("content", edConentStr);
					params.addBodyParameter("deviceNo", edSBHStr);
				}

				HttpUtils mUtils = new HttpUtils();
				mUtils.send(HttpRequest.HttpMethod.POST, feetbackUpURL,
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Toast.makeText(ReportBikeActivity.this, "提交失败请检查网络后重试！",
										1500).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// A reply counts as success only if its raw text contains "成功";
								// either way the toast shows the JSON "Message" field, which
								// optString returns as an empty string when absent. Invalid JSON
								// only prints a stack trace.
								if (responseInfo.result.equals(null)
										|| !responseInfo.result.contains("成功")) {
									try {
										String eMessage = new JSONObject(
												responseInfo.result)
												.optString("Message");
										Toast.makeText(ReportBikeActivity.this, eMessage,
												1500).show();
										return;
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									try {
										String mMessage = new JSONObject(
												responseInfo.result)
												.optString("Message");
										// Clearing both fields and imagePath and restoring the
										// placeholder means the next report starts without the
										// previous photo.
										edSBH.setText("");
										edConent.setText("");
										imagePath = "";
										imgPohto.setImageDrawable(getResources().getDrawable(R.drawable.takephoto));
										Toast.makeText(ReportBikeActivity.this, mMessage,
												1500).show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
			}
		} else {
			Toast.makeText(this, "您未登录，请先登录在提交！", 1500).show();
			CommonUtil.gotoActivity(ReportBikeActivity.this,
					LoginActivity.class, true);
			return;
		}
	}

	private void initView() {
		imgback = (ImageView) findViewById(R.id.image_back_report);
		imgScan = (ImageView) findViewById(R.id.img_scan_code_report);
		imgPohto = (ImageView) findViewById(R.id.img_photo_reportBike);
		tvCommint = (TextView) findViewById(R.id.tv_commint_report);
		edSBH = (EditText) findViewById(R.id.ed_code_report);
		edConent = (EditText) findViewById(R.id.ed_conent_report);

		tvCommint.setOnClickListener(this);
		imgback.setOnClickListener(this);
		imgScan.setOnClickListener(this);
		imgPohto.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_report:
			finish();
			break;
		case R.id.img_scan_code_report:
			// Uses request code 0, the same as CHOOSE_PICTURE, so the reply goes through the
			// extras check in onActivityResult.
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.img_photo_reportBike:
			showChoosePicDialog();
			break;
		case R.id.tv_commint_report:
			commint();
			break;
		}
	}

}
