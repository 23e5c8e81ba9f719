package app.sysalia;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for number fields: refuses an edit whose resulting text is a number outside
 * [min, max]. An empty field, and a lone minus sign while min is negative, are let through so the
 * field can be cleared and a negative number typed.
 */
public class MinMaxInputFilter implements InputFilter {

    private final int min;
    private final int max;

    public MinMaxInputFilter(int min, int max, Context context) {
        this.min = min;
        this.max = max;
    }

    /**
     * A bound that is no number (a hidden text that decodes to none) leaves that side open.
     */
    public MinMaxInputFilter(String min, String max, Context context) {
        this(bound(min, Integer.MIN_VALUE), bound(max, Integer.MAX_VALUE), context);
    }

    private static int bound(String text, int open) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return open;
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty() || (min < 0 && result.equals("-"))) {
            return null;
        }
        try {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException ignored) {
        }
        return "";
    }
}
