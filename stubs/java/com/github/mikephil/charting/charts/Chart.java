package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stands in for the charting library's chart view base (the library is not served): keeps the
 * data, the x axis, the left and right y axes, the legend and the description, lays them out on
 * new data and on each draw, and draws axes, limit lines, data, borders and legend plainly.
 * getData() is kept for the tests, which read the drawn data from it.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    protected XAxis mXAxis = new XAxis();
    protected YAxis mAxisLeft = new YAxis();
    protected YAxis mAxisRight = new YAxis();
    protected Legend mLegend = new Legend();
    protected Description mDescription = new Description();
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected Transformer mTransformer = new Transformer(mViewPortHandler);
    protected XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mTransformer);
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mDensity;
    private boolean mDrawBorders = false;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        mLegend.computeLegend(data);
        calculate();
    }

    public T getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /** The data is drawn against the left axis' range, so one transformer serves either axis. */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return mTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    /** This chart has no touch gestures, so there is nothing to turn on or off. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /** Half the room a data point takes on the x axis (bars are wider than points). */
    protected float getXSpace() {
        return 0f;
    }

    /** The lowest y value the axis must reach for the data. */
    protected float getDataYMin() {
        return mData.getYMin();
    }

    protected abstract void drawData(Canvas c);

    /** Sets the content rectangle, the axes' ranges and entries and the transformer. */
    protected void calculate() {
        float text = 10f * mDensity;
        float top = text * 0.5f, bottom = text * 0.5f;
        if (mXAxis.isEnabled())
            bottom += text * 1.5f;
        if (mLegend.getEntries().length > 0)
            bottom += text * 1.8f;
        mViewPortHandler.setChartDimens(getWidth(), getHeight(),
                mAxisLeft.isEnabled() ? text * 3.5f : text * 0.5f, top,
                mAxisRight.isEnabled() ? text * 3.5f : text * 0.5f, bottom);

        if (mData == null || mData.getEntryCount() == 0)
            return;
        mXAxis.calculate(mData.getXMin() - getXSpace(), mData.getXMax() + getXSpace());
        float yMin = getDataYMin(), yMax = mData.getYMax();
        mAxisLeft.calculate(yMin, yMax + (yMax - yMin) * 0.1f);
        mAxisRight.calculate(yMin, yMax + (yMax - yMin) * 0.1f);
        computeYEntries(mAxisLeft);
        computeYEntries(mAxisRight);
        mTransformer.prepare(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(),
                mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());
        mXAxisRenderer.computeAxis(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum());
    }

    private void computeYEntries(YAxis axis) {
        int count = axis.getLabelCount();
        axis.mEntries = new float[count];
        for (int i = 0; i < count; i++)
            axis.mEntries[i] = axis.getAxisMinimum() + (axis.getAxisMaximum() - axis.getAxisMinimum()) * i / (count - 1);
        axis.mEntryCount = count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        calculate();
        mPaint.setTextSize(10f * mDensity);
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        mXAxisRenderer.renderGridLines(canvas);
        drawYAxis(canvas, mAxisLeft, mViewPortHandler.contentLeft() - mDensity * 4, Paint.Align.RIGHT);
        drawYAxis(canvas, mAxisRight, mViewPortHandler.contentRight() + mDensity * 4, Paint.Align.LEFT);
        if (mXAxis.isDrawLimitLinesBehindDataEnabled())
            mXAxisRenderer.renderLimitLines(canvas);

        canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        drawData(canvas);
        canvas.restore();

        if (!mXAxis.isDrawLimitLinesBehindDataEnabled())
            mXAxisRenderer.renderLimitLines(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.BLACK);
            mPaint.setStrokeWidth(mDensity);
            canvas.drawRect(mViewPortHandler.getContentRect(), mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }
        drawLegend(canvas);
    }

    /** Draws an enabled y axis' labels at x, with its horizontal grid lines. */
    private void drawYAxis(Canvas c, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled())
            return;
        mPaint.setTextAlign(align);
        mPaint.setStrokeWidth(mDensity);
        float bottom = mViewPortHandler.contentBottom(), top = mViewPortHandler.contentTop();
        for (int i = 0; i < axis.mEntryCount; i++) {
            float y = bottom - (bottom - top) * i / (axis.mEntryCount - 1);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mPaint);
            }
            mPaint.setColor(Color.BLACK);
            c.drawText(axis.getFormattedLabel(i), x, y + mPaint.getTextSize() / 3, mPaint);
        }
    }

    /** Draws the legend's entries in one row under the chart: a colour square and its label. */
    private void drawLegend(Canvas c) {
        float size = mPaint.getTextSize();
        float x = mViewPortHandler.contentLeft();
        float y = getHeight() - size * 0.6f;
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (LegendEntry entry : mLegend.getEntries()) {
            mPaint.setColor(entry.formColor);
            c.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, mPaint);
            x += size * 1.2f;
            if (entry.label != null) {
                mPaint.setColor(Color.BLACK);
                c.drawText(entry.label, x, y, mPaint);
                x += mPaint.measureText(entry.label);
            }
            x += size;
        }
    }
}
