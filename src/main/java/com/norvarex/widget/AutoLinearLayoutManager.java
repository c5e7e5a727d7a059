/*
 * Makes RecyclerView measure its children to size itself when its height is wrap_content, so the
 * list takes its full content height, for example inside a scrolling parent.
 */
package com.norvarex.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 按内容测量高度的 LinearLayoutManager，用于 ScrollView 中的 RecyclerView
 */
public class AutoLinearLayoutManager extends LinearLayoutManager {

    public AutoLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
