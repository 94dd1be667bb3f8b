/*
 * Binds a list of IntegralBean records to rows of item_query_integral for an AdapterView. getView
 * reuses recycled rows through a ViewHolder kept in the view's tag. It then writes the bean's
 * creation time, score, type and up/down marker into four text views, with fallback text when a
 * field is empty.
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
import com.az.newelblock.bean.IntegralBean;

import java.util.List;

public class IntegralAdapter extends BaseAdapter {

	/**
	 * Keeps the caller's list object itself, not a copy; a null list is allowed and yields zero
	 * rows from getCount.
	 */
	public IntegralAdapter(Context mContext, List<IntegralBean> mCyclingBeanList) {
		this.context = mContext;
		this.allList = mCyclingBeanList;
	}

	private List<IntegralBean> allList;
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
		// The id equals the position, so it is not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row; a recycled row returns its cached
		// ViewHolder from the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_query_integral, null);
			holder.integalTime = (TextView) convertView.findViewById(R.id.tv_myintegral_time);
			holder.integalData = (TextView) convertView.findViewById(R.id.tv_integal_data);
			holder.integalState = (TextView) convertView.findViewById(R.id.tv_myintegral_state);
			holder.integalUpDown = (TextView) convertView.findViewById(R.id.tv_expense_price_upordown);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final IntegralBean mCyclingBean = allList.get(position);
		// 时间
		holder.integalTime.setText(
				AbStrUtil.isEmpty(mCyclingBean.getCreatetime()) ? "暂无" : mCyclingBean.getCreatetime());
		// An empty score shows "0" rather than the placeholder used for time and type. An empty
		// up/down marker shows as empty text, and setText is still called, so a recycled row never
		// keeps the previous row's marker.
		holder.integalData.setText(
				AbStrUtil.isEmpty(mCyclingBean.getCreditscore()) ? "0" : mCyclingBean.getCreditscore());
		// 状态
		holder.integalState.setText(
				AbStrUtil.isEmpty(mCyclingBean.getCredittype()) ? "暂无" : mCyclingBean.getCredittype());
		// 上升下降
		holder.integalUpDown.setText(
				AbStrUtil.isEmpty(mCyclingBean.getUpordown()) ? "" : mCyclingBean.getUpordown());
		return convertView;
	}

	/**
	 * Holds the four text views of one row so rebinding skips layout lookups.
	 */
	class ViewHolder {
		TextView integalTime;// 时间
		TextView integalData;// 积分数据
		TextView integalState;// 积分状态
		TextView integalUpDown;//上升下降
	}
}
