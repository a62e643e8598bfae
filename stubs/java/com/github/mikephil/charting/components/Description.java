package com.github.mikephil.charting.components;

/**
 * Stands in for the charting library's Description (the library is not served): keeps whether
 * the chart's description is shown; no text is ever given to it, so it draws nothing.
 */
public class Description {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
