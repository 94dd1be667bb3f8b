/*
 * Profile screen that shows the phone, name and ID number from preferences, and lets the user
 * replace the avatar, open the phone-change screen or log out. The avatar passes through two
 * activity results in a row: the picked image is sent to the system crop action, and the cropped
 * bitmap that comes back is shown, saved to external storage and uploaded. userTel is filled in
 * onResume and is read later by the upload and logout requests.
 */
package com.az.newelblock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.az.newelblock.R;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.CommonUtil;
import com.az.newelblock.utils.PreferenceUtil;
import com.az.newelblock.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * 个人资料：手机号、姓名、身份证号；更换头像（相册选图、裁剪、上传）；更换手机号；退出登录。
 */
public class PersonalDataActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell the album pick apart from the crop result.
	 */
	private static final int CHOOSE_PICTURE = 0;
	private static final int CROP_SMALL_PICTURE = 2;
	private ImageView imgBack, imgIcon;
	private LinearLayout linChangeIcon, linTel;
	private TextView tvTel, tvName, tvCardId, tvGetOut;
	/**
	 * Phone number read in onResume; the upload and logout requests send it as UserId.
	 */
	private String userTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		imgBack = (ImageView) findViewById(R.id.image_back_mydata);
		imgIcon = (ImageView) findViewById(R.id.img_usericon);
		linChangeIcon = (LinearLayout) findViewById(R.id.lin_change_icon);
		linTel = (LinearLayout) findViewById(R.id.lin_telnum);
		tvTel = (TextView) findViewById(R.id.tv_user_tel_show);
		tvName = (TextView) findViewById(R.id.tv_user_nickname_show);
		tvCardId = (TextView) findViewById(R.id.tv_user_cardid_show);
		tvGetOut = (TextView) findViewById(R.id.getout_app);
		imgBack.setOnClickListener(this);
		linChangeIcon.setOnClickListener(this);
		linTel.setOnClickListener(this);
		tvGetOut.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Reading preferences here rather than in onCreate refreshes the fields each time the
		// screen returns, so values changed while another screen was open are shown.
		super.onResume();
		PreferenceUtil pref = PreferenceUtil.getInstance(this);
		userTel = pref.getUserTel("");
		tvTel.setText(userTel);
		tvName.setText(pref.getString("mFullName", ""));
		tvCardId.setText(pref.getUserCARID(""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_mydata:
			finish();
			break;
		case R.id.lin_change_icon:
			Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			openAlbumIntent.setType("image/*");
			startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
			break;
		case R.id.lin_telnum:
			CommonUtil.gotoActivity(this, ChangeTelActivity.class, false);
			break;
		case R.id.getout_app:
			getOutApp();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop, or one that returns no Intent, ends here with nothing changed.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == CHOOSE_PICTURE) {
			startPhotoZoom(data.getData());
		} else if (requestCode == CROP_SMALL_PICTURE && data.getExtras() != null) {
			Bitmap photo = data.getExtras().getParcelable("data");
			if (photo != null) {
				imgIcon.setImageBitmap(photo);
				// The file name is the current time in milliseconds, in the external storage root;
				// the upload is skipped when savePhoto returns null.
				upIcon(Utils.savePhoto(photo, Environment.getExternalStorageDirectory().getAbsolutePath(),
						String.valueOf(System.currentTimeMillis())));
			}
		}
	}

	// 裁剪成 150x150 的头像
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// These extras ask for a square 1:1 crop scaled to 150 by 150 pixels and, through
		// return-data, for the bitmap in the result Intent rather than a file.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_SMALL_PICTURE);
	}

	// 上传头像
	private void upIcon(String imagePath) {
		if (imagePath == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserId", userTel);
		params.addBodyParameter("file", new File(imagePath));
		// Multipart POST with the phone as UserId and the saved image as file. Only a Toast
		// reports the outcome, since the shown avatar has already been replaced.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, HttpURL.URL_ICON, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Toast.makeText(PersonalDataActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(PersonalDataActivity.this, "头像上传失败！请检查网络是否正常！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 退出登录：解绑推送，清除手机号，回到登录页
	private void getOutApp() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("JpushId", JPushInterface.getRegistrationID(getApplicationContext()));
		params.addBodyParameter("UserId", userTel);
		// The push-unbind request sends the JPush registration ID and the phone, and its result is
		// not awaited: the stored phone is cleared and the login screen opened straight after
		// sending.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, HttpURL.URL_CANCELJP, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
		PreferenceUtil.getInstance(this).setUserTel("");
		CommonUtil.gotoActivity(this, LoginActivity.class, true);
	}
}
