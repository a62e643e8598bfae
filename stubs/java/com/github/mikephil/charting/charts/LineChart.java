/*
 * Every data set is drawn as straight segments between its points; the library's LineChart also
 * honours a set's line mode, such as cubic curves.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;

/**
 * Stands in for the charting library's LineChart (the library is not served): a chart view that
 * draws each data set of its LineData as a line through its points, with circles, and filled
 * down to the x axis when filling is on.
 */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas c) {
        DecimalFormat format = new DecimalFormat("0.#");
        float bottom = mViewPortHandler.contentBottom();
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0)
                continue;
            Path line = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0)
                    line.moveTo(mTransformer.pixelX(e.getX()), mTransformer.pixelY(e.getY()));
                else
                    line.lineTo(mTransformer.pixelX(e.getX()), mTransformer.pixelY(e.getY()));
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(mTransformer.pixelX(set.getEntryForIndex(set.getEntryCount() - 1).getX()), bottom);
                fill.lineTo(mTransformer.pixelX(set.getEntryForIndex(0).getX()), bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                c.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mDensity);
            mPaint.setColor(set.getColor(0));
            c.drawPath(line, mPaint);

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = mTransformer.pixelX(e.getX()), y = mTransformer.pixelY(e.getY());
                mPaint.setColor(set.getCircleColor());
                c.drawCircle(x, y, set.getCircleRadius() * mDensity, mPaint);
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(Color.BLACK);
                    c.drawText(format.format(e.getY()), x, y - mDensity * 4, mPaint);
                }
            }
        }
    }
}
