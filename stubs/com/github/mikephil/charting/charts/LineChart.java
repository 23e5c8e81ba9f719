/*
 * Draws each data set as a stroked path through its entries, then a circle and an optional value
 * at each entry; a highlight is two lines crossing at the entry.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Stands in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts.LineChart): draws
 * each data set as a line through its points in the set's colour, with a circle on each point and,
 * if the set asks for it, its values. Written from the calls the app makes.
 */
public class LineChart extends BarLineChartBase<LineData> {

    private final Path path = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float px = toPixelX(entry.getX());
                float py = toPixelY(entry.getY(), set.getAxisDependency());
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(set.getLineWidth() * density);
            mRenderPaint.setColor(set.getColor());
            canvas.drawPath(path, mRenderPaint);
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getCircleColor());
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTextSize(set.getValueTextSize() * density);
            for (Entry entry : set.getValues()) {
                float px = toPixelX(entry.getX());
                float py = toPixelY(entry.getY(), set.getAxisDependency());
                // The circle is solid here, unlike the library, which by default leaves a hole in
                // each circle.
                canvas.drawCircle(px, py, set.getCircleRadius() * density, mRenderPaint);
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(set.getValueFormatter().getFormattedValue(entry.getY()), px,
                            py - set.getCircleRadius() * density - 2f * density, mValuePaint);
                }
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, DataSet<? extends Entry> set, Entry entry) {
        float px = toPixelX(entry.getX());
        float py = toPixelY(entry.getY(), set.getAxisDependency());
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(density);
        mRenderPaint.setColor(set.getHighLightColor());
        canvas.drawLine(px, mContent.top, px, mContent.bottom, mRenderPaint);
        canvas.drawLine(mContent.left, py, mContent.right, py, mRenderPaint);
    }
}
