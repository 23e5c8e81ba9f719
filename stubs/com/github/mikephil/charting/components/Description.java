package com.github.mikephil.charting.components;

/**
 * Stands in for MPAndroidChart's Description (com.github.mikephil.charting.components.Description):
 * a text drawn in the bottom right corner of the chart. Written from the calls the app makes.
 */
public class Description extends ComponentBase {

    private String text = "Description Label";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
