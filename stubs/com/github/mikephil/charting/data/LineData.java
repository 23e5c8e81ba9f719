package com.github.mikephil.charting.data;

/**
 * Stands in for MPAndroidChart's LineData (com.github.mikephil.charting.data.LineData): the data
 * sets of a LineChart. Written from the calls the app makes.
 */
public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
