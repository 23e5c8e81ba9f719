/*
 * An int range stepping by 1, built on IntProgression, where every empty range counts as equal to
 * every other and shares one hash.
 */
package math.range;

import L3.g_2;

public final class IntRange extends IntProgression {

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public boolean equals(Object o) {
        if (o instanceof IntRange) {
            // Two empty ranges are equal whatever their bounds; otherwise d() and f() must both
            // match, so 3..1 equals 5..2 but 1..3 differs from 1..4.
            if (!isEmpty() || !((IntRange) o).isEmpty()) {
                if (d() != ((IntRange) o).d() || f() != ((IntRange) o).f()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Every empty range hashes to -1, which keeps hashCode in line with equals; a range
        // printing 2..5 hashes to 31*2+5 = 67.
        return isEmpty() ? -1 : 31 * d() + f();
    }

    @Override
    public boolean isEmpty() {
        return d() > f();
    }

    /** The last value of the range, boxed. */
    public Integer o() {
        return f();
    }

    /** The first value of the range, boxed. */
    public Integer r() {
        return d();
    }

    @Override
    public String toString() {
        return d() + ".." + f();
    }

    public static final Companion Companion = new Companion(null);

    /**
     * A range with no items.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);

    public static final class Companion {
        /**
         * A range with no items.
         */
        public final IntRange a() {
            return IntRange.m();
        }

        private Companion() {
        }

        /**
         * The argument is ignored; this only delegates to the private constructor.
         */
        public Companion(g_2 $constructor_marker) {
            this();
        }
    }

    public static final IntRange m() {
        return EMPTY;
    }
}
