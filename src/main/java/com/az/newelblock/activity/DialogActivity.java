/*
 * Shows a small dialog that sends a lock or unlock command for a scanned device and counts down
 * while it waits for the reply. onCreate reads the user phone from preferences and the device
 * number and lock action from the launching Intent, sends a signed HTTP GET, and then starts a
 * background countdown thread. The request callback and the back key both end the countdown by
 * setting the shared countdown field to 0. The thread then shows the last server message in
 * tvTime. The signature is an MD5 of the parameters sorted by key, with AppComm.Key appended, and
 * it is sent in headers together with the timestamp.
 */
package com.az.newelblock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.az.newelblock.R;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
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

public class DialogActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created on the UI thread during construction, so Runnables that Countdown posts through it
	 * run on the main thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	private String scanResult;
	private String userTel;
	/**
	 * Unix time in seconds as text; the same value goes into the signed string and the ts header,
	 * so they must not be computed separately.
	 */
	private String differentTime;
	private String lockType;
	private String privateKey = AppComm.Key;
	private String checkLockStsteURL;
	long time;
	private HttpUtils mUtils;
	private String sign32;
	private TextView tvTime;
	/**
	 * Message text from the server, written by the request callback and shown by Countdown when it
	 * finishes; null until a reply has been parsed.
	 */
	private String mMessage;
	private String lockFlag;
	private TextView tvScanTip;
	private Map<String, String> map = null;
	private List<Map.Entry<String, String>> mapList = null;
	private String mapSort;
	private String subString;
	// 倒计时秒数
	volatile int countdown = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		initView();
		// Must follow initView because it writes tvScanTip, and precede checkLockStatus, which
		// builds the URL from scanResult and lockType.
		getScan();
		checkLockStatus();
		new Thread(new Countdown()).start();
	}

	// 初始化控件
	private void initView() {
		userTel = PreferenceUtil.getInstance(this).getUserTel("");
		tvTime = (TextView) findViewById(R.id.tv_time_show);
		tvScanTip = (TextView) findViewById(R.id.tv_scan_tip);
		// 避免对话框在点击屏幕的时候被取消掉
		setFinishOnTouchOutside(false);
	}

	// 获取传递过来的扫描的结果
	private void getScan() {
		Intent getScanNum = getIntent();
		scanResult = getScanNum.getStringExtra("time");
		lockFlag = getScanNum.getStringExtra("lockFlag");
		// Requires the lockFlag extra; a flag containing 关锁 selects lockType 202, anything else
		// selects 201.
		if (lockFlag.contains("关锁")) {
			lockType = "202";
			tvScanTip.setText("设备验证中...");
		} else {
			lockType = "201";
			tvScanTip.setText("设备验证中...");
		}
	}

	// 开关锁的接口
	private void checkLockStatus() {
		checkLockStsteURL = HttpURL.URL_CHECKLOCK + "?userid=" + userTel
				+ "&deviceno=" + scanResult + "&lockType=" + lockType;
		time = System.currentTimeMillis() / 1000;
		differentTime = String.valueOf(time);

		// 将参数按key的ASCII顺序排序，拼接成key=value&...的字符串，再拼上秘钥，使用MD5计算签名
		map = new HashMap<String, String>();
		map.put("userid", userTel);
		map.put("deviceno", scanResult);
		map.put("ts", differentTime);
		map.put("uid", "110");
		map.put("lockType", lockType);
		// HashMap iteration order is unspecified, so the entries are copied into a list and sorted
		// to get a stable signing order.
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		// 通过比较器实现比较排序，基于Mapkey值升序排列
		Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
			public int compare(Map.Entry<String, String> mapping1,
					Map.Entry<String, String> mapping2) {
				// Plain String order puts the keys as deviceno, lockType, ts, uid, userid, because
				// 'i' sorts before 's' in uid versus userid.
				return mapping1.getKey().compareTo(mapping2.getKey());
			}
		});
		String mapAll = "";
		for (Map.Entry<String, String> mapping : mapList) {
			mapSort = mapping.getKey() + "=" + mapping.getValue();
			String element = mapSort + "&";
			mapAll += element;
		}
		// Drops the trailing '&'; the map always has five entries, so mapAll is never empty here.
		subString = mapAll.substring(0, mapAll.length() - 1);
		String all = subString + privateKey;
		// Signs, for example, "deviceno=D&lockType=201&ts=T&uid=110&userid=U" with the key
		// appended directly and no separator.
		sign32 = MyMD5.md5(all);
		// ----------------------------------------------------------------------------------
		RequestParams params = new RequestParams();
		params.addHeader("sign", sign32);
		params.addHeader("ts", differentTime);
		params.addHeader("uid", "110");
		// Five-second connection timeout.
		mUtils = new HttpUtils(5 * 1000);
		mUtils.configCurrentHttpCacheExpiry(1000);
		mUtils.send(HttpRequest.HttpMethod.GET, checkLockStsteURL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure only shows a toast; the countdown keeps running to 0 and then
						// shows whatever mMessage holds.
						Toast.makeText(DialogActivity.this, "请求失败,请检查网络！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// A body containing "0037" anywhere is parsed; its Message is shown and
						// the countdown is stopped whatever the text says.
						if (!info.result.equals(null)
								&& info.result.contains("0037")) {
							try {
								JSONObject mObject = new JSONObject(
										info.result);
								Log.i("123456", mObject.toString()
										+ checkLockStsteURL);
								mMessage = mObject.optString("Message");
								if (mMessage.contains("开锁成功")) {
									// Setting countdown to 0 ends the loop in Countdown after its
									// current sleep, which then writes mMessage to tvTime.
									countdown = 0;
								} else {
									countdown = 0;// 用于停止计时器;
								}
								Toast.makeText(DialogActivity.this, mMessage,
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// Other replies only store Message and fall back to a retry text when
							// it is empty or "null"; the countdown is left to run out.
							try {
								JSONObject eObject = new JSONObject(
										info.result);
								mMessage = eObject.optString("Message");
								if (mMessage == null | mMessage.equals("") | mMessage.isEmpty()
										| mMessage.equals("null")) {
									mMessage = "指令失败,请重试！";
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Countdown resets itself to 11 when it ends, so this branch also runs after a
			// finished countdown and closes the dialog.
			if (countdown != 0) {
				countdown = 0;
				tvTime.setText("返回！");
				finish();
				return true;
			}
			// Reached only in the brief window when countdown is 0; the default handling below
			// then runs.
			tvTime.setText("返回！");
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// The Home key is consumed here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class Countdown implements Runnable {
		@Override
		public void run() {

			while (countdown > 0) {
				// Decrements before posting, so starting from 11 the display shows 10 down to 0,
				// one step per second.
				countdown--;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						tvTime.setText(countdown + "");
					}
				});

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					tvTime.setText(mMessage);
				}
			});
			// Restores the starting value, which also makes onKeyDown treat the dialog as still
			// counting.
			countdown = 11;
		}
	}

}
