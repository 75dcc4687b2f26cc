/*
 * Base fragment that gets its root view from the abstract setContentView and runs the EvInitialize
 * hooks in the same order as the base activity. The first data load is deferred until the fragment
 * is both visible to the user and past onActivityCreated. Toasts, progress dialogs and keyboard
 * calls go to a presentation helper that is built in onCreate and dropped in onDestroy.
 * Placeholder states go to an empty-prompt manager that exists only after a subclass calls
 * setupEmptyPromptUI.
 */
package com.lanverix.commonlib.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lanverix.commonlib.R;
import com.lanverix.commonlib.ui.view.placeholder.EvEmptyPromptListener;
import com.lanverix.commonlib.ui.view.placeholder.EvEmptyPromptManager;
import com.lanverix.commonlib.util.EvLog;

public abstract class EvBaseFragment extends Fragment
        implements EvInitialize, EvLoadingStatuChange, EvPresentionLayer {
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Set only when the host is an EvBaseActivity; for any other host it stays null.
     */
    protected EvBaseActivity mAttachActivity;

    /**
     * Null before onCreate and after onDestroy; each presentation method checks it, so calls in
     * those windows do nothing.
     */
    private EvPresentionLayer mPresentionLayerHelper = null;
    protected EvEmptyPromptManager mEmptyPromptManager = null;

    /**
     * Root View Container for this class override setContentView()
     */
    protected View mViewContainer;

    // fragment可见状态
    protected boolean isVisibleToUser;

    // fragment是否初始化
    protected boolean isViewInitiated;

    // fragment时候完成初始化数据
    protected boolean isDataInitiated;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EvBaseActivity) {
            mAttachActivity = (EvBaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mPresentionLayerHelper == null) {
            // Built from getActivity() rather than mAttachActivity, so the helper exists even when
            // the host is not an EvBaseActivity.
            mPresentionLayerHelper = new EvPresentionLayerHelper(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * NOTE: you must set layout to Fragment
         */
        mViewContainer = setContentView(inflater, container);


        // These hooks run only after setContentView has returned the root, because getView
        // searches mViewContainer and would throw a NullPointerException on a null root.
        findViews();
        initData();
        setListeners();

        configSkinStyles();

        return mViewContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both the dialog and the keyboard are dismissed so neither outlives the fragment's time
        // in the foreground.
        hideProgressDialog();
        hideSoftKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresentionLayerHelper != null) {
            // Once the helper is cleared, any later toast, dialog or keyboard call becomes a
            // no-op.
            mPresentionLayerHelper = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the view as ready and then retries the lazy load, in case setUserVisibleHint(true)
        // arrived before the activity was created.
        isViewInitiated = true;
        prepareFetchData();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored before the retry so prepareFetchData sees the new visibility; a false
        // hint never triggers a load.
        this.isVisibleToUser = isVisibleToUser;
        prepareFetchData();

    }

    public boolean prepareFetchData() {
        return prepareFetchData(false);
    }

    /**
     * Loads only when visible, the view is initiated, and either nothing has loaded yet or
     * forceUpdate is true. For example, setUserVisibleHint(true) arriving first returns false
     * because isViewInitiated is still false; onActivityCreated then loads once. Later visibility
     * changes return false unless forceUpdate is passed.
     */
    public boolean prepareFetchData(boolean forceUpdate) {
        if (isVisibleToUser && isViewInitiated && (!isDataInitiated || forceUpdate)) {
            lazyLoadData();
            // The flag is set only after lazyLoadData returns, so if it throws, the next call
            // tries to load again.
            isDataInitiated = true;
            return true;
        }
        return false;
    }

    /**
     * 发出Toast
     **/
    public void showToast(String content) {
        if (mPresentionLayerHelper != null) {
            mPresentionLayerHelper.showToast(content);
        }
    }

    /**
     * 显示ProgressDialog
     **/
    public void showProgressDialog() {
        if (mPresentionLayerHelper != null) {
            mPresentionLayerHelper.showProgressDialog();
        }
    }

    public void showProgressDialog(String tips) {
        if (mPresentionLayerHelper != null) {
            mPresentionLayerHelper.showProgressDialog(tips);
        }
    }

    /**
     * 隐藏ProgressDialog
     **/
    public void hideProgressDialog() {
        if (mPresentionLayerHelper != null) {
            mPresentionLayerHelper.hideProgressDialog();
        }
    }

    /**
     * 显示SoftKeyboard
     *
     * @param v
     */
    public void showSoftKeyboard(View v) {
        if (mPresentionLayerHelper != null) {
            mPresentionLayerHelper.showSoftKeyboard(v);
        }
    }

    /**
     * 隐藏SoftKeyboard
     */
    public void hideSoftKeyboard() {
        if (mPresentionLayerHelper != null) {
            mPresentionLayerHelper.hideSoftKeyboard();
        }
    }

    protected void setTitle(String title) {
        // not define
    }

    /**
     * 首次显示Fragment时会调用
     */
    public abstract void lazyLoadData();

    /**
     * 总线的方式更新信息，如果没有注册和取消注册需要手动实现
     */
    public abstract void onEvent(EvEvent event);

    /**
     * @return Returns the contentView to display on screen.
     */
    protected abstract View setContentView(LayoutInflater inflater, ViewGroup container);


    /**
     * The default switches the placeholder to loading; an override that does not call super skips
     * that switch.
     */
    public void onRetryButtonClick() {
        EvLog.i(TAG, "重载onRetryButtonClick实现自定义业务逻辑");

        if (mEmptyPromptManager != null){
            mEmptyPromptManager.showLoading();
        }
    }

    /**
     * 1. 定义重试button对应的ID button必须声明ID,不然测试的时候抛异常
     * 2. 重写onRetryButtonClick 方法
     * */
    protected void setupEmptyPromptUI(){
        // The placeholder is read once and reused, so a null result aborts before any manager is
        // built.
        Object placeHolder = getPlaceHolder();
        if (placeHolder == null){
            throw new IllegalArgumentException("重载getPlaceHolder，返回你需要实现空提示的根对象");
        }
        // The manager is created once; repeated calls only reset the display to content.
        if (mEmptyPromptManager == null){
            mEmptyPromptManager = EvEmptyPromptManager.generate(
                    placeHolder,
                    new EvEmptyPromptListener() {

                        @Override
                        public void setRetryEvent(View retryView) {
                            // Only a Button with id empty_btn_retry inside the retry view is wired
                            // to onRetryButtonClick; a retry view without one is left with no
                            // click listener.
                            Button retryButton = retryView.findViewById(R.id.empty_btn_retry);
                            if (retryButton != null) {
                                retryButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EvBaseFragment.this.onRetryButtonClick();
                                    }
                                });
                            }
                        }
                    });
        }
        // 初始化状态显示内容
        mEmptyPromptManager.showContent();

    }

    @Override
    public void showLoading() {
        if (mEmptyPromptManager != null) {
            mEmptyPromptManager.showLoading();
        }
    }

    @Override
    public void showRetry() {
        if (mEmptyPromptManager != null) {
            mEmptyPromptManager.showRetry();
        }
    }

    @Override
    public void showContent() {
        if (mEmptyPromptManager != null) {
            mEmptyPromptManager.showContent();
        }
    }

    @Override
    public void showEmpty() {
        if (mEmptyPromptManager != null) {
            mEmptyPromptManager.showEmpty();
        }

    }
    /**
     * Convenience method for casting.
     * This method simply casts the return value from findViewById to the type of the supplied
     * variable. It will throw ClassCastExceptions if these objects are different.
     * <br>
     * <b>Example usage:</b>
     * <pre>{@code
     * class MyFragment extends Fragment {
     *     String text;
     *     public void onCreate(Bundle savedInstanceState) {
     *         text = getView(R.id.sometextview).getText().toString();
     *     }
     * }
     * }</pre>
     *
     * @param id the id of the view to get
     * @return an View of the concrete view type
     */
    @SuppressWarnings("unchecked")
    public final <E extends View> E getView(int id) {
        try {
            // The search covers only the root returned by setContentView, so views outside this
            // fragment's layout are not found.
            return (E) mViewContainer.findViewById(id);
        } catch (ClassCastException ex) {
            Log.e(TAG, "Could not cast View to concrete class.", ex);
            throw ex;
        }
    }

    /**
     * 空提示UI区域，默认是当前Fragment，可以自定义根对象
     * */
    public Object getPlaceHolder(){
        // By default the fragment itself is handed to EvEmptyPromptManager.generate as the
        // placeholder root.
        return this;
    }
}
