package com.github.mikephil.charting.components;

/**
 * Stands in for MPAndroidChart's YAxis (com.github.mikephil.charting.components.YAxis): a vertical
 * axis on the left or right side; each data set is drawn against the one it depends on. Written
 * from the calls the app makes.
 */
public class YAxis extends AxisBase {

    /** The side of the vertical axis that a data set is drawn against. */
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency axisDependency;

    public YAxis(AxisDependency position) {
        this.axisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }
}
