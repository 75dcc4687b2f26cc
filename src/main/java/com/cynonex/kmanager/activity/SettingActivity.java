package com.cynonex.kmanager.activity;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.base.AppNavigationActivity;
import com.cynonex.kmanager.fragment.MineFragment;

/**
 * 设置：dark mode, setting pages, clear cache, version, about and log out. The items are those of
 * MineFragment, which is shown in the content area under the navigation bar.
 */
public class SettingActivity extends AppNavigationActivity {

    @Override
    public void findViews() {
        super.findViews();
        // replace() also drops a MineFragment restored after recreation, so there is only one.
        getSupportFragmentManager().beginTransaction()
                .replace(com.lanverix.commonlib.R.id.nav_container, new MineFragment())
                .commit();
    }

    @Override
    public void initData() {
        super.initData();
        setNavgationTitle(getString(R.string.setting));
        setDefaultBack();
    }
}
