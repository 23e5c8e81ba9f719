/*
 * Holds one resource id constant, assigned in a static initializer.
 */
package app.res;

public abstract class ResourceIds {
    public static final int resourceId;
    static {
        resourceId = 2131231256;
    }
}
