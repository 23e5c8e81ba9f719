/*
 * Keeps a series' entries in the list it was given, along with the settings the charts read.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for MPAndroidChart's DataSet (com.github.mikephil.charting.data.DataSet): a labelled
 * series of entries with its colour, value text and the y axis it is drawn against. Written from
 * the calls the app makes.
 */
public abstract class DataSet<T extends Entry> implements IDataSet {

    protected final List<T> mValues;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 17f;
    private boolean drawValues = true;
    private int highLightColor = Color.rgb(255, 187, 115);
    private ValueFormatter valueFormatter;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    /** values may be null: the set then starts empty. */
    public DataSet(List<T> values, String label) {
        this.mValues = values == null ? new ArrayList<T>() : values;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public List<T> getValues() {
        return mValues;
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public boolean addEntry(T entry) {
        // Adds any entry, null included, and tracks no range, unlike the library, which returns
        // false for null and widens the set's minimum and maximum.
        return mValues.add(entry);
    }

    @Override
    public void clear() {
        mValues.clear();
    }

    /** All entries whose x equals xValue. */
    public List<T> getEntriesForXValue(float xValue) {
        List<T> found = new ArrayList<>();
        // Scans all entries, unlike the library's binary search, so the list need not be sorted by
        // x.
        for (T entry : mValues) {
            if (entry.getX() == xValue) {
                found.add(entry);
            }
        }
        return found;
    }

    public int getEntryIndex(Entry entry) {
        return mValues.indexOf(entry);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /** Value text size in dp. */
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    /** The formatter set, or one that prints the value with one decimal. */
    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            valueFormatter = new ValueFormatter() {
            };
        }
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("DataSet, label: " + label + ", entries: " + mValues.size() + "\n");
        for (T entry : mValues) {
            buffer.append(entry).append(' ');
        }
        return buffer.toString();
    }
}
