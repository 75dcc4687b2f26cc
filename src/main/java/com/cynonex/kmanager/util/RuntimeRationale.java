/*
 * Supplies the explanation dialog shown before runtime permissions are requested again. It lists
 * the requested permissions in readable form and lets the user resume the request, cancel it, or
 * read the privacy policy first. The RequestExecutor passed in holds the pending request until one
 * of the buttons calls execute or cancel.
 */
package com.cynonex.kmanager.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.R;
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

public class RuntimeRationale implements Rationale<List<String>> {

    private static final String TAG = "RuntimeRationale";

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // transformText turns the permission names into user-readable labels, appended after the
        // fixed prompt line.
        String msg = "为了您能够正常使用本软件，请授权以下权限\n" + Permission.transformText(context, permissions);
        Log.w(TAG, msg);
        // Taps outside the dialog cannot close it, so the choice has to go through the buttons.
        new MaterialDialog.Builder(context)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content(msg)
                .canceledOnTouchOutside(false)
                // The buttons dismiss the dialog themselves; the privacy-policy button leaves it open.
                .autoDismiss(false)

                .positiveText("设置")
                .negativeText("取消")
                .neutralText("隐私政策")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // execute continues the held permission request after the dialog is gone.
                        executor.execute();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The privacy-policy button opens the page and keeps the dialog, so the
                        // user still ends the request with one of the other two buttons.
                        if (context != null) {
                            // 隐私政策信息
                            Bundle bundle = new Bundle();
                            // The web activity receives its title, the privacy-policy address and
                            // a page tag as extras; a null context skips this and leaves the
                            // dialog showing.
                            bundle.putString("title", context.getString(R.string.service_protocol));
                            bundle.putString("url", EvNetworkConfig.getServiceProtocolUrl());
                            bundle.putString("pagetag", "ServiceProtocolPage");
                            Intent intent = new Intent(context, EvTbsWebActivity.class);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // cancel stops the held request, so the permissions are not asked for at
                        // this point.
                        executor.cancel();
                    }
                }).show();
    }
}
