/*
 * Binds a list of bike reservation records to rows showing time, plate, address and state, using
 * "未获取到" for empty values. Rows whose state contains "预约中" show two actions: cancel posts the
 * record's SeqNo with State "3", and ring sends a GET with the device number and user id. Other
 * rows hide both actions. Each click writes the adapter's shared fields before its request, so
 * those fields reflect only the last clicked row.
 */
package com.az.newelblock.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.az.newelblock.R;
import com.az.newelblock.activity.NearByActivity;
import com.az.newelblock.bean.BikeStateBean;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.Toast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BikeStateAdapter extends BaseAdapter {

	private Context context;
	private List<BikeStateBean> allList;
	/**
	 * Overwritten by each cancel response that carries a Message field.
	 */
	private String message;// 取消预约返回的信息
	private String seqNo;// 用于取消预约
	private String deviceNo, userTel;// 设备号,用户手机号
	private String cancelUrl = HttpURL.URL_CANCELORDERBIKE;// 取消预约接口
	private String ringUrl;// 响铃链接

	/**
	 * Keeps a reference to the caller's list rather than a copy, so changes to that list show
	 * after notifyDataSetChanged.
	 */
	public BikeStateAdapter(Context context, List<BikeStateBean> list) {
		this.context = context;
		this.allList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return allList == null ? 0 : allList.size();
	}

	@Override
	public Object getItem(int position) {
		return allList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row reuses the holder stored in its tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_orderbikes_state, null);
			holder.orderTime = (TextView) convertView
					.findViewById(R.id.tv_ob_state_time);
			holder.state = (TextView) convertView
					.findViewById(R.id.tv_ob_state_state);
			holder.bikeAddr = (TextView) convertView
					.findViewById(R.id.tv_ob_state_address);
			holder.bikePZ = (TextView) convertView
					.findViewById(R.id.tv_ob_state_bikepz);
			holder.tvCancel = (TextView) convertView
					.findViewById(R.id.tv_cancel_use_item);
			holder.findBike = (TextView) convertView
					.findViewById(R.id.tv_find_bike_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below capture this row's bean; listeners are reset on every
		// bind, so a recycled row never acts on a previous record.
		final BikeStateBean mBikeStateBean = allList.get(position);
		holder.orderTime
				.setText(AbStrUtil.isEmpty(mBikeStateBean.getOrdertime()) ? "未获取到"
						: mBikeStateBean.getOrdertime());
		holder.bikePZ.setText(AbStrUtil.isEmpty(mBikeStateBean.getPzname()) ? "未获取到"
				: mBikeStateBean.getPzname());
		holder.bikeAddr
				.setText(AbStrUtil.isEmpty(mBikeStateBean.getGpsaddress()) ? "未获取到"
						: mBikeStateBean.getGpsaddress());
		holder.state.setText(AbStrUtil.isEmpty(mBikeStateBean.getState()) ? "未获取到"
				: mBikeStateBean.getState());

		// 状态是预约中时设置取消预约和响铃的点击事件，否则隐藏这两个按钮
		if (mBikeStateBean.getState().contains("预约中")) {
			holder.tvCancel.setVisibility(View.VISIBLE);
			holder.findBike.setVisibility(View.VISIBLE);
			holder.tvCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stored in a field shared by all rows, so it holds the most recently clicked
					// row's sequence number.
					seqNo = mBikeStateBean.getSeqno();
					RequestParams params = new RequestParams();
					params.addBodyParameter("SeqNo", seqNo);
					// "3" is the state value this request sends with the sequence number; the form
					// is sent url-encoded.
					params.addBodyParameter("State", "3");
					params.setContentType("application/x-www-form-urlencoded");
					// A new HttpUtils is created per click, with a 4000 timeout and a 3000 ms
					// cache expiry for its requests.
					HttpUtils mUtils = new HttpUtils(4000);
					mUtils.configCurrentHttpCacheExpiry(3000L);
					mUtils.send(HttpRequest.HttpMethod.POST, cancelUrl, params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error,
										String msg) {
									Toast.makeText(context, "请求失败！请检查网络！", 1500)
											.show();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									// A body containing "成功" counts as success and opens
									// NearByActivity from the adapter's context; otherwise the
									// server's Message is shown if present.
									if (!responseInfo.result.equals(null)
											&& responseInfo.result
													.contains("成功")) {
										Toast.makeText(context, "取消预约成功",
												1500).show();
										Intent goIntent = new Intent(context,
												NearByActivity.class);
										context.startActivity(goIntent);
									} else if (!responseInfo.result
											.equals(null)
											&& responseInfo.result
													.contains("Message")) {
										try {
											JSONObject oObject = new JSONObject(
													responseInfo.result);
											message = oObject
													.optString("Message");
											Toast.makeText(context, message,
													1500).show();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										Toast.makeText(context, "请求失败请重试！",
												1500).show();
									}
								}
							});

				}
			});

			holder.findBike.setOnClickListener(new View.OnClickListener() {// 响铃
						@Override
						public void onClick(View v) {
							deviceNo = mBikeStateBean.getDeviceno();
							userTel = mBikeStateBean.getUserid();
							// Device number and user id go unencoded into the query string.
							ringUrl = HttpURL.URL_RING + "?deviceNo="
									+ deviceNo + "&userid=" + userTel;
							HttpUtils mUtils = new HttpUtils(4000);
							mUtils.configCurrentHttpCacheExpiry(3000L);
							mUtils.send(HttpRequest.HttpMethod.GET, ringUrl,
									new RequestCallBack<String>() {

										@Override
										public void onFailure(HttpException error,
												String msg) {
											Toast.makeText(context,
													"请求失败！请检查网络！", 1500).show();
										}

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											if (!responseInfo.result
													.equals(null)
													&& responseInfo.result
															.contains("Message")) {
												try {
													JSONObject rObject = new JSONObject(
															responseInfo.result);
													String rMsg = rObject
															.optString("Message");
													// A successful ring shows nothing; any other Message
													// text is shown to the user.
													if (!rMsg.equals("响铃成功")) {
														Toast.makeText(context,
																rMsg, 1500)
																.show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											} else {
												Toast.makeText(context,
														"请求失败请重试！", 1500).show();
											}
										}
									});

						}
					});
		} else {
			// Hidden rows keep any listener from an earlier bind, but it cannot be clicked while
			// gone.
			holder.tvCancel.setVisibility(View.GONE);
			holder.findBike.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView orderTime, bikePZ, bikeAddr, state;
		TextView tvCancel, findBike;

	}
}
