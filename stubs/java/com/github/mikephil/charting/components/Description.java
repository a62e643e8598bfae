package com.github.mikephil.charting.components;

/**
 * Stands in for the charting library's Description (the library is not served): no text is ever
 * given to it, so it draws nothing, shown or not.
 */
public class Description {

    public void setEnabled(boolean enabled) {
    }
}
