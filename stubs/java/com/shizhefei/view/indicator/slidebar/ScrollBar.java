// Stand-in for the ViewPagerIndicator library (com.shizhefei.view.indicator), written for this project.
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;

/** The bar an indicator draws under (or over) the selected tab. */
public interface ScrollBar {
    enum Gravity {
        TOP, TOP_FLOAT, BOTTOM, BOTTOM_FLOAT, CENTENT, CENTENT_BACKGROUND
    }

    int getHeight(int tabHeight);

    int getWidth(int tabWidth);

    Gravity getGravity();

    /** Draws the bar into the given box. */
    void draw(Canvas canvas, int left, int top, int right, int bottom);
}
