package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Stands in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting.utils.ColorTemplate):
 * preset chart colours. Written from the calls the app makes.
 */
public final class ColorTemplate {

    private ColorTemplate() {
    }

    /** The light blue of Android's Holo theme. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
