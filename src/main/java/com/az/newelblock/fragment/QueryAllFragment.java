/*
 * Loads the user's ride records page by page into a pull-to-refresh list and opens a detail screen
 * for a tapped row. getData builds the query URL for the current page and signs the parameters
 * with an MD5 over the key-sorted pairs plus the app key. It sends the signature, timestamp and
 * uid as headers. The callback clears totalist for page 1, then appends rows, or reports the
 * server's message. A header pull resets page to 1 and a footer pull advances it, each one second
 * after the gesture; onItemClick reads rows from the same list.
 */
package com.az.newelblock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.az.elbopenlock.MyWayActivity;
import com.az.newelblock.R;
import com.az.newelblock.adapter.CyclingRecordAdapter;
import com.az.newelblock.bean.CyclingRecordBean;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.MyMD5;
import com.az.newelblock.utils.PreferenceUtil;
import com.az.newelblock.utils.Toast;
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

public class QueryAllFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener, AdapterView.OnItemClickListener {
	private View v;
	private ListView lvAll;
	private CyclingRecordAdapter adapter;
	private List<CyclingRecordBean> totalist = null;
	private AbPullToRefreshView mAbPullToRefreshView;
	private String queryCURL;
	/**
	 * Sent in both the URL and the signature; starts at 1, reset by a header pull and increased by
	 * each footer pull.
	 */
	private int page = 1;
	private String msgMessage;
	private String sign32;
	private String mMessage;
	private String mResult;
	private String endResult;
	private String mOrderNum;
	private String differentTime;
	long time;
	private Map<String, String> map = null;
	private List<Map.Entry<String, String>> mapList = null;
	/**
	 * Appended to the sorted parameter string before hashing; only the resulting hash is sent.
	 */
	private String privateKey = AppComm.Key;
	private String mapSort;
	private String subString;
	TextView tvTip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_query_all, container, false);
		initView();
		getData();
		return v;
	}

	private void getData() {
		// Shown again on every load so the list returns after an earlier empty answer hid it.
		lvAll.setVisibility(View.VISIBLE);
		String userTel = PreferenceUtil.getInstance(getActivity()).getUserTel("");
		queryCURL = HttpURL.URL_QUERYCYCLING + "?querytype="+ AppComm.queryTypeAll +"&userid=" + userTel
				+ "&rows=" + AppComm.ItemNum + "&page=" + page;
		// Unix time in seconds; it goes into both the signed string and the ts header, so the two
		// carry the same value.
		time = System.currentTimeMillis() / 1000;
		differentTime = String.valueOf(time);
		// 转ASC签名验证
		// GET请求参数
		map = new HashMap<String, String>();
		// Holds exactly the signed pairs; ts and uid are signed but travel as headers, not in the
		// query string.
		map.put("querytype", AppComm.queryTypeAll);
		map.put("userid", userTel);
		map.put("ts", differentTime);
		map.put("uid", "110");
		map.put("rows", AppComm.ItemNum);
		map.put("page", page + "");
		// 将map.entrySet()转换成list
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		// 通过比较器实现比较排序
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
		// Drops the trailing "&"; the map always has six entries, so mapAll is never empty. With
		// page 2 the string starts "page=2&querytype=" and ends with the userid value, and the key
		// follows with no separator.
		subString = mapAll.substring(0, mapAll.length() - 1);
		String all = subString + privateKey;
		// 转MD5加密验证
		sign32 = MyMD5.md5(all);
		RequestParams params = new RequestParams();
		params.addHeader("sign", sign32);
		params.addHeader("ts", differentTime);
		params.addHeader("uid", "110");
		HttpUtils mUtils = new HttpUtils();
		mUtils.send(HttpRequest.HttpMethod.GET, queryCURL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "请求失败,请检查网络！",
								1500).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (getActivity() == null) {
							return;
						}
						// A body without "rownum", a key each record carries, is treated as a
						// message reply rather than a record array.
						if (response.result.equals(null)
								|| !response.result.contains("rownum")) {
							try {
								// A body with backslashes is taken as a JSON object sent as an
								// escaped string. Every backslash is removed and the first and
								// last characters, the outer quotes, are cut, so a quoted
								// {\"Message\":\"x\"} becomes {"Message":"x"} before parsing.
								if (response.result.contains("\\")) {
									mResult = response.result.replace("\\", "");
									endResult = mResult.substring(1,
											mResult.length() - 1);
									JSONObject eObject = new JSONObject(
											endResult);
									mMessage = eObject.optString("Message");
									Toast.makeText(
											getActivity(),
											mMessage + "请检查手机是否为当前时间并重试！",
											1500).show();
								} else {
									String myCode;
									JSONObject msgObject = new JSONObject(
											response.result);
									myCode = msgObject.optString("Code");
									msgMessage = msgObject.optString("Message");
									// For Code "0030" on the first page the list is hidden and the
									// tip shows the no-records text; the server message is still toasted.
									if (myCode.equals("0030") && page == 1) {
										lvAll.setVisibility(View.GONE);
										tvTip.setText("暂无记录");
									}
									Toast.makeText(getActivity(), msgMessage,
											1500).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							JSONArray mArray;
							try {
								mArray = new JSONArray(response.result);
								// Only the first page replaces the list; later pages append to it.
								if (page == 1) {
									totalist.clear();
								}
								for (int i = 0; i < mArray.length(); i++) {
									JSONObject mObject = (JSONObject) mArray
											.get(i);
									// The device column of the row is filled from equipmentname.
									String deviceNum = mObject
											.optString("equipmentname");
									String cyclingTime = mObject
											.optString("usedtime");
									String orderTime = mObject
											.optString("createdate");
									String startPoint = mObject
											.optString("startpoint");
									String endPoint = mObject
											.optString("endpoint");
									String userMoney = mObject.optString("payamount");
										// Missing start or end points, including the "null" text
										// optString gives for a JSON null, are shown as a
										// placeholder.
										if ((startPoint.equals("")
												|| startPoint == ""
												|| startPoint == null
												|| startPoint.isEmpty() || startPoint
													.equals("null"))) {
											startPoint = "未获取到";
										}
										if ((endPoint.equals("")
												|| endPoint == ""
												|| endPoint == null
												|| endPoint.isEmpty() || endPoint
													.equals("null"))) {
											endPoint = "未获取到";
										}
									String orderNum = mObject.optString("seqno");
									CyclingRecordBean mCRBean = new CyclingRecordBean();
									mCRBean.setDeviceno(deviceNum);
									mCRBean.setUsedtime(cyclingTime);
									mCRBean.setCreatedate(orderTime);
									mCRBean.setStartpoint(startPoint);
									mCRBean.setEndpoint(endPoint);
									mCRBean.setSeqno(orderNum);
									mCRBean.setUserMoney(userMoney);
									totalist.add(mCRBean);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Notified even after a JSONException, so rows parsed before it are
							// displayed.
							adapter.notifyDataSetChanged();
						}

					}
				});
	}

	private void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) v
				.findViewById(R.id.pull_refresh_view_fragment_query_all);
		lvAll = (ListView) v.findViewById(R.id.lv_query_all);
		tvTip = (TextView) v.findViewById(R.id.tv_query_all_tip);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		totalist = new ArrayList<CyclingRecordBean>();
		adapter = new CyclingRecordAdapter(getActivity(), totalist);
		lvAll.setAdapter(adapter);
		lvAll.setOnItemClickListener(this);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Back to page 1 so the reply clears the list instead of appending; finish is
				// signalled right after the request is sent.
				page = 1;
				getData();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}, 1000);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The page advances before the request and stays advanced whatever the reply. For
				// a page after the first, a "0030" reply only toasts the message and keeps the
				// list.
				page++;
				getData();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's seqno is passed to MyWayActivity under the extra name "DeviceNo"; an
		// empty seqno shows a toast asking for a refresh instead.
		mOrderNum = totalist.get(position).getSeqno();
		if(mOrderNum.equals("") || mOrderNum == null){
			Toast.makeText(getActivity(), "请下拉刷新一下再试试！", 3000).show();
		}else{
			Intent mDetailCancel = new Intent(getActivity(), MyWayActivity.class);
			mDetailCancel.putExtra("DeviceNo", mOrderNum);
			startActivity(mDetailCancel);
		}
	}
}
