/*
 * Singleton dispatcher that never queues work: isDispatchNeeded is always false, so blocks are
 * meant to run in place, and dispatch always throws with an explanation. limitedParallelism is
 * refused with UnsupportedOperationException.
 */
package app.coroutine;

import kotlin.coroutines.d_2;

public final class UnconfinedDispatcher extends BaseDispatcher {
  public static final UnconfinedDispatcher INSTANCE = new UnconfinedDispatcher();

  private UnconfinedDispatcher() {
  }

  @Override
  public BaseDispatcher limitedParallelism(int parallelism, String name) {
    throw new UnsupportedOperationException("limitedParallelism is not supported for Dispatchers.Unconfined");
  }

  @Override
  public void dispatch(d_2 context, Runnable block) {
    android.support.v4.media.a_2.a(context.a(Dispatchers.KEY));
    String msg = "Dispatchers.Unconfined.dispatch function can only be used by the yield function. If you wrap Unconfined dispatcher in your code, make sure you properly delegate isDispatchNeeded and dispatch calls.";
    throw new UnsupportedOperationException(msg);
  }

  @Override
  public boolean isDispatchNeeded(d_2 context) {
    // False for every context, so a caller that checks first never reaches dispatch.
    return false;
  }

  @Override
  public String toString() {
    return "Dispatchers.Unconfined";
  }
}
