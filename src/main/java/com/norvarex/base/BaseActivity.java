/*
 * Template for activities. onCreate sets the subclass's layout, registers the activity with
 * AppManager, then calls init, so init can already find its views. request creates a single NoHttp
 * queue on first use, shared by all activities, and adds each request to it.
 */
package com.norvarex.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * 所有界面的基类：设置布局、登记到 AppManager、发网络请求
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Static, so one queue outlives any single activity and is built only once.
     */
    private static RequestQueue queue;

    public abstract int getLayout();

    public abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        AppManager.getAppManager().addActivity(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    public Context getContext() {
        return this;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * what is handed back to the listener callbacks so that requests sharing a listener can be
     * told apart.
     */
    public <T> void request(int what, Request<T> request, OnResponseListener<T> listener) {
        if (queue == null) {
            queue = NoHttp.newRequestQueue();
        }
        queue.add(what, request, listener);
    }
}
