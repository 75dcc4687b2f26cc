// Stand-in for the ViewPagerIndicator library (com.shizhefei.view.indicator), written for this project.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

/** Tabs of equal width in one row; tapping a tab selects it. */
public class FixedIndicatorView extends LinearLayout implements Indicator {
    private IndicatorAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private OnTransitionListener onTransitionListener;
    private ScrollBar scrollBar;
    private int selectedItem;
    private int preSelectedItem = -1;
    private int scrollPosition;
    private float scrollOffset;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildTabs();
        }
    };

    public FixedIndicatorView(Context context) {
        super(context);
        init();
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unRegistDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registDataSetObserver(dataSetObserver);
        }
        rebuildTabs();
    }

    @Override
    public IndicatorAdapter getIndicatorAdapter() {
        return adapter;
    }

    private void rebuildTabs() {
        int oldCount = getChildCount();
        View[] old = new View[oldCount];
        for (int i = 0; i < oldCount; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab = adapter.getView(i, i < oldCount ? old[i] : null, this);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pre = selectedItem;
                    setCurrentItem(position, true);
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(v, position, pre);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (selectedItem >= count) {
            selectedItem = Math.max(0, count - 1);
        }
        scrollPosition = selectedItem;
        scrollOffset = 0;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == selectedItem);
            if (onTransitionListener != null) {
                onTransitionListener.onTransition(tab, i, i == selectedItem ? 1f : 0f);
            }
        }
        invalidate();
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        int count = getChildCount();
        if (count == 0 || item < 0 || item >= count) {
            return;
        }
        if (item != selectedItem) {
            preSelectedItem = selectedItem;
            selectedItem = item;
        }
        scrollPosition = item;
        scrollOffset = 0;
        updateTabs();
    }

    @Override
    public int getCurrentItem() {
        return selectedItem;
    }

    @Override
    public int getPreSelectItem() {
        return preSelectedItem;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        onTransitionListener = listener;
        updateTabs();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (onTransitionListener != null && positionOffset > 0 && position + 1 < getChildCount()) {
            onTransitionListener.onTransition(getChildAt(position), position, 1 - positionOffset);
            onTransitionListener.onTransition(getChildAt(position + 1), position + 1, positionOffset);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollBar == null || scrollPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(scrollPosition);
        float left = tab.getLeft();
        if (scrollOffset > 0 && scrollPosition + 1 < getChildCount()) {
            left += (getChildAt(scrollPosition + 1).getLeft() - tab.getLeft()) * scrollOffset;
        }
        int tabWidth = tab.getWidth();
        int tabHeight = getHeight();
        int barWidth = scrollBar.getWidth(tabWidth);
        int barHeight = scrollBar.getHeight(tabHeight);
        int barLeft = (int) (left + (tabWidth - barWidth) / 2f);
        int barTop;
        switch (scrollBar.getGravity()) {
            case TOP:
            case TOP_FLOAT:
                barTop = 0;
                break;
            case CENTENT:
            case CENTENT_BACKGROUND:
                barTop = (tabHeight - barHeight) / 2;
                break;
            default:
                barTop = tabHeight - barHeight;
                break;
        }
        scrollBar.draw(canvas, barLeft, barTop, barLeft + barWidth, barTop + barHeight);
    }
}
