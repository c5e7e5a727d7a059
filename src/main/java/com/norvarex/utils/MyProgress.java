/*
 * Keeps at most one "加载中..." progress dialog open for the whole app in a static field, so every
 * show() first closes the previous dialog and dismiss() can be called safely whether or not one is
 * open.
 */
package com.norvarex.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class MyProgress {
    /**
     * Holds the dialog, and through it the Context that created it, until dismiss() clears it.
     */
    private static ProgressDialog dialog;

    public static void show(Context context) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(true);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, for example after the user cancelled
        // it, so the next show() starts from nothing.
        dialog = null;
    }
}
