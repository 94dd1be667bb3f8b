/*
 * Collects a feedback title and body and POSTs them as JSON to the feedback endpoint. The fields
 * are signed the same way the lock dialog signs its fields: sorted key=value pairs with
 * AppComm.Key appended, hashed with MD5 and sent in headers with the timestamp. onClick on the
 * submit text calls commint, which builds the URL and signature, checks the inputs and sends the
 * request. A reply containing 成功 shows its Message and clears the form. Other replies are parsed
 * or answered with a retry toast.
 */
package com.az.newelblock.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvCommint;
	private ImageView imgBack;
	private EditText edContent, edTitle;
	private String userTel;
	private String feedBackURL;
	private String edContentStr;
	private String edTitleStr;
	private String mResult;
	private String mMessage;
	private Map<String, String> map = null;
	private List<Map.Entry<String, String>> mapList = null;
	private String mapSort;
	private String subString;
	/**
	 * Appended directly after the sorted parameter string before hashing.
	 */
	private String privateKey = AppComm.Key;
	private String sign32;
	private long time;
	private String differentTime;
	private String endResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initView();
	}

	// 初始化控件
	private void initView() {
		tvCommint = (TextView) findViewById(R.id.tv_feedback_commint);
		imgBack = (ImageView) findViewById(R.id.image_back_feedback);
		edContent = (EditText) findViewById(R.id.edt_content_feedback);
		edTitle = (EditText) findViewById(R.id.edt_title_feedback);
		tvCommint.setOnClickListener(this);
		imgBack.setOnClickListener(this);
	}

	// 点击事件监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_feedback:
			finish();
			break;
		case R.id.tv_feedback_commint:
			commint();
			break;
		default:
			break;
		}
	}

	// 提交反馈内容
	private void commint() {
		// Both inputs are trimmed, so text made only of whitespace counts as empty in the check
		// below.
		edContentStr = edContent.getText().toString().trim();
		edTitleStr = edTitle.getText().toString().trim();
		userTel = PreferenceUtil.getInstance(this).getUserTel("");
		time = System.currentTimeMillis() / 1000;
		differentTime = String.valueOf(time);
		// Title and content are URL-encoded in the query string, while the signature and the JSON
		// body use the raw text.
		feedBackURL = HttpURL.URL_FEEDBACK + "?userid=" + userTel + "&title="
				+ Uri.encode(edTitleStr) + "&content=" + Uri.encode(edContentStr);
		System.out.println("syso" + feedBackURL);
		// --------------------------------------------------------------------------------
		map = new HashMap<String, String>();
		map.put("userid", userTel);
		map.put("ts", differentTime);
		map.put("uid", "110");
		map.put("title", edTitleStr);
		map.put("content", edContentStr);
		// Sorted, the keys sign as content, title, ts, uid, userid.
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		// 通过比较器实现比较排序，基于Mapkey值升序排列
		Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
			public int compare(Map.Entry<String, String> mapping1,
					Map.Entry<String, String> mapping2) {
				return mapping1.getKey().compareTo(mapping2.getKey());
			}
		});
		String mapAll = "";
		for (Map.Entry<String, String> mapping : mapList) {
			mapSort = mapping.getKey() + "=" + mapping.getValue();
			String element = mapSort + "&";
			mapAll += element;
		}
		// Removes the trailing '&'; the map has five entries, so mapAll is never empty.
		subString = mapAll.substring(0, mapAll.length() - 1);
		String all = subString + privateKey;
		sign32 = MyMD5.md5(all);
		// -------------------------------------------------------
		if (!edContentStr.equals("") && !edTitleStr.equals("")) {
			RequestParams params = new RequestParams();
			// These headers must carry the same ts and uid values that went into sign32.
			params.addHeader("sign", sign32);
			params.addHeader("ts", differentTime);
			params.addHeader("uid", "110");
			// 以json形式传送
			JSONObject obj = new JSONObject();
			try {
				// The body repeats userid, title and content; ts and uid travel only in the
				// headers and the signature.
				obj.put("userid", userTel);
				obj.put("title", edTitleStr);
				obj.put("content", edContentStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				params.setBodyEntity(new StringEntity(obj.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			params.setContentType("application/json");
			// --------------------------------------------------------
			HttpUtils mUtils = new HttpUtils();
			mUtils.send(HttpRequest.HttpMethod.POST, feedBackURL, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(
									FeedBackActivity.this,
									"请求失败！请检查网络是否正常或去掉标题、内容中的特殊符号！",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							// Success is detected by the substring 成功 anywhere in the body, not by
							// a status field.
							if (!info.result.equals(null)
									&& info.result.contains("成功")) {
								try {
									JSONObject mObject = new JSONObject(
											info.result);
									mMessage = mObject.optString("Message");
									Toast.makeText(FeedBackActivity.this,
											mMessage, Toast.LENGTH_SHORT)
											.show();
									// Fields are cleared only on success, so the user can edit and
									// resend after a failure.
									edTitle.setText("");
									edContent.setText("");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								try {
									// Treats a body with backslashes as a quoted JSON string: for
									// example, "{\"Message\":\"e\"}" loses its backslashes and
									// then its first and last characters, leaving {"Message":"e"}.
									if (info.result.contains("\\")) {
										mResult = info.result.replace("\\", "");
										endResult = mResult.substring(1,
												mResult.length() - 1);
										JSONObject eObject = new JSONObject(
												endResult);
										mMessage = eObject.optString("Message");
										// Adds a hint to check the phone's clock to the server
										// message.
										Toast.makeText(
												FeedBackActivity.this,
												mMessage + "请检查手机是否为当前时间并重试！",
												Toast.LENGTH_SHORT).show();
									} else {
										// Replies without backslashes get only a generic retry
										// toast.
										Toast.makeText(FeedBackActivity.this,
												"请重试！", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
		else {
			Toast.makeText(this, "标题或反馈内容不能为空！", Toast.LENGTH_SHORT).show();
		}
	}
}
