/*
 * Shared base for the RecyclerView adapters. onCreateViewHolder inflates the one layout id into a
 * ViewHolder. onBindViewHolder takes the item at that position and passes both to the subclass's
 * convert. The list is kept by reference, so a subclass that changes it must call a notify method
 * itself.
 */
package com.norvarex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 列表适配器的公共部分：按布局 id 生成每行，由 convert 填写。列表为 null 时没有行。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {
    protected Context context;
    protected List<T> list;
    private int layoutId;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> list) {
        this.context = context;
        this.layoutId = layoutId;
        this.list = list;
    }

    protected abstract void convert(ViewHolder holder, T bean);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params for the inflated root.
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Searches the row with findViewById on every call, with no caching, and the cast fails if
         * the id is not a TextView.
         */
        public TextView text(int id) {
            return (TextView) itemView.findViewById(id);
        }
    }
}
