/*
 * Changes whether the layout an Activity passed to setContentView reserves room for the system
 * bars.
 */
package com.norvarex.utils.barutil;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 状态栏工具
 */
public class StatusBarUtil {

    /** 设置根布局是否为系统栏留出空间 */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of the layout set by setContentView.
        // Before that call it is null, and the method then does nothing.
        View root = content.getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(fitSystemWindows);
        }
    }
}
