/*
 * Shows the logged-in user's bike reservations in a pull-to-refresh list. onCreateView builds the
 * views and adapter, then getData sends one GET keyed by the stored phone number. The callback
 * either refills the shared totalist and notifies the adapter, or hides the list and shows the
 * server's message in the no-data text. A header pull clears the list and requests again after one
 * second; loading more is turned off, so there is no paging.
 */
package com.az.newelblock.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.az.newelblock.R;
import com.az.newelblock.adapter.BikeStateAdapter;
import com.az.newelblock.bean.BikeStateBean;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.PreferenceUtil;
import com.az.newelblock.utils.Toast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的单车预约状态
 */
public class OrderBikeStateFragment extends Fragment implements
		AbPullToRefreshView.OnHeaderRefreshListener {
	private String gBSBURL;
	private String userTel;
	private String msgMessage;
	private View v;
	private ListView lvOrderState;
	private TextView tvNoData;
	private BikeStateAdapter adapter;
	private List<BikeStateBean> totalist = null;
	private AbPullToRefreshView mAbPullToRefreshView;
	private String SBH;// 设备号
	private String oNUM;// 订单号
	private String bTime;// 预约时间
	private String bAdress;// 车辆地址
	private String bPZ;// 车辆品牌

	public OrderBikeStateFragment() {
	}

	/**
	 * initView must run before getData: the request callback writes into totalist, adapter,
	 * lvOrderState and tvNoData, which initView creates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_order_bike_state, container,
				false);
		initView();
		getData();
		setListener();
		return v;
	}

	private void setListener() {

	}

	private void getData() {
		// Made visible again before each request because an earlier message-only reply may have
		// set it to GONE.
		lvOrderState.setVisibility(View.VISIBLE);
		userTel = PreferenceUtil.getInstance(getActivity()).getUserTel("");
		// The stored phone number, read with an empty-string default, is sent as userId.
		gBSBURL = HttpURL.URL_GetORDERBIKEB + "?userId=" + userTel;
		HttpUtils mUtils = new HttpUtils(4000);
		// 4000 ms connection timeout; cached replies for this HttpUtils instance count as fresh
		// for 3000 ms.
		mUtils.configCurrentHttpCacheExpiry(3000L);
		mUtils.send(HttpRequest.HttpMethod.GET, gBSBURL,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// The reply can arrive after the fragment is detached, when getActivity()
						// is null and the Toast and view updates cannot run.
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
						// A body without the text "userid", a key every reservation record
						// carries, is treated as a message reply. Only if it contains "Message" is
						// it parsed, toasted and put in the no-data text while the list is hidden;
						// a body with neither key leaves the screen unchanged.
						if (response.result.equals(null)
								|| !response.result.contains("userid")) {
							JSONObject msgObject;
							try {
								if (response.result.contains("Message")) {
									msgObject = new JSONObject(response.result);
									msgMessage = msgObject
											.optString("Message");
									Toast.makeText(getActivity(), msgMessage,
											1500).show();
									lvOrderState.setVisibility(View.GONE);
									tvNoData.setText(msgMessage);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							JSONArray mArray;
							try {
								mArray = new JSONArray(response.result);
								// Cleared again here so a successful reply replaces earlier rows
								// instead of appending to them.
								totalist.clear();
								for (int i = 0; i < mArray.length(); i++) {
									JSONObject mObject = (JSONObject) mArray
											.get(i);
									String deviceNum = mObject
											.optString("deviceno");
									String seqno = mObject.optString("seqno");
									String orderTime = mObject
											.optString("bespeaktime");
									String bikeAddress = mObject
											.optString("gpsaddress");
									String bikeState = mObject.optString("state");
									String bikePZ = mObject.optString("equipmentname");
									String userId = mObject.optString("userid");
									// Blank addresses, including the text "null" that optString
									// returns for a JSON null, are shown as a placeholder.
									if ((bikeAddress.equals("")
											|| bikeAddress == ""
											|| bikeAddress == null
											|| bikeAddress.isEmpty() || bikeAddress
												.equals("null"))) {
										bikeAddress = "未获取到";
									}
									
									// Numeric state codes become display labels, e.g. "2" becomes
									// the failure label; any other code is shown as received.
									if (bikeState.equals("0")) {
										bikeState = "预约中";
									} else if (bikeState.equals("1")) {
										bikeState = "预约成功已使用";
									} else if (bikeState.equals("2")) {
										bikeState = "预约失败";
									} else if (bikeState.equals("3")) {
										bikeState = "取消预约";
									}
									BikeStateBean mCRBean = new BikeStateBean();
									mCRBean.setDeviceno(deviceNum);
									mCRBean.setUserid(userId);
									mCRBean.setGpsaddress(bikeAddress);
									mCRBean.setOrdertime(orderTime);
									mCRBean.setPzname(bikePZ);
									mCRBean.setSeqno(seqno);
									mCRBean.setState(bikeState);
									totalist.add(mCRBean);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs even if a JSONException stopped the loop, so rows parsed before
							// it still appear.
							adapter.notifyDataSetChanged();
						}

					}
				});
	}

	private void initView() {
		tvNoData = (TextView) v.findViewById(R.id.tv_nodata_tip);
		mAbPullToRefreshView = (AbPullToRefreshView) v
				.findViewById(R.id.pull_refresh_view_fragment_order_bike_state);
		lvOrderState = (ListView) v.findViewById(R.id.lv_order_bike_state);
		lvOrderState.setVisibility(View.VISIBLE);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setLoadMoreEnable(false);
		totalist = new ArrayList<BikeStateBean>();
		adapter = new BikeStateAdapter(getActivity(), totalist);
		lvOrderState.setAdapter(adapter);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// The request starts one second after the pull, and the header is told to finish as soon
		// as the request is sent, not when its reply arrives.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				totalist.clear();
				adapter.notifyDataSetChanged();
				getData();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}, 1000);
	}

}
