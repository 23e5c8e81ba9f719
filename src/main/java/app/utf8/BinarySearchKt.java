/*
 * Binary search over a sorted int range, and a lookup of the first offset above a given position
 * in the factory's offsets.
 */
package app.utf8;

import checks.NullChecks;

import ssl.PinnedSslSocketFactory;

public abstract class BinarySearchKt {
    public static final int binarySearch(int[] values, int element, int fromIndex, int toIndex) {
        NullChecks.checkNotNullParameter(values, "<this>");
        int low = fromIndex;
        int high = toIndex - 1;
        while (low <= high) {
            // Unsigned shift keeps the midpoint correct even if low plus high overflows.
            int mid = (low + high) >>> 1;
            int midValue = values[mid];
            if (midValue < element) {
                low = mid + 1;
            } else if (midValue <= element) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return -low - 1;
    }

    public static final int findIndexAt(PinnedSslSocketFactory factory, int offset) {
        NullChecks.checkNotNullParameter(factory, "<this>");
        // Searches offset + 1 among the first segment-count offsets; a miss is converted to the
        // insertion point. E.g. offsets 3, 7, 10 map positions 2 to 0 and 3 to 6 to 1, the first
        // offset above the position.
        int i = binarySearch(factory.getOffsets(), offset + 1, 0, factory.getSegments().length);
        return i < 0 ? ~i : i;
    }
}
