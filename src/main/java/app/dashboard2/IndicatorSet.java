/*
 * Pairs a label array loaded from resources with a boolean array of equal length, so that flags[i]
 * marks labels[i] as active.
 */
package app.dashboard2;

import android.content.Context;

import com.e39.ak.e39ibus.app.R;

public class IndicatorSet {
    boolean[] flags;
    String labels[];

    Context context;

    public IndicatorSet(Context context) {
        this.context = context;
        labels = context.getResources().getStringArray(R.array.icon_labels);
        flags = new boolean[labels.length];
    }
}
