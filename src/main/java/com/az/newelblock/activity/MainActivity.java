/*
 * Splash screen that shows the welcome layout for two seconds and then opens NearByActivity, while
 * firing three signed GET requests whose results are saved through PreferenceUtil. Each request
 * builder puts ts and uid (and, for the user request, userid) into a map. It sorts the entries by
 * key, joins them as key=value pairs with "&", appends privateKey and MD5-hashes the result, which
 * is sent as the sign header along with ts and uid. The builders share and overwrite the map,
 * mapList and signing-string fields, which works because each one finishes building before the
 * next is called. A push-message receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.az.newelblock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.az.newelblock.R;
import com.az.newelblock.adapter.SplashAdapter;
import com.az.newelblock.jpush.ExampleUtil;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends InstrumentedActivity {
	private ViewPager mViewPager;
	private SplashAdapter mVpAdapter;
	private ArrayList<View> mViews;
	private ImageView mImageView;

	/**
	 * Scratch state reused by every request builder; each builder replaces map and mapList with
	 * fresh objects before filling them.
	 */
	private Map<String, String> map = null;
	private List<Map.Entry<String, String>> mapList = null;
	private String mapSort;
	private String subString;
	private String sign32;
	private String differentTime;
	private String userDataURL;
	private String userTel;
	private String getCSURL;
	private String mapTSort;
	private String subStr;
	private String mSign32;
	private String mCDCode;
	private String mCMessage;
	private int mDMoney;
	private String getCDURL;

	/**
	 * Filled by the user-data callback from the response's Balance, Deposit and Integral values;
	 * balance and deposit are then written to preferences.
	 */
	double balance;
	double deposit;
	double integral;
	/**
	 * Seconds since the epoch for the user-data signature; onCreate declares a local with the same
	 * name, which does not touch this field.
	 */
	long time;

	/**
	 * Appended after the sorted query text and before hashing, so the receiving side must use the
	 * same key to reproduce the sign header.
	 */
	private String privateKey = AppComm.Key;
	private String diffTime;
	long mTime;
	private String mMessage;
	/**
	 * True between onResume and onPause; it is public and static, so it can be read through the
	 * class without an instance.
	 */
	public static boolean isForeground = false;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private MessageReceiver mMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JPushInterface.init(getApplicationContext());
		registerMessageReceiver();
		setContentView(R.layout.welcome);

		// The three requests are asynchronous and the splash does not wait for them, so
		// NearByActivity may open before any response arrives; their callbacks still write
		// preferences afterwards.
		getDepositData();

		getChargeStandard();

		getPersonData();

		int time = 2000;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// If the activity is already finishing, for example because the user left during
				// the delay, no navigation happens.
				if (isFinishing()) {
					return;
				}
				CommonUtil.gotoActivity(MainActivity.this,
						NearByActivity.class, true);
			}
		}, time);

	}

	// 获取个人信息数据的方法
	private void getPersonData() {

		// An empty or null stored phone number means no user is known, and the whole request is
		// skipped.
		userTel = PreferenceUtil.getInstance(getApplicationContext())
				.getUserTel("");

		if (userTel != null && !userTel.equals("")) {
			userDataURL = HttpURL.URL_USERDATA + "?" + "userid=" + userTel;

			// ts is in whole seconds, e.g. 1500 ms gives 1. The same string is both signed and
			// sent as a header, so the two must stay equal.
			time = System.currentTimeMillis() / 1000;
			differentTime = String.valueOf(time);
			map = new HashMap<String, String>();
			map.put("userid", userTel);
			map.put("ts", differentTime);
			map.put("uid", "110");

			mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
			// Sorting keys with String.compareTo gives the order ts, uid, userid ('i' sorts before
			// 's'), so the signing text looks like ts=1000&uid=110&userid=123 before the key is
			// appended.
			Collections.sort(mapList,
					new Comparator<Map.Entry<String, String>>() {

						@Override
						public int compare(
								java.util.Map.Entry<String, String> mapping1,
								java.util.Map.Entry<String, String> mapping2) {
							return mapping1.getKey().compareTo(mapping2
									.getKey());
						}
					});

			String mapAll = "";

			for (Map.Entry<String, String> mapping : mapList) {
				mapSort = mapping.getKey() + "=" + mapping.getValue();

				String element = mapSort + "&";
				mapAll = mapAll + element;

			}

			// Drops the trailing '&' left by the loop; the map always holds three entries here, so
			// the string is never empty.
			subString = mapAll.substring(0, mapAll.length() - 1);

			String all = subString + privateKey;

			sign32 = MyMD5.md5(all);

			com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
			params.addHeader("sign", sign32);
			params.addHeader("ts", differentTime);
			params.addHeader("uid", "110");

			// Connection timeout of 3000 ms; GET responses are cached for 1000 ms, so a repeat
			// call within a second may get the cached body.
			HttpUtils mUtils = new HttpUtils(3 * 1000);

			mUtils.configCurrentHttpCacheExpiry(1000);// 设置缓存时间

			mUtils.send(HttpRequest.HttpMethod.GET, userDataURL, params,
					new RequestCallBack<String>() {

						// Failures are ignored, so preferences keep whatever values an earlier run
						// stored.
						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// A body without the text Balance writes nothing to preferences.
							if (responseInfo.result.equals(null)
									|| responseInfo.result == null
									|| !responseInfo.result
											.contains("Balance")) {

								try {
									if (!responseInfo.result.contains("\\")) {
										JSONObject mObject = new JSONObject(
												responseInfo.result);

									}
								} catch (JSONException e2) {
									e2.printStackTrace();
								}

							} else {
								try {
									JSONObject mObject = new JSONObject(
											responseInfo.result);

									// optDouble yields NaN for a missing or non-numeric key, and
									// that would be stored as the string NaN.
									balance = mObject
											.optDouble("Balance");
									integral = mObject
											.optDouble("Integral");
									deposit = mObject.optDouble("Deposit");// 获取押金余额

									PreferenceUtil
											.getInstance(
													getApplicationContext())
											.setString("mBalanceMoney",
													"" + balance);

									PreferenceUtil
											.getInstance(
													getApplicationContext())
											.setString("mDepositMoney",
													"" + deposit);

									String mCardNumber = mObject
											.optString("CardNumber");

									String mFullName = mObject
											.optString("FullName");

									// Card number and full name are saved only as a pair: if
									// either is empty or the literal text null, both are cleared.
									if (mCardNumber.equals("")
											|| mCardNumber == null
											|| mCardNumber.equals("null")//有可能返回的字符串为null，根本不是实际意义的Null，字符串是null和为空不一样
											|| mFullName.equals("")
											|| mFullName == null
											|| mFullName.equals("null")) {
										PreferenceUtil
												.getInstance(
														getApplicationContext())
												.setString("mFullName", "");

										PreferenceUtil.getInstance(
												getApplicationContext())
												.setUserCARID("");
									} else {
										PreferenceUtil
												.getInstance(
														getApplicationContext())
												.setString("mFullName",
														mFullName);

										PreferenceUtil.getInstance(
												getApplicationContext())
												.setUserCARID(mCardNumber);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
					});
		}
	}

	// 获取充值的标准
	private void getChargeStandard() {
		// Same signing scheme without userid: for ts 1000 the sorted text is ts=1000&uid=110.
		getCSURL = HttpURL.URL_GETCUSTOMSTANDARD;
		mTime = System.currentTimeMillis() / 1000;
		diffTime = String.valueOf(mTime);
		map = new HashMap<String, String>();
		map.put("ts", diffTime);
		map.put("uid", "110");

		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {

			@Override
			public int compare(java.util.Map.Entry<String, String> mapping1,
					java.util.Map.Entry<String, String> mapping2) {
				return mapping1.getKey().compareTo(mapping2
						.getKey());
			}
		});

		String mapSum = "";

		for (Map.Entry<String, String> mapping : mapList) {
			mapTSort = mapping.getKey() + "=" + mapping.getValue();

			String element = mapTSort + "&";
			mapSum = mapSum + element;
		}

		subStr = mapSum.substring(0, mapSum.length() - 1);

		String mAll = subStr + privateKey;

		mSign32 = MyMD5.md5(mAll);

		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addHeader("sign", mSign32);
		params.addHeader("ts", diffTime);
		params.addHeader("uid", "110");

		HttpUtils mUtils = new HttpUtils();
		mUtils.configTimeout(5000);// 设置超时时间
		mUtils.configSoTimeout(5000);
		mUtils.configCurrentHttpCacheExpiry(1000);
		// Five-second connect and read timeouts with no retries, so a failed request just leaves
		// the stored values unchanged.
		mUtils.configRequestRetryCount(0);

		mUtils.send(HttpRequest.HttpMethod.GET, getCSURL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A body lacking Code stores the AppComm default amount as mCSTANDARD;
						// otherwise Code and Message are stored as strings.
						if (responseInfo.result.equals(null)
								|| responseInfo.result == null
								|| !responseInfo.result.contains("Code")) {
							PreferenceUtil.getInstance(MainActivity.this)
									.setString("mCSTANDARD", AppComm.dMoney);
						} else {
							try {
								JSONObject mObject = new JSONObject(
										responseInfo.result);
								mCDCode = mObject.optString("Code");
								mCMessage = mObject.optString("Message");

								PreferenceUtil.getInstance(MainActivity.this)
										.setString("mCSTANDARD", mCDCode);
								PreferenceUtil.getInstance(MainActivity.this)
										.setString("mCSMessage", mCMessage);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	// 获取押金信息
	private void getDepositData() {
		getCDURL = HttpURL.URL_GETCUSTOMDEPOSIT;
		mTime = System.currentTimeMillis() / 1000;
		diffTime = String.valueOf(mTime);
		map = new HashMap<String, String>();
		map.put("ts", diffTime);
		map.put("uid", "110");

		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {

			@Override
			public int compare(java.util.Map.Entry<String, String> mapping1,
					java.util.Map.Entry<String, String> mapping2) {
				return mapping1.getKey().compareTo(mapping2
						.getKey());
			}
		});

		String mapSum = "";

		for (Map.Entry<String, String> mapping : mapList) {
			mapTSort = mapping.getKey() + "=" + mapping.getValue();

			String element = mapTSort + "&";
			mapSum = mapSum + element;
		}

		subStr = mapSum.substring(0, mapSum.length() - 1);

		String mAll = subStr + privateKey;

		mSign32 = MyMD5.md5(mAll);

		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addHeader("sign", mSign32);
		params.addHeader("ts", diffTime);
		params.addHeader("uid", "110");

		HttpUtils mUtils = new HttpUtils();
		mUtils.configTimeout(5000);// 设置超时时间
		mUtils.configSoTimeout(5000);
		mUtils.configCurrentHttpCacheExpiry(1000);
		mUtils.configRequestRetryCount(0);

		mUtils.send(HttpRequest.HttpMethod.GET, getCDURL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result.equals(null)
								|| responseInfo.result == null
								|| !responseInfo.result.contains("Code")) {
							PreferenceUtil
									.getInstance(MainActivity.this)
									.setString("mCDCodeDeposit",
											AppComm.dMoney);
						} else {
							try {
								JSONObject mObject = new JSONObject(
										responseInfo.result);
								// optInt returns 0 when Code is missing or not numeric, so the
								// stored deposit string becomes "0". A body with no Code at all
								// stores the AppComm default instead.
								mDMoney = mObject.optInt("Code");

								PreferenceUtil
										.getInstance(MainActivity.this)
										.setString("mCDCodeDeposit",
												"" + mDMoney);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The high priority lets this receiver get the ordered broadcast ahead of lower-priority
		// receivers.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// Paired with unregisterReceiver in onDestroy; a receiver still registered when the
		// activity is destroyed is leaked.
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the push action is handled. The message line is always added; the extras line
			// is added only when ExampleUtil.isEmpty says extras is not empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// The flag and the JPush call follow the activity lifecycle, and both are set before the
		// call to super.
		isForeground = true;
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
}
