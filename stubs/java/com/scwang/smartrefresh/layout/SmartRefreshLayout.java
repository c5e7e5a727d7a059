// Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written for this app: a vertical
// LinearLayout that watches gestures passing to its content. A pull down of at least 50dp that starts and ends
// with the content at its top calls onRefresh; a pull up of 50dp with the content at its end calls onLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private View target;
    private float downY;
    private boolean topAtDown, endAtDown;

    public SmartRefreshLayout(Context context) { this(context, null); }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() { return this; }

    @Override
    public RefreshLayout finishLoadMore() { return this; }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (!(v instanceof ClassicsFooter)) return v;
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        float dy = ev.getY() - downY;
        if (action == MotionEvent.ACTION_DOWN) {
            target = content();
            downY = ev.getY();
            topAtDown = target != null && !target.canScrollVertically(-1);
            endAtDown = target != null && !target.canScrollVertically(1);
        } else if (action == MotionEvent.ACTION_MOVE && target != null) {
            boolean pulling = (dy > 0 && topAtDown && !target.canScrollVertically(-1))
                    || (dy < 0 && endAtDown && !target.canScrollVertically(1));
            // The content only follows a third of the finger's travel and springs back on release;
            // the library shows its header or footer in the gap and holds it there while
            // refreshing.
            target.setTranslationY(pulling ? dy / 3 : 0);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && target != null) {
            View t = target;
            target = null;
            t.setTranslationY(0);
            float threshold = 50 * getResources().getDisplayMetrics().density;
            if (action == MotionEvent.ACTION_UP && dy >= threshold && topAtDown && !t.canScrollVertically(-1)) {
                if (refreshListener != null) refreshListener.onRefresh(this);
            } else if (action == MotionEvent.ACTION_UP && -dy >= threshold && endAtDown && !t.canScrollVertically(1)) {
                if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
            }
        }
        return handled || action == MotionEvent.ACTION_DOWN;
    }
}
