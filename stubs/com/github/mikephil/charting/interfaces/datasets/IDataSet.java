package com.github.mikephil.charting.interfaces.datasets;

/**
 * Stands in for MPAndroidChart's IDataSet (com.github.mikephil.charting.interfaces.datasets.IDataSet):
 * the interface of a data set. Written from the calls the app makes.
 */
public interface IDataSet {

    /** Removes all entries of the data set. */
    void clear();
}
