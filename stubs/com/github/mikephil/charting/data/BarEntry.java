package com.github.mikephil.charting.data;

/**
 * Stands in for MPAndroidChart's BarEntry (com.github.mikephil.charting.data.BarEntry): one bar,
 * its x position and height. Written from the calls the app makes.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
