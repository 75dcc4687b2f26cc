/*
 * Lazy-loading fragment base that, whenever a content view is set, wires an optional
 * EvEmptyPromptView (id message_empty) with loading, empty and retry layouts. The show methods
 * switch that view's state and toggle the subclass view from getEmptyContentView, which is visible
 * only in the content state. Page analytics follow the lazy start and stop callbacks rather than
 * resume and pause.
 */
package com.cynonex.kmanager.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.lanverix.commonlib.base.EvLoadingStatuChange;
import com.lanverix.commonlib.ui.view.placeholder.EvEmptyPromptView;
import com.lanverix.commonlib.util.EvLog;
import com.shizhefei.fragment.LazyFragment;

import skin.support.content.res.SkinCompatResources;

public abstract class AppBaseLazyFragment extends LazyFragment implements EvLoadingStatuChange {
    /**
     * Computed per instance from the runtime subclass, so logs carry the concrete fragment's
     * simple name.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Stays null when the layout has no message_empty view, and every show method then does
     * nothing.
     */
    protected EvEmptyPromptView vEmptyPromptView;
    private Button btnRetry;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the parent stores the view, because initializeEmptyView reads it back through
        // getContentView.
        initializeEmptyView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initializeEmptyView();
    }

    private void initializeEmptyView() {
        // 根据实际的布局来设定
        if (getContentView() == null) {
            return;
        }
        vEmptyPromptView = getContentView().findViewById(R.id.message_empty);
        if (vEmptyPromptView != null) {
            vEmptyPromptView.setLoadingView(R.layout.base_loading);
            vEmptyPromptView.setEmptyView(R.layout.layout_common_empty);
            vEmptyPromptView.setRetryView(R.layout.base_retry);
            // The retry button is looked up after setRetryView, because that layout supplies it;
            // clicks go to the overridable onRetryButtonClick.
            btnRetry = vEmptyPromptView.findViewById(R.id.empty_btn_retry);
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetryButtonClick();
                }
            });
            // Starts in the content state, so the real layout shows until a subclass calls
            // showLoading, showEmpty or showRetry.
            vEmptyPromptView.showContent();

            // Recolours the empty-state text from the current skin's resources so it follows the
            // active theme.
            TextView emptyTextView = vEmptyPromptView.getEmptyView().findViewById(R.id.empty_tv_content);
            if (emptyTextView != null) {
                emptyTextView.setTextColor(SkinCompatResources.getColor(getActivity(),
                        R.color.dm_txt_msg_title));
            }
        }
    }

    /**
     * 覆盖这个函数实现自定义的重新加载onRetryLoading
     */
    protected void onRetryButtonClick() {
        EvLog.e(TAG, "覆盖这个函数实现自定义的重新加载onRetryLoading");
    }

    /**
     * 获取加载框
     *
     * @param inflater
     * @param parent
     * @return 加载中的提示
     */
    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup parent) {
        // Given to LazyFragment as its preview layout, reusing the same base_loading layout as the
        // prompt view's loading state.
        return inflater.inflate(R.layout.base_loading, parent, false);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        EvLog.e(TAG, "记录页面开始访问:" + getClass().toString());
        EvAnalysisUtil.beginPage(getActivity(), getClass().toString());
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        EvLog.e(TAG, "记录页面结束访问:" + getClass().toString());
        EvAnalysisUtil.endPage(getActivity(), getClass().toString());
    }

    @Override
    public void showLoading() {
        // Every state change is skipped when no prompt view was found, leaving the subclass view
        // untouched.
        if (vEmptyPromptView != null) {
            vEmptyPromptView.showLoading();
            View contentView = getEmptyContentView();
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showRetry() {
        if (vEmptyPromptView != null) {
            vEmptyPromptView.showRetry();
            View contentView = getEmptyContentView();
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showContent() {
        if (vEmptyPromptView != null) {
            vEmptyPromptView.showContent();
            View contentView = getEmptyContentView();
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showEmpty() {
        if (vEmptyPromptView != null) {
            vEmptyPromptView.showEmpty();
            View contentView = getEmptyContentView();
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Supplies the view to hide while the prompt shows a non-content state; if it returns null,
     * only the prompt view changes.
     */
    protected abstract View getEmptyContentView();
}
