package com.e39.ak.e39ibus.app;

import android.content.Context;

/**
 * The store BusMessageHandler keeps for its context.
 */
public class DataStore {
    Context context;

    public DataStore(Context context) {
        this.context = context;
    }
}
