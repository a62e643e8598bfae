package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stands in for the charting library's BarDataSet (the library is not served): the bars of one
 * series; each bar is painted with getColor(its index).
 */
public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
