// Stand-in for the CustomPopwindow library (com.example.zhouwei.library), written for this project.
// A builder around android.widget.PopupWindow that can dim the activity behind the popup.
package com.example.zhouwei.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Builds and shows a PopupWindow set up through the nested builder, which writes straight into one
 * CustomPopWindow's fields until create() calls build(). build measures the content view when a
 * side is WRAP_CONTENT, so getWidth and getHeight give measured pixels after creation, and adds a
 * dismiss listener that undoes the dimming before the caller's listener runs. Each show call first
 * dims the host window, but only when dimming is enabled and the context is an Activity. create()
 * must come before any show call, since mPopupWindow stays null until then.
 */
public class CustomPopWindow {
    private final Context mContext;
    private View mContentView;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mFocusable = true;
    private boolean mOutsideTouchable = true;
    private boolean mBackgroundDark;
    private float mBgDarkAlpha = 0.7f;
    private int mAnimationStyle = -1;
    private PopupWindow.OnDismissListener mOnDismissListener;
    private PopupWindow mPopupWindow;
    private Window mDimmedWindow;

    private CustomPopWindow(Context context) {
        mContext = context;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    private CustomPopWindow build() {
        if (mWidth == ViewGroup.LayoutParams.WRAP_CONTENT || mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        if (mWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mWidth = mContentView.getMeasuredWidth();
        }
        if (mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mHeight = mContentView.getMeasuredHeight();
        }
        if (mAnimationStyle != -1) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        mPopupWindow.setFocusable(mFocusable);
        mPopupWindow.setOutsideTouchable(mOutsideTouchable);
        // Outside touches only dismiss the popup when it has a background.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreBackground();
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
        return this;
    }

    private void dimBackground() {
        if (mBackgroundDark && mContext instanceof Activity) {
            mDimmedWindow = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams params = mDimmedWindow.getAttributes();
            params.alpha = mBgDarkAlpha;
            mDimmedWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mDimmedWindow.setAttributes(params);
        }
    }

    private void restoreBackground() {
        if (mDimmedWindow != null) {
            WindowManager.LayoutParams params = mDimmedWindow.getAttributes();
            params.alpha = 1.0f;
            mDimmedWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mDimmedWindow.setAttributes(params);
            mDimmedWindow = null;
        }
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        dimBackground();
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        dimBackground();
        mPopupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    /** Closes the popup (the dismiss listener then runs). */
    public void dissmiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public static class PopupWindowBuilder {
        private final CustomPopWindow mPopWindow;

        public PopupWindowBuilder(Context context) {
            mPopWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            mPopWindow.mContentView = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            mPopWindow.mWidth = width;
            mPopWindow.mHeight = height;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mPopWindow.mFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            mPopWindow.mOutsideTouchable = outsideTouchable;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            mPopWindow.mBackgroundDark = dark;
            return this;
        }

        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            mPopWindow.mBgDarkAlpha = alpha;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            mPopWindow.mAnimationStyle = animationStyle;
            return this;
        }

        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener listener) {
            mPopWindow.mOnDismissListener = listener;
            return this;
        }

        public CustomPopWindow create() {
            return mPopWindow.build();
        }
    }
}
