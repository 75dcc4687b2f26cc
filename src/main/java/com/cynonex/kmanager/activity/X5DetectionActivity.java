/*
 * Lets the user turn the cached boolean "use_x5_core" on or off, and opens a debug page in
 * EvTbsWebActivity. initData shows the stored value on the switch, and flipping the switch
 * rewrites the value and restarts the app. The view fields are filled by ButterKnife in findViews,
 * so every other hook depends on findViews having run first.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.base.AppNavigationActivity;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.github.iielse.switchbutton.SwitchView;
import com.lanverix.commonlib.util.EvActivityManager;
import com.tencent.smtt.sdk.QbSdk;

import butterknife.ButterKnife;
import skin.support.content.res.SkinCompatResources;

public class X5DetectionActivity extends AppNavigationActivity implements View.OnClickListener {

    /**
     * Package-private so that X5DetectionActivity_ViewBinding can assign them.
     */
    View vCellDebug;
    View vCellSystem;
    View vBgTop;
    TextView tvDebug;
    TextView tvSystem;
    SwitchView switchButton;

    @Override
    public void findViews() {
        super.findViews();
        // The content layout must be set before ButterKnife.bind, because binding looks these ids
        // up in the window and throws if any is absent.
        setCustomerContentLayout(R.layout.activity_x5);
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        super.initData();
        setNavgationTitle(getString(R.string.x5_test));
        setDefaultBack();

        boolean use_x5_core = AppShareDataManager.getInstance().getCacheBoolean("use_x5_core");
        switchButton.setOpened(use_x5_core);
    }

    @Override
    public void configSkinStyles() {
        super.configSkinStyles();
        vBgTop.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
        // vContent comes from the base class. Colors are fetched through SkinCompatResources so
        // they follow the active skin.
        vContent.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
        vCellSystem.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
        vCellDebug.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
        tvDebug.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
        tvSystem.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
    }

    @Override
    public void setListeners() {
        super.setListeners();
        vCellSystem.setOnClickListener(this);
        vCellDebug.setOnClickListener(this);
        switchButton.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {

                // The value is cached before restartApp, so the restarted app reads the new
                // setting.
                AppShareDataManager.getInstance().cacheBoolean(true,"use_x5_core");
                EvActivityManager.getInstance().restartApp();

            }

            @Override
            public void toggleToOff(SwitchView view) {
                // Turning the switch off also calls QbSdk.forceSysWebView before saving false and
                // restarting.
                QbSdk.forceSysWebView();
                AppShareDataManager.getInstance().cacheBoolean(false,"use_x5_core");
                EvActivityManager.getInstance().restartApp();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == vCellSystem) {

        } else if (v == vCellDebug) {

            Bundle bundle = new Bundle();
            // Passed to EvTbsWebActivity under the "url" key of the extras bundle.
            bundle.putString("url", "http://debugtbs.qq.com");
            startActivity(EvTbsWebActivity.class, bundle);
        }
    }
}
