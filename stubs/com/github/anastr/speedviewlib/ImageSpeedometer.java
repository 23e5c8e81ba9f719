package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Stands in for speedviewlib's ImageSpeedometer (com.github.anastr.speedviewlib.ImageSpeedometer):
 * a round gauge whose dial is a picture, with the indicator drawn over it. Written from the calls
 * the app makes.
 */
public class ImageSpeedometer extends Speedometer {

    private Drawable imageSpeedometer;

    public ImageSpeedometer(Context context) {
        this(context, null);
    }

    public ImageSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSpeedometer(Drawable imageSpeedometer) {
        this.imageSpeedometer = imageSpeedometer;
        invalidate();
    }

    @Override
    protected void drawDial(Canvas canvas, float cx, float cy, float radius) {
        if (imageSpeedometer != null) {
            imageSpeedometer.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
            imageSpeedometer.draw(canvas);
        }
    }
}
