package app.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The screens' base text size and a helper that colours all text of a layout.
 */
public class DimensionUtil {

    /**
     * Base text size in sp: 24 on screens at least 600 dp wide, 20 on smaller ones.
     */
    public static int getTextSizeSp(Resources resources) {
        return resources.getConfiguration().smallestScreenWidthDp >= 600 ? 24 : 20;
    }

    /**
     * Sets the text colour of every TextView under the group, nested groups included.
     */
    public void applyColor(ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyColor((ViewGroup) child, color);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }
}
