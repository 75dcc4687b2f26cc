/*
 * Base activity that opens a page-visit record under mPageTag and resumes the Umeng session on
 * each resume, and closes both on pause.
 */
package com.cynonex.kmanager.base;

import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.lanverix.commonlib.base.EvBaseActivity;
import com.lanverix.commonlib.util.EvLog;
import com.umeng.analytics.MobclickAgent;

public abstract class AppBaseActivity extends EvBaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // umeng页面统计
        EvAnalysisUtil.beginPage(this, mPageTag);
        MobclickAgent.onResume(this);
        EvLog.e(TAG, "onResume -> " + mPageTag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // umeng页面统计
        EvAnalysisUtil.endPage(this, mPageTag);
        MobclickAgent.onPause(this);
        EvLog.e(TAG, "onPause -> " + mPageTag);
    }

}
