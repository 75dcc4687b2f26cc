/*
 * Implements EvPresentionLayer for one host context, normally an Activity. Toasts only need a
 * non-null context. The progress dialog and keyboard hiding need the context to be an Activity,
 * and they do nothing otherwise. The dialog is created on first show and reused until the helper
 * is dropped.
 */
package com.lanverix.commonlib.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Default EvPresentionLayer bound to one host (normally an Activity). One progress dialog is kept
 * and reused; its message is replaced on each show.
 */
public class EvPresentionLayerHelper implements EvPresentionLayer {

    private static final String DEFAULT_PROGRESS_MSG = "加载中...";

    /**
     * Any Context is accepted, but the dialog and hideSoftKeyboard methods work only when it is an
     * Activity.
     */
    private Context mContext;
    private ProgressDialog mProgressDialog;

    public EvPresentionLayerHelper(Context context) {
        mContext = context;
    }

    @Override
    public void showToast(String msg) {
        // A null context makes the toast a no-op instead of a crash.
        if (mContext == null) {
            return;
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog(DEFAULT_PROGRESS_MSG);
    }

    @Override
    public void showProgressDialog(String msg) {
        // A dialog needs a live Activity window.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        // Made once; setCanceledOnTouchOutside(false) stops taps outside from closing it, but
        // cancelable stays at the Dialog default.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(msg);
        // Showing again while it is already visible only changes the message.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void hideProgressDialog() {
        // Safe to call before any show, because a null or hidden dialog is left alone.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showSoftKeyboard(View v) {
        if (v == null || mContext == null) {
            return;
        }
        // The view takes focus first because the input method opens only for the focused view.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void hideSoftKeyboard() {
        // Needs an Activity to find the focused view, whose window token tells the input method
        // which window to hide from; without a focused view nothing happens.
        if (!(mContext instanceof Activity)) {
            return;
        }
        View focus = ((Activity) mContext).getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
