package app.coroutine;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CoroutineSingletons {
    /**
     * Declaration order fixes both the ordinals and the order of values(), so reordering changes
     * both.
     */
    COROUTINE_SUSPENDED,

    UNDECIDED,

    RESUMED;

    // Entry list built once from values()
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
