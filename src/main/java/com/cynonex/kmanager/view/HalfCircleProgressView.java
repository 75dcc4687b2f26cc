/*
 * View that draws a semicircular progress gauge whose flat side runs along the bottom of the view.
 * onDraw first strokes the whole upper half-circle in a translucent background colour, then
 * strokes a second arc from the left end, clockwise, over mProgress percent of 180 degrees.
 * setProgress and setValue store the new value and call postInvalidate, so they may be called from
 * any thread. Sizes given in dp are turned into pixels in the field initialisers, which run after
 * the View constructor has set up resources.
 */
package com.cynonex.kmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class HalfCircleProgressView extends View {

    private float mProgress = 0;
    Paint mPaint;
    RectF mRectF;
    private int mValue = 0;//当前值
    private int mBackgroudColor = Color.argb(166, 255, 255, 255);
    private int mProgressColor = Color.argb(255, 104, 205, 103);
    /**
     * 5 dp in pixels, truncated to a whole number by the int cast.
     */
    private float mCircleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    private int mTextColor = Color.WHITE;
    private int mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
    private String mName = "";
    private int mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

    public HalfCircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init runs after the field initializers; the other constructors chain to this one.
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        // A fixed 5 px stroke, independent of mCircleWidth.
        mPaint.setStrokeWidth(5);
        mPaint.setAntiAlias(true);


    }

    public HalfCircleProgressView(Context context) {
        this(context, null);
    }

    public HalfCircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int center_x = getWidth() / 2;
        int center = height / 2;

        // 半圆以底边为圆心，半径受宽度一半和整体高度限制
        float radius = Math.min(center_x, height) - mCircleWidth;
        // The origin moves to the bottom centre and is raised by mPadding, so the lower edge of
        // the stroke stays inside the view.
        canvas.translate(center_x, height - mPadding);
        mRectF = new RectF(-radius, -radius, radius, radius);

        mPaint.setColor(mBackgroudColor);
        // A start angle of -180 is the left end; a positive sweep of 180 runs clockwise over the
        // top to the right end.
        canvas.drawArc(mRectF, -180, 180, false, mPaint);

        mPaint.setColor(mProgressColor);
        // Progress is read as 0 to 100: 50 sweeps 90 degrees and stops at the top. No limit is
        // applied, so values above 100 draw past the right end.
        canvas.drawArc(mRectF, -180, (mProgress / 100) * 180, false, mPaint);

    }

    public void setProgress(float mProgress) {
        this.mProgress = mProgress;
        postInvalidate();
    }

    public void setValue(int value) {
        this.mValue = value;
        postInvalidate();
    }

}
