/*
 * Binds each points record's title, time and score into the caller's row layout.
 */
package com.norvarex.adapter;

import android.content.Context;

import com.norvarex.R;
import com.norvarex.bean.Myfen;

import java.util.List;

/**
 * Rows of MyfenActivity: reason, time and signed points of each points record.
 */
public class MyjifenAdapter extends BaseRecyclerAdapter<Myfen.DataBean.ListBean> {

    public MyjifenAdapter(Context context, int layoutId, List<Myfen.DataBean.ListBean> list) {
        super(context, layoutId, list);
    }

    @Override
    protected void convert(ViewHolder holder, Myfen.DataBean.ListBean bean) {
        holder.text(R.id.tv_title).setText(bean.getTitle());
        holder.text(R.id.tv_time).setText(bean.getCreate_time());
        // Positive scores get an explicit plus sign, negatives already carry their minus, and zero
        // shows bare: 5 gives +5, -3 gives -3, 0 gives 0.
        holder.text(R.id.tv_score).setText((bean.getScore() > 0 ? "+" : "") + bean.getScore());
    }
}
