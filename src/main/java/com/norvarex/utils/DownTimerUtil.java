/*
 * Forwards each CountDownTimer tick and the final finish to the listener given at construction.
 * The interval is fixed at 1000 ms, while the total length comes from the caller.
 */
package com.norvarex.utils;

import android.os.CountDownTimer;

/**
 * 验证码倒计时，每秒回调一次
 */
public class DownTimerUtil extends CountDownTimer {
    private final OnTimerListener listener;

    public DownTimerUtil(OnTimerListener listener, long millisInFuture) {
        super(millisInFuture, 1000);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        listener.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        listener.onFinish();
    }

    public interface OnTimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
