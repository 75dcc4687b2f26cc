package com.lanverix.commonlib.base;

import android.view.View;

/**
 * Toast, progress dialog and soft keyboard operations shared by the base activity and fragment.
 */
public interface EvPresentionLayer {

    void showToast(String msg);

    void showProgressDialog();

    void showProgressDialog(String msg);

    void hideProgressDialog();

    void showSoftKeyboard(View v);

    void hideSoftKeyboard();
}
