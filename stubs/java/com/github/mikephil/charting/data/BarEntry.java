package com.github.mikephil.charting.data;

/**
 * Stands in for the charting library's BarEntry (the library is not served): one bar, kept as
 * its x position and height.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
