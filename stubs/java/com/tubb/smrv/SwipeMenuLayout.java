// Stand-in for the SwipeMenuRecyclerView library (com.tubb.smrv), written for this project.
// An item layout holding a content view and a menu view hidden beside it; the menu is shown by
// scrolling the layout. The children are found by the ids smContentView / smMenuViewRight (app
// resources, looked up by name) or else taken in order: first content, then menu.
package com.tubb.smrv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.tubb.smrv.listener.SwipeSwitchListener;

public abstract class SwipeMenuLayout extends FrameLayout {
    public static final int DEFAULT_SCROLLER_DURATION = 250;

    protected View mContentView;
    protected View mMenuView;
    protected final Scroller mScroller;
    protected boolean mSwipeEnable = true;
    protected SwipeSwitchListener mSwipeSwitchListener;
    /** Target of the running animation: true while opening, false while closing. */
    private Boolean mAnimatingOpen;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = findChild("smContentView", 0);
        mMenuView = findChild(menuIdName(), 1);
    }

    protected abstract String menuIdName();

    private View findChild(String idName, int fallbackIndex) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        View view = id != 0 ? findViewById(id) : null;
        if (view == null && getChildCount() > fallbackIndex) {
            view = getChildAt(fallbackIndex);
        }
        return view;
    }

    public View getContentView() {
        return mContentView;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        mSwipeEnable = swipeEnable;
    }

    public void setSwipeListener(SwipeSwitchListener listener) {
        mSwipeSwitchListener = listener;
    }

    protected int getMenuWidth() {
        return mMenuView == null ? 0 : mMenuView.getWidth();
    }

    /** Scroll offset of the fully opened menu. */
    protected abstract int getOpenScrollX();

    public boolean isMenuOpen() {
        int open = getOpenScrollX();
        return open != 0 && getScrollX() == open;
    }

    public void smoothOpenMenu() {
        smoothOpenMenu(DEFAULT_SCROLLER_DURATION);
    }

    public void smoothOpenMenu(int duration) {
        startScroll(getOpenScrollX(), duration, true);
    }

    public void smoothCloseMenu() {
        smoothCloseMenu(DEFAULT_SCROLLER_DURATION);
    }

    public void smoothCloseMenu(int duration) {
        startScroll(0, duration, false);
    }

    protected void startScroll(int targetX, int duration, boolean open) {
        if (mSwipeSwitchListener != null) {
            if (open) {
                mSwipeSwitchListener.beginMenuOpened(this);
            } else {
                mSwipeSwitchListener.beginMenuClosed(this);
            }
        }
        mScroller.abortAnimation();
        int dx = targetX - getScrollX();
        mAnimatingOpen = open;
        if (dx == 0) {
            finishScroll();
            return;
        }
        mScroller.startScroll(getScrollX(), 0, dx, 0, duration);
        invalidate();
    }

    private void finishScroll() {
        Boolean open = mAnimatingOpen;
        mAnimatingOpen = null;
        if (open != null && mSwipeSwitchListener != null) {
            if (open) {
                mSwipeSwitchListener.endMenuOpened(this);
            } else {
                mSwipeSwitchListener.endMenuClosed(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            invalidate();
        } else if (mAnimatingOpen != null) {
            finishScroll();
        }
    }
}
