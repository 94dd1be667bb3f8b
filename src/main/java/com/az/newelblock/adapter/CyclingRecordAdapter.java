/*
 * Binds a list of cycling-record beans to rows showing device number, ride time, cost, creation
 * time and start and end points. Empty values show "暂无", or "未获取到" for the two points, and rows
 * are recycled through a ViewHolder kept in each view's tag.
 */
package com.az.newelblock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.az.newelblock.R;
import com.az.newelblock.bean.CyclingRecordBean;

import java.util.List;

public class CyclingRecordAdapter extends BaseAdapter {
	private Context context;
	private List<CyclingRecordBean> allList;

	/**
	 * Holds the caller's list by reference, so later changes to it appear after
	 * notifyDataSetChanged.
	 */
	public CyclingRecordAdapter(Context context, List<CyclingRecordBean> list) {
		this.context = context;
		this.allList = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows rather than failing.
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
		// Inflating and looking up the six TextViews happens only for new rows; recycled rows
		// reuse the holder from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_myroute, null);
			holder.deviceNum = (TextView) convertView
					.findViewById(R.id.tv_cycling_devicenum);
			holder.cyclingTime = (TextView) convertView
					.findViewById(R.id.tv_cycling_usedtime);
			holder.orderTime = (TextView) convertView
					.findViewById(R.id.tv_cycling_ordertime);
			holder.startPoint = (TextView) convertView
					.findViewById(R.id.tv_cycling_start_point);
			holder.endPoint = (TextView) convertView
					.findViewById(R.id.tv_cycling_end_point);
			holder.userMoney = (TextView) convertView
					.findViewById(R.id.tv_cycling_bikecost);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind, so a recycled row never keeps text from its previous
		// record.
		CyclingRecordBean mCyclingBean = allList.get(position);

		holder.deviceNum.setText(AbStrUtil.isEmpty(mCyclingBean.getDeviceno())?"暂无":mCyclingBean.getDeviceno());
		holder.cyclingTime.setText(AbStrUtil.isEmpty(mCyclingBean.getUsedtime())?"暂无":mCyclingBean.getUsedtime());
		holder.userMoney.setText(AbStrUtil.isEmpty(mCyclingBean.getUserMoney())?"暂无":mCyclingBean.getUserMoney());
		holder.orderTime.setText(AbStrUtil.isEmpty(mCyclingBean.getCreatedate())?"暂无":mCyclingBean.getCreatedate());
		holder.startPoint.setText(AbStrUtil.isEmpty(mCyclingBean.getStartpoint())?"未获取到":mCyclingBean.getStartpoint());
		holder.endPoint.setText(AbStrUtil.isEmpty(mCyclingBean.getEndpoint())?"未获取到":mCyclingBean.getEndpoint());
		return convertView;
	}

	class ViewHolder {
		TextView deviceNum, orderTime, cyclingTime, startPoint, endPoint,
				userMoney;

	}
}
