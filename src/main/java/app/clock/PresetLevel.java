/*
 * Wraps a fixed decimal level as a BigDecimal; CalendarFormatter passes LINE_90_8 as the zenith
 * for sunrise and sunset.
 */
package app.clock;

import java.math.BigDecimal;

public class PresetLevel {
    private final BigDecimal value;

    public PresetLevel(double value) {
        // valueOf keeps the decimal form, so 90.8333 stays exactly 90.8333.
        this.value = BigDecimal.valueOf(value);
    }

    public static final PresetLevel LINE_108 = new PresetLevel(108.0);
    public static final PresetLevel LINE_102 = new PresetLevel(102.0);
    public static final PresetLevel LINE_96 = new PresetLevel(96.0);
    public static final PresetLevel LINE_90_8 = new PresetLevel(90.8333);

    public BigDecimal getValue() {
        return value;
    }
}
