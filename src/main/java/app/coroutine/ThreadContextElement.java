/*
 * Coroutine context element with hooks to set per-thread state and later restore a saved prior
 * value.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;

public interface ThreadContextElement extends CoroutineContext.Element {
  public abstract Object updateThreadContext(CoroutineContext context);

  public abstract void restoreThreadContext(CoroutineContext context, Object oldState);
}
