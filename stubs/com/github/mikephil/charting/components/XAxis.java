package com.github.mikephil.charting.components;

/**
 * Stands in for MPAndroidChart's XAxis (com.github.mikephil.charting.components.XAxis): the
 * horizontal axis, with its labels above or under the chart. Written from the calls the app makes.
 */
public class XAxis extends AxisBase {

    /** Where the x labels are drawn. */
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
