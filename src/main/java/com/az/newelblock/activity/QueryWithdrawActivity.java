/*
 * Lists the user's withdrawal records page by page inside a pull-to-refresh list. getData builds a
 * signed GET request for the current page. The query values, a timestamp and a fixed uid are
 * sorted by key, joined as key=value pairs, appended with AppComm.Key, MD5-hashed, and sent in
 * headers. A response that is a JSON array of records fills totalist, which the adapter shows;
 * otherwise the error Message is toasted. The field page is the shared state: a header refresh
 * resets it to 1 and a footer load increments it.
 */
package com.az.newelblock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.az.newelblock.R;
import com.az.newelblock.adapter.QueryWithdrawAdapter;
import com.az.newelblock.bean.QueryWithdrawBean;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryWithdrawActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener {

	private String mResult;
	private String endResult;
	private String mMessage;
	private ImageView imgBack;
	private ListView lvQueryWithdraw;

	private String queryWithdrawURL;
	private AbPullToRefreshView mAbPullToRefreshView;

	private QueryWithdrawAdapter adapter;

	// 网络请求所需
	private List<QueryWithdrawBean> totalist = null;
	/**
	 * 1-based; while it is 1, the next successful response replaces the list instead of extending
	 * it.
	 */
	private int page = 1;
	private Map<String, String> map = null;
	private List<Map.Entry<String, String>> mapList = null;
	private String mapSort;
	private String subString;
	/**
	 * Appended to the string that is hashed, but never sent itself.
	 */
	private String privateKey = AppComm.Key;
	private String sign32;
	private String differentTime;

	/**
	 * Seconds since the epoch, not milliseconds.
	 */
	long time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_withdraw);

		// initView runs first so totalist and adapter exist before getData's callback writes to
		// them.
		initView();
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_querywithdraw:
			finish();
			break;

		default:
			break;
		}
	}

	private void initView() {
		imgBack = (ImageView) findViewById(R.id.image_back_querywithdraw);
		imgBack.setOnClickListener(this);

		lvQueryWithdraw = (ListView) findViewById(R.id.lv_querywithdraw);

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pull_refresh_view_fragment_query_withdraw);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		totalist = new ArrayList<QueryWithdrawBean>();
		// The adapter holds this same list object, so totalist must be changed in place and
		// followed by notifyDataSetChanged, not replaced.
		adapter = new QueryWithdrawAdapter(this, totalist);
		lvQueryWithdraw.setAdapter(adapter);

	}

	private void getData() {
		String userTel = PreferenceUtil
				.getInstance(QueryWithdrawActivity.this).getUserTel("");
		// userid, rows and page appear both in the URL and in the signed map, so the two must
		// carry the same values.
		queryWithdrawURL = HttpURL.URL_QUERYWITHDRAW + "?userid=" + userTel
				+ "&rows=" + AppComm.ItemNum + "&page=" + page;
		// The same seconds value is signed and sent as the "ts" header; the error branch asks the
		// user to check the phone's time.
		time = System.currentTimeMillis() / 1000;
		differentTime = String.valueOf(time);
		map = new HashMap<String, String>();
		map.put("userid", userTel);
		map.put("ts", differentTime);
		map.put("uid", "110");
		map.put("rows", AppComm.ItemNum);
		map.put("page", page + "");

		// HashMap order is undefined, so the entries are sorted by key to give a fixed order:
		// page, rows, ts, uid, userid.
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		// 通过比较器实现比较排序
		Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
			@Override
			public int compare(Map.Entry<String, String> mapping,
					Map.Entry<String, String> mapping1) {
				return mapping.getKey().compareTo(mapping1.getKey()); // 升序
			}
		});
		// For example, with user U, rows R and timestamp T on page 1, the loop builds
		// "page=1&rows=R&ts=T&uid=110&userid=U&".
		String mapAll = "";
		for (Map.Entry<String, String> mapping : mapList) {
			mapSort = mapping.getKey() + "=" + mapping.getValue();
			String element = mapSort + "&";
			mapAll = mapAll + element;
		}
		// Removes the trailing "&". The map always has five entries, so mapAll is never empty
		// here.
		subString = mapAll.substring(0, mapAll.length() - 1);
		String all = subString + privateKey;

		sign32 = MyMD5.md5(all);
		RequestParams params = new RequestParams();
		params.addHeader("sign", sign32);
		params.addHeader("ts", differentTime);
		params.addHeader("uid", "110");

		HttpUtils mUtils = new HttpUtils();
		// The page and user go in the URL, while the signature, timestamp and uid go in headers.
		mUtils.send(HttpRequest.HttpMethod.GET, queryWithdrawURL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(QueryWithdrawActivity.this,
								"请求失败,请检查网络！", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Only a body containing "rownum" is treated as a record list.
						if (!responseInfo.result.equals(null)
								&& responseInfo.result.contains("rownum")) {
							JSONArray mArray;
							try {
								mArray = new JSONArray(responseInfo.result);
								System.out.println("***arry***" + mArray.length());
								// A first page replaces the list; a later page is added below it.
								if (page == 1) {
									totalist.clear();
								}
								// Fields are read with optString, so a missing field becomes ""
								// instead of failing.
								for (int i = 0; i < mArray.length(); i++) {
									JSONObject mObject = (JSONObject) mArray.get(i);
									String orderNum = mObject.optString("seqno");
									String cardNum = mObject.optString("bankcardnumber");
									String cardName = mObject.optString("bankname");
									String money = mObject.optString("cashmoney");
									String orderTime = mObject.optString("cashdatetime");

									QueryWithdrawBean mQWBean = new QueryWithdrawBean();
									mQWBean.setSeqno(orderNum);
									mQWBean.setBankcardnumber(cardNum);
									mQWBean.setBankname(cardName);
									mQWBean.setCashmoney(money);
									mQWBean.setCashdatetime(orderTime);

									totalist.add(mQWBean);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs even after a parse failure, so rows added before the exception
							// still appear.
							adapter.notifyDataSetChanged();
						} else {
							try {
								// The error comes as a quoted JSON string with escaped quotes:
								// removing the backslashes and then the first and last characters
								// turns "{"Message":"x"}" into {"Message":"x"}.
								if (responseInfo.result.contains("\\")) {
									mResult = responseInfo.result.replace("\\", "");
									endResult = mResult.substring(1,
											mResult.length() - 1);
									JSONObject eObject = new JSONObject(
											endResult);
									mMessage = eObject.optString("Message");

									Toast.makeText(
											QueryWithdrawActivity.this,
											mMessage + "请检查手机是否为当前时间并重试！",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(QueryWithdrawActivity.this,
											"请重试！", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// After a one-second delay it asks for the next page. onFooterLoadFinish is called right
		// after the request starts, not when the request completes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				page += 1;
				getData();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Going back to page 1 makes the next response clear the list and refill it from
				// the start.
				page = 1;
				getData();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}, 1000);
	}
}
