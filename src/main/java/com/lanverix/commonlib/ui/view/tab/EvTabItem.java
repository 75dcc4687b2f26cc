package com.lanverix.commonlib.ui.view.tab;

import androidx.fragment.app.Fragment;

/**
 * One tab of EvTabBar: its icon (a state_selected selector), its title and the page it opens.
 */
public class EvTabItem {

    public int iconSelectorRes;

    public int titleResId;

    public Class<? extends Fragment> fragmentClass;

    public EvTabItem(int iconSelectorRes, int titleResId, Class<? extends Fragment> fragmentClass) {
        this.iconSelectorRes = iconSelectorRes;
        this.titleResId = titleResId;
        this.fragmentClass = fragmentClass;
    }
}
