/*
 * Balance top-up screen built on RechargePaymentActivity. It replaces initView with its own layout
 * and price buttons, then hands the chosen amount to the inherited pay along with the balance
 * confirmation URL. Because that URL is not the deposit one, a confirmed payment is added to the
 * locally stored balance rather than to the deposit.
 */
package com.az.newelblock.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.newelblock.R;
import com.az.newelblock.url.HttpURL;

/**
 * 余额充值：选择金额（10、20、50、100元）和支付方式，支付同押金充值，成功后通知服务器记录余额。
 */
public class AliPayRechargeCustomActivity extends RechargePaymentActivity {
	private TextView[] tvPrices;
	/**
	 * Starts at "10", matching the first price button that initView selects.
	 */
	private String money = "10";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_recharge_custom_blance);
		// The inherited pay-method icons must be assigned before checkPayWay runs, because
		// checkPayWay sets their images.
		imgAlipay = (ImageView) findViewById(R.id.img_alipay);
		imgWxpay = (ImageView) findViewById(R.id.img_wxpay);
		tvPrices = new TextView[] { (TextView) findViewById(R.id.tv_recharge_price_10),
				(TextView) findViewById(R.id.tv_recharge_price_20), (TextView) findViewById(R.id.tv_recharge_price_50),
				(TextView) findViewById(R.id.tv_recharge_price_100) };
		for (TextView tv : tvPrices) {
			tv.setOnClickListener(this);
		}
		findViewById(R.id.image_back_recharge_custom).setOnClickListener(this);
		findViewById(R.id.lin_alipay_custom).setOnClickListener(this);
		findViewById(R.id.lin_weichat_custom).setOnClickListener(this);
		findViewById(R.id.img_recharge_custom).setOnClickListener(this);
		checkPayWay(true);
		checkPrice(tvPrices[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_recharge_custom:
			finish();
			break;
		case R.id.tv_recharge_price_10:
		case R.id.tv_recharge_price_20:
		case R.id.tv_recharge_price_50:
		case R.id.tv_recharge_price_100:
			checkPrice((TextView) v);
			break;
		case R.id.lin_alipay_custom:
			checkPayWay(true);
			break;
		case R.id.lin_weichat_custom:
			checkPayWay(false);
			break;
		case R.id.img_recharge_custom:
			pay(money, HttpURL.URL_ALIPAY);
			break;
		default:
			break;
		}
	}

	// 选中的金额高亮
	private void checkPrice(TextView checked) {
		for (TextView tv : tvPrices) {
			tv.setSelected(tv == checked);
		}
		// The amount is the button text with "元" removed, e.g. "50元" gives "50", which pay sends
		// as the total.
		money = checked.getText().toString().replace("元", "");
	}
}
