// Stand-in for the SwipeMenuRecyclerView library (com.tubb.smrv), written for this project.
package com.tubb.smrv.listener;

import com.tubb.smrv.SwipeMenuLayout;

/** Told when a swipe menu starts and finishes opening or closing. */
public interface SwipeSwitchListener {
    void beginMenuClosed(SwipeMenuLayout swipeMenuLayout);

    void beginMenuOpened(SwipeMenuLayout swipeMenuLayout);

    void endMenuClosed(SwipeMenuLayout swipeMenuLayout);

    void endMenuOpened(SwipeMenuLayout swipeMenuLayout);
}
