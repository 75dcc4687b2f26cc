/*
 * Activity that helps keep the app running in the background for a home-screen widget.
 * checkBatteryOptimizations asks PowerManager whether the package is exempt from battery
 * optimization and, if not, shows a dialog whose neutral button opens a settings screen.
 * openBatteryOptimizationsActivity chooses that screen from Build.BRAND, trying vendor activities
 * or launch intents in turn. It falls back to the system request to ignore battery optimizations
 * when the brand is blank or unknown, or when every attempt throws. getSettingDesc gives a
 * matching text hint per brand.
 */
package com.cynonex.kmanager.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.R;

public class WidgetConfigurationActivity extends Activity {
    /**
     * Starts the package's launcher activity; callers wrap it in try/catch and move to the next
     * fallback when starting fails, for example when the package is absent.
     */
    private void showActivity(String packageName) {
        startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
    }

    /**
     * Targets an exact activity by class name; an unresolvable component makes startActivity throw
     * ActivityNotFoundException, which callers catch.
     */
    private void showActivity(String packageName, String activityDir) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityDir));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected void checkBatteryOptimizations() {
        if (!isIgnoringBatteryOptimizations()) {
            showBatteryOptimizationsDialog();
        }
    }

    /**
     * Positive and negative buttons only dismiss, so only the neutral settings button acts; the
     * dialog is not cancelled by touching outside it.
     */
    protected void showBatteryOptimizationsDialog() {

        new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content("使用桌面插件时，请勿关闭K米商户通客户端，如发现数据错误，请保持客户端后台正常运行")
                .canceledOnTouchOutside(false)
                .positiveText("确定")
                .neutralText("设置")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        openBatteryOptimizationsActivity();
                        materialDialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Defaults to false when the power service is unavailable, so the dialog is shown in that
     * case.
     */
    protected boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

    /**
     * Returns a navigation hint that starts with a newline so it can be appended to other text;
     * blank or unlisted brands give an empty string.
     */
    protected String getSettingDesc() {
        String desc = "";
        if (TextUtils.isEmpty(Build.BRAND)) {
            return desc;
        }
        // The brand is lower-cased so that, for example, "Xiaomi" and "XIAOMI" both match
        // "xiaomi".
        switch (Build.BRAND.toLowerCase()) {
            case "xiaomi":
                desc = "\n授权管理 -> 自启动管理 -> 允许应用自启动";
                break;
            case "huawei":
            case "honor":
                desc = "\n应用启动管理 -> 关闭应用开关 -> 打开允许自启动/允许后台运行";
                break;
            case "vivo":
                desc = "\n权限管理 -> 自启动 -> 允许应用自启动";
                break;
            case "oppo":
                desc = "\n权限隐私 -> 自启动管理 -> 允许应用自启动";
                break;
            case "meizu":
                desc = "\n权限管理 -> 后台管理 -> 点击应用 -> 允许后台运行";
                break;
        }
        return desc;
    }

    protected void openBatteryOptimizationsActivity() {
        // With no brand there is nothing to match, so this goes straight to the system request.
        if (TextUtils.isEmpty(Build.BRAND)) {
            requestIgnoreBatteryOptimizations();
            return;
        }

        switch (Build.BRAND.toLowerCase()) {
            case "xiaomi": // 小米
                try {
                    showActivity("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                } catch (Exception e) {
                    requestIgnoreBatteryOptimizations();
                }
                break;
            case "huawei": // 华为
            case "honor": // 荣耀
                // Tries the startup manager list first; if that activity cannot be started, it
                // tries a second boot-start screen before the system request.
                try {
                    showActivity("com.huawei.systemmanager",
                            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
                } catch (Exception e) {
                    try {
                        showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
                    } catch (Exception e1) {
                        requestIgnoreBatteryOptimizations();
                    }
                }
                break;
            case "vivo": // vivo
                try {
                    showActivity("com.iqoo.secure");
                } catch (Exception e) {
                    requestIgnoreBatteryOptimizations();
                }
                break;
            case "oppo": // oppo
                // Four packages are tried in order, each by its launch intent; the first that
                // starts without throwing wins, and only if all four fail does it fall back.
                try {
                    showActivity("com.coloros.phonemanager");
                } catch (Exception e1) {
                    try {
                        showActivity("com.oppo.safe");
                    } catch (Exception e2) {
                        try {
                            showActivity("com.coloros.oppoguardelf");
                        } catch (Exception e3) {
                            try {
                                showActivity("com.coloros.safecenter");
                            } catch (Exception e4) {
                                requestIgnoreBatteryOptimizations();
                            }
                        }
                    }
                }
                break;
            case "meizu": // 魅族
                try {
                    showActivity("com.meizu.safe");
                } catch (Exception e) {
                    requestIgnoreBatteryOptimizations();
                }
                break;
            // Brands not listed above go straight to the system request.
            default: // 其他
                requestIgnoreBatteryOptimizations();
                break;
        }
    }

    /**
     * Opens the system dialog asking to exempt this package from battery optimization; failures
     * such as no handling activity are only printed.
     */
    public void requestIgnoreBatteryOptimizations() {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The action expects a package URI naming this app, "package:" followed by
            // getPackageName().
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
