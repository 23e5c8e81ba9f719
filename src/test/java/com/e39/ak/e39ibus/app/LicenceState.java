package com.e39.ak.e39ibus.app;

/**
 * Sets the licence state as the app's licence check leaves it (its results, no key): licensed
 * makes the gated parts run, revoke puts back the unlicensed state the app starts in here.
 */
final class LicenceState {

    private static final String remoteResponse = IbusCommandHandler.remoteResponse;
    private static final String currentSource = IbusCommandHandler.currentSource;

    private LicenceState() {
    }

    static void licensed() {
        IbusCommandHandler.remoteResponse = IbusCommandHandler.INFO_TEXT;
        IbusCommandHandler.currentSource = IbusCommandHandler.EXPECTED_STATE;
    }

    static void revoke() {
        IbusCommandHandler.remoteResponse = remoteResponse;
        IbusCommandHandler.currentSource = currentSource;
    }
}
