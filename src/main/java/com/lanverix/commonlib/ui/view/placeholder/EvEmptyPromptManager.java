/*
 * Resolves a context, a parent and a content view from the place holder, then puts a new
 * EvEmptyPromptView into the parent at the content's index with the content's layout params. It
 * then moves the content inside that view as a full-size child. The three state views are built
 * and attached next, and the retry view goes to the listener last, so the button already exists
 * when the listener looks for it. Every state, content included, starts hidden until one of the
 * show methods runs, and those methods only forward to the wrapper.
 */
package com.lanverix.commonlib.ui.view.placeholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanverix.commonlib.R;
import com.lanverix.commonlib.util.ScreenUtils;

/**
 * Wraps a place holder (an Activity's content, a Fragment's view or any View) in an
 * EvEmptyPromptView that takes the holder's place and layout params in its parent, and switches
 * it between loading, retry, empty and content. The default state views are built in code; the
 * retry view carries the button empty_btn_retry, handed to the listener once it exists.
 */
public class EvEmptyPromptManager {

    /**
     * The wrapper that now occupies the holder's slot in its parent.
     */
    public EvEmptyPromptView mLoadingAndRetryLayout;

    public static EvEmptyPromptManager generate(Object placeHolder, EvEmptyPromptListener listener) {
        return new EvEmptyPromptManager(placeHolder, listener);
    }

    private EvEmptyPromptManager(Object placeHolder, EvEmptyPromptListener listener) {
        Context context;
        ViewGroup parent;
        View content;
        if (placeHolder instanceof Activity) {
            Activity activity = (Activity) placeHolder;
            context = activity;
            parent = activity.findViewById(android.R.id.content);
            // An Activity's content is the first child of android.R.id.content; with no child yet,
            // the wrapper is appended and gets no content view.
            content = parent.getChildCount() > 0 ? parent.getChildAt(0) : null;
        } else if (placeHolder instanceof Fragment) {
            Fragment fragment = (Fragment) placeHolder;
            content = fragment.getView();
            // Before the fragment has a view, getView is null: the context falls back to its
            // activity and parent stays null, so the wrapper is built but attached nowhere.
            context = content != null ? content.getContext() : fragment.getActivity();
            parent = content != null ? (ViewGroup) content.getParent() : null;
        } else if (placeHolder instanceof View) {
            content = (View) placeHolder;
            context = content.getContext();
            parent = (ViewGroup) content.getParent();
        } else {
            throw new IllegalArgumentException("placeHolder must be an Activity, a Fragment or a View");
        }

        mLoadingAndRetryLayout = new EvEmptyPromptView(context);
        if (parent != null) {
            // Index and params are read before removeView, which shifts the indices of later
            // children; e.g. content at index 2 of 3 children puts the wrapper back at index 2.
            int index = content != null ? parent.indexOfChild(content) : parent.getChildCount();
            ViewGroup.LayoutParams lp = content != null ? content.getLayoutParams() : null;
            if (lp == null) {
                // No content, or content without params: the wrapper fills the parent.
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            if (content != null) {
                parent.removeView(content);
            }
            parent.addView(mLoadingAndRetryLayout, index, lp);
        }
        if (content != null) {
            // The old params were made for the old parent and now sit on the wrapper, so the
            // content gets plain match-parent params to fill the FrameLayout.
            content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mLoadingAndRetryLayout.setContentView(content);
        }
        // Added after the content, so in the FrameLayout these draw above it; replaceChild hides
        // each one as it arrives.
        mLoadingAndRetryLayout.setLoadingView(createLoadingView(context));
        mLoadingAndRetryLayout.setRetryView(createRetryView(context));
        mLoadingAndRetryLayout.setEmptyView(createEmptyView(context));

        if (listener != null) {
            // Must follow setRetryView, because getRetryView returns null before it.
            listener.setRetryEvent(mLoadingAndRetryLayout.getRetryView());
        }
    }

    public void showLoading() {
        mLoadingAndRetryLayout.showLoading();
    }

    public void showRetry() {
        mLoadingAndRetryLayout.showRetry();
    }

    public void showEmpty() {
        mLoadingAndRetryLayout.showEmpty();
    }

    public void showContent() {
        mLoadingAndRetryLayout.showContent();
    }

    private static LinearLayout createColumn(Context context) {
        // Full-size vertical column centring its children, shared by all three state views.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Clicks stop here instead of reaching the hidden content underneath.
        layout.setClickable(true);
        return layout;
    }

    private static TextView createText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.GRAY);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private static View createLoadingView(Context context) {
        LinearLayout layout = createColumn(context);
        layout.addView(new ProgressBar(context));
        layout.addView(createText(context, "加载中..."));
        return layout;
    }

    private static View createRetryView(Context context) {
        LinearLayout layout = createColumn(context);
        layout.addView(createText(context, "加载失败，请稍后重试"));
        Button retry = new Button(context);
        // Fixed id, so a listener can reach the button with findViewById(R.id.empty_btn_retry) on
        // the view it receives.
        retry.setId(R.id.empty_btn_retry);
        retry.setText("重新加载");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 12dp gap above the button, converted to pixels for this display.
        lp.topMargin = ScreenUtils.dip2px(context, 12);
        layout.addView(retry, lp);
        return layout;
    }

    private static View createEmptyView(Context context) {
        LinearLayout layout = createColumn(context);
        TextView text = createText(context, "暂无数据");
        // The id lets callers find this text and replace the empty message.
        text.setId(R.id.empty_tv_content);
        layout.addView(text);
        return layout;
    }
}
