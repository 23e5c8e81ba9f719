package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

import kotlin.jvm.functions.Function1;

/**
 * Stands in for speedviewlib's Gauge (com.github.anastr.speedviewlib.Gauge): the base view of the
 * gauges, holding the speed, its range and the speed and unit texts. Written from the calls the app
 * makes; it draws the speed text and the unit under the gauge that a subclass draws.
 */
public abstract class Gauge extends View {

    private float minSpeed = 0f;
    private float maxSpeed = 100f;
    private float speed = 0f;
    private String unit = "Km/h";
    private boolean withTremble = true;
    private Function1<? super Float, ? extends CharSequence> speedTextListener;
    private ValueAnimator speedAnimator;

    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Gauge(Context context) {
        this(context, null);
    }

    public Gauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(10f * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        speedTextPaint.setColor(Color.BLACK);
        speedTextPaint.setTextSize(18f * density);
        speedTextPaint.setTextAlign(Paint.Align.CENTER);
        unitTextPaint.setColor(Color.BLACK);
        unitTextPaint.setTextSize(15f * density);
        unitTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float getSpeed() {
        return speed;
    }

    public float getMinSpeed() {
        return minSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    /** A speed above the new maximum is brought down to it. */
    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        if (speed > maxSpeed) {
            setSpeedAt(maxSpeed);
        }
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setWithTremble(boolean withTremble) {
        this.withTremble = withTremble;
    }

    public boolean isWithTremble() {
        return withTremble;
    }

    public void setSpeedTextListener(Function1<? super Float, ? extends CharSequence> speedTextListener) {
        this.speedTextListener = speedTextListener;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public void setSpeedTextColor(int color) {
        speedTextPaint.setColor(color);
        invalidate();
    }

    public void setSpeedTextSize(float textSize) {
        speedTextPaint.setTextSize(textSize);
        invalidate();
    }

    public void setUnitTextColor(int color) {
        unitTextPaint.setColor(color);
        invalidate();
    }

    public void setUnitTextSize(float textSize) {
        unitTextPaint.setTextSize(textSize);
        invalidate();
    }

    /** Moves to the speed (kept within min and max) over 2 seconds. */
    public void speedTo(float speed) {
        speedTo(speed, 2000L);
    }

    /** Moves to the speed (kept within min and max) over moveDuration ms; 0 or less sets it at once. */
    public void speedTo(float speed, long moveDuration) {
        float target = Math.max(minSpeed, Math.min(maxSpeed, speed));
        if (speedAnimator != null) {
            speedAnimator.cancel();
            speedAnimator = null;
        }
        if (moveDuration <= 0) {
            setSpeedAt(target);
            return;
        }
        speedAnimator = ValueAnimator.ofFloat(this.speed, target);
        speedAnimator.setDuration(moveDuration);
        speedAnimator.addUpdateListener(animation -> {
            this.speed = (Float) animation.getAnimatedValue();
            invalidate();
        });
        speedAnimator.start();
    }

    /** Sets the speed (kept within min and max) at once. */
    public void setSpeedAt(float speed) {
        this.speed = Math.max(minSpeed, Math.min(maxSpeed, speed));
        invalidate();
    }

    /** Position of the speed in the range, 0 to 1. */
    float getOffsetSpeed() {
        return maxSpeed == minSpeed ? 0f : (speed - minSpeed) / (maxSpeed - minSpeed);
    }

    CharSequence getSpeedText() {
        if (speedTextListener != null) {
            return speedTextListener.invoke(speed);
        }
        return String.format(Locale.getDefault(), "%.0f", speed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float bottom = getHeight() - getPaddingBottom() - unitTextPaint.descent();
        canvas.drawText(unit, cx, bottom, unitTextPaint);
        canvas.drawText(getSpeedText().toString(), cx,
                bottom - unitTextPaint.getTextSize() - speedTextPaint.descent(), speedTextPaint);
    }
}
