// Stand-in for the SwipeMenuRecyclerView library (com.tubb.smrv), written for this project.
package com.tubb.smrv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** An androidx RecyclerView whose rows may be SwipeMenuLayouts. */
public class SwipeMenuRecyclerView extends RecyclerView {
    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Closes every row menu that is open. */
    public void reset() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).getScrollX() != 0) {
                ((SwipeMenuLayout) child).smoothCloseMenu();
            }
        }
    }
}
