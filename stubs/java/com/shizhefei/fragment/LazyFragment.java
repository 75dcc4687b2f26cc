// Stand-in for the LazyFragment of the ViewPagerIndicator library (com.shizhefei.fragment), written for this project.
// Builds the real content only when the fragment first becomes visible to the user (user visible
// hint, as a ViewPager sets it); until then getPreviewLayout is shown. The *Lazy callbacks follow
// the visible, created state.
package com.shizhefei.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Wraps the page in a FrameLayout and delays onCreateViewLazy until the user visible hint is true.
 * The isInit and isStart flags make each start and stop callback fire once for every stretch in
 * which the page is both visible and resumed. setContentView works only after onCreateView has
 * run, because it uses the inflater and rootView stored there.
 */
public class LazyFragment extends Fragment {
    private FrameLayout rootView;
    private View contentView;
    private LayoutInflater inflater;
    private Bundle savedInstanceState;
    private boolean isInit;
    private boolean isStart;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedInstanceState = savedInstanceState;
        rootView = new FrameLayout(inflater.getContext());
        if (getUserVisibleHint()) {
            initLazy();
        } else {
            View preview = getPreviewLayout(inflater, rootView);
            if (preview != null) {
                rootView.addView(preview);
            }
        }
        return rootView;
    }

    private void initLazy() {
        isInit = true;
        rootView.removeAllViews();
        onCreateViewLazy(savedInstanceState);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView == null) {
            return;
        }
        if (isVisibleToUser && !isInit) {
            initLazy();
            if (isResumed()) {
                isStart = true;
                onFragmentStartLazy();
                onResumeLazy();
            }
        } else if (isInit && isResumed()) {
            if (isVisibleToUser && !isStart) {
                isStart = true;
                onFragmentStartLazy();
            } else if (!isVisibleToUser && isStart) {
                isStart = false;
                onFragmentStopLazy();
            }
        }
    }

    /** Shown until the real content is created; null for an empty page. */
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void setContentView(int layoutResID) {
        setContentView(inflater.inflate(layoutResID, rootView, false));
    }

    public void setContentView(View view) {
        rootView.removeAllViews();
        contentView = view;
        rootView.addView(view);
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit && getUserVisibleHint()) {
            if (!isStart) {
                isStart = true;
                onFragmentStartLazy();
            }
            onResumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInit && getUserVisibleHint()) {
            onPauseLazy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isInit && isStart) {
            isStart = false;
            onFragmentStopLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isInit) {
            onDestroyViewLazy();
        }
        isInit = false;
        isStart = false;
        rootView = null;
        contentView = null;
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onFragmentStartLazy() {
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onFragmentStopLazy() {
    }

    protected void onDestroyViewLazy() {
    }
}
