/*
 * Exposes the coroutine context that an implementing object runs in.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;

public interface ContextHolder {

  public CoroutineContext getContext();
}
