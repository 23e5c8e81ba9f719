package math.range;

abstract class RangesKt extends RangeBase {

    /** Returns the larger of the two values. */
    public static int a(int a, int b) {
        return a >= b ? a : b;
    }
    /** Returns the smaller of the two values. */
    public static int b(int a, int b) {
        return a <= b ? a : b;
    }
    /** Returns the smaller of the two values. */
    public static long c(long a, long b) {
        return a <= b ? a : b;
    }

    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        // An inverted range throws rather than picking a bound; equal bounds always return that
        // bound.
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum "
                    + maximumValue + " is less than minimum " + minimumValue + ".");
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            // coerceIn(12, 0, 10) returns 10, coerceIn(-3, 0, 10) returns 0, coerceIn(4, 0, 10)
            // returns 4.
            return value > maximumValue ? maximumValue : value;
        }
    }

    public static long coerceIn(long value, long minimumValue, long maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum "
                    + maximumValue + " is less than minimum " + minimumValue + ".");
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    /** Creates a progression from this value down to the specified [to] value with the step -1. */
    public static IntProgression downTo(int $this$downTo, int to) {
        return IntProgression.o.a($this$downTo, to, -1);
    }

    /** Creates a range from start up to, but not including, end. */
    public static IntRange until(int start, int end) {
        // end - 1 would wrap to Integer.MAX_VALUE here, so the shared empty range is returned
        // instead.
        if (end <= Integer.MIN_VALUE) {
            return IntRange.Companion.a();
        } else
            return new IntRange(start, end - 1);
    }
}
