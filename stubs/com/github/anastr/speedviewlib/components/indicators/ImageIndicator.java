package com.github.anastr.speedviewlib.components.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Stands in for speedviewlib's ImageIndicator (com.github.anastr.speedviewlib.components.indicators.ImageIndicator):
 * an indicator that is a picture pointing up, turned to the angle of the speed. Written from the
 * calls the app makes.
 */
public class ImageIndicator extends Indicator {

    private final Drawable image;

    public ImageIndicator(Context context, Drawable image) {
        super(context);
        this.image = image;
    }

    @Override
    public void draw(Canvas canvas, float cx, float cy, float radius, float degree) {
        int half = (int) (getWidth() / 2f);
        canvas.save();
        // the picture points up (270 degrees)
        canvas.rotate(degree + 90f, cx, cy);
        image.setBounds((int) cx - half, (int) (cy - radius), (int) cx + half, (int) cy);
        image.draw(canvas);
        canvas.restore();
    }
}
