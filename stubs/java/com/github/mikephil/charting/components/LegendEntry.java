package com.github.mikephil.charting.components;

/**
 * Stands in for the charting library's LegendEntry (the library is not served): one legend item,
 * a colour square and its label.
 */
public class LegendEntry {

    public String label;
    public int formColor;

    public LegendEntry(String label, int formColor) {
        this.label = label;
        this.formColor = formColor;
    }
}
