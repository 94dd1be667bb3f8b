/*
 * Runs the password-reset screen as three server steps: request an SMS code for a valid mobile
 * number, verify that code, then send the new password. Each step puts its request parameters, a
 * timestamp in seconds and the fixed uid "110" into a map, sorts it by key, joins it as key=value
 * pairs with "&", appends AppComm.Key and MD5-hashes the result; that hash, the timestamp and the
 * uid go out as the sign, ts and uid headers. The submit button calls checkCode, and only its
 * successful reply calls commit, so the new password is sent only after the server accepts the
 * code. All steps share the activity's fields, overwriting them on each call, and report outcomes
 * with toasts.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.az.newelblock.R;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.CommonUtil;
import com.az.newelblock.utils.MyMD5;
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

/**
 * Handles both buttons itself; initView must run before any click so the fields and buttons are
 * bound.
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText edTel, edCode, edPwd, edRePwd;
	private TextView btnChange;
	private SendValidateButton btnCode;
	/**
	 * Scratch strings shared by the three request methods; each method reassigns the ones it uses
	 * before reading them, so values from an earlier request are not relied on.
	 */
	private String telStr, mMessage, mResult, endResult, codeURL, fPwdURl,
			checkCodeURL, subString, subStrCommit, subStrCCode, mapSort,
			mapSortCCcode, differentTime, dTime, cDTime;
	private String edTelStr, edCodeStr, edPwdStr, edRePwdStr;
	/**
	 * privateKey is appended to the sorted parameter string before hashing but is never sent, so
	 * each signature depends on it.
	 */
	private String privateKey = AppComm.Key, sign32, sign32Code, sign32CCode;
	private Map<String, String> map = null;
	private Map<String, String> mapCCode = null;
	private Map<String, String> mapCommit = null;
	/**
	 * Reused by checkCode, commit and getCode; each call replaces it with a new sorted list of its
	 * own map.
	 */
	private List<Map.Entry<String, String>> mapList = null;
	/**
	 * Unix time in whole seconds (milliseconds / 1000), one per request kind.
	 */
	long time, timeCode, timeCCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initView();
	}

	private void initView() {
		edTel = (EditText) findViewById(R.id.ed_tel_forget);
		edCode = (EditText) findViewById(R.id.ed_smscode_forget);
		edPwd = (EditText) findViewById(R.id.ed_pwd_forget);
		edRePwd = (EditText) findViewById(R.id.ed_re_pwd_forget);
		btnChange = (TextView) findViewById(R.id.btn_commit_forget);
		btnCode = (SendValidateButton) findViewById(R.id.getcode_btn_forget);
		btnChange.setOnClickListener(this);
		btnCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit_forget:
			checkCode();
			break;
		case R.id.getcode_btn_forget:
			// Stored in a field because getCode reads telStr rather than the text box.
			telStr = edTel.getText().toString().trim();
			Pattern p = Pattern
					.compile(AppComm.MobileRegex);
			Matcher myNum = p.matcher(telStr);
			// The number must fully match AppComm.MobileRegex; otherwise no code is requested and
			// the user is asked to enter a correct mobile number.
			if (myNum.matches()) {
				getCode();
			} else {
				Toast.makeText(this, "请输入正确的手机号码后再尝试！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Verifies the SMS code with the server and, on a reply containing "成功" (success), calls
	 * commit to send the new password.
	 */
	private void checkCode() {
		edTelStr = edTel.getText().toString().trim();
		edCodeStr = edCode.getText().toString().trim();
		edPwdStr = edPwd.getText().toString().trim();
		edRePwdStr = edRePwd.getText().toString().trim();
		// The same phone, code and type also go into the signed map below, so the query and the
		// signature carry the same values.
		checkCodeURL = HttpURL.URL_CHECKCODE + "?mobiletel=" + edTelStr
				+ "&verifycode=" + edCodeStr + "&smstype=" + AppComm.Type2;
		// The same cDTime string is signed and sent as the ts header, so both carry the same
		// second.
		timeCCode = System.currentTimeMillis() / 1000;
		cDTime = String.valueOf(timeCCode);
		mapCCode = new HashMap<String, String>();
		mapCCode.put("mobiletel", edTelStr);
		mapCCode.put("ts", cDTime);
		mapCCode.put("uid", "110");
		mapCCode.put("verifycode", edCodeStr);
		mapCCode.put("smstype", AppComm.Type2);
		// 将map.entrySet()转换成list
		mapList = new ArrayList<Map.Entry<String, String>>(mapCCode.entrySet());
		// 通过比较器来实现排序
		Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
			// 升序排序
			public int compare(Map.Entry<String, String> o1,
					Map.Entry<String, String> o2) {
				return o1.getKey().compareTo(o2.getKey());
			}
		});
		String mapCAll = "";
		for (Map.Entry<String, String> mapping : mapList) {
			mapSortCCcode = mapping.getKey() + "=" + mapping.getValue();
			String element = mapSortCCcode + "&";
			mapCAll += element;
		}
		int l = mapCAll.length();
		// Drops the trailing "&" added after the last pair; the map always holds five entries
		// here, so the length is never zero.
		subStrCCode = mapCAll.substring(0, l - 1);
		String allCC = subStrCCode + privateKey;
		// The signature is built before the empty-field check, but it is only sent when all four
		// fields are filled.
		sign32CCode = MyMD5.md5(allCC);
		if (!edTelStr.equals("") && !edCodeStr.equals("")
				&& !edPwdStr.equals("") && !edRePwdStr.equals("")) {
			RequestParams params = new RequestParams();
			params.addHeader("sign", sign32CCode);
			params.addHeader("ts", cDTime);
			params.addHeader("uid", "110");
			HttpUtils mUtils = new HttpUtils();
			mUtils.send(HttpRequest.HttpMethod.GET, checkCodeURL, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(ForgetPwdActivity.this, "请求失败！请检查网络是否正常！",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// A reply is treated as accepted when its raw text contains "成功"; its
							// Message field is then checked again before moving on.
							if (!responseInfo.result.equals(null)
									&& responseInfo.result.contains("成功")) {
								try {
									JSONObject mObject = new JSONObject(
											responseInfo.result);
									mMessage = mObject.optString("Message");
									// The toast below shows the server's Message whether or not
									// commit was started.
									if (mMessage.contains("成功")) {
										commit();
									}
									Toast.makeText(ForgetPwdActivity.this,
											mMessage, Toast.LENGTH_SHORT)
											.show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								try {
									// Some failure replies arrive as a JSON object escaped inside
									// a string; removing every backslash turns \"Message\" into
									// "Message" so it can be parsed.
									if (responseInfo.result.contains("\\")) {
										mResult = responseInfo.result.replace(
												"\\", "");
										// Cuts off the first and last characters, e.g.
										// "{"Message":"x"}" wrapped in quotes becomes
										// {"Message":"x"}.
										endResult = mResult.substring(1,
												mResult.length() - 1);
										JSONObject eObject = new JSONObject(
												endResult);
										mMessage = eObject
												.optString("Message");
										Toast.makeText(ForgetPwdActivity.this,
												mMessage + "请检查手机是否为当前时间并重试！",
												Toast.LENGTH_SHORT).show();
									} else {
										JSONObject oMessage = new JSONObject(
												responseInfo.result);
										mMessage = oMessage.optString("Message");
										Toast.makeText(ForgetPwdActivity.this,
												mMessage, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} else {
			Toast.makeText(this, "四项都不能为空！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Re-reads all four fields instead of trusting the values read by checkCode, because the reply
	 * arrives later and the user may have edited the form.
	 */
	private void commit() {
		edTelStr = edTel.getText().toString().trim();
		edCodeStr = edCode.getText().toString().trim();
		edPwdStr = edPwd.getText().toString().trim();
		edRePwdStr = edRePwd.getText().toString().trim();
		// The password is sent as its MD5 hash, and the same hash goes into the signed map, so
		// plaintext never appears in the URL.
		fPwdURl = HttpURL.URL_RESETPWD + "?userid=" + edTelStr + "&password="
				+ MyMD5.md5(edPwdStr);
		// 获取时间戳
		time = System.currentTimeMillis() / 1000;
		differentTime = String.valueOf(time);
		mapCommit = new HashMap<String, String>();
		mapCommit.put("password", MyMD5.md5(edPwdStr));
		mapCommit.put("ts", differentTime);
		mapCommit.put("uid", "110");
		// Sorted by key these become password, ts, uid, userid; "uid" sorts before "userid"
		// because 'i' comes before 's'.
		mapCommit.put("userid", edTelStr);
		// 将map.entrySet()转换成list
		mapList = new ArrayList<Map.Entry<String, String>>(mapCommit.entrySet());
		// 通过比较器来实现排序
		Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
			// 升序排序
			public int compare(Map.Entry<String, String> o1,
					Map.Entry<String, String> o2) {
				return o1.getKey().compareTo(o2.getKey());
			}
		});
		String mapAll = "";
		for (Map.Entry<String, String> mapping : mapList) {
			mapSort = mapping.getKey() + "=" + mapping.getValue();
			String element = mapSort + "&";
			mapAll += element;
		}
		int l = mapAll.length();
		// Same joining rule as in checkCode: four pairs joined by "&", the trailing separator
		// removed, then the key appended.
		subStrCommit = mapAll.substring(0, l - 1);
		String all = subStrCommit + privateKey;
		sign32 = MyMD5.md5(all);
		if (!edTelStr.equals("") && !edCodeStr.equals("")
				&& !edPwdStr.equals("") && !edRePwdStr.equals("")) {
			// The two password entries are only compared here, after the server has already
			// accepted the SMS code.
			if (edPwdStr.equals(edRePwdStr)) {
				RequestParams params = new RequestParams();
				params.addHeader("sign", sign32);
				params.addHeader("ts", differentTime);
				params.addHeader("uid", "110");
				HttpUtils mUtils = new HttpUtils();
				mUtils.send(HttpRequest.HttpMethod.GET, fPwdURl, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Toast.makeText(ForgetPwdActivity.this,
										"请求失败！请检查网络是否正常！", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								if (!responseInfo.result.equals(null)
										&& responseInfo.result.contains("成功")) {
									try {
										JSONObject mObject = new JSONObject(
												responseInfo.result);
										mMessage = mObject.optString("Message");
										Toast.makeText(ForgetPwdActivity.this,
												mMessage, Toast.LENGTH_SHORT)
												.show();
										// On success the user is taken to LoginActivity; the false
										// flag is passed unchanged to CommonUtil.gotoActivity.
										CommonUtil.gotoActivity(
												ForgetPwdActivity.this,
												LoginActivity.class, false);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									try {
										if (responseInfo.result.contains("\\")) {
											mResult = responseInfo.result
													.replace("\\", "");
											endResult = mResult.substring(1,
													mResult.length() - 1);
											JSONObject eObject = new JSONObject(
													endResult);
											mMessage = eObject
													.optString("Message");
											Toast.makeText(
													ForgetPwdActivity.this,
													mMessage + "请检查手机是否为当前时间并重试！",
													Toast.LENGTH_SHORT).show();
										} else {
											// Unescaped failure replies get only a generic "try
											// again" toast; their Message is not shown here,
											// unlike in checkCode.
											Toast.makeText(
													ForgetPwdActivity.this,
													"请重试！", Toast.LENGTH_SHORT)
													.show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
			} else {
				Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Asks the server to text a code to telStr, which onClick has already checked against the
	 * mobile regex.
	 */
	private void getCode() {
		// 获取时间戳
		timeCode = System.currentTimeMillis() / 1000;
		dTime = String.valueOf(timeCode);
		// Sends the phone and SMS type both in the query string and in the JSON body below; the
		// signature covers the map "smssenduser=..&smstype=..&ts=..&uid=110".
		codeURL = HttpURL.URL_GETCODE + "?smssenduser=" + telStr
				+ "&smstype=" + AppComm.Type2;
		map = new HashMap<String, String>();
		map.put("smssenduser", telStr);
		map.put("ts", dTime);
		map.put("uid", "110");
		map.put("smstype", AppComm.Type2);
		// 将map.entrySet()转换成list
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		// 通过比较器来实现排序
		Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
			// 升序排序
			public int compare(Map.Entry<String, String> o1,
					Map.Entry<String, String> o2) {
				return o1.getKey().compareTo(o2.getKey());
			}
		});
		String mapAll = "";
		for (Map.Entry<String, String> mapping : mapList) {
			mapSort = mapping.getKey() + "=" + mapping.getValue();
			String element = mapSort + "&";
			mapAll += element;
		}
		int l = mapAll.length();
		subString = mapAll.substring(0, l - 1);
		String all = subString + privateKey;
		sign32Code = MyMD5.md5(all);
		// The code is only requested when telStr is not empty; otherwise a toast asks for a phone
		// number.
		if (!telStr.equals("")) {
			RequestParams params = new RequestParams();
			params.addHeader("sign", sign32Code);
			params.addHeader("ts", dTime);
			params.addHeader("uid", "110");
			JSONObject obj = new JSONObject();
			try {
				obj.put("smssenduser", telStr);
				obj.put("smstype", AppComm.Type2);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				// Unlike the two GET requests, this one is a POST whose body is a UTF-8 JSON
				// string with the content type set to application/json.
				params.setBodyEntity(new StringEntity(obj.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			params.setContentType("application/json");
			HttpUtils mUtils = new HttpUtils();
			mUtils.send(HttpRequest.HttpMethod.POST, codeURL, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(ForgetPwdActivity.this,
									"请求失败！请检查网络是否正常！", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (!responseInfo.result.equals(null)
									&& responseInfo.result.contains("成功")) {
								try {
									JSONObject mObject = new JSONObject(
											responseInfo.result);
									mMessage = mObject.optString("Message");
									// Calls startTickWork on the code button only after a "成功"
									// reply; the success Message is stored but not shown.
									btnCode.startTickWork();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								try {
									// On failure the raw body is parsed directly, without the
									// backslash handling used in the other two callbacks.
									JSONObject eObject = new JSONObject(
											responseInfo.result);
									mMessage = eObject.optString("Message");
									Toast.makeText(ForgetPwdActivity.this,
											mMessage, Toast.LENGTH_SHORT)
											.show();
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
}
