package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Stands in for the charting library's ViewPortHandler (the library is not served): keeps the
 * rectangle of the chart view that the data is drawn into.
 */
public class ViewPortHandler {

    private RectF mContentRect = new RectF();

    /** Sets the content to the chart's size less the given offsets. */
    public void setChartDimens(float width, float height, float offsetLeft, float offsetTop,
                               float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, width - offsetRight, height - offsetBottom);
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }
}
