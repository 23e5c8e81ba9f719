package app.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import app.base.Checks;
import app.base.ToStringHelper;

/**
 * Static utility methods pertaining to the {@link Future} interface.
 *
 */
public abstract class Futures extends AbstractFuture {
  /**
   * Registers a callback that is run in {@code executor} when the {@code Future}'s
   * computation completes, reporting either its result or its failure.
   *
   * @param future The future attach the callback to.
   * @param callback The callback to invoke when {@code future} is completed.
   * @param executor The executor to run {@code callback} when the future completes.
   */
  public static void addCallback(
      final ListenableFuture future,
      final FutureCallback callback,
      Executor executor) {
    // Only the callback is checked here, and the future is used directly on the next line.
    Checks.checkNotNull(callback);
    future.addListener(new CallbackRunnable(future, callback), executor);
  }

  /**
   * Creates a {@code Runnable} which will invoke the {@code callback}'s result consumer methods when
   * the future is completed.
   */
  private static final class CallbackRunnable implements Runnable
  {
    final Future future;
    final FutureCallback callback;

    CallbackRunnable(Future future, FutureCallback callback) {
      this.future = future;
      this.callback = callback;
    }

    @Override
    public void run()
    {
      final Future future = this.future;
      final Object value;
      try
      {
        value = Futures.getDone(future);
      }
      catch (ExecutionException e)
      {
        // A failed computation reports its cause to onFailure, not the ExecutionException wrapper.
        callback.onFailure(e.getCause());
        return;
      }
      catch (RuntimeException | Error e)
      {
        // A RuntimeException or Error from getDone, such as the not-done IllegalStateException,
        // goes to onFailure unwrapped.
        callback.onFailure(e);
        return;
      }
      // onSuccess runs outside the try, so an exception it throws is not redirected to onFailure.
      callback.onSuccess(value);
    }

    @Override
    public String toString() {
      return ToStringHelper.of(this).add(callback).toString();
    }
  }

  /**
   * Returns the result of a {@linkplain Future#isDone() completed} {@code Future}.
   *
   * @throws ExecutionException if the {@code Future} failed with an exception
   * @throws IllegalStateException if the {@code Future} is not done
   */
  public static Object getDone(Future future)
      throws ExecutionException {
    // A future that is not yet done fails this state check, so getDone never waits for a result.
    Checks.checkState(future.isDone(), "Future was expected to be done: %s", future);
    return FutureValues.getUninterruptibly(future);
  }
}
