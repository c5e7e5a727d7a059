package com.norvarex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.bean.MyExchageBean;

import java.util.List;

/**
 * Rows of ExchangeActivity: goods name, points spent, order number and time of each exchange.
 */
public class MyChangeAdapter extends RecyclerView.Adapter<MyChangeAdapter.ViewHolder> {
    private Context context;
    private int layoutId;
    private List<MyExchageBean.DataBean.ListBean> list;

    public MyChangeAdapter(Context context, int layoutId, List<MyExchageBean.DataBean.ListBean> list) {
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
        MyExchageBean.DataBean.ListBean bean = list.get(position);
        holder.tv_name.setText(bean.getName());
        holder.tv_score.setText("-" + bean.getScore() + "积分");
        holder.tv_order_no.setText("订单号：" + bean.getOrder_no());
        holder.tv_time.setText(bean.getCreate_time());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_score, tv_order_no, tv_time;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_score = (TextView) itemView.findViewById(R.id.tv_score);
            tv_order_no = (TextView) itemView.findViewById(R.id.tv_order_no);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
