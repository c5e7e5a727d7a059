/*
 * Binds each fee's name and amount into one row of the caller's layout.
 */
package com.norvarex.adapter;

import android.content.Context;

import com.norvarex.R;
import com.norvarex.bean.Sunbean;

import java.util.List;

/**
 * Fee rows of OrderNextActivity and OrderDetailActivity (both hand over Sunbean.DataBean.FeeBean
 * lists). A null list shows no rows.
 */
public class MyOrderNextAdapter extends BaseRecyclerAdapter<Sunbean.DataBean.FeeBean> {

    public MyOrderNextAdapter(Context context, int layoutId, List<Sunbean.DataBean.FeeBean> list) {
        super(context, layoutId, list);
    }

    @Override
    protected void convert(ViewHolder holder, Sunbean.DataBean.FeeBean bean) {
        holder.text(R.id.tv_fee_name).setText(bean.getName());
        // Whatever getMoney returns is concatenated with the currency suffix, with no rounding or
        // formatting applied here.
        holder.text(R.id.tv_fee_money).setText(bean.getMoney() + "元");
    }
}
