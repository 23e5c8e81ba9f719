/*
 * Declares a resumable computation that exposes its coroutine context and accepts a result object
 * to continue with.
 */
package app.coroutine.context;

import kotlin.coroutines.CoroutineContext;

public interface Continuation
{
    CoroutineContext getContext();
    void resumeWith(Object result);
}
