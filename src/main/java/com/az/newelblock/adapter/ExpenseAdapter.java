/*
 * ListView adapter that shows each ride record as its creation time and amount, reusing row views
 * through a ViewHolder kept in the view's tag.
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

// 骑行消费：时间和金额
public class ExpenseAdapter extends BaseAdapter {
    private Context context;
    private List<CyclingRecordBean> allList;

    public ExpenseAdapter(Context context, List<CyclingRecordBean> allList) {
        this.context = context;
        this.allList = allList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return (allList == null) ? 0 : allList.size();
    }

    @Override
    public Object getItem(int position) {
        return allList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its two TextViews looked up only when no recycled view is
        // given; a recycled row brings its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myexpense, null);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time_expense);
            holder.money = (TextView) convertView.findViewById(R.id.tv_money_expense_show);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CyclingRecordBean bean = allList.get(position);
        // Empty fields get placeholders: a missing date shows "暂无" and a missing amount shows
        // "0.0".
        holder.time.setText(AbStrUtil.isEmpty(bean.getCreatedate()) ? "暂无" : bean.getCreatedate());
        holder.money.setText(AbStrUtil.isEmpty(bean.getUserMoney()) ? "0.0" : bean.getUserMoney());
        return convertView;
    }

    class ViewHolder {
        public TextView time, money;
    }
}
