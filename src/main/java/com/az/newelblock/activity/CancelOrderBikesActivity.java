/*
 * Shows a reserved bike's order details received in the Intent. The user can cancel the
 * reservation with a form POST or make the bike ring with a GET. Ringing uses the device and user
 * values from the Intent; cancelling uses the sequence number. Replies are matched by substring
 * before any JSON parsing, and server messages are shown as toasts.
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @package com.az.newelblock.activity
 * @filename CancelOrderBikesActivity.java
 */
public class CancelOrderBikesActivity extends BaseActivity implements
													View.OnClickListener {

	private ImageView imgBack;

	private TextView tvBTel, tvSBH, tvONum, tvAdress, tvBTime, tvBPZ;
	private TextView tvCancel, tvRing;

	/**
	 * Each field stays null if the caller left out its extra; the value is shown and passed into
	 * the requests as it is.
	 */
	private String SBH;
	private String userTel;
	private String oNUM;
	private String bAdress;
	private String bTime;
	private String bPZ;

	private String cancelOURL = HttpURL.URL_CANCELORDERBIKE;
	private String ringOURL;
	private String mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_order_bikes);

		// Must run before initView, which copies these fields into the text views.
		getIntentData();

		initView();
	}

	// 接收Intent传过来的数据
	private void getIntentData() {
		Intent getIData = getIntent();
		SBH = getIData.getStringExtra("DeviceNo");
		userTel = getIData.getStringExtra("UserId");
		oNUM = getIData.getStringExtra("SeqNo");
		bPZ = getIData.getStringExtra("BPZ");
		bAdress = getIData.getStringExtra("bAdress");
		bTime = getIData.getStringExtra("bTime");

	}

	private void initView() {
		tvBTel = (TextView) findViewById(R.id.tv_ob_bike_usertel_cancel);
		tvSBH = (TextView) findViewById(R.id.tv_ob_bike_sbh_cancel);
		tvONum = (TextView) findViewById(R.id.tv_ob_bike_ordernum_cancel);
		tvAdress = (TextView) findViewById(R.id.tv_ob_bike_address_cancel);
		tvBTime = (TextView) findViewById(R.id.tv_ob_bike_ordertime_cancel);
		tvBPZ = (TextView) findViewById(R.id.tv_ob_bike_pz_cancel);

		tvCancel = (TextView) findViewById(R.id.tv_cancel_order_commint);
		tvRing = (TextView) findViewById(R.id.tv_ring_order_commint);

		imgBack = (ImageView) findViewById(R.id.image_back_cancel_order_bike);

		imgBack.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvRing.setOnClickListener(this);

		// 设置数据
		tvBTel.setText(userTel);
		tvSBH.setText(SBH);
		tvONum.setText(oNUM);
		tvAdress.setText(bAdress);
		tvBTime.setText(bTime);
		tvBPZ.setText(bPZ);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_cancel_order_bike:
			finish();
			break;

		case R.id.tv_cancel_order_commint:
			cancelOrder();
			break;

		case R.id.tv_ring_order_commint:
			ringOrder();
			break;

		default:
			break;
		}

	}

	private void ringOrder() {
		// Device number and user id go only in the query string; unlike the balance request, no
		// sign header is added.
		ringOURL = HttpURL.URL_RING + "?deviceNo=" + SBH + "&userid="
				+ userTel;

		// 4000 ms timeout and a 3000 ms cache lifetime, the same values cancelOrder uses.
		HttpUtils mUtils = new HttpUtils(4000);
		mUtils.configCurrentHttpCacheExpiry(3000);
		mUtils.send(HttpRequest.HttpMethod.GET, ringOURL,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(CancelOrderBikesActivity.this,
								"请求失败！请检查网络！", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						if (responseInfo.result != null
								&& responseInfo.result.contains("Message")) {
							try {
								JSONObject rObject = new JSONObject(
										responseInfo.result);

								String rMsg = rObject.optString("Message");
								// The ring-success message is not shown; any other server message
								// is.
								if (!rMsg.equals("响铃成功")) {
									Toast.makeText(CancelOrderBikesActivity.this,
											rMsg, Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// A null body, or one without Message, gets a generic retry toast.
							Toast.makeText(CancelOrderBikesActivity.this,
									"请重试！", Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	private void cancelOrder() {
		RequestParams params = new RequestParams();
		// SeqNo names the order whose state is changed.
		params.addBodyParameter("SeqNo", oNUM);
		params.addBodyParameter("State", "3");// 3：取消预约

		// 再设置http Request Content-Type请求头
		params.setContentType("application/x-www-form-urlencoded");

		// 创建请求实例，超时时长,
		HttpUtils mUtils = new HttpUtils(4000);
		// 设置当前请求的缓存时间
		mUtils.configCurrentHttpCacheExpiry(3000);
		// 发送请求
		mUtils.send(HttpRequest.HttpMethod.POST, cancelOURL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(CancelOrderBikesActivity.this,
								"请求失败！请检查网络！", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// Any body containing the success text takes this path, and the check runs
						// before JSON parsing. A Message that includes that text therefore also
						// counts as success.
						if (responseInfo.result != null
								&& responseInfo.result.contains("成功")) {
							Toast.makeText(CancelOrderBikesActivity.this,
									"取消预约成功", Toast.LENGTH_SHORT).show();
							CommonUtil.gotoActivity(
									CancelOrderBikesActivity.this,
									OrderBikeActivity.class, true);

						} else if (responseInfo.result != null
								&& responseInfo.result.contains("Message")) {
							// Otherwise the server's Message is shown. If parsing fails, the error
							// is only logged and no toast appears.
							try {
								JSONObject oObject = new JSONObject(
										responseInfo.result);
								mMessage = oObject.optString("Message");

								Toast.makeText(CancelOrderBikesActivity.this,
										mMessage, Toast.LENGTH_SHORT).show();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A null body, or one with neither the success text nor Message, falls
							// through to a generic retry toast.
							Toast.makeText(CancelOrderBikesActivity.this,
									"请求失败请重试！", Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

}
