package com.github.mikephil.charting.components;

/**
 * Stands in for the charting library's XAxis (the library is not served): the horizontal axis,
 * with its labels drawn below or above the chart.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
