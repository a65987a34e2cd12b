package app.coroutine;

import kotlin.coroutines.d_2;
import kotlinx.coroutines.a_2;

class ExceptionHandlingJob extends a_2 {
  public ExceptionHandlingJob(d_2 parentContext, boolean active) {
    super(parentContext, true, active);
  }

  /**
   * Always returns true after passing the exception to handleUncaught.
   */
  @Override
  protected boolean T(Throwable exception) {
    CoroutineErrors.handleUncaught(b(), exception);
    return true;
  }
}
