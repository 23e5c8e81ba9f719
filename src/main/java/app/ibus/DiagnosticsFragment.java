package app.ibus;

/**
 * State of the exchanges with the IBUS adapter that BusDataHandler's replies end: a pending
 * retry, a busy adapter, a pending mode change, and the last status code the adapter reported.
 */
public abstract class DiagnosticsFragment {
    public static boolean retrying = false;
    public static boolean busy = false;
    public static boolean modeFlag = false;
    // Read in a polling loop on another thread (PresetFragment.startScan).
    public static volatile int statusCode = 0;
}
