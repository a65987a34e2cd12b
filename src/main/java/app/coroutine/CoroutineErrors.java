package app.coroutine;

import coroutines.ErrorReporter;
import exceptions.SuppressionUtil;
import kotlin.coroutines.d_2;

public abstract class CoroutineErrors {
  /**
   * Sends an uncaught coroutine exception to the context's ExceptionHandler when one is present,
   * otherwise to ErrorReporter.
   */
  public static final void handleUncaught(d_2 context, Throwable exception) {
    try {
      ExceptionHandler coroutineExceptionHandler = (ExceptionHandler) context.a(ExceptionHandler.KEY);
      if (coroutineExceptionHandler != null) {
        coroutineExceptionHandler.handleException(context, exception);
        return;
      }
    } catch (Throwable handlerException) {
      // If the handler itself throws, both exceptions are reported together as one.
      ErrorReporter.report(context, combineExceptions(exception, handlerException));
      return;
    }
    ErrorReporter.report(context, exception);
  }

  public static final Throwable combineExceptions(Throwable originalException, Throwable thrownException) {
    // A handler that rethrows the original exception is reported as is, without a wrapper.
    if (originalException == thrownException) {
      return originalException;
    }
    RuntimeException combined = new RuntimeException("Exception while trying to handle coroutine exception", thrownException);
    SuppressionUtil.addSuppressed(combined, originalException);
    return combined;
  }
}
