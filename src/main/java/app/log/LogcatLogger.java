/*
 * Implements Logger by forwarding each call to the matching android.util.Log level (w, i, e, d)
 * after rejecting null arguments, and returns Log's result unchanged.
 */
package app.log;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

public final class LogcatLogger implements Logger {

    /**
     * Every method checks each argument for null before logging, so a null tag, message or
     * throwable fails at the call instead of reaching Log.
     */
    @Override
    public int warn(String tag, Throwable tr) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(tr, "tr");
        return Log.w(tag, tr);
    }

    @Override
    public int warn(String tag, String msg) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "msg");
        return Log.w(tag, msg);
    }

    /**
     * The message-and-throwable variants log both the text and the throwable's stack trace under
     * one tag.
     */
    @Override
    public int warn(String tag, String msg, Throwable tr) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(tr, "tr");
        return Log.w(tag, msg, tr);
    }

    @Override
    public int info(String tag, String msg) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "msg");
        return Log.i(tag, msg);
    }

    @Override
    public int error(String tag, String msg) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "msg");
        return Log.e(tag, msg);
    }

    @Override
    public int error(String tag, String msg, Throwable tr) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(tr, "tr");
        return Log.e(tag, msg, tr);
    }

    @Override
    public int debug(String tag, String msg) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "msg");
        return Log.d(tag, msg);
    }

}
