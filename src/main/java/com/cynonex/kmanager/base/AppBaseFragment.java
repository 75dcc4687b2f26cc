/*
 * Base fragment that records page visits through EvAnalysisUtil, naming each page by the
 * fragment's class string so the begin on resume and the end on pause match.
 */
package com.cynonex.kmanager.base;

import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.lanverix.commonlib.base.EvBaseFragment;
import com.lanverix.commonlib.util.EvLog;

public abstract class AppBaseFragment extends EvBaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        EvAnalysisUtil.beginPage(getActivity(), getClass().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        EvLog.e(TAG, "onPause:" + getClass().toString());
        EvAnalysisUtil.endPage(getActivity(), getClass().toString());
    }
}
