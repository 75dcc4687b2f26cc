package com.cynonex.kmanager.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.base.AppNavigationActivity;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.lanverix.commonlib.util.EvCommonUtil;

import skin.support.content.res.SkinCompatResources;

/**
 * 关于：logo and version, with cells for the version notes, app-store rating, service protocol and
 * customer service (help center). Fields are non-private for AboutActivity_ViewBinding.
 */
public class AboutActivity extends AppNavigationActivity implements View.OnClickListener {

    TextView tvVersion;
    ImageView ivLogo;
    View vCellVersion;
    View vCellScore;
    View vCellProtocol;
    View vCellService;
    View vTop;
    TextView tvVersionDesc;
    TextView tvRating;
    TextView tvProtocol;
    TextView tvService;

    @Override
    public void findViews() {
        super.findViews();
        // The content layout has to be attached before the getView calls below, because every id
        // they look up lives inside activity_about.
        setCustomerContentLayout(R.layout.activity_about);
        tvVersion = getView(R.id.about_tv_three);
        ivLogo = getView(R.id.about_iv_logo);
        vCellVersion = getView(R.id.about_cell_versiondesc);
        vCellScore = getView(R.id.about_cell_score);
        vCellProtocol = getView(R.id.about_cell_protocol);
        vCellService = getView(R.id.customer_service_cell);
        vTop = getView(R.id.bg_top);
        tvVersionDesc = getView(R.id.tv_version);
        tvRating = getView(R.id.tv_rating);
        tvProtocol = getView(R.id.tv_protocol);
        tvService = getView(R.id.tv_service);
    }

    @Override
    public void initData() {
        super.initData();
        setNavgationTitle(getString(R.string.about));
        setDefaultBack();

        ivLogo.setImageResource(R.mipmap.ic_launcher);
        // A version name of "2.3.1" is shown as "V2.3.1".
        tvVersion.setText("V" + EvCommonUtil.getAppVersionName(this));
    }

    @Override
    public void setListeners() {
        super.setListeners();
        vCellVersion.setOnClickListener(this);
        vCellScore.setOnClickListener(this);
        vCellProtocol.setOnClickListener(this);
        vCellService.setOnClickListener(this);
    }

    @Override
    public void configSkinStyles() {
        super.configSkinStyles();
        // If the content view is absent, the method leaves without recolouring anything, so none
        // of the view fields below are touched.
        if (vContent == null) {
            return;
        }
        // The page background uses dm_bg_base, while the top area and the cells use dm_bg_first,
        // so the cells stand out from the page in every skin.
        vContent.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
        vTop.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
        vCellVersion.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
        vCellScore.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
        vCellProtocol.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
        vCellService.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
        tvVersion.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
        tvVersionDesc.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
        tvRating.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
        tvProtocol.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
        tvService.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view by identity with a cell from findViews, and a
        // click on any other view does nothing.
        if (v == vCellVersion) {
            // The page title is taken from the cell's own label text, so the title matches
            // whatever the cell shows.
            openWebPage(tvVersionDesc.getText().toString(), EvNetworkConfig.getVersionDescUrl(), "VersionDescPage", EvTbsWebActivity.class);
        } else if (v == vCellProtocol) {
            openWebPage(getString(R.string.service_protocol), EvNetworkConfig.getServiceProtocolUrl(), "ServiceProtocolPage", EvTbsWebActivity.class);
        } else if (v == vCellService) {
            openWebPage(tvService.getText().toString(), EvNetworkConfig.getHelpCenterUrl(), "HelpCenterPage", HelpCenterActivity.class);
        } else if (v == vCellScore) {
            // 去应用市场评分
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            } catch (Exception e) {
                // startActivity throws when no installed app handles the market scheme, and that
                // case ends in this toast rather than a crash.
                showToast("未找到应用市场");
            }
        }
    }

    /**
     * Packs the title, url and pagetag extras into a Bundle and starts the given activity class
     * with it, so the web and help-center screens receive the same three keys.
     */
    private void openWebPage(String title, String url, String pageTag, Class<?> activityClass) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putString("pagetag", pageTag);
        startActivity(activityClass, bundle);
    }
}
