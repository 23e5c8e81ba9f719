/*
 * One class draws every kind with a simple path scaled from the indicator width, while the library
 * gives each kind its own class with its own shape and sizes, so a kind chosen by name looks
 * different from the library's.
 */
package com.github.anastr.speedviewlib.components.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Part of the speedviewlib stand-in: the drawn indicator kinds of Indicator.Indicators, each a
 * shape from the centre toward the arc (NoIndicator draws nothing).
 */
class ShapeIndicator extends Indicator {

    private final Indicators kind;
    private final Path path = new Path();

    ShapeIndicator(Context context, Indicators kind) {
        super(context);
        this.kind = kind;
    }

    @Override
    public void draw(Canvas canvas, float cx, float cy, float radius, float degree) {
        if (kind == Indicators.NoIndicator) {
            return;
        }
        float w = getWidth();
        // start and end of the shape, as fractions of the radius, and its shape
        float from = 0f;
        float to = 1f;
        switch (kind) {
            case NormalSmallIndicator: to = 0.6f; break;
            case HalfLineIndicator: from = 0.5f; break;
            case QuarterLineIndicator: from = 0.75f; break;
            case NeedleIndicator: to = 0.9f; break;
            default: break;
        }
        canvas.save();
        canvas.rotate(degree, cx, cy);
        paint.setStyle(Paint.Style.FILL);
        path.reset();
        switch (kind) {
            case LineIndicator:
            case HalfLineIndicator:
            case QuarterLineIndicator:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(w / 2f);
                canvas.drawLine(cx + radius * from, cy, cx + radius * to, cy, paint);
                break;
            case TriangleIndicator:
                path.moveTo(cx + radius * 0.6f, cy - w);
                path.lineTo(cx + radius, cy);
                path.lineTo(cx + radius * 0.6f, cy + w);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case SpindleIndicator:
            case KiteIndicator:
                float mid = kind == Indicators.KiteIndicator ? 0.25f : 0.5f;
                path.moveTo(cx, cy);
                path.lineTo(cx + radius * mid, cy - w / 2f);
                path.lineTo(cx + radius, cy);
                path.lineTo(cx + radius * mid, cy + w / 2f);
                path.close();
                canvas.drawPath(path, paint);
                break;
            default:
                // Normal, NormalSmall and Needle: a wedge narrowing toward its tip
                path.moveTo(cx + radius * from, cy - w / 2f);
                path.lineTo(cx + radius * to, cy - w / 8f);
                path.lineTo(cx + radius * to, cy + w / 8f);
                path.lineTo(cx + radius * from, cy + w / 2f);
                path.close();
                canvas.drawPath(path, paint);
                canvas.drawCircle(cx, cy, w / 2f, paint);
                break;
        }
        canvas.restore();
    }
}
