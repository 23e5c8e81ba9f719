package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Stands in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting.formatter.ValueFormatter):
 * turns values and axis positions into the texts the chart draws. Written from the calls the app
 * makes; override the method for the text to change.
 */
public abstract class ValueFormatter {

    /** The text of a value; by default the value with one decimal. */
    public String getFormattedValue(float value) {
        return String.format(java.util.Locale.getDefault(), "%.1f", value);
    }

    /** The label of an axis position; by default getFormattedValue(value). */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
