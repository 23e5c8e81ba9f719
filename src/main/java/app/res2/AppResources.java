/*
 * Exposes one fixed integer resource identifier, assigned once at class initialization.
 */
package app.res2;

public abstract class AppResources {
    public static final int resourceId;

    static {
        resourceId = 2131297542;
    }
}
