package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stands in for the charting library's XAxisRenderer (the library is not served): computes the
 * x axis' entries for its range and draws their labels (asked of the axis' value formatter), the
 * grid lines and the limit lines.
 */
public class XAxisRenderer {

    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mDensity = Resources.getSystem().getDisplayMetrics().density;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
    }

    /** Called by the chart whenever it lays out its data: min and max are the axis' range. */
    public void computeAxis(float min, float max) {
        computeAxisValues(min, max);
    }

    /** Puts the axis' label count of evenly spaced entries from min to max. */
    protected void computeAxisValues(float min, float max) {
        int count = mXAxis.getLabelCount();
        mXAxis.mEntries = new float[count];
        for (int i = 0; i < count; i++)
            mXAxis.mEntries[i] = min + (max - min) * i / (count - 1);
        mXAxis.mEntryCount = count;
    }

    /** Draws the label of each entry inside the axis' range, below the content. */
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled())
            return;
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(10f * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        float y = mViewPortHandler.contentBottom() + mPaint.getTextSize() * 1.2f;
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            if (inRange(mXAxis.mEntries[i]))
                c.drawText(mXAxis.getFormattedLabel(i), mTrans.pixelX(mXAxis.mEntries[i]), y, mPaint);
        }
    }

    /** Draws a vertical line at each entry while grid lines are on. */
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled())
            return;
        mPaint.setColor(Color.LTGRAY);
        mPaint.setStrokeWidth(mDensity);
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            if (inRange(mXAxis.mEntries[i])) {
                float x = mTrans.pixelX(mXAxis.mEntries[i]);
                c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mPaint);
            }
        }
    }

    /** Draws each limit line inside the axis' range, with its label when it has one. */
    public void renderLimitLines(Canvas c) {
        for (LimitLine line : mXAxis.getLimitLines()) {
            if (!inRange(line.getLimit()))
                continue;
            float x = mTrans.pixelX(line.getLimit());
            mPaint.setColor(line.getLineColor());
            mPaint.setStrokeWidth(line.getLineWidth() * mDensity);
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mPaint);
            if (line.getTextSize() > 0 && line.getLabel() != null && !line.getLabel().isEmpty()) {
                mPaint.setColor(line.getTextColor());
                mPaint.setTextSize(line.getTextSize() * mDensity);
                mPaint.setTextAlign(Paint.Align.LEFT);
                c.drawText(line.getLabel(), x + mDensity * 2, mViewPortHandler.contentTop() + mPaint.getTextSize(), mPaint);
            }
        }
    }

    private boolean inRange(float value) {
        return value >= mXAxis.getAxisMinimum() && value <= mXAxis.getAxisMaximum();
    }
}
