/*
 * Gates both touch entry points of ViewPager on one flag, which starts true and can be flipped at
 * any time through setScanScroll.
 */
package com.lanverix.commonlib.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swipe paging can be switched off; setCurrentItem still works when it is off.
 */
public class EvViewPager extends ViewPager {

    private boolean mScanScroll = true;

    public EvViewPager(Context context) {
        super(context);
    }

    public EvViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        mScanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag false, the && skips super entirely, so ViewPager never starts a drag and
        // the gesture stays with its children.
        return mScanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScanScroll && super.onTouchEvent(ev);
    }
}
