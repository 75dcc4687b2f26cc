/*
 * Lets the user switch the app between the default skin and the built-in "night" skin, and
 * remembers the choice. On start, the cached "dark_mode_type" value sets isForceDark, which
 * decides which of the two check marks is shown. Tapping the row that is not current starts a skin
 * change. Only after the change completes is isForceDark updated, the new value cached and an
 * EVENT_CHANGE_SKIN_MODE event posted on the EventBus; this screen's own handler answers that
 * event by repainting its colors from the active skin.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.base.AppNavigationActivity;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.lanverix.commonlib.util.EvLog;

import de.greenrobot.event.EventBus;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;

public class DarkModeSettingActivity extends AppNavigationActivity {

    private View llManualNormal;
    private ImageView imgCheckNormal;
    private View llManualDark;
    private ImageView imgCheckDark;
    private View btnConfirm;

    private TextView tvNormal;
    private TextView tvDark;

    /**
     * The constant names are what gets cached: "" + Dark gives "Dark" and "" + Light gives
     * "Light".
     */
    public static enum DarkModeType {
        Light, Dark
    }

    /**
     * Mirrors the skin last applied or read from the cache. It changes only in loadUserSetting and
     * onChangeSuccess, never on a tap alone, so a failed switch leaves it as it was.
     */
    private boolean isForceDark = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void findViews() {
        super.findViews();
        // The getView lookups below resolve ids in this content layout, so the layout is set
        // first.
        setCustomerContentLayout(R.layout.activity_dark_mode_setting);
        llManualNormal = getView(R.id.ll_manual_normal);
        imgCheckNormal = getView(R.id.check_normal_mode);
        llManualDark = getView(R.id.ll_manual_dark);
        imgCheckDark = getView(R.id.check_dark_mode);
        btnConfirm = getView(R.id.confirm);

        tvNormal = getView(R.id.tv_normal);
        tvDark = getView(R.id.tv_dark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvAnalysisUtil.event(this, "event_mine_dark_mode", null);
    }

    @Override
    public void initData() {
        super.initData();
        setNavgationTitle(getString(R.string.dark_mode));
        setDefaultBack();

        // Reads the cached choice so the correct check mark is shown before any tap.
        loadUserSetting();
    }

    @Override
    public void setListeners() {
        super.setListeners();
        llManualNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing, so the skin is reloaded
                // only on an actual change.
                if (isForceDark) {
                    onChooseMode(false);
                }
            }
        });

        llManualDark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isForceDark) {
                    onChooseMode(true);
                }
            }
        });
    }

    //根据选择情况刷新
    private void refreshChoiceDisplay() {
        if (isForceDark) {
            imgCheckDark.setVisibility(View.VISIBLE);
            imgCheckNormal.setVisibility(View.GONE);
        } else {
            imgCheckDark.setVisibility(View.GONE);
            imgCheckNormal.setVisibility(View.VISIBLE);
        }
    }

    //读取用户设置情况
    private void loadUserSetting() {
        isForceDark = isCurrentDarkMode();
        refreshChoiceDisplay();
    }

    //如果用户强制指定了夜间模式返回true
    public static boolean isCurrentDarkMode() {
        String strLastDarkModeType = AppShareDataManager.getInstance().getCacheString("dark_mode_type");
        // Any non-empty value other than "Light" counts as dark. A cached "Dark" returns true,
        // while null, "" or "Light" return false, so a first run with nothing cached starts in
        // light mode.
        if (strLastDarkModeType != null && !strLastDarkModeType.equals("") && !strLastDarkModeType.equals("" + DarkModeType.Light)) {
            return true;
        }
        return false;
    }

    //选择换肤模式
    private void onChooseMode(final boolean needUseDarkMode) {
        EvAnalysisUtil.event(this, needUseDarkMode ? "event_mine_dark_mode_dark" : "event_mine_dark_mode_light", null);
        if (needUseDarkMode) {
            // The "night" skin is loaded with the built-in strategy. The listener shows and hides
            // the progress dialog; only onSuccess goes on to record the change, while onFailed
            // just shows the error text.
            SkinCompatManager.getInstance().loadSkin("night", new SkinCompatManager.SkinLoaderListener() {
                @Override
                public void onStart() {
                    EvLog.d("开始换肤");
                    showProgressDialog("切换中...");
                }

                @Override
                public void onSuccess() {
                    EvLog.d("换肤成功");
                    hideProgressDialog();
                    onChangeSuccess(needUseDarkMode);

                }

                @Override
                public void onFailed(String errMsg) {
                    EvLog.d("换肤失败", errMsg);
                    hideProgressDialog();
                    showToast(errMsg);
                }
            }, SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN);
        } else {
            showProgressDialog("切换中...");
            // Restoring the default theme gives no callback here, so the dialog stays up for a
            // fixed 2 * 1000 = 2000 ms before the change is recorded as done.
            SkinCompatManager.getInstance().restoreDefaultTheme();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    onChangeSuccess(needUseDarkMode);
                }
            }, 2 * 1000);
        }
    }

    //换肤完成
    private void onChangeSuccess(boolean needUseDarkMode) {
        isForceDark = needUseDarkMode;
        refreshChoiceDisplay();
        // cacheString takes the value first and the key second; the key matches the
        // "dark_mode_type" key read in isCurrentDarkMode.
        AppShareDataManager.getInstance().cacheString(
                isForceDark ? DarkModeType.Dark + "" : DarkModeType.Light + "",
                "dark_mode_type");

        // 通知皮肤已改变
        AppEvent appEvent = new AppEvent();
        appEvent.eventType = AppEvent.EVENT_CHANGE_SKIN_MODE;
        // Every subscriber to AppEvent on the default bus gets this skin-change notice, including
        // onEventMainThread below when this activity is registered.
        EventBus.getDefault().post(appEvent);
    }

    //皮肤改变
    public void onEventMainThread(AppEvent event) {
        if (event.eventType == AppEvent.EVENT_CHANGE_SKIN_MODE) {
            EvLog.w(TAG, "change skin mode");
            configSkinStyles();
        }
    }

    @Override
    public void configSkinStyles() {
        super.configSkinStyles();

        // Colors are fetched through SkinCompatResources at call time, so running this again after
        // a skin switch repaints with the new skin's values.
        vContent.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
        llManualDark.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
        llManualNormal.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));

        tvDark.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
        tvNormal.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
    }
}
