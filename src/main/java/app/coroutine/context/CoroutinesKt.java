package app.coroutine.context;

import app.coroutine.CoroutineIntrinsics;
import app.function.MessageBuilder;
import app.internal.NullChecks;
import app.runtime.ButtonController;
import app.runtime.PlaybackControl;

public abstract class CoroutinesKt
{
    /**
     * Creates the coroutine without interception, intercepts it and resumes it
     * with a successful unit result.
     */
    public static final void startCoroutine(MessageBuilder messageBuilder, Object r, Continuation continuation)
    {
        NullChecks.checkNotNullParameter(messageBuilder,"<this>");
        NullChecks.checkNotNullParameter(continuation, "completion");
        // Interception wraps the new coroutine before resumeWith, so the very first resume already
        // passes through the intercepted continuation.
        CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createCoroutineUnintercepted(messageBuilder, r, continuation)).resumeWith(PlaybackControl.of(ButtonController.INSTANCE));
    }
}
