package com.github.mikephil.charting.data;

/**
 * Stands in for MPAndroidChart's BarData (com.github.mikephil.charting.data.BarData): the data sets
 * of a BarChart and the width of their bars in x units. Written from the calls the app makes.
 */
public class BarData extends ChartData<BarDataSet> {

    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return barWidth;
    }
}
