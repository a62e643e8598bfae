package com.github.mikephil.charting.data;

import java.util.Arrays;

/**
 * Stands in for the charting library's BarData (the library is not served): the bar data sets of
 * a BarChart.
 */
public class BarData extends ChartData<BarDataSet> {

    public BarData(BarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }
}
