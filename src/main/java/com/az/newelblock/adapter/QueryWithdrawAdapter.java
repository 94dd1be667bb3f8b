/*
 * Feeds withdrawal records from QueryWithdrawBean into list rows showing sequence number, bank
 * name, card number, cash time and amount. It uses the same holder pattern as the expense adapter:
 * the row layout is inflated once, its five TextViews are cached in a ViewHolder on the view tag,
 * and each getView call only rewrites their text. Here an empty field becomes blank text instead
 * of a placeholder.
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
import com.az.newelblock.bean.QueryWithdrawBean;

import java.util.List;

public class QueryWithdrawAdapter extends BaseAdapter {

    private Context context;
    private List<QueryWithdrawBean> allList;

    public QueryWithdrawAdapter(Context context, List<QueryWithdrawBean> allList) {
        this.context = context;
        this.allList = allList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows; getItem and getView still index the list directly, so they
        // are only reached for positions below this count.
        return (allList == null) ? 0 : allList.size();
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

        // Inflation and lookups happen only when there is no view to recycle; otherwise the holder
        // comes back from the tag set below.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_query_withdraw, null);
            holder.orderNum = (TextView) convertView.findViewById(R.id.tv_withdraw_ordernum);
            holder.cardNum = (TextView) convertView.findViewById(R.id.tv_withdraw_cardnum);
            holder.cardName = (TextView) convertView.findViewById(R.id.tv_withdraw_cardname);
            holder.money = (TextView) convertView.findViewById(R.id.tv_withdraw_money);
            holder.orderTime = (TextView) convertView.findViewById(R.id.tv_withdraw_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QueryWithdrawBean mQWBean = allList.get(position);
        //有数据时显示实际内容，没数据时则为空
        holder.orderNum.setText(AbStrUtil.isEmpty(mQWBean.getSeqno()) ? "" : mQWBean.getSeqno());
        holder.cardName.setText(AbStrUtil.isEmpty(mQWBean.getBankname()) ? "" : mQWBean.getBankname());
        holder.cardNum.setText(AbStrUtil.isEmpty(mQWBean.getBankcardnumber()) ? "" : mQWBean.getBankcardnumber());
        holder.orderTime.setText(AbStrUtil.isEmpty(mQWBean.getCashdatetime()) ? "" : mQWBean.getCashdatetime());
        holder.money.setText(AbStrUtil.isEmpty(mQWBean.getCashmoney()) ? "" : mQWBean.getCashmoney());

        return convertView;
    }


    /**
     * Holds one inflated row's views so the lookup cost is paid once per row rather than once per
     * bind.
     */
    class ViewHolder {

        public TextView orderNum, cardNum, cardName, money, orderTime;

    }

}
