package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.anastr.speedviewlib.components.indicators.Indicator;

import java.util.Locale;

import kotlin.jvm.functions.Function2;

/**
 * Stands in for speedviewlib's Speedometer (com.github.anastr.speedviewlib.Speedometer): a round
 * gauge over a 270 degree arc with its ticks, tick labels, indicator and indicator light. Written
 * from the calls the app makes. Subclasses draw the dial under the ticks and the indicator.
 */
public abstract class Speedometer extends Gauge {

    /**
     * The arc is fixed here at 135 to 405 degrees (270 degrees clockwise from the lower left),
     * while the library lets the start and end degrees be changed with its setters.
     */
    static final float START_DEGREE = 135f;
    static final float SWEEP_DEGREE = 270f;

    private float speedometerWidth;
    private int tickNumber = 0;
    private float tickPadding;
    private boolean withIndicatorLight = false;
    private int indicatorLightColor = 0xBB22AAFF;
    private Indicator indicator;
    private Function2<? super Integer, ? super Float, ? extends CharSequence> onPrintTickLabel;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Speedometer(Context context) {
        this(context, null);
    }

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        speedometerWidth = 30f * density;
        tickPadding = 3f * density;
        tickPaint.setStrokeWidth(2f * density);
        tickPaint.setColor(Color.DKGRAY);
        indicator = Indicator.create(context, Indicator.Indicators.NormalIndicator);
    }

    public float getSpeedometerWidth() {
        return speedometerWidth;
    }

    public void setSpeedometerWidth(float speedometerWidth) {
        this.speedometerWidth = speedometerWidth;
        invalidate();
    }

    /** Number of ticks spread evenly from the minimum to the maximum speed, each with its label. */
    public void setTickNumber(int tickNumber) {
        this.tickNumber = tickNumber;
        invalidate();
    }

    public void setTickPadding(float tickPadding) {
        this.tickPadding = tickPadding;
        invalidate();
    }

    /** Gives the label of a tick from its position (0 first) and its speed. */
    public void setOnPrintTickLabel(Function2<? super Integer, ? super Float, ? extends CharSequence> onPrintTickLabel) {
        this.onPrintTickLabel = onPrintTickLabel;
        invalidate();
    }

    public void setWithIndicatorLight(boolean withIndicatorLight) {
        this.withIndicatorLight = withIndicatorLight;
        invalidate();
    }

    public void setIndicatorLightColor(int indicatorLightColor) {
        this.indicatorLightColor = indicatorLightColor;
        invalidate();
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public void setIndicator(Indicator.Indicators indicator) {
        this.indicator = Indicator.create(getContext(), indicator);
        invalidate();
    }

    /** Angle of the current speed on the arc, in degrees. */
    float getDegree() {
        return START_DEGREE + SWEEP_DEGREE * getOffsetSpeed();
    }

    float getRadius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /** Draws the dial under the ticks and the indicator. */
    protected abstract void drawDial(Canvas canvas, float cx, float cy, float radius);

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = getRadius();
        drawDial(canvas, cx, cy, radius);
        drawTicks(canvas, cx, cy, radius);
        float degree = getDegree();
        if (withIndicatorLight) {
            lightPaint.setColor(indicatorLightColor);
            lightPaint.setAlpha(Math.min(Color.alpha(indicatorLightColor), 120));
            float lightRadius = radius - speedometerWidth;
            canvas.drawArc(new RectF(cx - lightRadius, cy - lightRadius, cx + lightRadius, cy + lightRadius),
                    degree, -Math.min(30f, degree - START_DEGREE), true, lightPaint);
        }
        if (indicator != null) {
            indicator.draw(canvas, cx, cy, radius - speedometerWidth / 2f, degree);
        }
        super.onDraw(canvas);
    }

    private void drawTicks(Canvas canvas, float cx, float cy, float radius) {
        if (tickNumber <= 0) {
            return;
        }
        float outer = radius - tickPadding;
        float inner = outer - speedometerWidth / 3f;
        float labelRadius = inner - textPaint.getTextSize();
        for (int i = 0; i < tickNumber; i++) {
            float fraction = tickNumber == 1 ? 0f : i / (float) (tickNumber - 1);
            float tickSpeed = getMinSpeed() + (getMaxSpeed() - getMinSpeed()) * fraction;
            double rad = Math.toRadians(START_DEGREE + SWEEP_DEGREE * fraction);
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);
            canvas.drawLine(cx + outer * cos, cy + outer * sin, cx + inner * cos, cy + inner * sin, tickPaint);
            CharSequence label = onPrintTickLabel != null ? onPrintTickLabel.invoke(i, tickSpeed)
                    : String.format(Locale.getDefault(), "%.0f", tickSpeed);
            if (label != null) {
                canvas.drawText(label.toString(), cx + labelRadius * cos,
                        cy + labelRadius * sin + textPaint.getTextSize() / 3f, textPaint);
            }
        }
    }
}
