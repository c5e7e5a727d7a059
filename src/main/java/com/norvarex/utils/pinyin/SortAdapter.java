/*
 * A RecyclerView adapter over an ordered SortModel list that shows each name and shows the letter
 * header only on the first item of each letter. The caller owns the list, which is expected to be
 * sorted, for example with PinyinComparator, and item clicks are forwarded with the adapter
 * position at the moment of the click.
 */
package com.norvarex.utils.pinyin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarex.R;

import java.util.List;

/**
 * 按字母分组的名称列表，每组第一项显示字母标题
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {
    private final Context context;
    private final List<SortModel> list;
    private OnItemClickListener listener;

    public SortAdapter(Context context, List<SortModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here, but the other methods read list without checking it.
        return list == null ? 0 : list.size();
    }

    /** 某字母第一次出现的位置，没有则 -1 */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            if (list.get(i).getLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /** 某位置所属的字母 */
    public int getSectionForPosition(int position) {
        // Returns the raw first character as an int, so "Z" gives 90.
        return list.get(position).getLetters().charAt(0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SortModel model = list.get(position);
        // The header shows only when this position is the first one with the same letter. Binding
        // position 7 with letters "Z", where position 6 is the first "Z", hides it. Each bind
        // scans from the start of the list.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(model.getLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvName.setText(model.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the position when the click happens, not when the row was bound, so it
                    // stays right after items move.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvLetter, tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvLetter = (TextView) itemView.findViewById(R.id.tv_letter);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
