/*
 * Changes the account's phone number in two server round trips, both signed the same way. The code
 * button checks both numbers against AppComm.MobileRegex and POSTs a code request for the new
 * number; a success reply starts the button's tick work. The change button then GETs the change
 * endpoint with the old number, the new number and the typed code. Each request sorts its
 * parameters by key, joins them as key=value pairs with '&', appends privateKey and takes the MD5
 * as the sign header. On success the stored phone is cleared and the login screen opens.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.az.newelblock.R;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.CommonUtil;
import com.az.newelblock.utils.MyMD5;
import com.az.newelblock.utils.PreferenceUtil;
import com.az.newelblock.utils.SendValidateButton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTelActivity extends BaseActivity implements View.OnClickListener {

	private EditText edOldTel;
	private EditText edNewTel;
	private EditText edCode;
	private ImageView imgBack;
	private SendValidateButton btnCode;
	private TextView btnChangeTel;

	// 获取验证码接口
	private String codeURL;
	/**
	 * Request time in whole seconds. The same string is hashed into the sign and sent as the ts
	 * header, so both come from one clock read.
	 */
	private String dTime;
	private long timeCode;
	// 修改手机号接口
	private String changeTelURL;
	private long timeNext;
	private String dNextTime;

	/**
	 * oldTel and edNewTelStr are set only when the code button is tapped; changeTel reuses these
	 * values rather than reading the fields again.
	 */
	private String edNewTelStr;
	private String edCodeStr;
	private String oldTel;
	/*
	 * list集合参数排序
	 */
	private Map<String, String> map = null;
	private Map<String, String> mapNext = null;
	/**
	 * Shared scratch list: getCode and changeTel each replace it with their own sorted entries
	 * before building a sign.
	 */
	private List<Map.Entry<String, String>> mapList = null;
	private String mapSort;
	private String subString;
	private String subNextString;
	/**
	 * Appended to the sorted parameter string just before hashing; it goes into the sign only and
	 * is never sent as a field.
	 */
	private String privateKey = AppComm.Key;
	private String sign32;
	private String sign32Code;
	private String mMessage;
	private String mResult;
	private String endResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_tel);
		initView();
	}

	private void initView() {
		edOldTel = (EditText) findViewById(R.id.ed_tel_change_old_tel);
		edNewTel = (EditText) findViewById(R.id.ed_tel_change_tel);
		edCode = (EditText) findViewById(R.id.ed_smscode_change_tel);
		imgBack = (ImageView) findViewById(R.id.image_back_change_tel);
		btnCode = (SendValidateButton) findViewById(R.id.getcode_btn_change_tel);
		btnChangeTel = (TextView) findViewById(R.id.btn_change_tel);

		imgBack.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		btnChangeTel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_change_tel:
			finish();
			break;

		case R.id.getcode_btn_change_tel:
			// Both numbers are trimmed, so surrounding spaces do not fail the regex match.
			oldTel = edOldTel.getText().toString().trim();
			edNewTelStr = edNewTel.getText().toString().trim();

			// 判断手机号码格式
			Pattern p = Pattern
					.compile(AppComm.MobileRegex);
			Matcher myNum = p.matcher(oldTel);
			Matcher myNewNum = p.matcher(edNewTelStr);
			// The old number is tested first, so when both are invalid only the old-number message
			// is shown.
			if (myNum.matches()) {
				if (myNum.matches() && myNewNum.matches()) {
					getCode();
				} else {
					Toast.makeText(this, "请输入正确的新手机号码后再尝试！", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "请输入正确的旧手机号码后再尝试！", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case R.id.btn_change_tel:
			changeTel();
			break;

		default:
			break;
		}
	}

	// 获取验证码
	private void getCode() {
		// Milliseconds are cut to seconds by integer division, e.g. 1234567890123 becomes
		// 1234567890.
		timeCode = System.currentTimeMillis() / 1000;
		dTime = String.valueOf(timeCode);
		codeURL = HttpURL.URL_GETCODE + "?smssenduser=" + edNewTelStr
				+ "&smstype=" + AppComm.Type7;

		map = new HashMap<String, String>();
		map.put("smssenduser", edNewTelStr);
		map.put("ts", dTime);
		map.put("uid", "110");
		map.put("smstype", AppComm.Type7);

		// Sorting by key with String.compareTo (ordinal, case-sensitive) gives the order
		// smssenduser, smstype, ts, uid, because "smss" sorts before "smst".
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		Collections.sort(mapList,
				new Comparator<Map.Entry<String, String>>() {
					public int compare(Map.Entry<String, String> mapping1,
							Map.Entry<String, String> mapping2) {
						return mapping1.getKey().compareTo(mapping2.getKey());
					}
				});

		String mapAll = "";
		for (Map.Entry<String, String> mapping : mapList) {
			mapSort = mapping.getKey() + "=" + mapping.getValue();
			String element = mapSort + "&";
			mapAll = mapAll + element;
		}
		// Drops the trailing '&' left by the loop; the map always has four entries, so the string
		// is never empty here.
		subString = mapAll.substring(0, mapAll.length() - 1);
		String all = subString + privateKey;
		// Sign over, e.g., "smssenduser=N&smstype=T&ts=1234567890&uid=110" followed by privateKey.
		sign32Code = MyMD5.md5(all);

		if (!edNewTelStr.equals("")) {

			RequestParams params = new RequestParams();
			// These headers must carry exactly the ts and uid values that went into the hash, or
			// the two sides would compute different signs.
			params.addHeader("sign", sign32Code);
			params.addHeader("ts", dTime);
			params.addHeader("uid", "110");

			// The body repeats smssenduser and smstype from the query string as UTF-8 JSON; ts and
			// uid travel only in the headers.
			JSONObject obj = new JSONObject();
			try {
				obj.put("smssenduser", edNewTelStr);
				obj.put("smstype", AppComm.Type7);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				params.setBodyEntity(new StringEntity(obj.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.setContentType("application/json");

			HttpUtils mUtils = new HttpUtils();
			mUtils.send(HttpRequest.HttpMethod.POST, codeURL, params,
					new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

						Toast.makeText(ChangeTelActivity.this, "请求失败,请检查网络！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// A reply containing "成功" counts as success; only then does the button
						// start its tick work, so a failed request leaves it tappable.
						if(!responseInfo.result.equals(null)&&responseInfo.result.contains("成功")){
							try {
								JSONObject mObject=new JSONObject(responseInfo.result);
								mMessage = mObject.optString("Message");
								btnCode.startTickWork();
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							try {
								// Handles a reply that is a quoted, escaped JSON string: removing
								// every backslash from "{\"Message\":\"x\"}" in quotes leaves the
								// object in quotes, and substring drops those outer quotes to give
								// {"Message":"x"}.
								if(responseInfo.result.contains("\\")){
									mResult = responseInfo.result.replace("\\", "");
									endResult = mResult.substring(1,mResult.length()-1);
									JSONObject eObject=new JSONObject(endResult);
									mMessage = eObject.optString("Message");
									// The appended hint points at the device clock, since ts feeds
									// both the sign and its header.
									Toast.makeText(ChangeTelActivity.this, mMessage+"请检查手机是否为当前时间并重试！", Toast.LENGTH_SHORT).show();
								}else{
									JSONObject tipObject=new JSONObject(responseInfo.result);
									mMessage = tipObject.optString("Message");
									Toast.makeText(ChangeTelActivity.this, mMessage, Toast.LENGTH_SHORT).show();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
				}
			});
		} else {
			Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
		}
	}

	// 修改手机号码
	private void changeTel() {
		// The code is read fresh from the field, while both phone numbers come from the last code
		// request.
		edCodeStr = edCode.getText().toString().trim();
		changeTelURL = HttpURL.URL_CHANGETEL + "?oldmobileTel=" + oldTel
				+ "&newmobiletel=" + edNewTelStr + "&verifycode=" + edCodeStr;
		timeNext = System.currentTimeMillis() / 1000;
		dNextTime = String.valueOf(timeNext);
		mapNext = new HashMap<String, String>();
		mapNext.put("newmobiletel", edNewTelStr);
		mapNext.put("ts", dNextTime);
		mapNext.put("uid", "110");
		mapNext.put("verifycode", edCodeStr);
		mapNext.put("oldmobileTel", oldTel);

		// Sorted order here is newmobiletel, oldmobileTel, ts, uid, verifycode, since n < o < t <
		// u < v.
		mapList = new ArrayList<Map.Entry<String, String>>(mapNext.entrySet());
		Collections.sort(mapList,
				new Comparator<Map.Entry<String, String>>() {
					public int compare(Map.Entry<String, String> mapping1,
							Map.Entry<String, String> mapping2) {
						return mapping1.getKey().compareTo(mapping2.getKey());
					}
				});

		String mapAll = "";
		for (Map.Entry<String, String> mapping : mapList) {
			mapSort = mapping.getKey() + "=" + mapping.getValue();
			String element = mapSort + "&";
			mapAll = mapAll + element;
		}
		subNextString = mapAll.substring(0, mapAll.length() - 1);
		String allNext = subNextString + privateKey;
		sign32 = MyMD5.md5(allNext);

		// 未先获取验证码时新手机号尚未赋值
		if (edNewTelStr != null && !edNewTelStr.equals("") && !edCodeStr.equals("")) {

			RequestParams params = new RequestParams();
			// Same signing scheme as getCode, with a timestamp taken for this request alone.
			params.addHeader("sign", sign32);
			params.addHeader("ts", dNextTime);
			params.addHeader("uid", "110");

			HttpUtils mUtils = new HttpUtils();
			// A GET whose parameters travel only in the query string of changeTelURL; the headers
			// carry the sign.
			mUtils.send(HttpRequest.HttpMethod.GET, changeTelURL, params,
					new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ChangeTelActivity.this, "请求失败！请检查网络是否正常！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						if(!responseInfo.result.equals(null)&&responseInfo.result.contains("成功")){
							try {
								JSONObject mObject=new JSONObject(responseInfo.result);
								System.out.println(mObject);
								mMessage = mObject.optString("Message");
								Toast.makeText(ChangeTelActivity.this, mMessage, Toast.LENGTH_SHORT).show();
								
								// Clears the saved phone and calls CommonUtil.gotoActivity for
								// LoginActivity with true, so the user signs in again with the new
								// number.
								PreferenceUtil.getInstance(ChangeTelActivity.this).setUserTel("");
								CommonUtil.gotoActivity(ChangeTelActivity.this, LoginActivity.class, true);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							try {
								// On failure only the server's Message is shown, and the fields
								// are kept so the user can retry.
								JSONObject eObject=new JSONObject(responseInfo.result);
								mMessage = eObject.optString("Message");
								Toast.makeText(ChangeTelActivity.this, mMessage, Toast.LENGTH_SHORT).show();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}				
					}
			});

		} else {
			Toast.makeText(this, "手机号或验证码不能为空", Toast.LENGTH_SHORT).show();
		}
	}
}
