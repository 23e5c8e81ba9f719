package math.range;

import java.util.NoSuchElementException;

import z3.B_2;

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
public final class IntRangeIterator extends B_2 {
    public IntRangeIterator(int start, int last, int step) {
        this.step = step;
        this.last = last;
        // Empty when start lies beyond last in the direction of step; a step of 0 counts as
        // descending.
        boolean ascendingBool =  (step > 0 ? (start <= last) : (start >= last));
        hasRemaining = ascendingBool;
        // When empty, nextValue is last and hasRemaining is false, so the first c() throws.
        nextValue = (!ascendingBool) ? last : start;
    }

    private final int step;
    private final int last;
    private boolean hasRemaining;
    private int nextValue;

    @Override
    public int c() {
        int i = nextValue;
        // Stops on reaching last exactly, so last must lie a whole number of steps from start.
        if (i == last) {
            if (!hasRemaining) throw new NoSuchElementException();
            hasRemaining = false;
        }
        else {
            nextValue += step;
        }
        return i;
    }

    public boolean hasNext() {
        return hasRemaining;
    }
}
