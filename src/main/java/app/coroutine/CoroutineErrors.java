/*
 * Routes uncaught coroutine exceptions to a CoroutineExceptionHandler found in the context, or
 * else to the library's global uncaught handling. If that handler itself throws, both exceptions
 * are merged by combineExceptions before the global fallback.
 */
package app.coroutine;

import kotlin.ExceptionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.internal.CoroutineExceptionHandlerImpl_commonKt;

public abstract class CoroutineErrors {
  /**
   * Sends an uncaught coroutine exception to the context's ExceptionHandler when one is present,
   * otherwise to the library's uncaught-exception handling.
   */
  public static final void handleUncaught(CoroutineContext context, Throwable exception) {
    try {
      CoroutineExceptionHandler coroutineExceptionHandler = context.get(CoroutineExceptionHandler.Key);
      if (coroutineExceptionHandler != null) {
        coroutineExceptionHandler.handleException(context, exception);
        return;
      }
    } catch (Throwable handlerException) {
      CoroutineExceptionHandlerImpl_commonKt.handleUncaughtCoroutineException(context, combineExceptions(exception, handlerException));
      return;
    }
    // Reached only when the context has no handler.
    CoroutineExceptionHandlerImpl_commonKt.handleUncaughtCoroutineException(context, exception);
  }

  public static final Throwable combineExceptions(Throwable originalException, Throwable thrownException) {
    // If the handler rethrew the very same exception, it is passed on unwrapped.
    if (originalException == thrownException) {
      return originalException;
    }
    // The handler's exception becomes the cause and the original one is attached as suppressed, so
    // both reach the global handler.
    RuntimeException combined = new RuntimeException("Exception while trying to handle coroutine exception", thrownException);
    ExceptionsKt.addSuppressed(combined, originalException);
    return combined;
  }
}
