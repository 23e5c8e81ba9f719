package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stands in for MPAndroidChart's BarDataSet (com.github.mikephil.charting.data.BarDataSet): a
 * series drawn as bars. Written from the calls the app makes.
 */
public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }
}
