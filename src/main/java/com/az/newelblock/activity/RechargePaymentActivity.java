/*
 * Deposit payment screen that also serves as the base for other payment screens: onCreate calls
 * initView, which a subclass can override with its own layout, while checkPayWay and pay are
 * shared. pay runs an Alipay order, and only a result with status 9000 goes on to POST the amount
 * and trade number to the given confirmation URL. A server Message containing "成功" then adds the
 * amount to the locally stored deposit or balance. isAlipay holds the chosen method and is set
 * through checkPayWay, so the check icons always match it.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.az.newelblock.R;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.PreferenceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 押金充值：选择支付宝或微信支付押金；支付成功后通知服务器记录押金。
 */
public class RechargePaymentActivity extends BaseActivity {
	/**
	 * Protected so a subclass's initView can bind its own icons; checkPayWay needs both to be set.
	 */
	protected ImageView imgAlipay, imgWxpay;
	protected boolean isAlipay = true;
	private TextView tvMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	protected void initView() {
		setContentView(R.layout.activity_recharge_payment);
		tvMoney = (TextView) findViewById(R.id.tv_recharge_payment);
		imgAlipay = (ImageView) findViewById(R.id.img_alipay_payment);
		imgWxpay = (ImageView) findViewById(R.id.img_wxpay_payment);
		tvMoney.setText(depositMoney());
		findViewById(R.id.image_back_recharge_payment).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.lin_alipay_payment)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.lin_weichat_payment)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.lin_recharge_recharge_payment)).setOnClickListener(this);
		checkPayWay(true);
	}

	/**
	 * Deposit amount from preferences under "mCDCodeDeposit", falling back to AppComm.dMoney; it
	 * is read again when paying, not only when the screen opens.
	 */
	private String depositMoney() {
		return PreferenceUtil.getInstance(this).getString("mCDCodeDeposit", AppComm.dMoney);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_recharge_payment:
			finish();
			break;
		case R.id.lin_alipay_payment:
			checkPayWay(true);
			break;
		case R.id.lin_weichat_payment:
			checkPayWay(false);
			break;
		case R.id.lin_recharge_recharge_payment:
			pay(depositMoney(), HttpURL.URL_ALIPAYD);
			break;
		default:
			break;
		}
	}

	// 选中的支付方式打勾
	protected void checkPayWay(boolean alipay) {
		isAlipay = alipay;
		imgAlipay.setImageResource(alipay ? R.drawable.check_f : R.drawable.check_n);
		imgWxpay.setImageResource(alipay ? R.drawable.check_n : R.drawable.check_f);
	}

	// 支付宝或微信支付；支付成功后通知服务器
	protected void pay(final String money, final String confirmURL) {
		String userTel = PreferenceUtil.getInstance(this).getUserTel("");
		if (!isAlipay) {
			IWXAPI api = WXAPIFactory.createWXAPI(this, null, true);
			if (!api.isWXAppInstalled()) {
				Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// The trade number is the phone followed by the current milliseconds, so attempts made in
		// different milliseconds get different numbers; the same number is sent to the server with
		// the confirmation.
		String tradeNo = userTel + System.currentTimeMillis();
		String result = new PayTask(this).pay("out_trade_no=" + tradeNo + "&total_amount=" + money, true);
		// Any status other than 9000, including cancel and failure, stops here without contacting
		// the server.
		if (!result.contains("resultStatus={9000}")) {
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserId", userTel);
		params.addBodyParameter("Money", money);
		params.addBodyParameter("TradeNo", tradeNo);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, confirmURL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String message = new JSONObject(responseInfo.result).optString("Message");
					Toast.makeText(RechargePaymentActivity.this, message, Toast.LENGTH_SHORT).show();
					if (message.contains("成功")) {
						// The URL chooses the key: the deposit URL updates "mDepositMoney", and
						// any other URL, such as the balance top-up one, updates "mBalanceMoney".
						addToStored(HttpURL.URL_ALIPAYD.equals(confirmURL) ? "mDepositMoney" : "mBalanceMoney", money);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The screen closes after any successful HTTP response, even when the JSON cannot
				// be parsed; when the request fails it stays open.
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(RechargePaymentActivity.this, "请求失败！请检查网络是否正常！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 支付成功后，本地保存的押金或余额（地图页预约时读取）加上本次金额
	private void addToStored(String key, String money) {
		PreferenceUtil pref = PreferenceUtil.getInstance(this);
		double held = 0;
		// A missing value reads as "0" and an unparsable one leaves 0; e.g. a stored "20.0" plus
		// money "50" saves "70.0".
		try {
			held = Double.parseDouble(pref.getString(key, "0"));
		} catch (NumberFormatException e) {
			// 未保存过
		}
		pref.setString(key, String.valueOf((Double.isNaN(held) ? 0 : held) + Double.parseDouble(money)));
	}
}
