package com.github.anastr.speedviewlib.components.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stands in for speedviewlib's Indicator (com.github.anastr.speedviewlib.components.indicators.Indicator)
 * and its Indicators kinds: the hand a Speedometer draws at the angle of its speed. Written from
 * the calls the app makes.
 */
public abstract class Indicator {

    /** The kinds of indicator a Speedometer can be given by name. */
    public enum Indicators {
        NoIndicator, NormalIndicator, NormalSmallIndicator, TriangleIndicator, SpindleIndicator,
        LineIndicator, HalfLineIndicator, QuarterLineIndicator, KiteIndicator, NeedleIndicator
    }

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float density;
    private int color = 0xFF2196F3;
    private float width;

    protected Indicator(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        width = 12f * density;
        paint.setColor(color);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /** Draws the indicator around the centre (cx, cy), reaching radius, at degree (0 = 3 o'clock, clockwise). */
    public abstract void draw(Canvas canvas, float cx, float cy, float radius, float degree);

    /** The indicator of the given kind. */
    public static Indicator create(Context context, Indicators kind) {
        return new ShapeIndicator(context, kind);
    }
}
