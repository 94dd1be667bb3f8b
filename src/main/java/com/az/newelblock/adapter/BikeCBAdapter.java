/*
 * Feeds an AdapterView with one row per BikeCallBackBean. getCount sizes the list. getView
 * inflates item_bike_callback only for a fresh row, caches its views in a ViewHolder stored as the
 * view's tag, then fills them from the bean at that position. Empty fields show a placeholder
 * text, and the reason section is visible only for the rejected-review state string.
 */
package com.az.newelblock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.az.newelblock.R;
import com.az.newelblock.bean.BikeCallBackBean;

import java.util.List;

public class BikeCBAdapter extends BaseAdapter {

	/**
	 * Keeps the caller's list object itself rather than a copy, so later changes to that list
	 * change what the adapter reports. A null list is accepted and counts as zero rows.
	 */
	public BikeCBAdapter(Context mContext, List<BikeCallBackBean> mCyclingBeanList) {
		this.context = mContext;
		this.allList = mCyclingBeanList;
	}

	private List<BikeCallBackBean> allList;
	private Context context;

	@Override
	public int getCount() {
		return (null == allList) ? 0 : allList.size();
	}

	@Override
	public Object getItem(int position) {
		return allList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids move when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a row is first inflated; a recycled convertView
		// already carries its ViewHolder in the tag, so no repeated findViewById calls are needed.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bike_callback, null);
			holder.deviceNum = (TextView) convertView.findViewById(R.id.tv_bike_callback_bikepz);
			holder.mCTime = (TextView) convertView.findViewById(R.id.tv_bike_callback_time);
			holder.mState = (TextView) convertView.findViewById(R.id.tv_bike_callback_state);
			holder.mLin = (LinearLayout) convertView.findViewById(R.id.lin_reason_bcb);
			convertView.setTag(holder);
			holder.mReason = (TextView) convertView.findViewById(R.id.tv_bike_callback_reason);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BikeCallBackBean mCyclingBean = allList.get(position);
		holder.deviceNum.setText(AbStrUtil.isEmpty(mCyclingBean.getQrcodenum()) ? "暂无" : mCyclingBean.getQrcodenum());
		holder.mCTime.setText(AbStrUtil.isEmpty(mCyclingBean.getCreatetime()) ? "暂无" : mCyclingBean.getCreatetime());
		holder.mState.setText(AbStrUtil.isEmpty(mCyclingBean.getIsdeal()) ? "暂无" : mCyclingBean.getIsdeal());
		// Only an exact match shows the reason row; any other state, including null or empty, sets
		// it to GONE. That also hides a reason left over from the row's previous use.
		if ("审核被拒绝".equals(mCyclingBean.getIsdeal())) {
			holder.mLin.setVisibility(View.VISIBLE);
			holder.mReason.setText(AbStrUtil.isEmpty(mCyclingBean.getReason()) ? "暂无" : mCyclingBean.getReason());
		} else {
			holder.mLin.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so a recycled row can be refilled without searching its layout
	 * again.
	 */
	class ViewHolder {
		LinearLayout mLin;
		TextView deviceNum;// 车辆编号
		TextView mCTime;// 报障时间
		TextView mState;// 处理状态
		TextView mReason;// 理由
	}
}
