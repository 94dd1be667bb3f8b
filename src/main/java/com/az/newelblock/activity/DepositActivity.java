/*
 * Asks for a deposit refund in two chained GET requests keyed by the saved user phone. The confirm
 * button shows a spinner and calls getData, which looks up the user's payment record. When that
 * reply's Success field is "true", its Code is passed to commint, which requests the refund and
 * shows the server's Message in a dialog. The cancel button closes the screen.
 */
package com.az.newelblock.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.az.newelblock.R;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.PreferenceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imgBack;
	private TextView tvComm;
	private TextView tvCancel;
	private String mDepositLURL;
	private String mDepositBURL;
	private String payId;
	private String mMTip;
    private String userTel;
	/**
	 * Created on first use and then reused, so repeated taps show the same spinner.
	 */
	private ProgressDialog progDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deposit);
		
		// Read once at creation with "" as the default; both request URLs send it as UserId.
		userTel = PreferenceUtil.getInstance(getApplicationContext()).getUserTel("");
		
		initView();
	}

	private void showProgressDialog(String message) {
		if (progDialog == null)
			progDialog = new ProgressDialog(this);

		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		// Cancelable, so the user can dismiss the spinner while a request is still pending.
		progDialog.setCancelable(true);
		progDialog.setMessage("数据请求中...");
		progDialog.show();
	}

	private void dissmissProgressDialog() {
		if (progDialog != null)
			progDialog.dismiss();
	}

	private void getData() {

		mDepositLURL = HttpURL.URL_DEPOSITLOOK + "?UserId=" + userTel;
		// 4000 ms connection timeout; the cache expiry of 1000 ms and a retry count of 0 mean a
		// single attempt that reuses a cached reply for at most about one second.
		HttpUtils mUtils = new HttpUtils(4000);
		mUtils.configCurrentHttpCacheExpiry(1000L);
		mUtils.configRequestRetryCount(0);
		mUtils.send(HttpRequest.HttpMethod.GET, mDepositLURL, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dissmissProgressDialog();
				Toast.makeText(getApplicationContext(), "为获取到退款账号，请返回重试！", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// Only replies containing "Message" are parsed; any other body leaves the screen
				// unchanged.
				if (!responseInfo.result.equals(null) && responseInfo.result.contains("Message")) {
					try {
						JSONObject mObject = new JSONObject(responseInfo.result);
						// optString turns both a JSON boolean true and the string "true" into
						// "true", so either form passes.
						if (mObject.optString("Success").equals("true")) {
							payId = mObject.optString("Code");
							// The spinner stays up here because commint dismisses it when the
							// refund reply arrives.
							commint(payId);
						} else {
							dissmissProgressDialog();
							Toast.makeText(getApplicationContext(), mObject.optString("Message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				} 
			}
		});
	}

	private void initView() {
		tvComm = (TextView) findViewById(R.id.tv_deposit_commint);
		tvCancel = (TextView) findViewById(R.id.tv_deposit_cancel);
		tvCancel.setOnClickListener(this);
		tvComm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_deposit_cancel:
			finish();
			break;
		case R.id.tv_deposit_commint:
			// The spinner goes up before the lookup starts, and the callbacks dismiss it.
			showProgressDialog("数据请求中...");
			getData();
			break;

		default:
			break;
		}
	}

	private void commint(String payId) {
		mDepositBURL = HttpURL.URL_DEPOSITBACK + "?UserId=" + userTel
				+ "&PayId=" + payId;
		// The refund call gets a longer 8000 ms timeout and keeps xUtils' default retry count.
		HttpUtils mUtils = new HttpUtils(8000);
		mUtils.configCurrentHttpCacheExpiry(1000L);
		mUtils.send(HttpRequest.HttpMethod.GET, mDepositBURL,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dissmissProgressDialog();
						Toast.makeText(getApplicationContext(), "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						if (!responseInfo.result.equals(null)
								&& responseInfo.result.contains("Message")) {
							try {
								JSONObject mObject = new JSONObject(responseInfo.result);
								mMTip = mObject.optString("Message");
								AlertDialog.Builder builder = new AlertDialog.Builder(
										DepositActivity.this);
								builder.setTitle("退还押金");
								builder.setMessage(mMTip);
								AlertDialog mDialog = builder.create();
								// Dismisses the spinner just before the dialog appears, so the two
								// never show together.
								dissmissProgressDialog();
								mDialog.show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
	}
}
