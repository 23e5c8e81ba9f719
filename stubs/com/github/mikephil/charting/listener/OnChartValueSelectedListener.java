package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stands in for MPAndroidChart's OnChartValueSelectedListener
 * (com.github.mikephil.charting.listener.OnChartValueSelectedListener): told when a tap selects an
 * entry or selects nothing. Written from the calls the app makes.
 */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
