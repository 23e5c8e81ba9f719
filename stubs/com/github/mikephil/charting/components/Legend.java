package com.github.mikephil.charting.components;

/**
 * Stands in for MPAndroidChart's Legend (com.github.mikephil.charting.components.Legend): the
 * colour key of the data sets, drawn under the chart. Written from the calls the app makes.
 */
public class Legend extends ComponentBase {

    /** The shape drawn before each data set's label. */
    public enum LegendForm { SQUARE, LINE }

    private LegendForm form = LegendForm.SQUARE;

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
