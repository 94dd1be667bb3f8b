/*
 * Lists the user's trips for the query type AppComm.queryType7 (device number, ride time, creation
 * date, start and end point) in a pull-to-refresh list, page by page, and opens a detail screen
 * when a row is tapped. onCreateView inflates the layout, initView binds totalist to a
 * CyclingRecordAdapter and registers the click and pull listeners, and then getData fetches the
 * current page. getData signs the sorted query parameters with an MD5 sign header, and its
 * callback appends to or replaces totalist depending on page, or toasts the server's Message.
 * onItemClick reads the tapped row's seqno from totalist, so it relies on the list shown matching
 * totalist.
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
 * 最近七天的使用记录
 */
public class QuerySevenFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, AdapterView.OnItemClickListener {
	
	/**
	 * Root view that initView searches, so it must be assigned first.
	 */
	private View v;
	private ListView lvSeven;
	private AbPullToRefreshView mAbPullToRefreshView;
	
	private CyclingRecordAdapter adapter;
	
	private String queryCURL;  //查询骑行记录URL
	/**
	 * 1-based page shared by the pull handlers, which change it, and by getData and its callback,
	 * which read it.
	 */
	private int page = 1;
	
	private Map<String,String> map = null;
	private List<Map.Entry<String, String>> mapList = null;
	/**
	 * Secret suffix for the hashed string; never sent in the URL or the headers.
	 */
	private String privateKey = AppComm.Key;
	private String differentTime;
	private String sign32;
	private String mapSort;
	private String subString;
	private String msgMessage;
	private String mResult;
	private String endResult;
	private String mMessage;
	
	/**
	 * Seconds since the epoch, hashed into the sign and sent as the ts header, so both carry one
	 * value.
	 */
	long time;
	
