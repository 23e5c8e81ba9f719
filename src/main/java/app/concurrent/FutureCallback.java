package app.concurrent;

/**
 * A callback for accepting the results of a {@link Future} computation.
 *
 * <p>When {@code Future}
 * completes, for any reason, {@code FutureCallback} has an action to take.
 * Computation result will either be success or failure.
 *
 * @param <V> The result type of {@code Future} computation
 */
public interface FutureCallback<V>
{
  /**
   * Invoked when the {@code Future} computation completes successfully.
   *
   * @param result the value of the completed {@code Future}
   */
  void onSuccess(V result);

  /**
   * Invoked when the {@code Future} computation failed.
   *
   * @param t computation exception because of what V could not be produced.
   */
  void onFailure(Throwable t);

}
