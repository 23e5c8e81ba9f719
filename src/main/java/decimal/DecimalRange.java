/*
 * Parses two decimal strings into BigDecimal lower and upper values, exposed through getters; a
 * malformed string throws NumberFormatException.
 */
package decimal;

import java.math.BigDecimal;

public class DecimalRange {

    private BigDecimal upper;
    private BigDecimal lower;

    public DecimalRange(String lower, String upper) {
        this.lower = new BigDecimal(lower);
        this.upper = new BigDecimal(upper);
    }

    public BigDecimal getLower() {
        return lower;}

    public BigDecimal getUpper() {
        return upper;
    }
}
