/*
 * Shows the wallet screen: the balance handed over in the Intent, plus the deposit fetched from
 * the server by a signed GET request. The deposit reply sets mDeposit. The click handler then
 * reads mDeposit to send each button to its own screen, or to RechargePaymentActivity while no
 * positive deposit is known. onCreate binds the views the callback writes to, and reads the phone
 * number the request uses, before the request starts.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.az.newelblock.R;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.CommonUtil;
import com.az.newelblock.utils.MyMD5;
import com.az.newelblock.utils.PreferenceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @package com.az.newelblock.activity
 * @filename BalanceActivity.java
 */
public class BalanceActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imgBack;
	private View viewLine;

	private TextView tvMDatail;

	private TextView tvRecharge, tvReDorDB;

	private RelativeLayout linPayment;

	private RelativeLayout linRecharge, linMoneyDe;

	private TextView tvBlance;

	long mTime;
	long time;
	private String differentTime;
	private String userDataURL;
	// 保证金
	private TextView tvMyDeposit;

	/**
	 * Null until the deposit reply is parsed. Every click branch treats null like zero, so taps
	 * made before the reply arrives go to the payment screen.
	 */
	private Double mDeposit;

	private LinearLayout linDepoist;
	// Map集合
	private Map<String, String> map = null;
	/**
	 * Entries of map in key order, rebuilt on each checkDeposit call so the signature can be built
	 * from them.
	 */
	private List<Map.Entry<String, String>> mapList = null;
	private String mMessage, mResult, endResult;
	private String sign32;
	private String userTel;
	/**
	 * Appended to the sorted parameter string before hashing; it is not sent as a parameter
	 * itself.
	 */
	private String privateKey = AppComm.Key;
	private String mapSort;
	private String subString;
	private String mDepositStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_new);

		tvMyDeposit = (TextView) findViewById(R.id.tv_deposit_show_new);
		tvReDorDB = (TextView) findViewById(R.id.tv_depoistback_or_rechargedepoist);
		// Read before checkDeposit because both the request URL and the signature use it.
		// tvMyDeposit and tvReDorDB are bound above for the same reason: the async callback writes
		// to them.
		userTel = PreferenceUtil.getInstance(BalanceActivity.this).getUserTel(
				"");
		checkDeposit();// 查询资产

		// 初始化控件
		initView();

	}

	// 初始化控件的方法
	private void initView() {

		// 取到余额
		String mBlance = getIntent().getStringExtra("mBlance");

		// 返回的图片按钮
		imgBack = (ImageView) findViewById(R.id.image_back_balance_new);

		// 钱包明细
		tvMDatail = (TextView) findViewById(R.id.tv_wallet_detail);

		// 充值
		tvRecharge = (TextView) findViewById(R.id.tv_recharge_blacnce);

		// 保证金
		linDepoist = (LinearLayout) findViewById(R.id.lin_recharge_depoist);
		linDepoist.setOnClickListener(this);

		tvRecharge.setOnClickListener(this);
		tvMDatail.setOnClickListener(this);
		imgBack.setOnClickListener(this);

		tvBlance = (TextView) findViewById(R.id.tv_balance_show_new);

		// Shows the balance string exactly as the caller passed it; nothing in this screen
		// refreshes it later.
		tvBlance.setText(mBlance);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_balance_new:// 返回
			finish();
			break;

		case R.id.tv_wallet_detail:// 钱包明细
			// Each button branch checks for a known positive deposit first; without one the user
			// is sent to RechargePaymentActivity.
			if (mDeposit != null && mDeposit > 0) {
				CommonUtil.gotoActivity(BalanceActivity.this,
						ExpenseCalendarActivity.class, false);
			} else {
				Toast.makeText(BalanceActivity.this, "您没有缴纳过押金，请先缴纳押金。",
						Toast.LENGTH_SHORT).show();
				CommonUtil.gotoActivity(BalanceActivity.this,
						RechargePaymentActivity.class, false);
			}
			break;

		case R.id.tv_recharge_blacnce:// 充值
			if (mDeposit != null && mDeposit > 0) {
				CommonUtil.gotoActivity(BalanceActivity.this,
						AliPayRechargeCustomActivity.class, false);
			} else {
				CommonUtil.gotoActivity(BalanceActivity.this,
						RechargePaymentActivity.class, false);
			}

			break;

		case R.id.lin_recharge_depoist:// 保证金充值
			String mCDCodeDrposit = PreferenceUtil.getInstance(
					BalanceActivity.this).getString("mCDCodeDeposit", "0.0");// 押金
			if (mDeposit != null && mDeposit > 0) {
				CommonUtil.gotoActivity(BalanceActivity.this,
						DepositActivity.class, false);
			} else {
				CommonUtil.gotoActivity(BalanceActivity.this,
						RechargePaymentActivity.class, false);
			}
			break;
		}

	}

	private void checkDeposit() {
		// 设置参数
		userDataURL = HttpURL.URL_USERDATA + "?userid=" + userTel;
		// Seconds rather than milliseconds. The same value goes into the signed string and into
		// the ts header, so the two must match.
		time = System.currentTimeMillis() / 1000;

		differentTime = String.valueOf(time);
		// 设置Map集合
		map = new HashMap<String, String>();
		map.put("userid", userTel);
		map.put("ts", differentTime);
		map.put("uid", "110");

		// 排序
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		// Sorting by key fixes the order as ts, uid, userid, because String.compareTo puts uid
		// before userid.
		Collections.sort(mapList,
				new Comparator<Map.Entry<String, String>>() {
					@Override
					public int compare(Map.Entry<String, String> mapping1,
							Map.Entry<String, String> mapping2) {
						return mapping1.getKey().compareTo(mapping2.getKey());
					}
				});

		// 按顺序拼接 key=value&
		String mapAll = "";
		for (Iterator<Map.Entry<String, String>> iter = mapList.iterator(); iter
				.hasNext();) {
			Map.Entry<String, String> mapping = iter.next();
			mapSort = mapping.getKey() + "=" + mapping.getValue();

			mapAll += mapSort + "&";
		}
		// 去掉字符串的最后一个&
		subString = mapAll.substring(0, mapAll.length() - 1);

		// 加密前的String
		String before = subString + privateKey;
		// The MD5 of that string plus privateKey is sent as the sign header together with ts and
		// uid. userid travels only in the URL.
		sign32 = MyMD5.md5(before);

		// 请求数据
		RequestParams params = new RequestParams();
		// 添加请求头
		params.addHeader("sign", sign32);
		params.addHeader("ts", differentTime);
		params.addHeader("uid", "110");

		// 8000 ms timeout and a 1000 ms cache lifetime for this GET.
		HttpUtils mUtils = new HttpUtils(8000);
		mUtils.configCurrentHttpCacheExpiry(1000);
		mUtils.send(HttpRequest.HttpMethod.GET, userDataURL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(BalanceActivity.this, "请求失败,请检查网络！",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// A body that mentions Balance is treated as the user record; any other
						// body is handled as an error reply.
						if (!responseInfo.result.equals(null)
								&& responseInfo.result.contains("Balance")) {
							try {
								JSONObject mObject = new JSONObject(
										responseInfo.result);
								mDepositStr = mObject.optString("Deposit");// 保证金

								// A missing or non-numeric Deposit throws NumberFormatException.
								// The catch leaves mDeposit as it was, so the buttons keep routing
								// to the payment screen.
								mDeposit = Double.valueOf(mDepositStr);

								PreferenceUtil
										.getInstance(getApplicationContext())
										.setString("mDepositMoney",
												String.valueOf(mDeposit));

								// 设置数据
								tvMyDeposit.setText(mDepositStr);

								// A zero or negative deposit shows the recharge-deposit tip; a
								// positive one shows the deposit-refund tip.
								if (mDeposit > 0) {
									tvReDorDB.setText(AppComm.DepositBackTip);
								} else {
									tvReDorDB
											.setText(AppComm.RechargeDepositTip);
								}

							} catch (JSONException | NumberFormatException e) {
								e.printStackTrace();
							}

						} else {
							// 请求不成功
							try {
								// Escaped replies arrive as a quoted JSON string. Removing every
								// backslash and then the first and last characters turns
								// "{\"Message\":\"m\"}" into {"Message":"m"}, so Message can be
								// read.
								if (responseInfo.result.contains("\\")) {
									mResult = responseInfo.result.replace("\\",
											"");
									endResult = mResult.substring(1,
											mResult.length() - 1);
									JSONObject eObject = new JSONObject(
											endResult);
									// The server message is shown with a hint to check the phone
									// clock, since the signature depends on the current time.
									mMessage = eObject.optString("Message");
									Toast.makeText(BalanceActivity.this,
											mMessage + "请检查手机是否为当前时间并重试！",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(BalanceActivity.this, "请重试！",
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});

	}

}
