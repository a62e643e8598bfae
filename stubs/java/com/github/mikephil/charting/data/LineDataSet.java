package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stands in for the charting library's LineDataSet (the library is not served): the points of one
 * line, kept with its circle size and colour and its fill (on or off, colour, alpha).
 */
public class LineDataSet extends DataSet<Entry> {

    private float mCircleRadius = 4f;
    private int mCircleColor;
    private boolean mDrawFilled = false;
    private int mFillColor;
    private int mFillAlpha = 85;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
        mCircleColor = mColors.get(0);
        mFillColor = mColors.get(0);
    }

    /** Radius of the point circles, in dp. */
    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }

    /** Alpha of the fill, 0..255. */
    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }
}
