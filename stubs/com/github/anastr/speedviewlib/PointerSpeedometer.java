package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Stands in for speedviewlib's PointerSpeedometer (com.github.anastr.speedviewlib.PointerSpeedometer):
 * a round gauge whose arc fills up to the speed, with a round pointer at the end of the filled part
 * and a circle in the centre. Written from the calls the app makes.
 */
public class PointerSpeedometer extends Speedometer {

    private int speedometerColor = 0xFFEEEEEE;
    private int pointerColor = Color.WHITE;
    private int centerCircleColor = Color.WHITE;
    private boolean withPointer = true;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointerSpeedometer(Context context) {
        this(context, null);
    }

    public PointerSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setSpeedometerColor(int speedometerColor) {
        this.speedometerColor = speedometerColor;
        invalidate();
    }

    public void setPointerColor(int pointerColor) {
        this.pointerColor = pointerColor;
        invalidate();
    }

    public void setCenterCircleColor(int centerCircleColor) {
        this.centerCircleColor = centerCircleColor;
        invalidate();
    }

    public void setWithPointer(boolean withPointer) {
        this.withPointer = withPointer;
        invalidate();
    }

    @Override
    protected void drawDial(Canvas canvas, float cx, float cy, float radius) {
        float width = getSpeedometerWidth();
        float arcRadius = radius - width / 2f;
        RectF oval = new RectF(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
        arcPaint.setStrokeWidth(width);
        arcPaint.setColor(speedometerColor);
        arcPaint.setAlpha(80);
        // The track and the filled part are flat colours here (the track at alpha 80), while the
        // library shades the arc and the pointer with gradients.
        canvas.drawArc(oval, START_DEGREE, SWEEP_DEGREE, false, arcPaint);
        arcPaint.setAlpha(255);
        canvas.drawArc(oval, START_DEGREE, getDegree() - START_DEGREE, false, arcPaint);
        if (withPointer) {
            double rad = Math.toRadians(getDegree());
            fillPaint.setColor(pointerColor);
            canvas.drawCircle(cx + arcRadius * (float) Math.cos(rad), cy + arcRadius * (float) Math.sin(rad),
                    width / 2f, fillPaint);
        }
        fillPaint.setColor(centerCircleColor);
        canvas.drawCircle(cx, cy, width / 3f, fillPaint);
    }
}
