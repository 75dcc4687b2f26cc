/*
 * Inflates one tab view per EvTabItem and keeps the selected index in mCurrentIdx, which starts at
 * -1. A click on a tab first runs setCurrentTab, which may fire onTabBarChange, and then
 * onTabClick, so listeners see the change before the click. setupTabBar must run before
 * setCurrentTab does anything, because it ignores indices outside the built children.
 */
package com.lanverix.commonlib.ui.view.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanverix.commonlib.R;
import com.lanverix.commonlib.util.ScreenUtils;

import java.util.ArrayList;

/**
 * Horizontal bar with one equally wide child per tab (layout ev_tab_item: tab_image, tab_title,
 * tab_badge). The current tab's child is selected, so selector icons and colours follow it.
 */
public class EvTabBar extends LinearLayout {

    public interface OnTabBarClickListener {
        void onTabBarChange(int prevIdx, int nextIdx);

        void onTabClick(EvTabItem tabItem);
    }

    private ArrayList<EvTabItem> mItems = new ArrayList<>();
    private OnTabBarClickListener mListener;
    /**
     * -1 means no tab is selected; it becomes the prev value of the first onTabBarChange.
     */
    private int mCurrentIdx = -1;

    public EvTabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public EvTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Rebuilds the bar from items. No tab is selected until setCurrentTab.
     */
    public void setupTabBar(ArrayList<EvTabItem> items, OnTabBarClickListener listener) {
        removeAllViews();
        // A null list is treated as empty and gives a bar with no children.
        mItems = items != null ? items : new ArrayList<EvTabItem>();
        mListener = listener;
        mCurrentIdx = -1;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mItems.size(); i++) {
            final EvTabItem item = mItems.get(i);
            // The click listener captures these per-pass copies, so each tab reports its own index
            // and item.
            final int index = i;
            View tab = inflater.inflate(R.layout.ev_tab_item, this, false);
            ImageView image = tab.findViewById(R.id.tab_image);
            TextView title = tab.findViewById(R.id.tab_title);
            TextView badge = tab.findViewById(R.id.tab_badge);
            // 0 means no resource, and the layout's own image or text is kept.
            if (item.iconSelectorRes != 0) {
                image.setImageResource(item.iconSelectorRes);
            }
            if (item.titleResId != 0) {
                title.setText(getContext().getString(item.titleResId));
            }
            // Each tab gets its own red badge background with corners rounded to 8dp.
            GradientDrawable badgeBg = new GradientDrawable();
            badgeBg.setColor(Color.RED);
            badgeBg.setCornerRadius(ScreenUtils.dip2px(getContext(), 8));
            badge.setBackground(badgeBg);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the current tab again selects it without onTabBarChange but still
                    // reports onTabClick.
                    setCurrentTab(index);
                    if (mListener != null) {
                        mListener.onTabClick(item);
                    }
                }
            });
            addView(tab);
        }
    }

    /**
     * Selects the tab at idx and reports a change of tab to the listener.
     */
    public void setCurrentTab(int idx) {
        // An out-of-range index, including any call before setupTabBar, changes nothing and
        // notifies no one.
        if (idx < 0 || idx >= getChildCount()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == idx);
        }
        int prev = mCurrentIdx;
        mCurrentIdx = idx;
        // Only a real change is reported; e.g. a first setCurrentTab(0) reports (-1, 0), and
        // repeating it reports nothing.
        if (prev != idx && mListener != null) {
            mListener.onTabBarChange(prev, idx);
        }
    }
}
