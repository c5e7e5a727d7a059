/*
 * Binds one exchange record per row into four TextViews of the layout id the caller passes in.
 */
package com.norvarex.adapter;

import android.content.Context;

import com.norvarex.R;
import com.norvarex.bean.MyExchageBean;

import java.util.List;

/**
 * Rows of ExchangeActivity: goods name, points spent, order number and time of each exchange.
 */
public class MyChangeAdapter extends BaseRecyclerAdapter<MyExchageBean.DataBean.ListBean> {

    public MyChangeAdapter(Context context, int layoutId, List<MyExchageBean.DataBean.ListBean> list) {
        super(context, layoutId, list);
    }

    @Override
    protected void convert(ViewHolder holder, MyExchageBean.DataBean.ListBean bean) {
        holder.text(R.id.tv_name).setText(bean.getName());
        // A minus sign is always put before the raw score, so 200 shows as -200 followed by the
        // points suffix.
        holder.text(R.id.tv_score).setText("-" + bean.getScore() + "积分");
        // The order number gets a fixed label prefix.
        holder.text(R.id.tv_order_no).setText("订单号：" + bean.getOrder_no());
        holder.text(R.id.tv_time).setText(bean.getCreate_time());
    }
}
