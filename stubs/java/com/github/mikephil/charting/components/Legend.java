package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the charting library's Legend (the library is not served): one entry per colour
 * of the chart's data, labelled with its data set's label, unless custom entries were set.
 */
public class Legend {

    private LegendEntry[] mEntries = new LegendEntry[0];
    private LegendEntry[] mCustomEntries;

    /** Builds the entries from the colours of every data set; the chart calls it on new data. */
    public void computeLegend(ChartData<?> data) {
        List<LegendEntry> entries = new ArrayList<>();
        for (DataSet<?> set : data.getDataSets())
            for (int color : set.getColors())
                entries.add(new LegendEntry(set.getLabel(), color));
        mEntries = entries.toArray(new LegendEntry[0]);
    }

    /** Shows these entries from now on, in place of the computed ones. */
    public void setCustom(LegendEntry[] entries) {
        mCustomEntries = entries;
    }

    public LegendEntry[] getEntries() {
        return mCustomEntries != null ? mCustomEntries : mEntries;
    }
}
