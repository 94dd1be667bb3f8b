/*
 * Binds a list of ExpenseRecordBean entries to list rows, each showing sequence number, payment
 * date, payment type and amount, with fallback text for empty fields. getView inflates the row
 * layout only when no recycled view is offered and caches its four TextViews in a ViewHolder
 * stored as the view's tag. Recycled rows therefore skip the findViewById lookups and only get
 * their text rewritten.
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
import com.az.newelblock.bean.ExpenseRecordBean;

import java.util.List;

public class ExpenseRecordAdapter extends BaseAdapter {
    private Context context;
    private List<ExpenseRecordBean> allList;

    public ExpenseRecordAdapter(Context context, List<ExpenseRecordBean> allList) {
        this.context = context;
        this.allList = allList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget shows no rows instead of failing on size().
        return (allList == null) ? 0 : allList.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers must pass a position below getCount(); the list is indexed directly with no
        // bounds or null check.
        return allList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot, not the record, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh row is inflated and searched; a recycled convertView already carries its
        // ViewHolder in the tag set below.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_query_detail, null);
            holder.mType = (TextView) convertView.findViewById(R.id.tv_mtype_state);
            holder.expenseTime = (TextView) convertView.findViewById(R.id.tv_expense_time_detail);
            holder.expenseType = (TextView) convertView.findViewById(R.id.tv_detail_alipaywx);
            holder.expensePrice = (TextView) convertView.findViewById(R.id.tv_expense_price_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExpenseRecordBean mExpenseBean = allList.get(position);

        //有数据时显示具体内容，没有数据时显示为"暂无"
        holder.mType.setText(AbStrUtil.isEmpty(mExpenseBean.getSeqno()) ? "暂无" : mExpenseBean.getSeqno());
        holder.expenseTime.setText(AbStrUtil.isEmpty(mExpenseBean.getPaydate()) ? "暂无" : mExpenseBean.getPaydate());
        holder.expenseType.setText(AbStrUtil.isEmpty(mExpenseBean.getPaytype()) ? "暂无" : mExpenseBean.getPaytype());
        // An empty amount shows 0.0 rather than the text placeholder used by the other three
        // fields, so this column always reads as a number.
        holder.expensePrice.setText(AbStrUtil.isEmpty(mExpenseBean.getPayamount()) ? "0.0" : mExpenseBean.getPayamount());

        return convertView;
    }

    class ViewHolder {
        public TextView mType, expenseTime, expenseType, expensePrice;
    }
}
