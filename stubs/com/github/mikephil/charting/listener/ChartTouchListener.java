package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.View;

/**
 * Stands in for MPAndroidChart's ChartTouchListener (com.github.mikephil.charting.listener.ChartTouchListener)
 * and its ChartGesture kinds: the base of a chart's touch handling (the charts' own handler extends
 * it). Written from the calls the app makes.
 */
public abstract class ChartTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    /** The kinds of gesture a chart reports to its OnChartGestureListener. */
    public enum ChartGesture { NONE, DRAG, X_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING }
}
