// Replacement for the NoHttp library (com.yanzhenjie.nohttp), written for this app: runs requests on
// background threads and posts the listener's callbacks to the main Looper.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "nohttp-request");
            t.setDaemon(true);
            return t;
        }
    });

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() { if (listener != null) listener.onStart(what); }
                });
                final Response<T> executed = request.execute();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) return;
                        if (executed != null) listener.onSucceed(what, executed);
                        else listener.onFailed(what, new Response<T>(null, new Headers(-1)));
                        listener.onFinish(what);
                    }
                });
            }
        });
    }
}
