/*
 * A placeholder fragment that inflates R.layout.fragment_test and leaves every EvBaseFragment hook
 * empty, including event handling.
 */
package com.cynonex.kmanager.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.kmanager.R;
import com.lanverix.commonlib.base.EvBaseFragment;
import com.lanverix.commonlib.base.EvEvent;

public class TestFragment extends EvBaseFragment {
    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container) {
        // Passing false for attachToRoot leaves attaching the view to the fragment framework,
        // which adds it to the container itself.
        return inflater.inflate(R.layout.fragment_test, container, false);
    }

    @Override
    public void findViews() {

    }

    @Override
    public void setListeners() {

    }

    @Override
    public void configSkinStyles() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void lazyLoadData() {

    }

    @Override
    public void onEvent(EvEvent event) {

    }
}
