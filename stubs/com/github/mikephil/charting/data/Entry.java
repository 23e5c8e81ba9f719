package com.github.mikephil.charting.data;

/**
 * Stands in for MPAndroidChart's Entry (com.github.mikephil.charting.data.Entry): one point of a
 * data set, its x and y value. Written from the calls the app makes.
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

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
