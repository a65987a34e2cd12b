/*
 * A coroutine job that hands every unhandled job exception to CoroutineErrors.handleUncaught and
 * reports it as handled by returning true.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;

class ExceptionHandlingJob extends AbstractCoroutine {
  public ExceptionHandlingJob(CoroutineContext parentContext, boolean active) {
    super(parentContext, true, active);
  }

  @Override
  protected boolean handleJobException(Throwable exception) {
    CoroutineErrors.handleUncaught(getContext(), exception);
    return true;
  }
}
