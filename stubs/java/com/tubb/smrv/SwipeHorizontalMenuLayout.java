// Stand-in for the SwipeMenuRecyclerView library (com.tubb.smrv), written for this project.
// The content fills the layout; the right menu sits just past its right edge and is revealed by a
// swipe to the left (while swiping is enabled). Releasing past half the menu width opens it.
package com.tubb.smrv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeHorizontalMenuLayout extends SwipeMenuLayout {
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;

    public SwipeHorizontalMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Only a right-hand menu, with the id smMenuViewRight, is laid out and swiped in this stub,
     * unlike the library's SwipeHorizontalMenuLayout, which can also take a left-hand menu with
     * the id smMenuViewLeft.
     */
    @Override
    protected String menuIdName() {
        return "smMenuViewRight";
    }

    @Override
    protected int getOpenScrollX() {
        return getMenuWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (mContentView != null) {
            mContentView.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + mContentView.getMeasuredWidth(), getPaddingTop() + mContentView.getMeasuredHeight());
        }
        if (mMenuView != null) {
            int menuLeft = width - getPaddingRight();
            mMenuView.layout(menuLeft, getPaddingTop(), menuLeft + mMenuView.getMeasuredWidth(),
                    Math.min(height - getPaddingBottom(), getPaddingTop() + mMenuView.getMeasuredHeight()));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mContentView && child != mMenuView) {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (mSwipeEnable && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the content while the menu is open only closes the menu.
                if (isMenuOpen() && ev.getX() < getWidth() - getMenuWidth()) {
                    smoothCloseMenu();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    int target = (int) (getScrollX() + (mLastX - ev.getX()));
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), target)), 0);
                }
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (getScrollX() > getMenuWidth() / 2) {
                        smoothOpenMenu();
                    } else {
                        smoothCloseMenu();
                    }
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }
}
