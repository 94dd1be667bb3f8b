/*
 * Shows the bike details passed in by the launching Intent and, when the confirm view is tapped,
 * posts a reservation request to the server. onCreate reads the extras into fields before initView
 * runs, because initView copies those fields into the labels and commint later sends the same
 * fields as form parameters. The request runs asynchronously through xUtils HttpUtils. Its
 * callback picks one of three toasts by searching the response text, and on success it moves on to
 * OrderBikeActivity.
 */
package com.az.newelblock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.az.newelblock.R;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.CommonUtil;
import com.az.newelblock.utils.PreferenceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderBikesActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvPZ;
	private TextView tvSBH;
	private TextView tvAdress;
	private TextView tvCommint;
	private ImageView imgBack;

	private String mTStr;
	private String mSStr;
	private String mAdress;
	private String mLat;
	private String mLon;
	private String mMessage;
	private String userTel;

	private String orderBURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_bikes);

		// Must run before initView so the fields are already filled when initView puts them on
		// screen.
		getIntentData();
		initView();

	}

	/**
	 * Extras that are absent leave their field null, and that null then reaches both the labels
	 * and the request body.
	 */
	private void getIntentData() {
		Intent mGet = getIntent();
		mTStr = mGet.getStringExtra("mTitle");
		mSStr = mGet.getStringExtra("mSBH");
		mAdress = mGet.getStringExtra("mAdress");
		mLat = mGet.getStringExtra("mBLat");
		mLon = mGet.getStringExtra("mBLon");
	}

	private void initView() {
		tvPZ = (TextView) findViewById(R.id.tv_ob_bike_pz);
		tvSBH = (TextView) findViewById(R.id.tv_ob_bike_sbh);
		tvAdress = (TextView) findViewById(R.id.tv_ob_bike_address);
		tvCommint = (TextView) findViewById(R.id.tv_commint_order);
		imgBack = (ImageView) findViewById(R.id.image_back_order_datas);

		imgBack.setOnClickListener(this);
		tvCommint.setOnClickListener(this);

		tvPZ.setText(mTStr);
		tvSBH.setText(mSStr);
		tvAdress.setText(mAdress);
	}

	@Override
	public void onClick(View v) {
		// Only the back image, which closes the screen, and the confirm view, which sends the
		// reservation, have handlers; any other id is ignored.
		switch (v.getId()) {
		case R.id.image_back_order_datas:
			finish();
			break;
		case R.id.tv_commint_order:
			commint();
			break;

		default:
			break;
		}
	}

	private void commint() {
		// The user id sent is the phone number stored in preferences, with "" as the fallback when
		// none is stored.
		userTel = PreferenceUtil.getInstance(OrderBikesActivity.this)
				.getUserTel("");
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserId", userTel);
		// The value shown in the tvPZ label is the one sent as EquipmentName; the coordinates go
		// out as the strings received in the Intent.
		params.addBodyParameter("EquipmentName", mTStr);
		params.addBodyParameter("Longitude", mLon);
		params.addBodyParameter("Latitude", mLat);
		params.addBodyParameter("GpsAddress", mAdress);
		params.setContentType("application/x-www-form-urlencoded");

		orderBURL = HttpURL.URL_ORDERBIKE;
		final HttpUtils mUtils = new HttpUtils();

		// send returns at once; the callbacks below run later, when the request ends.
		mUtils.send(HttpRequest.HttpMethod.POST, orderBURL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(OrderBikesActivity.this,
								"请求失败！请检查网络！", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Success is judged by substring alone, and it is checked before
						// "Message", so a body containing both "UserId" and "Message" counts as a
						// booking.
						if (responseInfo.result != null
								&& responseInfo.result.contains("UserId")) {
							Toast.makeText(OrderBikesActivity.this, "预约成功",
									Toast.LENGTH_SHORT).show();
							CommonUtil.gotoActivity(OrderBikesActivity.this,
									OrderBikeActivity.class, true);
						} else if (responseInfo.result != null
								&& responseInfo.result.contains("Message")) {
							try {
								// Only this branch parses the body as a JSON object; if the body
								// is not one, the exception is printed and no toast appears.
								JSONObject oObject = new JSONObject(responseInfo.result);
								mMessage = oObject.optString("Message");
								Toast.makeText(OrderBikesActivity.this,
										mMessage, Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// Reached for a null body or for any body with neither marker.
							Toast.makeText(OrderBikesActivity.this, "请重试！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}
}
