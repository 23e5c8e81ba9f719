package app.coroutine;

import app.enums.EnumEntryFactory;
import app.enums.EnumEntryList;

public enum CoroutineSingletons {
    /**
     * Declaration order fixes both the ordinals and the order of values(), so reordering changes
     * both.
     */
    COROUTINE_SUSPENDED,

    UNDECIDED,

    RESUMED;

    // Entry list built once from values()
    private static final EnumEntryList entries = EnumEntryFactory.create(values());
}
