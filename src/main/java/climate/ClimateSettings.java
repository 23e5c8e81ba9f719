package climate;

/**
 * Static copies of the climate preferences, set by the settings screen when they change.
 */
public abstract class ClimateSettings {

    public static boolean flagA = false;
    public static boolean option = false;
}
