package com.github.mikephil.charting.data;

/**
 * Stands in for the charting library's Entry (the library is not served): one point of a data
 * set, kept as its x and y value.
 */
public class Entry {

    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
