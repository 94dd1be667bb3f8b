/*
 * Collects a user's bank card, identity and amount details and submits them as a signed JSON POST
 * for a cash withdrawal. The launching intent's "data" extra picks the endpoint and the amount
 * source: "mMD" hides the amount box, uses AppComm.dMoney and posts to accounts/DepositCash, and
 * any other value uses HttpURL.URL_WITHDRAW with the typed amount. On submit, upMoney validates
 * the card prefix, builds an MD5 signature over the sorted request fields plus AppComm.Key,
 * validates field lengths, then posts. The response text is matched by substring to open the
 * success screen or show the server's Message.
 */
package com.az.newelblock.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.az.newelblock.R;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.BankInfo;
import com.az.newelblock.utils.CommonUtil;
import com.az.newelblock.utils.MyMD5;
import com.az.newelblock.utils.PreferenceUtil;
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

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imgBack;// 返回
	private Button btnUp, btnQuery;// 提交，查询
	/**
	 * Only edName gets an input filter; the other fields are read raw at submit time.
	 */
	private EditText edName, edCardID, edCardAddr, edCardNum, edMoney; // 真实姓名，身份证号码，银行卡开户地址，银行卡号，提现金额
	private String edNameStr, edCardIDStr, edCardAddrStr, edCardNumStr,
			edMoneyStr, bankName;// 保存输入内容,银行名称
	private String sign32;// 签名
	long time;// 当前时间（秒）
	private String differentTime; // 时间戳（秒）
	private String upMoneyUrl;// 提现接口地址
	private String userTel;// 用户手机号
	private String dataType;// 接收的数据类型
	private String message;// 服务器返回的消息
	private String result; // 去掉转义符后的返回结果
	private String endResult; // 去掉首尾字符后的返回结果
	private String msgMessage; // 服务器返回的错误信息
	private String mTipMessage;// 服务器返回的提示信息
	private String requestUrl;// 把要请求的链接拼接

	// MAP根据接口提供的参数来添加
	private Map<String, String> map = new HashMap<String, String>();
	private String mapSort; // 把map的key和value拼接起来
	private String subString; // 拼成的字符串去掉最后一个字符
	private List<Map.Entry<String, String>> mapList = null;
	/**
	 * Appended to the signing string only; it is never put in the URL, headers or body.
	 */
	private String privateKey = AppComm.Key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		initView();
		getData();
		editText();
	}

	/**
	 * Must run after initView because it hides edMoney, and the launching intent must carry a
	 * "data" extra or the equals call fails.
	 */
	private void getData() {
		dataType = getIntent().getStringExtra("data");
		// 如果等于mMD,则是押金提现，隐藏提现金额EditText
		if (dataType.equals("mMD")) {
			edMoney.setVisibility(View.GONE);
		}
	}

	/**
	 * Strips the characters AppComm.stringFilter rejects from the real-name box as the user types.
	 */
	private void editText() {
		// 输入框过滤特殊字符和空格
		edName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String editable = s.toString();
				String str = AppComm.stringFilter(editable);
				// setText fires afterTextChanged again, but the filtered text then equals itself,
				// so this check stops the loop after one rewrite.
				if (!editable.equals(str)) {
					edName.setText(str);
					// Moves the caret to the end, since setText would otherwise reset its
					// position.
					edName.setSelection(str.length());
				}

			}
		});
	}

	private void initView() {
		imgBack = (ImageView) findViewById(R.id.image_back_withdraw);
		btnUp = (Button) findViewById(R.id.btn_commit_withdraw);
		btnQuery = (Button) findViewById(R.id.btn_query_withdraw);
		edName = (EditText) findViewById(R.id.ed_realname_withdraw);
		edCardID = (EditText) findViewById(R.id.ed_cardid_withdraw);
		edCardAddr = (EditText) findViewById(R.id.ed_cardid_addr_withdraw);
		edCardNum = (EditText) findViewById(R.id.ed_cardnum_withdraw);
		edMoney = (EditText) findViewById(R.id.ed_moeny_withdraw);
		imgBack.setOnClickListener(this);
		btnUp.setOnClickListener(this);
		btnQuery.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_withdraw:
			finish();
			break;
		case R.id.btn_commit_withdraw:
			upMoney();
			break;
		case R.id.btn_query_withdraw:
			CommonUtil.gotoActivity(this, QueryWithdrawActivity.class, false);
			break;
		}
	}

	// 提交提现或押金信息
	private void upMoney() {
		userTel = PreferenceUtil.getInstance(this).getUserTel("");
		edNameStr = edName.getText().toString().trim();
		edCardIDStr = edCardID.getText().toString().trim();
		edCardAddrStr = edCardAddr.getText().toString().trim();
		edCardNumStr = edCardNum.getText().toString().trim();

		// "mMB" and any unknown type take the same path, so only "mMD" changes the URL and amount.
		if (dataType.equals("mMB")) {
			upMoneyUrl = HttpURL.URL_WITHDRAW;
			edMoneyStr = edMoney.getText().toString().trim();
		} else if (dataType.equals("mMD")) {
			upMoneyUrl = HttpURL.URL_COMM + "accounts/DepositCash";
			edMoneyStr = AppComm.dMoney;
		} else {
			upMoneyUrl = HttpURL.URL_WITHDRAW;
			edMoneyStr = edMoney.getText().toString().trim();
		}
		if (edCardNumStr.equals("")) {
			Toast.makeText(this, "银行卡号不能为空！", Toast.LENGTH_SHORT).show();
		} else if (edCardNumStr.length() < 6) {
			Toast.makeText(this, "请输入正确的银行卡号！", Toast.LENGTH_SHORT).show();
		} else {
			// The first six digits are looked up to get the bank name; an unknown prefix returns
			// "" and submission stops here.
			bankName = BankInfo.getNameOfBank(edCardNumStr.substring(0, 6));
			if (bankName.equals("")) {
				Toast.makeText(this, "请输入正确的银行卡号！", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Whole seconds, e.g. 12345678 ms becomes 12345; the same string goes into the signature
		// and the ts header, so the two must match.
		time = System.currentTimeMillis() / 1000;
		differentTime = String.valueOf(time);

		// 拼接完整URL
		requestUrl = upMoneyUrl + "?userid=" + userTel + "&bankname=" + Uri.encode(bankName)
				+ "&bankaccount=" + Uri.encode(edCardAddrStr) + "&bankcardnumber="
				+ edCardNumStr + "&bankaccountname=" + Uri.encode(edNameStr)
				+ "&cashmoney=" + edMoneyStr + "&IdCardNumber=" + edCardIDStr;

		// 签名需要的加密过程
		map.put("userid", userTel);
		// ts and uid are signed and sent as headers, while the other seven signed fields also
		// appear in the query string with bank name, branch and holder name URL-encoded.
		map.put("ts", differentTime);
		map.put("uid", "110");
		map.put("bankname", bankName);
		map.put("bankaccount", edCardAddrStr);
		map.put("bankcardnumber", edCardNumStr);
		map.put("bankaccountname", edNameStr);
		map.put("cashmoney", edMoneyStr);
		map.put("IdCardNumber", edCardIDStr);
		// Rebuilt on every submit from the shared map, which holds the same nine keys each time,
		// so values from an earlier submit are overwritten.
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());

		// String.compareTo is case-sensitive, so "IdCardNumber" sorts first, then bankaccount,
		// bankaccountname, bankcardnumber, bankname, cashmoney, ts, uid, userid.
		Collections.sort(mapList,
				new Comparator<Map.Entry<String, String>>() {
					@Override
					public int compare(Map.Entry<String, String> mapping1,
							Map.Entry<String, String> mapping2) {
						return mapping1.getKey().compareTo(mapping2.getKey());
					}
				});
		String mapAll = "";
		// Produces "key=value&" for each entry, e.g. "IdCardNumber=X&bankaccount=Y&...&userid=Z&".
		for (Map.Entry<String, String> mapping : mapList) {
			mapSort = mapping.getKey()
					+ "="
					+ mapping.getValue();
			String element = mapSort + "&";
			mapAll = mapAll + element;
		}
		// 结尾去掉一个"&"字符
		subString = mapAll.substring(0, mapAll.length() - 1);
		// Drops the trailing "&" and appends the key directly with no separator; the map always
		// has nine entries, so mapAll is never empty here.
		String all = subString + privateKey;
		sign32 = MyMD5.md5(all);// 32位加密
		// The signature is built before these checks, but nothing is sent unless all fields are
		// filled, the ID is 18 characters and the card number is 16 to 19 characters.
		if (edNameStr.equals("") || edCardIDStr.equals("")
				|| edCardAddrStr.equals("") || edCardNumStr.equals("")
				|| edMoneyStr.equals("")) {
			Toast.makeText(this, "五项内容都不能为空！", Toast.LENGTH_SHORT).show();
		} else if (edCardIDStr.length() != 18) {
			Toast.makeText(this, "输入的身份证号不正确！", Toast.LENGTH_SHORT).show();
		} else if (edCardNumStr.length() >= 16 && edCardNumStr.length() <= 19) {
			// Signature, timestamp and fixed uid "110" travel as headers, not in the body.
			RequestParams params = new RequestParams();
			params.addHeader("sign", sign32);
			params.addHeader("ts", differentTime);
			params.addHeader("uid", "110");
			JSONObject obj = new JSONObject();
			try {
				obj.put("userid", userTel);
				obj.put("bankname", bankName);
				obj.put("bankaccount", edCardAddrStr);
				obj.put("bankcardnumber", edCardNumStr);
				obj.put("bankaccountname", edNameStr);
				obj.put("cashmoney", edMoneyStr);
				obj.put("idcardnumber", edCardIDStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				params.setBodyEntity(new StringEntity(obj.toString(), "UTF-8"));// 设置Json参数
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			params.setContentType("application/json");
			HttpUtils mUtils = new HttpUtils();
			// Runs asynchronously; the callbacks below run later and touch the activity's fields.
			mUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(WithdrawActivity.this,
									"请求失败！请检查网络是否正常！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Checks run in order, so a body containing "userDepositTotal" or
							// "userTotal" counts as success before any "Message" check.
							if (!responseInfo.result.equals(null)
									&& responseInfo.result
											.contains("userDepositTotal")) {
								JSONObject yObject;
								try {
									yObject = new JSONObject(
											responseInfo.result);
									// Navigation follows only if the body parses as JSON; a parse
									// failure is just logged and the screen stays.
									CommonUtil.gotoActivity(
											WithdrawActivity.this,
											UpMoneySuccessActivity.class, true);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if (!responseInfo.result.equals(null)
									&& responseInfo.result
											.contains("userTotal")) {
								JSONObject zObject;
								try {
									zObject = new JSONObject(
											responseInfo.result);
									CommonUtil.gotoActivity(
											WithdrawActivity.this,
											UpMoneySuccessActivity.class, true);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else if (!responseInfo.result.equals(null)
									&& responseInfo.result
											.contains("Message")) {
								JSONObject mMObject;
								try {
									mMObject = new JSONObject(
											responseInfo.result);
									// optString returns "" when the key is absent, so the toast
									// may be empty.
									mTipMessage = mMObject.optString("Message");
									Toast.makeText(WithdrawActivity.this,
											mTipMessage, Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {

									e.printStackTrace();
								}
							} else {
								try {
									// 没有Message字段时，若结果含转义符\，
									// 去掉转义符和首尾字符后再解析
									String str = "\\";
									// A body wrapped as a quoted string with escaped quotes has
									// every backslash removed and its first and last characters
									// cut, e.g. "{...}" becomes {...}, before parsing.
									if (responseInfo.result.contains(str)) {
										result = responseInfo.result.replace(
												str, "");
										endResult = result.substring(1,
												result.length() - 1);

										JSONObject eObject = new JSONObject(
												endResult);
										message = eObject.optString("Message");
										Toast.makeText(WithdrawActivity.this,
												message + "请检查手机是否为当前时间并重试！", Toast.LENGTH_SHORT).show();
									} else {

										JSONObject msgObject = new JSONObject(
												responseInfo.result);
										msgMessage = msgObject
												.optString("Message");
										Toast.makeText(WithdrawActivity.this,
												msgMessage, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} else {
			// Reached when the card number passed the prefix check but is not 16 to 19 characters
			// long.
			Toast.makeText(this, "输入的银行卡号不正确！", Toast.LENGTH_SHORT).show();
		}
	}

}
