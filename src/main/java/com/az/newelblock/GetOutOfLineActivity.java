/*
 * Lets a logged-in user report faults on a bike and send the report to HttpURL.URL_UPBACK. Eight
 * image toggles each choose one fixed fault label. An optional photo goes through a
 * pick-or-capture dialog and then a crop step: showChoosePicDialog, then onActivityResult, then
 * startPhotoZoom, then onActivityResult again, then setImageToView, which saves the cropped bitmap
 * and keeps its path in imagePath. commint joins the chosen labels, checks the device number and
 * login, and posts a multipart request with xUtils. Only a successful reply that also parses as
 * JSON resets all the toggle state.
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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.newelblock.activity.BaseActivity;
import com.az.newelblock.activity.LoginActivity;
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

public class GetOutOfLineActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * imgBikePhoto is both the button that starts photo selection and the preview of the cropped
	 * photo.
	 */
	private ImageView imgBack, imgBikePhoto, imgBell, imgTyre, imgPrivate,
			imgPedal, imgTwoCode, imgGetOutOgLine, imgBrake, imgLock;
	private TextView tvCommint;
	/**
	 * bellFlag to lockFlag belong, in order, to imgBell, imgTyre, imgPrivate, imgPedal, imgTwoCode,
	 * imgGetOutOgLine, imgBrake and imgLock; true means that item is selected.
	 */
	private boolean bellFlag, tyreFlag, privateFlag, pedalFlag, twocodeFlag, getoutoflineFlag, brakeFlag, lockFlag;
	/**
	 * Each fault string holds its label while the matching flag is true, and "" otherwise. allStr
	 * is built from them at submit time, and edPZHStr holds the trimmed device number.
	 */
	private String bellStr = "", tyreStr = "", privateStr = "", pedalStr = "",
			twocodeStr = "", getoutoflineStr = "", brakeStr = "", lockStr = "",
			allStr = "", edPZHStr;
	/**
	 * imagePath stays "" until a cropped photo is saved, and commint uses that to decide whether
	 * to attach a file. userTel is read only in onCreate.
	 */
	private String feetbackUpURL = HttpURL.URL_UPBACK, imagePath = "",
			userTel;
	private File imgUP;
	private EditText edPZH;
	/**
	 * These request codes also match the positions of the dialog items, 0 for the album and 1 for
	 * the camera, and showChoosePicDialog relies on that match.
	 */
	protected static final int CHOOSE_PICTURE = 0;
	protected static final int TAKE_PICTURE = 1;
	/**
	 * tempUri is static, so all instances share it. It first holds the camera output file and then
	 * the uri that is being cropped.
	 */
	protected static Uri tempUri;
	private static final int CROP_SMALL_PICTURE = 2;
	/**
	 * A new RequestParams is built on each submit.
	 */
	RequestParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_out_of_line);
		// commint treats a null or empty value here as not logged in.
		userTel = PreferenceUtil.getInstance(this).getUserTel("");
		initView();
	}

	private void initView() {

		edPZH = (EditText) findViewById(R.id.ed_pzh_gool);
		tvCommint = (TextView) findViewById(R.id.tv_commint_gool);

		imgBack = (ImageView) findViewById(R.id.image_back_getoutofline);
		imgBikePhoto = (ImageView) findViewById(R.id.img_photo_bikeimg);
		imgBell = (ImageView) findViewById(R.id.img_bell_bad_gool);
		imgTyre = (ImageView) findViewById(R.id.img_badtyre_gool);
		imgPrivate = (ImageView) findViewById(R.id.img_privatelock_gool);
		imgPedal = (ImageView) findViewById(R.id.img_badpedal_gool);
		imgTwoCode = (ImageView) findViewById(R.id.img_twocedebad_gool);
		imgGetOutOgLine = (ImageView) findViewById(R.id.img_getoutofline_gool);
		imgBrake = (ImageView) findViewById(R.id.img_brakebad_gool);
		imgLock = (ImageView) findViewById(R.id.img_badlock_gool);

		tvCommint.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		imgBikePhoto.setOnClickListener(this);
		imgBell.setOnClickListener(this);
		imgTyre.setOnClickListener(this);
		imgPrivate.setOnClickListener(this);
		imgPedal.setOnClickListener(this);
		imgTwoCode.setOnClickListener(this);
		imgGetOutOgLine.setOnClickListener(this);
		imgBrake.setOnClickListener(this);
		imgLock.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_getoutofline:
			finish();
			break;

		case R.id.img_bell_bad_gool:
			// Each fault toggle follows the same pattern. The first tap swaps to the _n drawable
			// and sets the label, and a second tap swaps back to _f and clears it. For example,
			// tapping the bell twice leaves bellFlag false and bellStr "".
			if (!bellFlag) {
				imgBell.setImageDrawable(getResources().getDrawable(
						R.drawable.bell_n));
				bellStr = "车铃损坏";
				bellFlag = true;
			} else {
				imgBell.setImageDrawable(getResources().getDrawable(
						R.drawable.bell_f));
				bellStr = "";
				bellFlag = false;
			}
			break;

		case R.id.img_badtyre_gool:
			if (!tyreFlag) {
				imgTyre.setImageDrawable(getResources().getDrawable(
						R.drawable.badtyre_n));
				tyreStr = "轮胎坏了";
				tyreFlag = true;
			} else {
				imgTyre.setImageDrawable(getResources().getDrawable(
						R.drawable.badtyre_f));
				tyreStr = "";
				tyreFlag = false;
			}
			break;

		case R.id.img_privatelock_gool:
			if (!privateFlag) {
				imgPrivate.setImageDrawable(getResources().getDrawable(
						R.drawable.privatelock_n));
				privateStr = "私锁私用";
				privateFlag = true;
			} else {
				imgPrivate.setImageDrawable(getResources().getDrawable(
						R.drawable.privatelock_f));
				privateStr = "";
				privateFlag = false;
			}
			break;

		case R.id.img_badpedal_gool:
			if (!pedalFlag) {
				imgPedal.setImageDrawable(getResources().getDrawable(
						R.drawable.badpedal_n));
				pedalStr = "踏板损坏";
				pedalFlag = true;
			} else {
				imgPedal.setImageDrawable(getResources().getDrawable(
						R.drawable.badpedal_f));
				pedalStr = "";
				pedalFlag = false;
			}
			break;

		case R.id.img_twocedebad_gool:
			if (!twocodeFlag) {
				imgTwoCode.setImageDrawable(getResources().getDrawable(
						R.drawable.twocedebad_n));
				twocodeStr = "二维码损坏";
				twocodeFlag = true;
			} else {
				imgTwoCode.setImageDrawable(getResources().getDrawable(
						R.drawable.twocedebad_f));
				twocodeStr = "";
				twocodeFlag = false;
			}
			break;

		case R.id.img_getoutofline_gool:
			if (!getoutoflineFlag) {
				imgGetOutOgLine.setImageDrawable(getResources().getDrawable(
						R.drawable.getoutofline_n));
				getoutoflineStr = "违规乱停";
				getoutoflineFlag = true;
			} else {
				imgGetOutOgLine.setImageDrawable(getResources().getDrawable(
						R.drawable.getoutofline_f));
				getoutoflineStr = "";
				getoutoflineFlag = false;
			}
			break;

		case R.id.img_brakebad_gool:
			if (!brakeFlag) {
				imgBrake.setImageDrawable(getResources().getDrawable(
						R.drawable.brakebad_n));
				brakeStr = "刹车坏了";
				brakeFlag = true;
			} else {
				imgBrake.setImageDrawable(getResources().getDrawable(
						R.drawable.brakebad_f));
				brakeStr = "";
				brakeFlag = false;
			}
			break;

		case R.id.img_badlock_gool:
			if (!lockFlag) {
				imgLock.setImageDrawable(getResources().getDrawable(
						R.drawable.badlock_n));
				lockStr = "车锁损坏";
				lockFlag = true;
			} else {
				imgLock.setImageDrawable(getResources().getDrawable(
						R.drawable.badlock_f));
				lockStr = "";
				lockFlag = false;
			}
			break;
		case R.id.img_photo_bikeimg:
			showChoosePicDialog();
			break;

		case R.id.tv_commint_gool:
			commint();
			break;

		default:
			break;
		}
	}

	/**
	 * The item index passed to the listener, 0 or 1, is compared directly with CHOOSE_PICTURE and
	 * TAKE_PICTURE.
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
				case CHOOSE_PICTURE:
					Intent openAlbumIntent = new Intent(
							Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setType("image/*");
					startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
					break;
				case TAKE_PICTURE:
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera is told to write its picture to image.jpg in the external storage
					// root. For TAKE_PICTURE, onActivityResult reads that location from tempUri,
					// not from the result Intent.
					tempUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "image.jpg"));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
					break;
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);// 可以根据多个请求代码来作相应的操作
		// Any result other than RESULT_OK, such as a cancelled pick, camera shot or crop, changes
		// nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_PICTURE:
				// Both album and camera results go through the crop step before anything is shown
				// or saved.
				startPhotoZoom(data.getData());
				break;
			case TAKE_PICTURE:
				startPhotoZoom(tempUri);
				break;
			case CROP_SMALL_PICTURE:
				// Only the crop result is checked for a null Intent.
				if (data != null) {
					setImageToView(data);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Starts the system crop action with a 1:1 aspect ratio and 150 by 150 output. Because
	 * return-data is true, the cropped bitmap comes back in the result extras under "data", which
	 * setImageToView reads. A null uri is only logged, and the crop is still launched.
	 */
	protected void startPhotoZoom(Uri uri) {
		if (uri == null) {
			Log.i("tag", "The uri is not exist.");
		}
		// tempUri is overwritten with the source being cropped, so after a crop it no longer has
		// to point to the camera file.
		tempUri = uri;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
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
	 * The bitmap is shown and saved under the external storage root with the current time in
	 * milliseconds as its name. imagePath takes whatever path Utils.savePhoto returns. With no
	 * extras, neither the preview nor imagePath changes.
	 */
	protected void setImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			imgBikePhoto.setImageBitmap(photo);
			imagePath = Utils.savePhoto(photo, Environment
					.getExternalStorageDirectory().getAbsolutePath(), String
					.valueOf(System.currentTimeMillis()));
		}
	}

	/**
	 * Submits in three gates. Without a stored userTel it goes to login. With no fault chosen or
	 * an empty device number it only shows a hint. Otherwise it builds the request and posts it.
	 */
	private void commint() {
		if (userTel != null && !userTel.equals("")) {
			edPZHStr = edPZH.getText().toString().trim();
			// The labels are joined with no separator in a fixed order. For example, bell plus
			// brake gives bellStr followed directly by brakeStr, and that same text is sent as
			// both title and content.
			allStr = bellStr + tyreStr + privateStr + pedalStr + twocodeStr
					+ getoutoflineStr + brakeStr + lockStr;
			if (allStr != null && !allStr.equals("") && edPZHStr != null
					&& !edPZHStr.equals("")) {
				// With a saved photo, "file" is sent as a File part. Without one, "file" is sent
				// as an empty string, and the other fields are the same.
				if (imagePath != null && !imagePath.equals("")) {
					imgUP = new File(imagePath);
					params = new RequestParams();
					params.addBodyParameter("UserId", userTel);
					params.addBodyParameter("file", imgUP);
					params.addBodyParameter("title", allStr);
					params.addBodyParameter("content", allStr);
					params.addBodyParameter("deviceNo", edPZHStr);
				} else {
					params = new RequestParams();
					params.addBodyParameter("UserId", userTel);
					params.addBodyParameter("file", "");
					params.addBodyParameter("title", allStr);
					params.addBodyParameter("content", allStr);
					params.addBodyParameter("deviceNo", edPZHStr);
				}

				// send returns before the reply arrives, and the outcome is handled only in the
				// callbacks below.
				HttpUtils mUtils = new HttpUtils();
				mUtils.send(HttpRequest.HttpMethod.POST, feetbackUpURL, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String message) {
								// On failure, all choices, the photo and the device number are
								// kept, so the user can submit again as they are.
								Toast.makeText(GetOutOfLineActivity.this,
										"提交失败请检查网络后重试！", 1500)
										.show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> response) {
								// Success is judged by whether the raw reply text contains "成功",
								// not by any field in it.
								if (!response.result.equals(null)
										&& response.result.contains("成功")) {
									try {
										// Parsing comes before the reset. If a reply contains the
										// word but is not valid JSON, it throws here, and nothing
										// is cleared.
										String mMessage = new JSONObject(
												response.result)
												.optString("Message");
										// Everything is reset to the state onCreate leaves: an
										// empty device number and photo path, all flags false, all
										// labels empty, every toggle showing its _f drawable and
										// the photo showing the takephoto image.
										edPZH.setText("");
										imagePath="";
										lockFlag = brakeFlag = getoutoflineFlag = twocodeFlag = pedalFlag = privateFlag = tyreFlag = bellFlag = false;
										bellStr = tyreStr = privateStr = pedalStr = twocodeStr = getoutoflineStr = brakeStr = lockStr = "";
										imgBell.setImageDrawable(getResources()
												.getDrawable(R.drawable.bell_f));
										imgTyre.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.badtyre_f));
										imgPrivate
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.privatelock_f));
										imgPedal.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.badpedal_f));
										imgTwoCode.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.twocedebad_f));
										imgGetOutOgLine
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.getoutofline_f));
										imgBrake.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.brakebad_f));
										imgLock.setImageDrawable(getResources()
												.getDrawable(R.drawable.badlock_f));
										imgBikePhoto.setImageDrawable(getResources().getDrawable(R.drawable.takephoto));
										Toast.makeText(
												GetOutOfLineActivity.this,
												mMessage, 1500)
												.show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									try {
										// On a reply without the success word, the server's
										// Message is shown. optString gives "" when that key is
										// absent.
										String eMessage = new JSONObject(
												response.result)
												.optString("Message");
										Toast.makeText(
												GetOutOfLineActivity.this,
												eMessage, 1500)
												.show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});

			} else {
				// This is reached when no fault is chosen or the device number is blank after
				// trimming.
				Toast.makeText(this, "要选择故障信息和输入设备号后才可以提交",
						1500).show();
			}
		} else {
			Toast.makeText(this, "您未登录，请先登录在提交！", 1500)
					.show();
			// When userTel is null or empty, this opens LoginActivity through
			// CommonUtil.gotoActivity, with true as the third argument.
			CommonUtil.gotoActivity(this, LoginActivity.class, true);
		}

	}
}
