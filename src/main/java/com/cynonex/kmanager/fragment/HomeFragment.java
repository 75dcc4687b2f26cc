/*
 * Home tab fragment that only inflates its layout. Its view, data and event hooks are empty, and
 * lazyLoadData only logs a line when the base class asks for data.
 */
package com.cynonex.kmanager.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.kmanager.R;
import com.lanverix.commonlib.base.EvBaseFragment;
import com.lanverix.commonlib.base.EvEvent;
import com.lanverix.commonlib.util.EvLog;

public class HomeFragment extends EvBaseFragment {



    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup parent) {
        EvLog.i("HomeFragment", "HomeFragment->onCreateView");
        // False means the inflater returns the view without attaching it to parent.
        return inflater.inflate(R.layout.fragment_main, parent, false);
    }

    @Override
    public void configSkinStyles() {
    }

    @Override
    public void findViews() {


    }

    @Override
    public void initData() {
    }

    @Override
    public void setListeners() {
    }




    @Override
    public void lazyLoadData() {
        EvLog.w("HomeFragment", "加载首页数据");
    }

    @Override
    public void onEvent(EvEvent event) {

    }


}
