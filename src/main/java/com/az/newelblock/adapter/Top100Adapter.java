/*
 * RecyclerView adapter whose row 0 holds the user's own rank and money, followed by one row per
 * loaded leaderboard entry. Every list index is shifted by one because of that header row.
 */
package com.az.newelblock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.az.newelblock.R;
import com.az.newelblock.bean.Top100Bean;

import java.util.List;

// 红包提现排行：第一行是自己的排名和金额，其后是前100名
public class Top100Adapter extends RecyclerView.Adapter<Top100Adapter.Holder> {
    private Context context;
    private List<Top100Bean> list;
    private int ranking;
    private double money;

    public Top100Adapter(Context context, List<Top100Bean> list, int ranking, double money) {
        this.context = context;
        this.list = list;
        this.ranking = ranking;
        this.money = money;
    }

    public void addTop100List(List<Top100Bean> more) {
        // New entries start after the header plus the current list; e.g. with 3 entries in rows 1
        // to 3, adding 2 inserts them at rows 4 and 5.
        int start = list.size() + 1;
        list.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_top100, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (position == 0) {
            // A ranking of 0 or less means the user is not on the board, so "未上榜" is shown.
            holder.ranking.setText(ranking > 0 ? "我的排名 " + ranking : "我的排名 未上榜");
            holder.user.setText("");
            holder.money.setText(money + "元");
        } else {
            // Row n shows list entry n minus 1 and uses n itself as the rank, e.g. row 1 shows the
            // first entry with rank 1.
            Top100Bean bean = list.get(position - 1);
            holder.ranking.setText(String.valueOf(position));
            holder.user.setText(bean.getUserId());
            holder.money.setText(bean.getMoney() + "元");
        }
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView ranking, user, money;

        Holder(View view) {
            super(view);
            ranking = (TextView) view.findViewById(R.id.tv_top100_ranking);
            user = (TextView) view.findViewById(R.id.tv_top100_user);
            money = (TextView) view.findViewById(R.id.tv_top100_money);
        }
    }
}
