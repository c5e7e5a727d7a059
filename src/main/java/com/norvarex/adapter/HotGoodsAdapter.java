/*
 * Feeds a GridView with goods cells. getView inflates item_hot_goods only when no recycled view is
 * passed in. It keeps the three child views in a ViewHolder stored as the view's tag, then fills
 * the name, the points text and a Glide-loaded picture from the bean at that position. getItemId
 * returns the position itself.
 */
package com.norvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvarex.R;
import com.norvarex.bean.GoodsListBean;

import java.util.List;

/**
 * Goods grid of GoodsFragment (a GridView adapter): picture, name and points of each goods.
 */
public class HotGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<GoodsListBean.DataBean.ListBean> list;

    public HotGoodsAdapter(Context context, List<GoodsListBean.DataBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Expects a non-null list, since it calls size without the null check that
        // BaseRecyclerAdapter makes.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its ViewHolder as its tag, so the findViewById lookups
        // run only once per inflated cell.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_goods, parent, false);
            holder = new ViewHolder();
            holder.im_goods = (ImageView) convertView.findViewById(R.id.im_goods);
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_goods_score = (TextView) convertView.findViewById(R.id.tv_goods_score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GoodsListBean.DataBean.ListBean bean = list.get(position);
        holder.tv_goods_name.setText(bean.getName());
        // The int score is concatenated with the points suffix, so a score of 500 shows as 500
        // followed by that suffix.
        holder.tv_goods_score.setText(bean.getScore() + "积分");
        // The same drawable serves as placeholder while loading and as the error image, and
        // dontAnimate skips the fade-in. Loading into a recycled ImageView replaces any request
        // still pending for that view.
        Glide.with(context).load(bean.getImg())
                .placeholder(R.drawable.ic_launcher_background)
                .error(R.drawable.ic_launcher_background)
                .dontAnimate()
                .into(holder.im_goods);
        return convertView;
    }

    static class ViewHolder {
        ImageView im_goods;
        TextView tv_goods_name, tv_goods_score;
    }
}
