/*
 * Button that, once startTimer is called, disables itself and shows a once-per-second countdown,
 * then re-enables itself with the text in clickBeffor and notifies an optional stop listener. A
 * java.util.Timer thread sends an empty message each second to a Handler, and the Handler changes
 * the text and decrements temp_duration on the thread whose Looper it captured. Listeners set from
 * outside are stored and forwarded by onClick, because the button registers itself as its own View
 * listener. Skin changes are delegated to SkinCompatTextHelper.
 */
package com.cynonex.kmanager.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

import skin.support.widget.SkinCompatSupportable;
import skin.support.widget.SkinCompatTextHelper;

public class CountDownTimerButton extends Button implements View.OnClickListener, SkinCompatSupportable {
    private long duration = 60000; // 60s(1min)
    /**
     * Milliseconds left in the running countdown; reset to duration by each startTimer.
     */
    private long temp_duration;
    private String clickBeffor = "重新获取";//默认字符串
    private Timer mTimer;
    private TimerTask mTask;//计时器
    private boolean isDownTime = false;//是否正在计时
    private SkinCompatTextHelper mTextHelper;

    private OnClickListener mOnClickListener;

    //定义handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With duration 60000 the first tick shows 60 and leaves 59000. The tick that shows 0
            // drops the value to -1000, so that same message re-enables the button and replaces
            // the text, after 61 ticks in total.
            setText("剩余" + temp_duration / 1000 + "秒");
            temp_duration = temp_duration - 1000;
            if (temp_duration < 0) {
                setEnabled(true);
                setText(clickBeffor);
                stopTimer();
            }
        }
    };

    //构造方法
    public CountDownTimerButton(Context context) {
        this(context, null);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is passed only to the skin helper.
        super(context, attrs);

        mContext = context;
        // The button itself passes the instanceof check below, so it becomes the real View
        // listener.
        setOnClickListener(this);

        mTextHelper = SkinCompatTextHelper.create(this);
        mTextHelper.loadFromAttributes(attrs, defStyle);
    }

    private Context mContext;

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Any other listener is only stored here and receives clicks through onClick.
        if (listener instanceof CountDownTimerButton) {
            super.setOnClickListener(listener);
        } else {
            mOnClickListener = listener;
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }

    /**
     * 开始计时
     */
    public void startTimer() {
        isDownTime = true;
        temp_duration = duration;
        setEnabled(false);
        mTimer = new Timer();
        mTask = new TimerTask() {

            @Override
            public void run() {

                mHandler.sendEmptyMessage(1);
            }
        };
        // No initial delay, so the first text update arrives right away and later ones follow
        // every 1000 ms.
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * 停止计时
     */
    public void stopTimer() {
        // Both references are cancelled and nulled, so a repeated call does no harm; the stop
        // listener is still notified on each call.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        isDownTime = false;
        // Runs both when the countdown ends on its own and when the view is detached.
        if (stopListener != null)
            stopListener.onStop(this);
    }

    /**
     * The screen holding the button is gone: the countdown stops with it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isDownTime) {
            stopTimer();
        }
    }

    /**
     * 判断是开启了计时
     *
     * @return 是否正在计时
     */
    public boolean isDownTime() {
        return isDownTime;
    }

    @Override
    public void applySkin() {
        if (mTextHelper != null) {
            mTextHelper.applySkin();
        }
    }

    @Override
    public void setTextAppearance(int resid) {
        if (mTextHelper != null) {
            mTextHelper.onSetTextAppearance(getContext(), resid);
        }
    }

    private OnStopListener stopListener = null;

    public void setStopListener(OnStopListener l) {
        stopListener = l;
    }

    public interface OnStopListener {
        void onStop(CountDownTimerButton finish);
    }

}
