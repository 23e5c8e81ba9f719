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

    public MinMaxInputFilter(String min, String max, Context context) {
        this(Integer.parseInt(min), Integer.parseInt(max), context);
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
