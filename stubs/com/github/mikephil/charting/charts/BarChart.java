package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * Stands in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts.BarChart): draws each
 * entry as a bar from 0 to its value in its set's colour, with the value above the bar (or inside
 * its top). Written from the calls the app makes.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    /** Whether a tap highlights the whole bar or a part of a stacked bar: the bars here are never stacked. */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    @Override
    protected float getXOffset() {
        return mData == null ? 0f : mData.getBarWidth() / 2f;
    }

    @Override
    protected boolean isYFromZero() {
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : mData.getDataSets()) {
            mRenderPaint.setColor(set.getColor());
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTextSize(set.getValueTextSize() * density);
            for (BarEntry entry : set.getValues()) {
                float left = toPixelX(entry.getX() - half);
                float right = toPixelX(entry.getX() + half);
                float top = toPixelY(entry.getY(), set.getAxisDependency());
                float base = toPixelY(0f, set.getAxisDependency());
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), mRenderPaint);
                if (set.isDrawValuesEnabled()) {
                    float offset = 4f * density;
                    float y = drawValueAboveBar ? top - offset : top + mValuePaint.getTextSize() + offset;
                    canvas.drawText(set.getValueFormatter().getFormattedValue(entry.getY()), (left + right) / 2f, y, mValuePaint);
                }
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, DataSet<? extends Entry> set, Entry entry) {
        float half = mData.getBarWidth() / 2f;
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setColor(set.getHighLightColor());
        mRenderPaint.setAlpha(120);
        float top = toPixelY(entry.getY(), set.getAxisDependency());
        float base = toPixelY(0f, set.getAxisDependency());
        canvas.drawRect(toPixelX(entry.getX() - half), Math.min(top, base), toPixelX(entry.getX() + half),
                Math.max(top, base), mRenderPaint);
    }
}
