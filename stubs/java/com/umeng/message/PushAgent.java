// Stand-in for the Umeng push service (com.umeng.message), written for this app: there is no push service here,
// so registering always reports failure (on the main thread) and onAppStart does nothing.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {}

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    /**
     * Empty; the SDK's call reports the app start for its daily-active statistics.
     */
    public void onAppStart() {}

    public void register(final IUmengRegisterCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { callback.onFailure("-1", "no push service (stand-in)"); }
        });
    }
}
