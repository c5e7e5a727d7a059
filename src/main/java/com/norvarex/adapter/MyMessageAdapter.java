/*
 * Binds each message's title, creation time and content into the caller's row layout, showing the
 * strings as received with no formatting.
 */
package com.norvarex.adapter;

import android.content.Context;

import com.norvarex.R;
import com.norvarex.bean.MessageBean;

import java.util.List;

/**
 * Rows of MessageActivity: title, time and content of each message.
 */
public class MyMessageAdapter extends BaseRecyclerAdapter<MessageBean.DataBean.ListBean> {

    public MyMessageAdapter(Context context, int layoutId, List<MessageBean.DataBean.ListBean> list) {
        super(context, layoutId, list);
    }

    @Override
    protected void convert(ViewHolder holder, MessageBean.DataBean.ListBean bean) {
        // The layout must contain tv_title, tv_time and tv_content as TextViews, or the cast in
        // text fails.
        holder.text(R.id.tv_title).setText(bean.getTitle());
        holder.text(R.id.tv_time).setText(bean.getCreate_time());
        holder.text(R.id.tv_content).setText(bean.getContent());
    }
}
