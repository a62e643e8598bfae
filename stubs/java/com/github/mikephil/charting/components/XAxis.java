package com.github.mikephil.charting.components;

/**
 * Stands in for the charting library's XAxis (the library is not served): the horizontal axis,
 * with its labels drawn below the chart.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /** Below the chart is the one position there is, so there is nothing to keep. */
    public void setPosition(XAxisPosition position) {
    }
}