	private List<CyclingRecordBean> totalist = null;
	/**
	 * Order number of the tapped row, passed on to the detail activity.
	 */
	private String mOrderNum;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_query_seven, container, false);
		
		// Creates totalist and adapter, which the response callback of the following getData
		// relies on.
		initView();
		
		getData();
		return v;
	}
	
	
	/**获取消耗数据**/
	private void getData() {
		String userTel = PreferenceUtil.getInstance(getActivity()).getUserTel("");
		// ts and uid are left out of the URL; they travel only as headers, yet they are part of
		// the signed string.
		queryCURL = HttpURL.URL_QUERYCYCLING + "?querytype=" + AppComm.queryType7 + "&userid=" + userTel + "&rows=" + AppComm.ItemNum+ "&page=" + page;
		time = System.currentTimeMillis()/1000;
		differentTime = String.valueOf(time);
		
		map = new HashMap<String, String>();
		map.put("querytype", AppComm.queryType7);
		map.put("userid", userTel);
		map.put("ts", differentTime);
		map.put("uid", "110");
		map.put("rows", AppComm.ItemNum);
		map.put("page", page + "");
		
		// Entries are copied out of the HashMap so they can be put in a fixed order.
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());  
		
		// Ascending key order gives page, querytype, rows, ts, uid, userid, the order the server
		// must use to check the hash.
		Collections.sort(mapList, new Comparator<Map.Entry<String, String>>(){
			@Override
			public int compare(Map.Entry<String, String> mapping1,
					Map.Entry<String, String> mapping2) {
				return mapping1.getKey().compareTo(mapping2.getKey());
			}	
		});
		
		// Each pair is written as key=value followed by '&'; the last '&' is cut off below.
		String mapAll = "";
		for(Map.Entry<String, String> mapping : mapList){
			mapSort = mapping.getKey() + "=" + mapping.getValue();
			String element = mapSort + "&";
			mapAll += element;
		}
		
		// sign = md5(sorted "key=value" pairs joined by '&' + private key)
		subString = mapAll.substring(0, mapAll.length()-1);
		// For page 2, for example, the hashed text is
		// "page=2&querytype=Q&rows=R&ts=T&uid=110&userid=U" followed directly by the key.
		String all = subString + privateKey;
		sign32 = MyMD5.md5(all);
		
		RequestParams params = new RequestParams();
		// sign, ts and uid go together so the server can rebuild and compare the hash.
		params.addHeader("sign", sign32);
		params.addHeader("ts", differentTime);
		params.addHeader("uid", "110");

		
		// Built with the library's default timeouts.
		HttpUtils mUtils = new HttpUtils();
		mUtils.send(HttpRequest.HttpMethod.GET, queryCURL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getActivity(), "请求失败,请检查网络！", 1500).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// "rownum" in the body marks a record array; anything else goes to the error
				// branch as a JSON object.
				if(!responseInfo.result.equals(null) && responseInfo.result.contains("rownum")){
					
					try {
						JSONArray mArray  = new JSONArray(responseInfo.result);
						// page is checked at response time: page 1 replaces the list, any later
						// page appends to it.
						if(page == 1){
							totalist.clear();
						}
						for(int i=0; i<mArray.length(); i++){
							JSONObject mObject = (JSONObject) mArray.get(i);
							// The device number comes from "deviceno"; unlike the other list, no
							// pay amount is read.
							String deviceNum = mObject.optString("deviceno");
							String cyclingTime = mObject.optString("usedtime");
							String orderTime = mObject.optString("createdate");
							String startPoint = mObject.optString("startpoint");
							String endPoint = mObject.optString("endpoint");
							// A missing key gives "" from optString; that or the text "null" is
							// replaced by the placeholder text.
							if(startPoint.equals("") || startPoint =="" || startPoint==null || startPoint.isEmpty() || startPoint.equals("null")){
								startPoint = "未获取到";
							}
							if(endPoint.equals("") || endPoint =="" || endPoint==null || endPoint.isEmpty() || endPoint.equals("null")){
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
							totalist.add(mCRBean);
						}
						
					} catch (JSONException e) {
						// Rows added before the bad element remain, and the adapter is still
						// refreshed.
						e.printStackTrace();
					}

					adapter.notifyDataSetChanged();
				}
				else{
					try {
						// For an escaped string body, e.g. "{\"Message\":\"x\"}", the backslashes
						// are dropped, then the outer quotes, and the Message toast adds advice to
						// check the phone's clock.
						if(responseInfo.result.contains("\\")){
							mResult = responseInfo.result.replace("\\", "");
							endResult = mResult.substring(1, mResult.length() -1);
							JSONObject eObject = new JSONObject(endResult);
							mMessage =eObject.optString("Message");
							Toast.makeText(getActivity(), mMessage + "请检查手机是否为当前时间并重试！", 1500).show();
						}
						else{
							JSONObject msgObject = new JSONObject(responseInfo.result);
							msgMessage = msgObject.optString("Message");
							Toast.makeText(getActivity(), msgMessage, 1500).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	private void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) v.findViewById(R.id.pull_refresh_view_fragment_query_seven);
		lvSeven = (ListView) v.findViewById(R.id.lv_query_sevev);
		
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		totalist = new ArrayList<CyclingRecordBean>();
		// Shares the totalist instance, so changes made in place show up after
		// notifyDataSetChanged.
		adapter = new CyclingRecordAdapter(getActivity(), totalist);
		lvSeven.setAdapter(adapter);
		// Row taps go to onItemClick, which indexes totalist by position.
		lvSeven.setOnItemClickListener(this);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// After a one-second delay the next page is requested, and the footer finishes at once
		// rather than when the data arrives.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				page = page + 1;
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
				// Back to the first page, so the callback clears the old rows.
				page = 1;
				getData();
				
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}, 1000);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes totalist directly, since the adapter shows that same list.
		mOrderNum = totalist.get(position).getSeqno();
		// An empty seqno leaves nothing to open, so the user is asked to refresh instead.
		if(mOrderNum.equals("") || mOrderNum == null){
			Toast.makeText(getActivity(), "请下拉刷新一下再试试！", 3000).show();
		}else{
			// The order number is passed to MyWayActivity under the extra key "DeviceNo".
			Intent mDetailCancel = new Intent(getActivity(), MyWayActivity.class);
			mDetailCancel.putExtra("DeviceNo", mOrderNum);
			startActivity(mDetailCancel);
		}
		
		
	}
	

}
