/*
 * Web page activity that checks the "url" extra before the base class is created and, when the url
 * contains "/yaoqianshu", puts a dedicated image as the navigation bar background during initData.
 * All other overrides only delegate to the base class.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;

import com.cynonex.kmanager.R;

public class GameActivity extends EvTbsWebActivity {


    private boolean isYaoQianShu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String url = bundle.getString("url");
            // The flag is set before super.onCreate and read later in initData.
            if(url.contains("/yaoqianshu")) {
                isYaoQianShu = true;
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViews() {
        super.findViews();
    }

    @Override
    public void initData() {
        super.initData();

        //设置背景图片
        if (isYaoQianShu) {
            vNavgationBar.setBackground(getResources().getDrawable(R.mipmap.bg_nav_yaoqianshu));
        }
    }

    @Override
    public void setListeners() {
        super.setListeners();
    }

    @Override
    public void onRetryButtonClick() {
        super.onRetryButtonClick();
    }
}
