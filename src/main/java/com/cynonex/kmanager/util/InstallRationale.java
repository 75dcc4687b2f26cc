package com.cynonex.kmanager.util;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.R;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;

/**
 * Asks the user to allow installing the downloaded package (unknown sources). As with
 * RuntimeRationale, the executor must end with execute() or cancel().
 */
public class InstallRationale implements Rationale<File> {

    @Override
    public void showRationale(Context context, File data, final RequestExecutor executor) {
        new MaterialDialog.Builder(context)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content("为了安装新版本，请允许本应用安装未知来源的应用")
                .canceledOnTouchOutside(false)
                .positiveText("设置")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        executor.execute();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        executor.cancel();
                    }
                }).show();
    }
}
