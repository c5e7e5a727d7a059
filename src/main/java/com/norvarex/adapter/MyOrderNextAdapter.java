package com.norvarex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.bean.Sunbean;

import java.util.List;

/**
 * Fee rows of OrderNextActivity and OrderDetailActivity (both hand over Sunbean.DataBean.FeeBean
 * lists). A null list shows no rows.
 */
public class MyOrderNextAdapter extends RecyclerView.Adapter<MyOrderNextAdapter.ViewHolder> {
    private Context context;
    private int layoutId;
    private List<Sunbean.DataBean.FeeBean> list;

    public MyOrderNextAdapter(Context context, int layoutId, List<Sunbean.DataBean.FeeBean> list) {
        this.context = context;
        this.layoutId = layoutId;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Sunbean.DataBean.FeeBean bean = list.get(position);
        holder.tv_fee_name.setText(bean.getName());
        holder.tv_fee_money.setText(bean.getMoney() + "元");
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_fee_name, tv_fee_money;

        ViewHolder(View itemView) {
            super(itemView);
            tv_fee_name = (TextView) itemView.findViewById(R.id.tv_fee_name);
            tv_fee_money = (TextView) itemView.findViewById(R.id.tv_fee_money);
        }
    }
}
