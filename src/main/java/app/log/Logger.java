/*
 * Levelled logging contract keyed by a tag; each method returns an int, which LogcatLogger passes
 * back from android.util.Log.
 */
package app.log;

public interface Logger {
    int warn(String tag, Throwable tr);

    int warn(String tag, String msg);

    int warn(String tag, String msg, Throwable tr);

    int info(String tag, String msg);

    int error(String tag, String msg);

    int error(String tag, String msg, Throwable tr);

    int debug(String tag, String msg);
}
