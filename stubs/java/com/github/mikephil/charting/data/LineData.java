package com.github.mikephil.charting.data;

import java.util.Arrays;

/**
 * Stands in for the charting library's LineData (the library is not served): the line data sets
 * of a LineChart.
 */
public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }
}
