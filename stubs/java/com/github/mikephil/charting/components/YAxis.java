package com.github.mikephil.charting.components;

/**
 * Stands in for the charting library's YAxis (the library is not served): a vertical axis, left
 * or right of the chart.
 */
public class YAxis extends AxisBase {

    /** The type of Chart.getTransformer's argument, which the app gives as null. */
    public enum AxisDependency {
    }
}
