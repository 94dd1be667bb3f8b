/*
 * Shows a paged list of the user's withdrawal and deposit-refund records, loaded by signed GET
 * requests. onCreateView calls initView, which binds the list to an adapter over totalist, and
 * then calls getData for the current page. A successful reply is either a JSON array of records or
 * an error body whose message is shown as a toast. Pull-down refresh sets page back to 1, so the
 * next successful reply replaces the list. Pull-up increments page, so the next reply is appended.
 * Every request is signed the same way: its parameters are sorted by key, joined, followed by
 * privateKey and passed to MyMD5.md5, and the result goes into the sign header beside ts and uid.
 */
package com.az.newelblock.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.az.newelblock.R;
import com.az.newelblock.adapter.ExpenseRecordAdapter;
import com.az.newelblock.bean.ExpenseRecordBean;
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

public class QueryUpFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener{

	/**
	 * Sent both as the "page" query value and as a signed parameter; starts at 1, is reset to 1 by
	 * onHeaderRefresh and is incremented by onFooterLoad.
	 */
	private int page = 1;
	private View v;
	
	/**
	 * The same seconds string goes into the signed map and the ts header, so both carry one value.
	 */
	private String differentTime;
	
	private String mapSort,subString,sign32,queryUpURL,mResult,endResult, mMessage;
	private Map<String, String> map = null;
	private List<Map.Entry<String, String>> mapList = null;
	private String privateKey = AppComm.Key;
	
	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView lvUp;
	private ExpenseRecordAdapter adapter;
	/**
	 * The adapter holds this same list instance, so it is changed in place and followed by
	 * notifyDataSetChanged; it is created in initView.
	 */
	private List<ExpenseRecordBean> totalist = null;
	long time;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_query_up, container, false);
		// initView must run before getData because the response callback uses totalist and
		// adapter.
		initView();
		getData();
		return v;
	}
	
	private void getData(){
		String userTel = PreferenceUtil.getInstance(getActivity()).getUserTel("");
		// The URL carries querytype, userid, rows and page; ts and uid go only in headers, but the
		// signature covers all six.
		queryUpURL = HttpURL.URL_QUERYEXPENSE + "?querytype=" +AppComm.queryDeposit +
						"&userid=" + userTel + "&rows=" + AppComm.ItemNum +"&page=" +page;
		// Whole seconds, e.g. 1500000000123 ms gives "1500000000".
		time = System.currentTimeMillis()/1000;
		differentTime = String.valueOf(time);
		map = new HashMap<String, String>();
		map.put("querytype", AppComm.queryDeposit);
		map.put("userid", userTel);
		map.put("ts", differentTime);
		map.put("uid", "110");
		map.put("rows", AppComm.ItemNum);
		map.put("page", page+ "");
		// Sorting by key gives a fixed order whatever the HashMap order: page, querytype, rows,
		// ts, uid, userid ("uid" sorts before "userid" because 'i' < 's').
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		// 进行排序
		Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {

					@Override
					public int compare(Map.Entry<String, String> mapping1,
							Map.Entry<String, String> mapping2) {
						return mapping1.getKey().compareTo(mapping2.getKey());
					}
				});
		String mapAll = "";
		for (Map.Entry<String, String> mapping : mapList) {
			mapSort = mapping.getKey() + "=" + mapping.getValue();
			mapSort = mapSort + "&";
			mapAll = mapAll + mapSort;
		}
		// mapAll always holds six entries here, so len is at least 1 and dropping the last
		// character is safe.
		int len = mapAll.length(); // 字符串的长度
		subString = mapAll.substring(0, len - 1); // 去掉末尾的"&"
		// The key is appended directly after the last value, with no separator.
		String all = subString + privateKey;
		sign32 = MyMD5.md5(all);
		RequestParams params=new RequestParams();
    	params.addHeader("sign", sign32);
		params.addHeader("ts", differentTime);
		params.addHeader("uid", "110");
		HttpUtils mUtils=new HttpUtils(5000);
		mUtils.send(HttpRequest.HttpMethod.GET, queryUpURL,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getActivity(), "请求失败,请检查网络！", 1500).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Any reply without "rownum" is handled as an error body; otherwise it is parsed
				// as an array of records.
				if (responseInfo.result.equals(null)||!responseInfo.result.contains("rownum")) {
					try {
						//获得返回结果
						String returnResult = responseInfo.result;
						// An escaped, quoted body such as "{\"Message\":\"x\"}" loses its
						// backslashes and its first and last characters, becoming {"Message":"x"}.
						if (returnResult.contains("\\")) {
							mResult = returnResult.replace("\\", "");
							endResult = mResult.substring(1,mResult.length()-1);
							JSONObject eObject = new JSONObject(endResult);
							mMessage = eObject.optString("Message");
							Toast.makeText(getActivity(), mMessage+"请检查手机是否为当前时间并重试！", 1500).show();
						}else if (returnResult.contains("Message")) {
							JSONObject eObject = new JSONObject(returnResult);
							mMessage = eObject.optString("Message");
							Toast.makeText(getActivity(), mMessage, 1500).show();
						}else {
							Toast.makeText(getActivity(), "请失败请重试！", 1500).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					JSONArray mArray = null;
					try {
						mArray = new JSONArray(responseInfo.result);
						// Clearing happens only after the array has parsed, so on a refresh the
						// old rows stay visible until new data arrives.
						if (page == 1) {
							totalist.clear();
						}
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject mObject = (JSONObject) mArray.get(i);
							String orderNum = mObject.optString("seqno");
							String rechargeTime = mObject.optString("paydate");
							String rechargeType = mObject.optString("biztype");
							// Only biztype 3 and 5 get a label; any other value, including a
							// missing one (optString gives ""), is shown as unknown.
							if (rechargeType.equals("3")) {
								rechargeType = "余额提现";
							}else if (rechargeType.equals("5")) {
								rechargeType = "押金退还";
							}else {
								rechargeType = "未知结果";
							}
							String rechargePrice = mObject.optString("payamount");
							String rechargeState = mObject.optString("paystatus");
							ExpenseRecordBean mERBean = new ExpenseRecordBean();
							mERBean.setSeqno(orderNum);
							mERBean.setPaydate(rechargeTime);
							mERBean.setPaytype(rechargeType);
							mERBean.setPayamount(rechargePrice);
							mERBean.setPaystatus(rechargeState);
							totalist.add(mERBean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Also runs after a parse failure part-way through, so records added before
					// the failure are shown.
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) v.findViewById(R.id.pull_refresh_view_fragment_query_up);
		lvUp = (ListView) v.findViewById(R.id.lv_query_up);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		totalist = new ArrayList<ExpenseRecordBean>();
		adapter = new ExpenseRecordAdapter(getActivity(), totalist);
		lvUp.setAdapter(adapter);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// 上拉加载
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				getData();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// 下拉刷新
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page-1 reset makes the next successful reply clear totalist before adding
				// rows.
				page = 1;
				getData();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}, 1000);
	}
}
