package extras;

/**
 * Static copy of the extras preference, set by the settings screen when it changes.
 */
public abstract class ExtraSettings {

    public static boolean enabled = false;
}
