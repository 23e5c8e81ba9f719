package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * Stands in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data.LineDataSet): a
 * series drawn as a line through its points, with a circle on each point. Written from the calls
 * the app makes; the fill colour and alpha are kept for a filled line, which the app does not draw.
 */
public class LineDataSet extends DataSet<Entry> {

    private int circleColor = Color.rgb(140, 234, 255);
    private float lineWidth = 2.5f;
    private float circleRadius = 4f;
    private int fillColor = Color.rgb(140, 234, 255);
    private int fillAlpha = 85;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    /** Line width in dp, kept between 0.2 and 10. */
    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    /** Circle radius in dp, at least 1. */
    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float radius) {
        circleRadius = Math.max(1f, radius);
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }
}
