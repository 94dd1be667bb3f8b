/*
 * Shows the user's usage records (device number, used time, creation date, start and end point)
 * for query type AppComm.queryType30 in a pull-to-refresh list, and opens a detail screen when a
 * row is tapped. getData signs the sorted parameters with MD5 plus a key and sends a GET. Its
 * callback converts the rows into CyclingRecordBean entries in totalist, the list the adapter
 * displays. A header pull resets page to 1 and a footer pull advances it, each after a one-second
 * delay. onItemClick reads the tapped bean from the same totalist.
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

/**
 * 月查询fragment
 */
public class QueryMonthFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, AdapterView.OnItemClickListener {
	private View v;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView lvMonth;
	/**
	 * One-based page number; onHeaderRefresh sets it to 1 and onFooterLoad adds one before each
	 * request.
	 */
	private int page = 1;//默认查1页
	private String queryCURL;

	private String mapSort;
	private String subString;
	private Map<String, String> map = null;
	private List<Map.Entry<String, String>> mapList = null;
	private String sign32;
	private String privateKey = AppComm.Key;
	private CyclingRecordAdapter adapter;
	
	private String mResult;
	private String mMessage;
	private String msgMessage;
	private List<CyclingRecordBean> totalist = null;
	private String endResult;
	long time;
	private String differentTime;

	/**
	 * Order number of the last tapped row, passed on to the detail screen.
	 */
	private String mOrderNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_query_month, container, false);
		initView();
		getData();
		return v;
	}

	/**
	 * Sends the request for the current page; the results arrive later on the callback.
	 */
	private void getData() {
		String userTel = PreferenceUtil.getInstance(getActivity()).getUserTel("");
		queryCURL = HttpURL.URL_QUERYCYCLING + "?querytype=" + AppComm.queryType30 + "&userid=" + userTel + "&rows=" + AppComm.ItemNum + "&page=" + page;

		time = System.currentTimeMillis() / 1000;
		differentTime = String.valueOf(time);
		map = new HashMap<String, String>();
		map.put("querytype", AppComm.queryType30);
		map.put("userid", userTel);
		map.put("ts", differentTime);
		map.put("uid", "110");
		map.put("rows", AppComm.ItemNum);
		map.put("page", page + "");
		// Sorting by key fixes the signing order as page, querytype, rows, ts, uid, userid, which
		// joins to page=P&querytype=Q&rows=R&ts=T&uid=110&userid=U before the key is appended.
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
			public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
				return (mapping1.getKey()).compareTo(mapping2.getKey());
			}
		});
		String mapAll = "";
		for (Map.Entry<String, String> mapping : mapList) {
			mapSort = (mapping.getKey()) + "=" + (mapping.getValue());
			String element = mapSort + "&";
			mapAll += element;
		}
		// Cuts the trailing '&'; six entries are always present, so the string is never empty.
		subString = mapAll.substring(0, mapAll.length() - 1);
		String all = subString + privateKey;
		sign32 = MyMD5.md5(all);
		RequestParams params = new RequestParams();
		params.addHeader("sign", sign32);
		params.addHeader("ts", differentTime);
		params.addHeader("uid", "110");

		// Built without arguments, so the library's default timeout applies.
		final HttpUtils mUtils = new HttpUtils();
		mUtils.send(HttpRequest.HttpMethod.GET, queryCURL, params, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(getActivity(), "请求失败,请检查网络！", 1500).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A body containing rownum is parsed as a record array; any other body is decoded
				// as an error message.
				if(!responseInfo.result.equals(null) && responseInfo.result.contains("rownum")){
					try {
						JSONArray mArray = new JSONArray(responseInfo.result);
						// A first page replaces the list; a footer load adds its rows below.
						if(page == 1){
							totalist.clear();
						}
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject mObject = (JSONObject) mArray.get(i);
							String deviceNum = mObject.optString("deviceno");
							String cyclingTime = mObject.optString("usedtime");
							String orderTime = mObject.optString("createdate");
							String startPoint = mObject.optString("startpoint");
							String endPoint = mObject.optString("endpoint");
							// A missing start or end point, read as empty or as the text null, is
							// replaced with a "not obtained" label so the row never shows a blank.
							if (startPoint.equals("") || startPoint == "" || startPoint == null || startPoint.isEmpty() || startPoint.equals("null")) {
								startPoint = "未获取到";
							}
							if (endPoint.equals("") || endPoint == "" || endPoint == null || endPoint.isEmpty() || endPoint.equals("null")) {
								endPoint = "未获取到";
							}
							// seqno is the order number that onItemClick later passes on.
							String orderNum = mObject.optString("seqno");
							CyclingRecordBean mCRBean = new CyclingRecordBean();
							mCRBean.setDeviceno(deviceNum);
							mCRBean.setUsedtime(cyclingTime);
							mCRBean.setCreatedate(orderTime);
							mCRBean.setStartpoint(startPoint);
							mCRBean.setEndpoint(endPoint);
							mCRBean.setSeqno(orderNum);
							totalist.add(mCRBean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Called after the try block, so rows parsed before a JSONException are still
					// shown.
					adapter.notifyDataSetChanged();
				}else{
					try {
						// An escaped body loses all its backslashes and its outer quotes before
						// parsing; any other body is parsed directly as a JSON object and its
						// Message is shown.
						if (responseInfo.result.contains("\\")) {
							mResult = responseInfo.result.replace("\\", "");//去掉转义字符
							endResult = mResult.substring(1, mResult.length() - 1);//去掉收尾双引号
							JSONObject eObject = new JSONObject(endResult);
							mMessage = eObject.optString("Message");
							Toast.makeText(getActivity(), mMessage + "请检查手机是否为当前时间并重试！", 1500).show();
						} else {
							JSONObject msgObject = new JSONObject(responseInfo.result);
							msgMessage = msgObject.optString("Message");
							Toast.makeText(getActivity(), msgMessage, 1500).show();
						}
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Registers this fragment for both pull events and for taps, and binds totalist to the adapter
	 * before getData runs.
	 */
	private void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) v.findViewById(R.id.pull_refresh_view_fragment_query_month);
		lvMonth = (ListView) v.findViewById(R.id.lv_query_month);
		//设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		totalist = new ArrayList<CyclingRecordBean>();
		adapter = new CyclingRecordAdapter(getActivity(), totalist);
		lvMonth.setAdapter(adapter);
		lvMonth.setOnItemClickListener(this);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// After a one-second delay, moves to the next page and requests it; the footer is released
		// right after sending, before the rows arrive.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				page += 1;
				getData();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Resets to page 1, which makes the callback clear totalist before adding the new rows.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				page = 1;
				getData();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}, 1000);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes totalist, the list the adapter shows.
		mOrderNum = totalist.get(position).getSeqno();
		if (!mOrderNum.equals("") && mOrderNum != null) {
			// Starts the detail screen with the row's seqno under the extra name DeviceNo.
			Intent mDetailCancel = new Intent(getActivity(), MyWayActivity.class);
			mDetailCancel.putExtra("DeviceNo", mOrderNum);
			startActivity(mDetailCancel);
		} else {
			// An empty order number asks the user to pull down and refresh.
			Toast.makeText(getActivity(), "请下拉刷新一下再试试！", 3000).show();
		}
    }
}
