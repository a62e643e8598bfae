/*
 * Bars are always 0.85 x units wide in this stub; the library's BarChart takes the width from
 * BarData.setBarWidth.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;

/**
 * Stands in for the charting library's BarChart (the library is not served): a chart view that
 * draws each entry of its BarData as a bar from 0, in its data set's getColor(index).
 */
public class BarChart extends Chart<BarData> {

    private static final float BAR_WIDTH = 0.85f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getXSpace() {
        return 0.5f;
    }

    @Override
    protected float getDataYMin() {
        return Math.min(0f, mData.getYMin());
    }

    @Override
    protected void drawData(Canvas c) {
        DecimalFormat format = new DecimalFormat("0.#");
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = mTransformer.pixelX(e.getX() - BAR_WIDTH / 2);
                float right = mTransformer.pixelX(e.getX() + BAR_WIDTH / 2);
                float top = mTransformer.pixelY(Math.max(e.getY(), 0f));
                mPaint.setColor(set.getColor(i));
                c.drawRect(left, top, right, mTransformer.pixelY(Math.min(e.getY(), 0f)), mPaint);
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(Color.BLACK);
                    c.drawText(format.format(e.getY()), (left + right) / 2, top - mDensity * 2, mPaint);
                }
            }
        }
    }
}
