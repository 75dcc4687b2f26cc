/*
 * Posts one callback to the main looper after a fixed delay. Each start() call posts another,
 * independent run, and nothing in this class cancels a run once it is posted.
 */
package com.lanverix.commonlib.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback once on the main thread, delayMillis after start().
 */
public class EvDelayedTask {

    public interface OnDelayTimeoutListener {
        void onDelayTimeout(EvDelayedTask task, Object param);
    }

    private final OnDelayTimeoutListener mListener;
    private final long mDelayMillis;

    public EvDelayedTask(OnDelayTimeoutListener listener, long delayMillis) {
        mListener = listener;
        mDelayMillis = delayMillis;
    }

    public void start() {
        // The Handler is bound to the main looper, so the listener runs on the main thread
        // whichever thread calls start().
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    // The param argument is always null here.
                    mListener.onDelayTimeout(EvDelayedTask.this, null);
                }
            }
        }, mDelayMillis);
    }
}
