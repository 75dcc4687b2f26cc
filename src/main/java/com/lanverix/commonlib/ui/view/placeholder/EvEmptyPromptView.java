package com.lanverix.commonlib.ui.view.placeholder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stacks a loading, a retry, an empty and a content view and shows exactly one of them. The
 * show methods may be called from any thread; off the main thread they are posted to it.
 * Without a content view (a standalone placeholder declared in a layout) showContent hides the
 * whole view and the other states show it again.
 */
public class EvEmptyPromptView extends FrameLayout {

    private View mLoadingView;
    private View mRetryView;
    private View mEmptyView;
    private View mContentView;

    public EvEmptyPromptView(Context context) {
        super(context);
    }

    public EvEmptyPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvEmptyPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadingView(int layoutId) {
        setLoadingView(inflate(layoutId));
    }

    public void setLoadingView(View view) {
        mLoadingView = replaceChild(mLoadingView, view);
    }

    public void setRetryView(int layoutId) {
        setRetryView(inflate(layoutId));
    }

    public void setRetryView(View view) {
        mRetryView = replaceChild(mRetryView, view);
    }

    public void setEmptyView(int layoutId) {
        setEmptyView(inflate(layoutId));
    }

    public void setEmptyView(View view) {
        mEmptyView = replaceChild(mEmptyView, view);
    }

    public void setContentView(View view) {
        mContentView = replaceChild(mContentView, view);
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    public View getRetryView() {
        return mRetryView;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public View getContentView() {
        return mContentView;
    }

    public void showLoading() {
        show(mLoadingView);
    }

    public void showRetry() {
        show(mRetryView);
    }

    public void showEmpty() {
        show(mEmptyView);
    }

    public void showContent() {
        show(mContentView);
    }

    private View inflate(int layoutId) {
        return LayoutInflater.from(getContext()).inflate(layoutId, this, false);
    }

    /**
     * Puts view in place of old; the new view starts hidden.
     */
    private View replaceChild(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        if (view != null) {
            view.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addView(view, lp);
        }
        return view;
    }

    private void show(final View target) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(target);
                }
            });
            return;
        }
        View[] views = {mLoadingView, mRetryView, mEmptyView, mContentView};
        for (View view : views) {
            if (view != null) {
                view.setVisibility(view == target ? View.VISIBLE : View.GONE);
            }
        }
        if (mContentView == null) {
            setVisibility(target == null ? View.GONE : View.VISIBLE);
        }
    }
}
